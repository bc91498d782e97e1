/*
 * Singleton that decides which draw records of a document page are due at a playback time and
 * hands out each one once. For the image view, records always come from DrawDataStore, filled
 * through addDrawData or addDrawDataLocal; for the web view they come from a blocking snapshot
 * request per page until setDrawRequestFinish is called, and from the store after it. currentDraws
 * holds the page's pending records in time order: each showDocDraw call delivers and removes those
 * at or before the given time, so the next call only sees newer ones. A page change or a backward
 * seek drops currentDraws, so the page is read again from its source.
 */
package com.bokecc.sdk.mobile.live.replay.doc;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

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

public class DrawManager {
    /**
     * volatile so the double-checked locking in get() publishes a fully built instance.
     */
    private static volatile DrawManager instance;
    private DrawDataStore drawStore;//最新的文档绘图数据集合

    private List<ReplayDrawData> currentDraws;//当前文档（PPT、PDF）绘图
    /**
     * Only userid is read from these params, when the snapshot request is built.
     */
    private Map<String,String> params = new HashMap<String, String>();

    /**
     * Page whose records currentDraws holds; it is -1 before any page is shown, so a first call
     * for a real page reads from the source.
     */
    private int currentPage = -1;
    /**
     * Playback time of the previous showDocDraw call; a smaller new time counts as a backward
     * seek.
     */
    private long lastTime = 0;
    private boolean drawRequestFinished=false;

    private DrawManager() {
        drawStore = new DrawDataStore();
    }

