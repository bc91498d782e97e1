/*
 * Runs on the handler's looper and turns whiteboard events dispatched during replay into updates
 * on the document views held by DWLiveFlexibleReplay. A page change either lays out the web view
 * through PageLayoutTask or switches to the image view. Animations reach the web view through
 * AnimationChangeTask. Draw data is either drawn at once or queued until the end-of-batch message
 * shows the queued paths.
 */
package com.bokecc.sdk.mobile.live.replay.flexible;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ReplayMessageHandler extends Handler {
    final DWLiveFlexibleReplay replay;

    ReplayMessageHandler(DWLiveFlexibleReplay replay) {
        this.replay = replay;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            // page change
            case 2:
                // msg.obj holds the ReplayPageChange sent by dispatchDrawEvents; its fields are
                // copied into a fresh PageInfo.
                ReplayPageChange pageChange = (ReplayPageChange) msg.obj;
                final PageInfo pageInfo = new PageInfo();
                pageInfo.setPageIndex(pageChange.getPageNum());
                // The page URL is rewritten by HttpUtil.getUrl according to the replay's secure
                // flag.
                String url = HttpUtil.getUrl(pageChange.getUrl(), replay.secure);
                pageInfo.setPageUrl(url);
                pageInfo.setDocId(pageChange.getEncryptDocId());
                pageInfo.setUseSDk(pageChange.isUseSDK());
                pageInfo.setWidth(pageChange.getWidth());
                pageInfo.setHeight(pageChange.getHeight());
                // Pages using the SDK are laid out by PageLayoutTask posted to the web view; other
                // pages hide the web view and show only the image view.
                if (pageInfo.isUseSDk()) {
                    replay.docWebView.post(new PageLayoutTask(this, pageInfo));
                } else {
                    replay.docImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (replay.docWebView != null) {
                                replay.docWebView.setVisibility(View.GONE);
                            }
                            if (replay.docImageView != null) {
                                replay.docImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Bitmap and layout are set directly here, while the visibility switch above
                    // is posted to the view.
                    replay.docImageView.setBackgroundBitmap(pageInfo);
                    replay.docView.setDocLayoutParams(
                            pageInfo.getWidth(), pageInfo.getHeight(), replay.isPortrait(), true
                    );
                }
                break;
            // page animation
            case 3:
                // Only docid, step and page are passed on to the page script.
                ReplayPageAnimation replayPageAnimation = (ReplayPageAnimation) msg.obj;
                JSONObject animationObject;
                try {
                    animationObject = new JSONObject();
                    animationObject.put("docid", replayPageAnimation.getEncryptDocId());
                    animationObject.put("step", replayPageAnimation.getStep());
                    animationObject.put("page", replayPageAnimation.getPageNum());
                    replay.docWebView.post(new AnimationChangeTask(this, animationObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // draw a single path
            case 1:
                // Draws one path immediately, unlike case 11, which only queues it.
                ReplayDrawData replayDrawData = (ReplayDrawData) msg.obj;
                try {
                    JSONObject data = new JSONObject(replayDrawData.getData());
                    replay.docImageView.drawPath(data, false);
                } catch (JSONException e) {
                    Log.e("DWLiveFlexibleReplay", e.getLocalizedMessage());
                }
                break;
            // all pending draw events dispatched
            case 12:
                // Shows every path queued by case 11.
                replay.docImageView.showDrawPath(false);
                break;
            // add a path to the pending drawing
            case 11:
                // Path JSON that fails to parse is logged, and that path is skipped.
                ReplayDrawData replayDrawData2 = (ReplayDrawData) msg.obj;
                try {
                    JSONObject data = new JSONObject(replayDrawData2.getData());
                    replay.docImageView.addDrawPath(data);
                } catch (JSONException e) {
                    Log.e("DWLiveFlexibleReplay", e.getLocalizedMessage());
                }
                break;
        }
    }
}
