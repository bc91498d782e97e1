/*
 * Singleton that feeds a document web view with the replay draw records due at a playback time,
 * from one of two sources chosen by drawCache.isDownLoad. Downloaded draw data arrives through
 * addDrawData, is sorted, written as serialized chunk files of about 600 records each and
 * registered as DrawTimeBean index entries. During playback those chunks are read back, and
 * drawCache keeps a current chunk and a preloaded next chunk. On the other branch, a background
 * SnapshotTask requests the page's records from the server and caches them. Each DrawTimeBean's
 * dpTime marks how far its records have been sent, so repeated calls push only newer records to
 * the page's cacheHistoryDraws function.
 */
package com.bokecc.sdk.mobile.live.replay.doc;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.replay.data.DrawCatchBean;
import com.bokecc.sdk.mobile.live.replay.data.DrawTimeBean;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘图数据加载管理类
 */

public class DrawManager2 {
    /**
     * volatile for the double-checked locking in get().
     */
    private static volatile DrawManager2 instance;
    private DrawCatchBean drawCache;
    private Map<String, String> params = new HashMap<String, String>();

    private SnapshotTask snapshotTask;
    private IndexLoadTask indexLoadTask;
    private Thread snapshotThread;
    private Thread indexLoadThread;
    /**
     * Last web view given to showDocDraw; worker tasks send their results to whatever view is
     * stored here when they reach that step.
     */
    private DocWebView docWebView;
    /**
     * Computed on the first write or failed download and reset by release.
     */
    private String downloadDir;

    private DrawManager2() {
        drawCache = new DrawCatchBean();
    }

    public static DrawManager2 get() {
        if (instance == null) {
            synchronized (DrawManager2.class) {
                if (instance == null) {
                    instance = new DrawManager2();
                }
            }
        }
        return instance;
    }

    //超过600条数据需要分割保存
    private void saveInChunks(List<ReplayDrawData> list) {
        // Takes the first 600 records, then keeps taking records whose time equals the last one
        // taken, so records of one instant never split across files; the rest is saved
        // recursively. With 1000 records where the 600th and 601st share a time and the 602nd is
        // later, the first file holds 601 records and the remaining 399 go into a second file.
        // Records are removed from the caller's list as they are taken, and file bounds come from
        // the first and last record times.
        if (list != null && list.size() > 0) {
            //如果数量大于600，分批次保存
            if (list.size() > 600) {
                List<ReplayDrawData> data = new ArrayList<>();
                for (Iterator<ReplayDrawData> iterator = list.iterator(); iterator.hasNext(); ) {
                    ReplayDrawData drawData = iterator.next();
                    if (data.size() < 600) {
                        data.add(drawData);
                        iterator.remove();
                    } else {
                        ReplayDrawData endDrawData =data.get(data.size() - 1);
                        if (endDrawData.time < drawData.getTime()) {
                            break;
                        } else {
                            data.add(drawData);
                            iterator.remove();
                        }
                    }
                }
                saveDrawFile(data, data.get(0).time, data.get(data.size() - 1).time);
                if (list.size() > 0) {
                    saveInChunks(list);
                } else {
                    list.clear();
                }
            } else {
                saveDrawFile(list, list.get(0).getTime(), list.get(list.size() - 1).getTime());
            }
        }
    }

