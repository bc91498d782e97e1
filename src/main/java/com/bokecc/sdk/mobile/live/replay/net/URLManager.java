/*
 * Fetches replay play info from the view API on the socket.io event thread and reports it through
 * UrlCallback, keeping the last successful raw response for up to an hour. getRePlayInfo queues
 * requestRePlayInfo, which builds a cache key from the user, room and record ids and checks the
 * cache through getCachedInfo. Otherwise it calls the HTTP API and stores a code-2000 result with
 * saveCache. lastCacheKey and cacheTimes are shared with checkoutRePlayUrlTimeout, which tells
 * callers whether the last cached result is older than an hour.
 */
package com.bokecc.sdk.mobile.live.replay.net;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.replay.utils.JsonParser;
import com.bokecc.sdk.mobile.live.response.DWResponse;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import io.socket.thread.EventThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * URL管理器
 */

public class URLManager {

    private static final String TAG = "URLManager";

    /**
     * Created lazily by getInstance. release sets it back to null, so the next getInstance builds
     * a fresh manager with empty caches.
     */
    public static URLManager instance;

    private Map<String, String> urlCache = new HashMap<>();
    private Map<String, Long> cacheTimes = new HashMap<>();
    private String lastCacheKey;

    private URLManager() {}

    public static URLManager getInstance(){
        if (instance == null) {
            synchronized (URLManager.class) {
                if (instance == null) {
                    instance = new URLManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        instance = null;
    }

    /**
     * 获取回放播放地址和相关参数（方法异步）
     * 该方法中会优先查询缓存中的结果，若连续两次请求的参数相同且缓存未超过1小时，则第二次会从本地缓存中读取数据
     * @param callback UrlCallback 处理请求结果的回调
     */
    public void getRePlayInfo(final String roomId, final String userId, final String recordId, final UrlCallback callback){
        EventThread.exec(new Runnable() {
            @Override
            public void run() {
                requestRePlayInfo(roomId,userId,recordId,callback);
            }
        });
    }

    private void requestRePlayInfo(String roomId, String userId, String recordId, UrlCallback callback){
        DWResponse r = null;

        // rnd is 0 to 9999 and goes only into the request URL.
        int rnd = new Random().nextInt(10000);
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("userid", userId);
        urlParams.put("videoid", roomId);
        urlParams.put("recordid", recordId);
        // The key is taken before rnd is added, so the random value never changes it and a repeat
        // request with the same three ids finds the cached entry.
        lastCacheKey = urlParams.toString();
        // 若连续两次进入同一个回放，则第二次直接从本地读取地址。缓存的地址有效期为1个小时
        String tResult = getCachedInfo(lastCacheKey);
        if (tResult == null) {
            urlParams.put("rnd", rnd + "");
            String urlStr = "https://view.csslcloud.net/api/vod/v2/play/mobilesdk?"
                    + HttpUtil.createQueryString(urlParams);
            ELog.i(URLManager.class, "start get video replay info url:" + urlStr);
            String result = DWHttpRequest.retrieve(urlStr, 10000);
            r = JsonParser.parseRePlayInfoResult(result);
            // Only a parsed response with code 2000 is cached. A failure is reported but leaves
            // the previous cache in place.
            if (r != null && r.getCode() == 2000) {
                saveCache(lastCacheKey, result);
            }
        } else {
            // 若有缓存，则直接从缓存中读取地址。
            ELog.d(TAG, "getRePlayInfo result != null parse temp");
            r = JsonParser.parseRePlayInfoResult(tResult);
        }
        if (r == null) {
            // A result that cannot be parsed becomes a 4000 response, so the callback always
            // receives a non-null response.
            r = new DWResponse(4000, "data parse exception");
        }

        if (r.getCode() == 2000) {
            callback.onResultOk(r);
        } else {
            callback.onError(r);
        }
    }

    private String getCachedInfo(String key) {
        String cachedInfo = null;
        if (urlCache == null) {
            cachedInfo =  null;
        } else {
            cachedInfo = urlCache.get(key);
        }
        if (cachedInfo == null || cacheTimes == null) {
            return null;
        }
        Long time = cacheTimes.get(key);
        if (time == null) {
            return null;
        }
        // 1000 * 60 * 60 is 3,600,000 ms. An entry saved at time T is returned until T + 3,600,000
        // and treated as absent after that.
        if (System.currentTimeMillis() - time > 1000 * 60 * 60) {
            return null;
        }
        return cachedInfo;
    }

    private void saveCache(String key, String result) {
        if (cacheTimes == null) {
            urlCache = new HashMap<String, String>();
        }
        if (cacheTimes == null) {
            cacheTimes = new HashMap<String, Long>();
        }
        // Both maps are cleared first, so at most one response is cached at a time.
        urlCache.clear();
        cacheTimes.clear();
        urlCache.put(key, result);
        cacheTimes.put(key, System.currentTimeMillis());
    }

    /**
     * 返回上一次请求的回放地址是否超时，如果超时，则需要重新获取回放地址。
     * @return true 上次请求的地址是否超时。 false 未超时
     */
    public boolean checkoutRePlayUrlTimeout() {
        // Returns false when nothing has been requested yet, or the last request cached nothing.
        if (lastCacheKey == null) {
            return false;
        }
        if (cacheTimes == null) {
            return false;
        }
        Long time = cacheTimes.get(lastCacheKey);
        if (time == null) {
            return false;
        }
        if (System.currentTimeMillis() - time > 1000 * 60 * 60) {
            return true;
        }
        return false;
    }

}
