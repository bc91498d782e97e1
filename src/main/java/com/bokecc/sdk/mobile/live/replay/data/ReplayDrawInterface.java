/*
 * Common contract for the two drawing loaders chosen by ReplayDrawFactory; DRAW_INFO is the range
 * endpoint that both call with starttime and endtime.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.Map;

public interface ReplayDrawInterface {
    String DRAW_INFO = "https://view.cloud-service.example/api/view/replay/v2/draw/range";

    String SNAP_SHOT = "https://view.cloud-service.example/api/view/replay/v2/draw/snapshot";

    /**
     * In both loaders, a drawCounts of 1 or less means a single request covering the whole video.
     */
    void setDrawSuggestInfo(int videoDuration,int drawCounts);
    void setReplayParams(Map<String, String> params);
    void requestDraw();
    void showDocDraw(DocView docView, long bufferTime, ReplayPageChange pageChange,String serial);

    void release();
}