    public static DrawManager get() {
        if (instance == null) {
            synchronized (DrawManager.class) {
                if (instance == null) {
                    instance = new DrawManager();
                }
            }
        }
        return instance;
    }
    private List<ReplayDrawData> readStoredDraws(int page) {
        return drawStore.readData(page);
    }
    private List<ReplayDrawData> readMemCacheDraws(int page, boolean immediately) {
        return drawStore.readDrawFromMemCache(page);
    }
    /**
     * Reuses currentDraws only when the page is unchanged and the list is still held; otherwise it
     * reads the page from the network before setDrawRequestFinish and from the store after it. The
     * result, null after a failed request, becomes the caller's currentDraws.
     */
    private List<ReplayDrawData> fetchPageDraws(String docid, String recordId,int page) {
        List<ReplayDrawData> drawDataList;
        //判断回放上传数据是否上传完毕
        if (!drawRequestFinished) {
            if (page != currentPage) {
                drawDataList = requestSnapshot(docid,page,recordId);
            } else {
                if (currentDraws == null) {
                    drawDataList = requestSnapshot(docid,page,recordId);
                } else {
                    drawDataList = currentDraws;
                }
            }
        } else {
            if (page != currentPage) {
                drawDataList = readStoredDraws(page);
            } else {
                if (currentDraws == null) {
                    drawDataList = readStoredDraws(page);
                } else {
                    drawDataList = currentDraws;
                }
            }
        }
        currentPage = page;
        return drawDataList;
    }
    /**
     * Same reuse rule as fetchPageDraws, but it always reads from the store.
     */
    private List<ReplayDrawData> loadPageDraws(int page) {
        List<ReplayDrawData> drawDataList;
        if (page != currentPage) {
            drawDataList = readMemCacheDraws(page, true);
        } else {
            if (currentDraws == null) {
                drawDataList = readMemCacheDraws(page, true);
            } else {
                drawDataList = currentDraws;
            }
        }
        currentPage = page;
        return drawDataList;
    }
    //读取服务器数据
    private List<ReplayDrawData> requestSnapshot(String docid,int page,String recordId) {
        List<ReplayDrawData> drawDataList = null;
        // This local map shadows the params field; only userid comes from the field, the rest
        // comes from the arguments.
        Map<String, String> params = new HashMap<>();
        params.put("userid", this.params.get("userid"));
        params.put("docid", docid);
        params.put("currentpage", String.valueOf(page));
        params.put("recordid", recordId);
        String requestUrl = "https://view.drawsnap.example/api/view/replay/v2/draw/snapshot?"
                + HttpUtil.createQueryString(params);
        ELog.i("DrawManager", "[-->start<--] request data:" + requestUrl);
        // Blocking call. A null response, an unparsable body or success false gives null, so the
        // page is not cached as having no draws and the next call requests it again.
        String snapshotInfo = DWHttpRequest.retrieve(requestUrl,3000);
        if (snapshotInfo == null) {
            ELog.i("DrawManager", "[-->end<--] request snap draw data failed:" + requestUrl);
            return drawDataList;
        }
        ELog.i("DrawManager", "[-->end<--] request snap draw finished");
        try {
            drawDataList = parseSnapshot(snapshotInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return drawDataList;
    }

    //解析服务器数据
    private List<ReplayDrawData> parseSnapshot(final String json) throws JSONException {
        List<ReplayDrawData> drawDataList = new ArrayList<ReplayDrawData>();
        final JSONObject results = new JSONObject(json);
        // getBoolean throws when "success" is absent. requestSnapshot catches that JSONException
        // and returns null.
        if(!results.getBoolean("success")){
            ELog.e("DrawManager","parse replay snap data failed . success = false");
            return null;
        }
        JSONObject datas = null;
        if (results.has("datas")) {
            datas = results.getJSONObject("datas");
        }
        // A missing datas, meta or draw key returns an empty list rather than null, so showDocDraw
        // keeps it as currentDraws and further calls for the same page make no new request until
        // the page changes or playback seeks back.
        if (datas == null) {
            ELog.e("DrawManager","pars snapshotInfo has failed: datas == null? " + (datas == null));
            return drawDataList;
        }
        JSONObject meta = null;
        if (datas.has("meta")) {
            meta = datas.getJSONObject("meta");
        }
        if (meta == null) {
            ELog.e("DrawManager","pars snapshotInfo has failed: meta == null? " + (meta == null));
            return drawDataList;
        }
        JSONArray draws = null;
        if (meta.has("draw")) {
            draws = meta.getJSONArray("draw");
        }
        if (draws == null) {
            ELog.e("DrawManager","pars snapshotInfo has failed: draws == null? " + (draws == null));
            return drawDataList;
        }
        for (int i = 0; i < draws.length(); i++) {
            JSONObject object = draws.getJSONObject(i);
            ReplayDrawData drawData = new ReplayDrawData(object);
            drawDataList.add(drawData);
        }
        // Sorted ascending by time because both showDocDraw methods stop at the first record later
        // than the playback time.
        Collections.sort(drawDataList, new Comparator<ReplayDrawData>() {
            @Override
            public int compare(ReplayDrawData o1, ReplayDrawData o2) {
                return o1.time - o2.time;
            }
        });
        return drawDataList;
    }

    /**
     * Each record goes through the insert-before-last add; a JSONException from a bad element
     * propagates after the earlier elements were already stored.
     */
    public void addDrawData(JSONArray drawdatas) throws JSONException {
        for (int i = 0; i < drawdatas.length(); i++) {
            JSONObject jsonObject = drawdatas.getJSONObject(i);
            ReplayDrawData drawData = new ReplayDrawData(jsonObject);
            drawStore.addData(drawData);
        }
    }

    /**
     * Replaces the whole store: every page is cleared, then records are appended in list order.
     */
    public void addDrawDataLocal(List<ReplayDrawData> list) {
        drawStore.clear();
        for (int i = 0; i < list.size(); i++) {
            drawStore.addData(list.get(i),true);
        }
    }

    public void showDocDraw(final DocImageView imageView, final long time, int page, final boolean isFullScreen) {
        if(imageView==null){
            return;
        }
        //从缓存中读取绘制数据
        if (currentPage != page || time < lastTime) {
            currentDraws=null;
            //取消之前的绘制，重绘
            imageView.clearDrawInfo();
        }
        lastTime = time;
        currentDraws = loadPageDraws(page);
        final List<ReplayDrawData> draws = currentDraws;
        if (draws == null) {
            return;
        }
        // Drawing happens later on the view's thread; the local draws reference is the list
        // consumed there, even if currentDraws is replaced in the meantime.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Records are drawn and removed in order until the first one after the playback
                // time: with records at 5, 9 and 14 and time 10, the first two are drawn and
                // removed, and 14 waits for a later call.
                synchronized (DrawManager.class) {
                    Iterator<ReplayDrawData> iterator = draws.iterator();
                    while (iterator.hasNext()) {
                        ReplayDrawData drawData = iterator.next();
                        if (drawData == null) {
                            break;
                        }
                        if (drawData.getTime() <= time) {
                            try {
                                imageView.addDrawPath(new JSONObject(drawData.getData()));
                            } catch (JSONException e) {
                                //忽略异常
                                Log.e("DrawManager", e.getLocalizedMessage());
                            }
                            iterator.remove();
                        } else {
                            break;
                        }
                    }
                    //是否立即上屏
                    imageView.showDrawPath(isFullScreen);
                }
            }
        });
    }

    /**
     * 畫線
     * @param docWebView 畫線
     * @param recordId  回放ID
     * @param time 時間
     * @param page 頁碼
     */
    public JSONArray showDocDraw(final DocWebView docWebView, final String docid, String recordId, final long time, int page,int pageChangeTime) {
        if (docWebView == null) {
            return null;
        }
        //当文档页变化或者回放进度向后拖动时重置currentDraws
        if (currentPage != page || time < lastTime) {
            if(time<lastTime){
                ELog.d("DrawManager","showDocDraw page back: current page:"+currentPage+" aim page:"+page);
            }else{
                ELog.d("DrawManager","showDocDraw page forward：current page:"+currentPage+" aim page:"+page);
            }
            currentDraws=null;
        }
        lastTime = time;
        currentDraws = fetchPageDraws(docid, recordId, page);
        // A null list from a failed snapshot request returns null and leaves currentDraws null, so
        // the next call for this page requests the snapshot again.
        if (currentDraws == null) {
            return null;
        }
        JSONArray jsonArray=new JSONArray();
        List<ReplayDrawData> removeDraws = new ArrayList<>();
        try {
            for (ReplayDrawData drawData : currentDraws) {
                if (drawData.getTime() <= time) {
                    removeDraws.add(drawData);
                    JSONObject jsonobj=new JSONObject();
                    jsonobj.put("id",drawData.getId());
                    jsonobj.put("time",drawData.getTime());
                    jsonobj.put("data",drawData.getData());
                    jsonobj.put("pageNum",drawData.getPageNum());
                    jsonobj.put("drawData",drawData.getDrawData());
                    jsonArray.put(jsonobj);
                }else{
                    break;
                }
            }
        } catch (JSONException e) {
            ELog.e("DrawManager",String.format("showDocDraw:%s",e.toString()));
        }
        // Delivered records are removed after the loop and not inside it, because removing from
        // the list during the for-each would throw ConcurrentModificationException.
        currentDraws.removeAll(removeDraws);
        return jsonArray;
    }

    /**
     * Once instance is dropped, the next get() builds a new manager with an empty store and
     * drawRequestFinished false; this object's store, pending list and params are cleared.
     */
    public void release() {
        instance = null;
        if (drawStore != null) {
            drawStore.clear();
        }
        if (currentDraws != null) {
            currentDraws.clear();
        }
        if (params != null) {
            params.clear();
        }
    }

    //设置播放参数
    public void setParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }
    /**
     * From now on fetchPageDraws reads pages from the store instead of requesting snapshots;
     * nothing in this class sets the flag back.
     */
    public void setDrawRequestFinish(){
        drawRequestFinished=true;
        ELog.i("DrawManager","setDrawRequestFinish");
    }

}