    /**
     * Serializes the list into startTime_endTime.class under the app's external Downloads/draw
     * directory and appends an index entry whose id equals its position in the index list;
     * IndexLoadTask finds the following file as id + 1.
     */
    private void saveDrawFile(List<ReplayDrawData> list, int startTime, int endTime) {
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = DWLiveEngine.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                    + File.separator + "draw";
        }
        File downDir = new File(downloadDir);
        if (!downDir.exists()) {
            downDir.mkdirs();
        }
        String fileName = downloadDir + File.separator + startTime + "_" + endTime + ".class";
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(fileName));
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        DrawTimeBean timeBean = new DrawTimeBean();
        timeBean.setEndTime(endTime);
        timeBean.setStartTime(startTime);
        timeBean.setFileName(fileName);
        timeBean.setWrite(true);
        timeBean.setId(drawCache.getIndexs().size());
        drawCache.getIndexs().add(timeBean);
    }


    //发送绘制数据到webview
    private void sendDrawsToView(DocWebView docWebView, long time, List<ReplayDrawData> lists, DrawTimeBean timeBean) {
        // Sorts the list in place, then sends, as one JSON array, the records later than
        // timeBean's dpTime and not later than time. Afterwards dpTime moves to time if the chunk
        // covers it, or to endTime if the chunk has already ended. For a chunk spanning 100 to 200
        // with dpTime below 100, a call at 150 sends the records up to 150 and sets dpTime to 150,
        // so a call at 180 sends only those after 150 up to 180. A null timeBean, used for
        // snapshot data, sends every record up to time on each call.
        if (lists != null && lists.size() > 0) {
            //按时间排序
            Collections.sort(lists, new Comparator<ReplayDrawData>() {
                @Override
                public int compare(ReplayDrawData o1, ReplayDrawData o2) {
                    return o1.time - o2.time;
                }
            });
            int dpTime = 0;
            Iterator<ReplayDrawData> data = lists.iterator();
            JSONArray array = new JSONArray();
            while (data.hasNext()) {
                ReplayDrawData drawData = data.next();
                dpTime = drawData.getTime();
                if (timeBean != null && dpTime <= timeBean.getDpTime()) {
                    continue;
                }
                if (dpTime > time) {
                    //剩下的是最新的绘制数据
                    break;
                } else {
                    try {
                        JSONObject jsonobj = new JSONObject();
                        jsonobj.put("id", drawData.getId());
                        jsonobj.put("time", drawData.getTime());
                        jsonobj.put("data", drawData.getData());
                        jsonobj.put("pageNum", drawData.getPageNum());
                        jsonobj.put("drawData", drawData.getDrawData());
                        array.put(jsonobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (timeBean != null) {
                if (timeBean.getStartTime() <= time && timeBean.getEndTime() > time) {
                    //队列已经没有新的绘制数据
                    timeBean.setDpTime(time);
                } else if (timeBean.getEndTime() <= time) {
                    timeBean.setDpTime(timeBean.getEndTime());
                }
            }
            executeJs(docWebView, array.toString());
        }

    }

    /**
     * Runs on the view's thread via post; evaluateJavascript needs API 21, so older versions load
     * a javascript: URL instead. The JSON array text is inlined as the call's argument.
     */
    private void executeJs(final DocWebView docWebView, final String js) {
        if (docWebView != null) {
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 21) {
                        docWebView.evaluateJavascript("window.cacheHistoryDraws(" + js + ")", null);
                    } else {
                        docWebView.loadUrl("javascript:window.cacheHistoryDraws(" + js + ")");
                    }

                }
            });
        }
    }

    /**
     * Marks the task cancelled so it discards its result, and interrupts its thread; the reference
     * is cleared so the in-flight check in showDocDraw no longer blocks.
     */
    private void cancelSnapshot() {
        if (snapshotTask != null) {
            snapshotTask.cancel();
            snapshotTask = null;
        }
        if (snapshotThread != null) {
            snapshotThread.interrupt();
            snapshotThread = null;
        }
    }

    /**
     * Requests the snapshot for the doc, page and record held in drawCache, off the caller's
     * thread. cancelled also serves as a finished flag: run sets it at the end, so showDocDraw
     * treats a completed task like a cancelled one and may start another.
     */
    private class SnapshotTask implements Runnable {
        protected volatile boolean cancelled;
        private long time;

        public SnapshotTask(long time) {
            this.time = time;
        }

        @Override
        public void run() {
            List<ReplayDrawData> drawDataList = drawCache.requestSnapShot(drawCache.getCurrentDocId(), drawCache.getCurrentPageNum(), drawCache.getRecordId(), params);
            //判断线程是否中断
            if (cancelled) {
                return;
            }
            //清空数据
            drawCache.getSnapShortDrawData().clear();
            drawCache.getSnapShortDrawData().addAll(drawDataList);
            sendDrawsToView(docWebView, time, drawCache.getSnapShortDrawData(), null);
            cancel();
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    private void cancelIndexLoad() {
        if (indexLoadTask != null) {
            indexLoadTask.cancel();
            indexLoadTask = null;
        }
        if (indexLoadThread != null) {
            indexLoadThread.interrupt();
            indexLoadThread = null;
        }
    }

    /**
     * Walks the chunk index in order, reading each file not yet fully sent and sending its records
     * up to time; the chunk covering time becomes current and the following file is preloaded as
     * next. The cancelled checks between file reads and sends let a newer task, started by a
     * backward seek, stop this one before it draws stale data.
     */
    private class IndexLoadTask implements Runnable {
        protected volatile boolean cancelled;
        private long time;

        public IndexLoadTask(long time) {
            this.time = time;
        }


        @Override
        public void run() {
            Iterator<DrawTimeBean> iterator = drawCache.getIndexs().iterator();
            while (iterator.hasNext()) {
                if (cancelled) {
                    return;
                }
                DrawTimeBean bean = iterator.next();
                // A dpTime equal to endTime means every record of this chunk has already been
                // sent.
                if (bean.getDpTime() == bean.getEndTime()) {
                    continue;
                }
                //读取绘制数据
                List<ReplayDrawData> list = drawCache.getDataFromFile(bean.getFileName());
                if (cancelled) {
                    return;
                }
                //发送到webview
                sendDrawsToView(docWebView, time, list, bean);
                //判断线程是否中断
                if (cancelled) {
                    return;
                }
                if (bean.getEndTime() > time && bean.getStartTime() <= time) {
                    drawCache.setCurrent(bean, list);
                    //预加载下一文件
                    if (drawCache.getIndexs().size() > bean.getId() + 1) {
                        DrawTimeBean timeBean = drawCache.getIndexs().get(bean.getId() + 1);
                        List<ReplayDrawData> drawDataList = drawCache.getDataFromFile(timeBean.getFileName());
                        drawCache.setNext(timeBean, drawDataList);
                    }

                }

            }
            cancel();

        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Parses and sorts the records. More than 600 elements are split by saveInChunks, which takes
     * file bounds from record times, while smaller arrays are saved as one file with the given
     * startTime and endTime. Any exception is caught and only printed.
     */
    public void addDrawData(JSONArray array, int startTime, int endTime) {
        if (drawCache == null) {
            drawCache = new DrawCatchBean();
        }
        try {
            List<ReplayDrawData> data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ReplayDrawData drawData = new ReplayDrawData(jsonObject);
                data.add(drawData);
            }
            Collections.sort(data, new Comparator<ReplayDrawData>() {
                @Override
                public int compare(ReplayDrawData o1, ReplayDrawData o2) {
                    return o1.time - o2.time;
                }
            });
            if (array.length() > 600) {
                saveInChunks(data);
            } else {
                saveDrawFile(data, startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param docWebView docWebView
     * @param time       秒
     * @param page       页码
     */
    public void showDocDraw(DocWebView docWebView, final String docid, String replayid, long time, int page, int pageChangeTime) {
        if (docWebView == null) {
            return;
        }
        //保存当前要绘制的
        this.docWebView = docWebView;
        // isDownLoad(pageChangeTime) selects the branch: chunk files when true, a server snapshot
        // otherwise.
        if (drawCache.isDownLoad(pageChangeTime)) {
            cancelSnapshot();
            //当前或预加载的本地文件是否已经解析并覆盖当前时间
            if (drawCache.preDateIsLoad(time) && time >= drawCache.getLastPosition()
                    && ((drawCache.getCurrentIndex() != null && drawCache.getCurrentCatch() != null && drawCache.getCurrentCatch().size() > 0
                    && drawCache.getCurrentIndex().getStartTime() <= time && drawCache.getCurrentIndex().getEndTime() > time)
                    || (drawCache.getNextIndex() != null && drawCache.getNextCatch() != null && drawCache.getNextCatch().size() > 0
                    && drawCache.getNextIndex().getStartTime() <= time && drawCache.getNextIndex().getEndTime() > time))) {
                //当前绘制本地文件是否已经解析
                if ((drawCache.getCurrentIndex() != null && drawCache.getCurrentCatch() != null && drawCache.getCurrentCatch().size() > 0)
                        && (drawCache.getCurrentIndex().getStartTime() <= time && drawCache.getCurrentIndex().getEndTime() > time)) {
                    sendDrawsToView(docWebView, time, drawCache.getCurrentCatch(), drawCache.getCurrentIndex());
                } else {
                    // Only the next chunk covers time, so it is promoted to current and next is
                    // emptied before sending.
                    drawCache.setCurrent(drawCache.getNextIndex(), drawCache.getNextCatch());
                    drawCache.setNext(null, null);
                    sendDrawsToView(docWebView, time, drawCache.getCurrentCatch(), drawCache.getCurrentIndex());
                }
            } else if (time < drawCache.getLastPosition()) {
                cancelIndexLoad();
                docWebView.clearDrawInfo();
                drawCache.clearDPTime();
                indexLoadTask = new IndexLoadTask(time);
                indexLoadThread = new Thread(indexLoadTask);
                indexLoadThread.start();
            } else {
                // Time lies past the loaded chunks; a new index load starts only if none is
                // running, so repeated calls while one works do not pile up threads.
                if (indexLoadTask == null || indexLoadTask.isCancelled()) {
                    indexLoadTask = new IndexLoadTask(time);
                    indexLoadThread = new Thread(indexLoadTask);
                    indexLoadThread.start();
                }
            }
        } else {
            // While a snapshot request is still running the call returns at once, leaving
            // lastPosition unchanged.
            if (snapshotTask != null && !snapshotTask.isCancelled()) {
                return;
            }
            //判断是否需要从新加载，
            if (docid.equals(drawCache.getCurrentDocId()) && page == drawCache.getCurrentPageNum() && replayid.equals(drawCache.getRecordId()) && drawCache.getSnapShortDrawData() != null && drawCache.getSnapShortDrawData().size() > 0) {
                sendDrawsToView(docWebView, time, drawCache.getSnapShortDrawData(), null);
            } else {
                cancelSnapshot();
                drawCache.setCurrentDocId(docid);
                drawCache.setCurrentPageNum(page);
                drawCache.setRecordId(replayid);
                // The identifiers are set before the task starts because SnapshotTask reads doc,
                // page and record from drawCache.
                drawCache.setSnapShortDrawData(null);
                snapshotTask = new SnapshotTask(time);
                snapshotThread = new Thread(snapshotTask);
                snapshotThread.start();
            }
        }
        // Stored so the next call can detect a backward seek by comparing against it.
        drawCache.setLastPosition(time);
    }


    /**
     * Once instance is dropped, get() builds a new manager; this one's cache and params are
     * cleared and downloadDir is recomputed on the next write.
     */
    public void release() {
        instance = null;
        if (drawCache != null) {
            drawCache.clear();
        }
        if (params != null) {
            params.clear();
        }
        downloadDir = null;
    }


    public void setParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    /**
     * Registers an index entry for a range whose download failed, with an id equal to its index
     * position so id + 1 lookups stay aligned. Its file name uses a dash and has no .class suffix,
     * unlike the names saveDrawFile writes.
     */
    public void downLoadFail(int startTime, int endTime) {
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = DWLiveEngine.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                    + File.separator + "draw";
        }
        String fileName = downloadDir + File.separator + startTime + "-" + endTime;
        DrawTimeBean timeBean = new DrawTimeBean();
        timeBean.setEndTime(endTime);
        timeBean.setStartTime(startTime);
        timeBean.setFileName(fileName);
        timeBean.setWrite(true);
        timeBean.setId(drawCache.getIndexs().size());
        drawCache.getIndexs().add(timeBean);
    }

    public void setDrawRequestFinish() {
        drawCache.clearSmapShort();
    }



}
