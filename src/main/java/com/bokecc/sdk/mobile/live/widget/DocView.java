/*
 * A RelativeLayout that stacks a DocImageView over a DocWebView, both filling the layout and
 * centered. Most public methods forward to the web view behind a null check. release nulls
 * webView, so those calls then do nothing. showHistoryDocData, setDocLayoutParams and
 * isDocFitWidth use webView directly and need it present. setDocScaleType and clearDrawInfo reach
 * both children, and getImageView and getWebView expose them to callers.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.common.log.base.ELog;

public class DocView extends RelativeLayout {
    private static final String TAG = DocView.class.getSimpleName();
    private Context context;
    private DocWebView webView;
    private DocImageView imageView;
    private DWLive.DocModeType docModeType;

    public DocView(Context context) {
        super(context);
        // This constructor builds the children with the application context; the other two pass
        // the given context on.
        this.context = context.getApplicationContext();
        initViews();
    }

    public DocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        webView = new DocWebView(context);
        imageView = new DocImageView(context);
        // One params object is shared by both children; the image view, added second, draws above
        // the web view.
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        webView.setLayoutParams(params);
        imageView.setLayoutParams(params);
        addView(webView);
        addView(imageView);
    }

    /**
     * 加载DP框架
     */
    public void loadDpFramework(final String url) {

        ELog.d(TAG, "loadDpFramework mWebView = null ? " + (webView == null));
        if (webView != null) {
            webView.loadDpFramework(url);
        }

    }

    /**
     * 重新加载
     */
    public void docReload() {
        ELog.d(TAG, "docReload mWebView = null ? " + (webView == null));
        if (webView != null) {
            webView.webviewReload();
        }
    }

    /**
     * 清除画线
     */
    public void clearDrawInfo() {
        if (imageView != null) {
            imageView.clearDrawInfo();
        }
        if (webView != null) {
            webView.clearDrawInfo();
        }
    }

    public void recover() {
        if (webView != null) {
            webView.recover();
        }
    }

    public void setDocModeType(DWLive.DocModeType docModeType) {
        this.docModeType = docModeType;
    }

    /**
     * checkWebViewAttach runs at once, but the history is applied later on the web view's queue.
     */
    public void showHistoryDocData(final String historyDocData) {
        ELog.d(TAG,"showHistoryDocData");
        webView.checkWebViewAttach();
        webView.post(new Runnable() {
            @Override
            public void run() {
                ELog.i(TAG,"posting history data: historyDocData == null?" + (historyDocData == null) + "---webView == null?" + (webView == null));
                if (historyDocData != null
                        && webView != null) {
                    ELog.i(TAG,"show history doc data. historyDocData");
                    // Skipped only in free mode; if setDocModeType was never called the type is
                    // null and history is applied.
                    if (docModeType != DWLive.DocModeType.FREE_MODE) {
                        webView.setHistoryMeta(historyDocData);
                    }
                }
            }
        });
    }

    public DocImageView getImageView() {
        return this.imageView;
    }

    public DocWebView getWebView() {
        return this.webView;
    }

    public void setScrollable(boolean scrollable) {
        if (webView != null) {
            webView.setScrollable(scrollable);
        }
    }

    /**
     * 设置文档自适应宽度
     *
     * @param docFitWidth
     */
    public void setDocFitWidth(boolean docFitWidth) {
        if (webView != null) {
            webView.setDocFitWidth(docFitWidth);
        }
    }

    /**
     * 设置文档背景色
     *
     * @param backColor
     */
    public void changeBackgroundColor(String backColor) {
        if (webView != null) {
            webView.setBackgroundColor(backColor);
        }
    }

    /**
     * 设置文档拉伸比例
     *
     * @param scaleType
     */
    public void setDocScaleType(ScaleType scaleType) {
        // The web view takes this enum as is; the image view maps FIT_XY and CROP_CENTER to
        // ImageView types and falls back to FIT_CENTER for CENTER_INSIDE.
        if (webView != null) {
            webView.setScaleType(scaleType);
        }
        if (imageView != null) {
            if (scaleType == ScaleType.FIT_XY) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (scaleType == ScaleType.CROP_CENTER) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    /**
     * 翻页功能
     *
     * @param options
     */
    public void changePage(String options) {
        ELog.i(TAG, "changePage (mWebView != null ? " + (webView != null) + ").");
        if (webView != null) {
            webView.changePage(options);
        }
    }

    /**
     * 播放动画
     */
    public void animationChange(String options) {
        if (webView != null) {
            webView.animationChange(options);
        }
    }

    /**
     * 缓存文档
     *
     * @param options
     */
    public void cacheAndDraw(String options) {
        if (webView != null) {
            webView.cacheAndDraw(options);
        }
    }

    /**
     * 释放WebView
     */
    public void release() {
        if (webView != null) {
            try {
                // Both children are detached first; the web view is then stopped, cleared and
                // destroyed last, and nulled so later calls skip it.
                removeAllViews();
                webView.release();
                webView.stopLoading();
                webView.removeAllViews();
                webView.setWebChromeClient(null);
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.freeMemory();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageView != null) {
            imageView.release();
        }
    }

    /**
     * Resets both children to fill this layout with new params and centers them, as
     * onConfigurationChanged does.
     */
    public void setDocLayoutParams(int width, int height, boolean change, boolean change1) {
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (webView != null) {
            webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (imageView != null) {
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setGravity(Gravity.CENTER);
    }

    public boolean isDocFitWidth() {
        return webView.isDocFitWidth();
    }

    public void setTouchEventListener(TouchEventListener listener) {
        if (webView != null) {
            webView.setTouchEventListener(listener);
        }
    }

    public void setDocViewListener(DocWebView.DocViewEventListener listener) {
        if (webView != null) {
            webView.setDocViewListener(listener);
        }
    }

    public interface TouchEventListener {
        void onTouchEvent(MotionEvent event);
    }

    /**
     * Mapped to the web view and to ImageView scale types in setDocScaleType.
     */
    public enum ScaleType {
        CENTER_INSIDE, FIT_XY, CROP_CENTER,
    }

}
