/*
 * Keeps replay draw records grouped by page number in a SparseArray of lists, filled either by the
 * insert-before-last add or by the appending add, and hands out each page's records as a
 * time-sorted copy. Readers get a fresh list, so removing entries from what readData returns
 * leaves the stored page list intact. An unknown page or a cleared store yields an empty list.
 */
package com.bokecc.sdk.mobile.live.replay.doc;

import android.util.SparseArray;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 存储绘图数据类
 */

public class DrawDataStore {
    private SparseArray<List<ReplayDrawData>> pageDraws=new SparseArray<>();

    public void addData(ReplayDrawData drawData) {
        if(pageDraws==null){
            pageDraws=new SparseArray<>();
        }
        List<ReplayDrawData> drawDataList = pageDraws.get(drawData.getPageNum());

        if (drawDataList == null) {
            drawDataList = new LinkedList<ReplayDrawData>();
            pageDraws.put(drawData.getPageNum(), drawDataList);
        }
        //移动到指定位置（最后一个元素之前，读取时会重新排序）
        int addIndex = 0;
        for (int index = 0; index < drawDataList.size(); index++) {
            addIndex = index;
        }
        drawDataList.add(addIndex, drawData);
    }
    public void addData(ReplayDrawData drawData,boolean isCache) {
        if(pageDraws==null){
            pageDraws=new SparseArray<>();
        }
        List<ReplayDrawData> drawDataList = pageDraws.get(drawData.getPageNum());

        if (drawDataList == null) {
            drawDataList = new LinkedList<ReplayDrawData>();
            pageDraws.put(drawData.getPageNum(), drawDataList);
        }
        drawDataList.add(drawData);
    }

    public void clear() {
        if (pageDraws != null) {
            pageDraws.clear();
        }
    }

    public List<ReplayDrawData> readData(int pageNum) {
        return readDrawFromMemCache(pageNum);
    }

    public List<ReplayDrawData> readDrawFromMemCache(int pageNum) {
        if (pageDraws == null) {
            return new LinkedList<ReplayDrawData>();
        }
        List<ReplayDrawData> drawDataList = pageDraws.get(pageNum);
        if (drawDataList == null) {
            return new LinkedList<ReplayDrawData>();
        }
        // Only the copy is sorted ascending by time; the stored list keeps its insertion order.
        List<ReplayDrawData> resultList = new LinkedList<>();
        resultList.addAll(drawDataList);
        Collections.sort(resultList, new Comparator<ReplayDrawData>() {
            @Override
            public int compare(ReplayDrawData o1, ReplayDrawData o2) {
                return o1.time - o2.time;
            }
        });
        return resultList;
    }
}
