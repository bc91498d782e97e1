/*
 * Loads a replay's drawing data into DrawManager2 as a chain of time ranges and draws it onto a
 * document web view. Each range is fetched with a blocking HTTP call on a single worker thread.
 * requestDraw first queues deletion of the files in the app's external downloads draw folder, then
 * queues the first range. In range mode, a parsed response adds its draws with their range and
 * queues the next range until videoDuration is reached. Failed requests and bad responses are
 * retried per URL, then reported to DrawManager2.downLoadFail. release drops the worker, and
 * setReplayParams creates a new one.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.os.Environment;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager2;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDrawHandler2 extends ReplayBaseHandler implements ReplayDrawInterface {
    private Map<String, String> params;
    // 范围起始时间
    private int startTime=0;
    // 范围截止时间
    private int endTime=0;
    // 拉去涂鸦的时间范围间隔
    private int interval;
    private int videoDuration;
    //是否只请求一次
    private boolean isRequestOnce;
    // 失败重试次数集合
    private HashMap<String, Integer> retryCounts = new HashMap<>();

    /**
     * Deletion, range fetches and response parses run one at a time on this worker, in order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private void requestDrawRange(final int start,final int end) {
        // Returning on a null executor keeps retries and next ranges from being queued after
        // release.
        if (params == null || executor == null) {
            ELog.e("ReplayDrawHandler2", "params is null, not request drawInfo");
            return;
        }
        ELog.e(ReplayDrawHandler.class,"request draw, start = "+start+" end = "+end);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ELog.e(ReplayDrawHandler.class,"submit request draw, start = "+start+" end = "+end);
                Map<String, String> localParams = new HashMap<>(params);
                localParams.put("starttime", String.valueOf(start));
                localParams.put("endtime", String.valueOf(end));
                String url = DRAW_INFO + "?" + HttpUtil.createQueryString(localParams);
                Log.e("ReplayDrawHandler2", "queryString = " + url);
                // This blocks the worker for up to 3000 ms, and a null result goes to the retry
                // path.
                String result = DWHttpRequest.retrieve(url, 3000);
                if (result == null) {
                    onDrawRequestFailed(url,start,end);
                    return;
                }
                parseDrawResponse(url,result,start,end);
            }
        });
    }

    private void parseDrawResponse(String url,String result,int start,int end) {
        try {
            boolean success;
            JSONObject response = new JSONObject(result);
            success = response.getBoolean("success");
            if (success) {
                if (response.has("datas")) {
                    JSONObject datas = response
                            .getJSONObject("datas");
                    if(datas == null) {
                        return;
                    }
                    if (datas.has("meta")) {
                        JSONObject meta = datas.getJSONObject("meta");
                        if(meta == null) {
                            return;
                        }
                        JSONArray draw = meta.getJSONArray("draw");
                        if(draw !=null){
                            if(isRequestOnce) {
                                DrawManager2.get().addDrawData(draw, start, end);
                                startTime = videoDuration;
                                DrawManager2.get().setDrawRequestFinish();
                            }else{
                                DrawManager2.get().addDrawData(draw, start, end);
                                // The next range advances from the endTime field rather than the
                                // end argument; the two match because only one range is in flight
                                // at a time.
                                startTime = endTime + 1;
                                // Worked example: videoDuration 100 and interval 33 give the
                                // ranges 0-33, 34-67 and 68-100, with the last end clamped. Then
                                // 101 is not below 100, so loading finishes.
                                if (startTime < videoDuration) {//继续请求
                                    endTime = startTime + interval;
                                    if (endTime > videoDuration) {
                                        endTime = videoDuration;
                                    }
                                    requestDrawRange(startTime,endTime);
                                }else{//止
                                    DrawManager2.get().setDrawRequestFinish();
                                }
                            }
                        }
                    }
                }
            } else {
                // A success value of false is handled like a failed request.
                Log.e("ReplayDrawHandler2", "onRequestSuccess result = " + result);
                // The request URL stays the retry key, so each range keeps its own count.
                onDrawRequestFailed(url, start, end);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ELog.e(ReplayDrawHandler.class,"parseDrawingInfo has JSONException");
            // A malformed body, including a missing draw array, is retried like a network failure.
            onDrawRequestFailed(url, start, end);
        }
    }

    private void onDrawRequestFailed(String url,int startTime, int endTime) {
        ELog.e(ReplayDrawHandler.class, "request draw failed, start = " + startTime + " end = " + endTime);
        Integer count = retryCounts.get(url);
        // Worked count: no entry becomes 1, and entries 1 to 3 go up by one with a new request, so
        // a URL gets at most four retries. At a count of 4 the range is reported to downLoadFail
        // and the chain stops.
        if (count != null && count > 3) {
            if (count > 3) {
                DrawManager2.get().downLoadFail(startTime,endTime);
            }
        } else {
            int tempCount = count == null ? 0 : count;
            tempCount++;
            retryCounts.put(url, tempCount);
            requestDrawRange(startTime,endTime);
        }
    }
    @Override
    public void release() {
        // params is the same map object passed to setReplayParams, so clearing it also empties the
        // caller's map.
        params.clear();
        if (this.executor != null) {
            // shutdownNow also tries to interrupt the fetch that is currently running.
            this.executor.shutdownNow();
            // Setting executor to null means later submits through it cannot run; queued ones are
            // dropped.
            this.executor = null;
        }
        DrawManager2.get().release();
    }

    @Override
    public void showDocDraw(DocView docView, long bufferTime, ReplayPageChange pageChange,String serial) {
        if (docView == null) {
            ELog.e("ReplayDrawHandler2","showDocDraw");
            return;
        }
        if (pageChange != null) {
            DrawManager2.get().showDocDraw(docView.getWebView(), pageChange.getEncryptDocId(), serial, bufferTime,
                    pageChange.getPageNum(), pageChange.getTime());
        }
    }

    @Override
    public void setDrawSuggestInfo(int videoDuration, int drawCounts) {
        this.videoDuration = videoDuration;
        // A drawCounts of 1 or less, including 0, selects one request and skips the division,
        // leaving interval at its previous value.
        this.isRequestOnce = drawCounts <= 1;
        if(!isRequestOnce) {
            this.interval = videoDuration / drawCounts;
        }
        ELog.e("ReplayDrawHandler2", "setDrawSuggestInfo():videoDuration="+videoDuration+
                " interval="+interval+" isRequestOnce = "+isRequestOnce);
    }

    @Override
    public void setReplayParams(Map<String, String> params) {
        this.params = params;
        retryCounts.clear();
        // release() drops the executor; a new one lets the handler load again.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        DrawManager2.get().release();
        //设置参数
        DrawManager2.get().setParams(params);
    }

    @Override
    public void requestDraw() {
        // This is queued before the params check and before the first range, so the old files in
        // the draw folder are deleted before any range is fetched. It needs a non-null executor,
        // so after release, setReplayParams must run first.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(
                        DWLiveEngine.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "draw");
                if (file.getAbsoluteFile().exists()) {
                    File[] listFiles = file.listFiles();
                    if (listFiles != null && listFiles.length > 0) {
                        for (int i = 0; i < listFiles.length; i++) {
                            listFiles[i].delete();
                        }
                    }
                }
            }
        });

        ELog.i("ReplayDrawHandler2","requestDraw isRequestOnce");
        if (params == null) {
            ELog.e("ReplayDrawHandler2", "requestDraw():params is null, not request drawInfo");
            return;
        }
        ELog.i("ReplayDrawHandler2", "[-->start<--] request draw data.");
        startTime = 0;
        // endTime is reset along with startTime, so a second requestDraw starts the chain from 0
        // again.
        if(isRequestOnce) {
            endTime = videoDuration;
        }else{
            endTime = startTime + interval;
        }
        requestDrawRange(startTime,endTime);
    }
}
