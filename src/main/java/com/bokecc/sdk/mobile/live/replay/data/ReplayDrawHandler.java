/*
 * Loads a replay's drawing data into the shared DrawManager, either in one request or as a chain
 * of time ranges, and draws it onto a document view. Callers set params with setReplayParams, size
 * the ranges with setDrawSuggestInfo, then call requestDraw. In range mode, a successful response
 * adds its draws, moves startTime past endTime and queues the next range on a single-thread
 * executor. This repeats until startTime reaches videoDuration, and then DrawManager is told that
 * loading has finished. The released flag, checked before each step, stops the chain after
 * release.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDrawHandler extends ReplayBaseHandler implements ReplayDrawInterface {
    private Map<String, String> params;
    // 是否只请求一次
    private boolean isRequestOnce = false;
    // 范围起始时间
    private int startTime=0;
    // 范围截止时间
    private int endTime=0;
    // 拉去涂鸦的时间范围间隔
    private int interval;
    /**
     * Range end points are clamped to this value; it is 0 until setDrawSuggestInfo runs, and
     * release sets it back to 0.
     */
    private int videoDuration=0;
    /**
     * Posts to the main thread; resetData removes anything still pending on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int retryTime;
    /**
     * Failure counts are keyed by full request URL, so each range is counted separately.
     */
    private HashMap<String, Integer> retryCounts = new HashMap<>();

    /**
     * With one worker thread, queued range requests start one at a time in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private void requestDrawRange(final int startTime, final int endTime) {
        if (params == null) {
            ELog.e("ReplayDrawHandler", "params is null, not request drawInfo");
            return;
        }
        Map<String, String> localParams = new HashMap<>(params);
        localParams.put("starttime",String.valueOf(startTime));
        localParams.put("endtime",String.valueOf(endTime));
        requestWithParams(requestCallback,DRAW_INFO,localParams);
    }
    private ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            ELog.i("analyseRequest","onRequestSuccess"+startTime+"~~"+endTime+" videoDuration："+videoDuration);
            if(result == null){
                return;
            }
            try {
                ELog.i("ReplayDrawHandler", "get drawing info finished");
                boolean success;
                JSONObject resultObject = new JSONObject(result);
                success = resultObject.getBoolean("success");
                if (success) {
                    if (resultObject.has("datas")) {
                        JSONObject datas = resultObject
                                .getJSONObject("datas");
                        if(datas == null) {
                            return;
                        }
                        if (datas.has("meta")) {
                            JSONObject meta = datas.getJSONObject("meta");
                            if(meta == null) {
                                return;
                            }
                            // A missing draw array throws JSONException, which is only logged, so
                            // the chain does not continue past that range.
                            parseDrawArray(meta.getJSONArray("draw"));
                        }
                    }
                } else {
                    ELog.e(ReplayDrawHandler.class, "parseDrawingInfo failed, success = false");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ELog.e(ReplayDrawHandler.class, "parseDrawingInfo has JSONException");
            }
        }
        @Override
        public void onFailure(final String url) {
            ELog.e("ReplayDrawHandler", "request draw data failed, try again. retryTime:"+retryTime);
            Integer count = retryCounts.get(url);
            // Worked count: no entry becomes 1, and entries 1 to 3 rise by one, so a URL is
            // retried at most four times. After that the failure is dropped.
            if (count == null || count <= 3) {
                int tempCount = count == null ? 0 : count;
                tempCount++;
                retryCounts.put(url, tempCount);
                request(requestCallback,url);
            }
        }
    };

    private volatile boolean released = false;

    private void parseDrawArray(JSONArray draws) throws JSONException {
        if (draws == null) {
            return;
        }
        ELog.i("ReplayDrawHandler","parseDrawingInfo draw size = "+draws.length());

        // This is checked after the response arrives because release may have happened while the
        // request was in flight. Returning here drops the data and ends the chain.
        if (released) {
            return;
        }
        //eg: 0~30
        //第一次：0~30  下次：31~61
        if(isRequestOnce) {
            // In once mode the single response covers 0 to videoDuration, so startTime jumps to
            // videoDuration and requestNextRange then finishes.
            DrawManager.get().addDrawData(draws);
            startTime = videoDuration;
        }else{
            DrawManager.get().addDrawData(draws);
            // The next range starts one past the last end, so boundary seconds are not fetched
            // twice.
            startTime = endTime + 1;
        }
        requestNextRange();
    }

    // 请求下一段范围的涂鸦，全部请求完成后通知结束
    private void requestNextRange() {
        // Worked example: videoDuration 100 and interval 33 give the ranges 0-33, 34-67 and
        // 68-100, with the last one clamped. Then startTime is 101, which is not below 100, so
        // loading finishes.
        if (startTime < videoDuration) {//继续请求
            endTime = startTime + interval;
            if (endTime > videoDuration) {
                endTime = videoDuration;
            }

            ELog.i("ReplayDrawHandler","analyseRequest:"+startTime+"~~"+endTime+" videoDuration："+videoDuration);
            if (released) {
                return;
            }
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // The task reads the startTime and endTime fields when it runs, not when it is
                    // submitted.
                    requestDrawRange(startTime,endTime);
                }
            });
        }else{//止
            if (released) {
                return;
            }
            DrawManager.get().setDrawRequestFinish();
        }
    }

    @Override
    public void setReplayParams(Map<String, String> params) {
        this.params = params;
        retryTime = 0;
        retryCounts.clear();
        // Clearing released, replacing the shut-down executor and starting again from 0 let a new
        // chain run after release.
        released = false;
        startTime = 0;
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        //释放清空数据
        DrawManager.get().release();
        //设置参数
        DrawManager.get().setParams(params);
    }

    @Override
    public void setDrawSuggestInfo(int videoDuration,int drawCounts) {
        this.videoDuration = videoDuration;
        // This is integer division, so 100 over 3 gives 33. A drawCounts of 0 throws
        // ArithmeticException here, and a value of 1 selects one request for the whole video.
        this.interval = videoDuration/drawCounts;
        this.isRequestOnce = drawCounts <= 1;
        ELog.e("ReplayDrawHandler", "setDrawSuggestInfo():videoDuration="+videoDuration+
                " interval="+interval+" isRequestOnce="+isRequestOnce);
    }

    @Override
    public void requestDraw() {
        ELog.i("ReplayDrawHandler","requestDraw isRequestOnce");
        if (params == null) {
            ELog.e("ReplayDrawHandler", "requestDraw():params is null, not request drawInfo");
            return;
        }
        ELog.i("ReplayDrawHandler","requestDraw isRequestOnce:"+isRequestOnce);
        // Once mode requests 0 to videoDuration directly, without the executor. Range mode
        // continues from the current startTime, which setReplayParams resets to 0.
        if(isRequestOnce) {
            ELog.i("ReplayDrawHandler", "[-->start<--] request draw data.");
            Map<String, String> localParams = new HashMap<>(params);
            localParams.put("starttime",String.valueOf(0));
            localParams.put("endtime",String.valueOf(videoDuration));
            requestWithParams(requestCallback,DRAW_INFO,localParams);
        }else {
            requestNextRange();
        }
    }

    public void showDocDraw(DocImageView imageView, long bufferTime, ReplayPageChange pageChange) {
        if (pageChange != null) {
            DrawManager.get().showDocDraw(imageView, bufferTime, pageChange.getPageNum(),
                    false);
        }
    }

    @Override
    public void showDocDraw(final DocView docView, long bufferTime, ReplayPageChange pageChange,String serial) {
        if (docView == null) {
            ELog.e("ReplayDrawHandler","showDocDraw docView is null");
            return;
        }
        if (pageChange != null) {
            // DrawManager draws for this document, page and time and returns a JSONArray. That
            // array is cached into the web view 800 ms later on the main thread, unless resetData
            // removes the post first.
            final JSONArray draws = DrawManager.get().showDocDraw(docView.getWebView(),
                    pageChange.getEncryptDocId(), serial, bufferTime, pageChange.getPageNum(), pageChange.getTime());
            // 延迟缓存当前文档的历史涂鸦
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (docView != null && docView.getWebView() != null && draws != null) {
                        docView.getWebView().cacheHistoryDraws(draws.toString());
                    }

                }
            }, 800);
        }
    }

    public void resetData() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        videoDuration = 0;
        released = true;
        // shutdown still lets queued range tasks run, but the released flag stops their responses
        // from adding data or chaining further.
        executor.shutdown();
    }
}
