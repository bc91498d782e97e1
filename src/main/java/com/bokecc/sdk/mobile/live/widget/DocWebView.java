/*
 * Shows a live document in a web page inside this WebView subclass and drives the page by
 * injecting JavaScript calls such as pageChange, animationChange, resetWithMeta, cacheAndDraw,
 * resize, clear and setDocCss. The page answers through the @JavascriptInterface methods, which
 * are exposed under the names "android" and "console". Page, animation and history instructions
 * that arrive before the page reports dpLoadComplete are kept in fields and replayed when it does.
 * A cover view child sits over the page for mode 0 page changes, and a delayed task hides it after
 * a size change. The scale type decides how onMeasure sizes the view and whether page instructions
 * carry the view's own width and height.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.util.ThreadUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 直播文档视图内部webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class DocWebView extends WebView {

    private static final String TAG = DocWebView.class.getSimpleName();
    /**
     * Values held by pageChangeState; every page callback and setPageChangeStateIdle put it back
     * to idle.
     */
    private static final int STATE_PAGE_CHANGE_IDLE = 0;
    private static final int STATE_PAGE_CHANGE_RUNNING = 1;

    /**
     * Child view laid over the top of the page; it shows the page image for mode 0 page changes
     * while the page catches up after a resize.
     */
    private CoverView mCoverImage;
    /**
     * URL last given to loadDpFramework; recover reloads the page from it, and innerRelease clears
     * it.
     */
    private String mDpUrl = null;
    /**
     * Last pageChange script built by callPageChangeJs; dpLoadComplete and webviewReload send it
     * again, and dpImageLoadComplete clears it once the page has drawn the image.
     */
    private String currentPageJsInstruct = null;
    /**
     * Animation literal waiting for a loaded page; set to null once doAnimationChange has sent it.
     */
    private String currentAnimationJsInstruct = null;
    /**
     * History meta waiting for a loaded page; setHistoryMeta and dpLoadComplete clear it after
     * resetWithMeta has been sent.
     */
    private String historyMeta = null;
    /**
     * Colour string used for both the cover and the page's CSS; it must be a form Color.parseColor
     * accepts, such as "#ffffff".
     */
    private String backgroundColor = "#ffffff";
    /**
     * Set by dpLoadComplete; most methods that inject page calls check it first and otherwise keep
     * the instruction for later.
     */
    boolean dpFrameLoadSuccess = false;
    /**
     * Set when loadDpFramework starts a load, so a second call or recover does not start another
     * while one is running.
     */
    boolean dpFrameIsLoading = false;
    private boolean scrollable = true;
    private boolean isDocFitWidth;
    /**
     * True when the last page change had mode 0; onSizeChanged then shows the cover and re-scales
     * the page.
     */
    private boolean showCover = false;
    /**
     * Image size from the last page-change data; a zero in either makes calcSelfSize return null,
     * so onMeasure falls back to the given specs.
     */
    private int imageWidth;
    private int imageHeight;
    private DocView.ScaleType mCurrentScaleType = DocView.ScaleType.CENTER_INSIDE;
    /**
     * Last page-change action parsed as JSON; transformInstruction derives each instruction sent
     * to the page from it.
     */
    private JSONObject originalPageAction;
    private DocView.TouchEventListener touchEventListener;
    private DocViewEventListener mDocViewListener;
    /**
     * Main-looper handler for changePage's scale-type round trip; innerRelease removes everything
     * still queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because checkWebViewAttach polls it from another thread while onAttachedToWindow
     * writes it on the UI thread.
     */
    private volatile boolean isAttachedWindow = false;
    private long latTime;
    /**
     * Pending delayed tasks on the cover view; a new size change cancels the previous one so only
     * the latest runs.
     */
    private HideCoverTask delayedRunnable;
    private ResizeTask resizeAction;
    /**
     * Atomic because the JavaScript callbacks set it from the thread the page's calls arrive on,
     * not the UI thread.
     */
    private AtomicInteger pageChangeState;
    private String historyPageChange = null;

    /**
     * docView内部监听事件通知类
     */
    public interface DocViewEventListener {
        /**
         * 直播课件加载的结果
         *
         * @param codeIndex 状态码
         */
        void docLoadCompleteFailedWithIndex(int codeIndex);
    }

    /**
     * Both constructors finish through initializeOptions, which builds the cover child, the
     * settings and the JavaScript bridge.
     */
    public DocWebView(Context context) {
        super(context);
        initializeOptions(context);
    }

    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeOptions(context);
    }

    /**
     * 初始化webView中的设置
     *
     * @param context context
     */
    private void initializeOptions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The true argument lets the important renderer priority be waived while the view is
            // not visible.
            setRendererPriorityPolicy(android.webkit.WebView.RENDERER_PRIORITY_IMPORTANT, true);
        }

        // Created before anything can be posted, since the JavaScript callbacks write it.
        pageChangeState = new AtomicInteger(STATE_PAGE_CHANGE_IDLE);

        mCoverImage = new CoverView(context);
        mCoverImage.setBackgroundColor(Color.WHITE);

        // Full width, wrapped height and top gravity put the cover over the top of the page; it
        // stays hidden until onSizeChanged shows it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        addView(mCoverImage, lp);

        bringChildToFront(mCoverImage);
        mCoverImage.setVisibility(INVISIBLE);

        WebSettings settings = getSettings();
        // JavaScript and DOM storage are needed by the document page and by every injected call.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Remote debugging of the page only for a debuggable build of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);
        // Zoom off and text zoom fixed at 100 keep the page's layout from being scaled by the
        // system font setting or by pinch gestures.
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextZoom(100);
        // No cache, so each load of the document page fetches it again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        // The same client object is handed to the chrome client, so both can work on one shared
        // instance.
        DocWebViewClient client = new DocWebViewClient(this);
        setWebViewClient(client);
        setWebChromeClient(new DocWebChromeClient(this, client));
        // The page reaches the @JavascriptInterface methods under either name; log, called under
        // either, does nothing.
        addJavascriptInterface(this, "android");
        addJavascriptInterface(this, "console");
    }

    /**
     * 注入JS到WebView中
     *
     * @param jsCode 回调的JS
     */
    private synchronized void evaluateJs(String jsCode) {
        // Null or empty scripts are dropped, so callers can pass a pending instruction that may
        // already be cleared.
        if (TextUtils.isEmpty(jsCode)) {
            return;
        }
        // Each caller prefixes "javascript:"; on the evaluateJavascript path that prefix is parsed
        // as a statement label, so the same string runs on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.evaluateJavascript(jsCode, null);
        } else {
            loadUrl(jsCode);
        }
    }

    /**
     * 将JSON文本重新序列化为JS字面量
     *
     * @param data JSON文本
     * @return JS字面量，无法解析时返回null
     */
    private static String toJsLiteral(String data) {
        // Parses the text as one JSON value and writes it back, so only a valid literal is placed
        // into a script. Examples: {"a":1} comes back as {"a":1}; "abc" with quotes comes back
        // quoted; true stays true; text after the first value, as in {"a":1} x, is dropped.
        // Feeding the result back in gives the same text again, which dpLoadComplete relies on
        // when it replays an animation.
        if (data == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 构造设置文档背景样式的JS
     *
     * @param color 背景颜色
     * @return JS代码
     */
    private static String buildDocCssJs(String color) {
        // The colour goes through JSONObject.quote so quotes in it cannot end the string early;
        // for "#ffffff" the page gets setDocCss("background-color:#ffffff;\n" +
        // "display:inline-block;"), two string literals joined in the script.
        return "javascript:window.setDocCss(" + JSONObject.quote("background-color:" + color + ";\n") + " +\n" +
                "\"display:inline-block;\")";
    }

    /**
     * 播放动画
     *
     * @param animInstruct 动画参数
     * @return false动画未执行，true动画已执行
     */
    private boolean doAnimationChange(String animInstruct) {
        // Returns false, without sending, when there is nothing to send or the page has not
        // loaded, so callers keep the instruction pending.
        if (animInstruct == null) {
            return false;
        }
        if (dpFrameLoadSuccess) {
            // The instruction is already a literal from toJsLiteral, so it is placed into the call
            // as it is.
            evaluateJs(String.format("javascript:animationChange(%s)", animInstruct));
            return true;
        } else {
            return false;
        }
    }

    /**
     * JS调用dp页面的pageChange，切换文档图片
     *
     * @param instruction 切换参数
     */
    private void doChangePage(String instruction) {
        if (TextUtils.isEmpty(instruction)) {
            return;
        }
        callPageChangeJs(instruction);
    }


    /**
     * Rebuilds the page instruction from the saved action with the current view size;
     * onSizeChanged calls it so FIT_XY instructions carry the new width and height.
     */
    private void updateScale() {
        ELog.i(TAG, "updateScale: width:" + this.getWidth() + " height:" + this.getHeight());
        String newInstruction = transformInstruction(mCurrentScaleType, originalPageAction);
        if (newInstruction != null) {
            callPageChangeJs(newInstruction);
        }
    }

    /**
     * Returns the view to its state before any page load, so loadDpFramework can load again
     * afterwards.
     */
    private void innerRelease() {
        if (mCoverImage != null)
            mCoverImage.release();
        if (handler != null) {
            // This removes only work queued on the handler field, such as the CROP_CENTER round
            // trip from changePage; work posted through View.post is not affected.
            handler.removeCallbacksAndMessages(null);
        }
        mDpUrl = null;
        originalPageAction = null;
        dpFrameLoadSuccess = false;
        dpFrameIsLoading = false;

        // The pending instructions are dropped, so nothing from the old document is replayed on
        // the next dpLoadComplete.
        currentPageJsInstruct = null;
        currentAnimationJsInstruct = null;
        historyMeta = null;
        clearPageInfo();
        clearDrawInfo();
        // Cancelling marks the task, so a run already queued on the cover view returns without
        // calling resize.
        if (resizeAction != null) {
            resizeAction.cancel();
            resizeAction = null;
        }
        if (delayedRunnable != null) {
            delayedRunnable.cancel();
            resizeAction = null;
        }
    }

    /**
     * The script is built and stored on the UI thread even when the page has not loaded, so
     * dpLoadComplete can send it later.
     */
    private void callPageChangeJs(final String instruction) {
        historyPageChange = instruction;

        post(new Runnable() {
            @Override
            public void run() {
                currentPageJsInstruct = "javascript:pageChange(" + instruction + ")";
                ELog.d(TAG, "changePage:dp hasLoad ? " + dpFrameLoadSuccess);
                if (dpFrameLoadSuccess) {
                    ELog.d(TAG, "changePage:do change page--:" + currentPageJsInstruct);
                    evaluateJs(currentPageJsInstruct);
                }
            }
        });
    }

    /**
     * Takes the last entry of the history's pageChange array as the current page, updates the
     * cover and image size from it, renames its fields to the live page-change names and saves it
     * wrapped as {"action":"page_change","time":0,"value":...}. For example, docId "d1", docName
     * "a.pdf", pageNum 2 and docTotalPage 10 become docid "d1", fileName "a.pdf", page "2" and
     * totalPage "10", since getString turns the numbers into text.
     */
    private void getPageChangeFromHistoryInfo(String historyInfo) {
        if (historyInfo == null || historyInfo.equals(""))
            return;
        ELog.d(TAG, "getPageChangeFromHistoryInfo get history page action");
        try {
            JSONObject historyInfoJson = new JSONObject(historyInfo);
            if (historyInfoJson.has("pageChange")) {
                JSONArray pageChanges = historyInfoJson.getJSONArray("pageChange");
                if (pageChanges.length() > 0) {
                    JSONObject pageChange = pageChanges.getJSONObject(pageChanges.length() - 1);
                    if (pageChange.has("mode")) {
                        // Without a mode key showCover keeps its earlier value, which also decides
                        // whether the url below goes to the cover.
                        showCover = pageChange.getInt("mode") == 0;
                    }
                    if (pageChange.has("width")) {
                        imageWidth = pageChange.getInt("width");
                    }
                    if (pageChange.has("height")) {
                        imageHeight = pageChange.getInt("height");
                    }
                    if (pageChange.has("url")) {
                        String url = pageChange.getString("url");
                        if (url != null && mCoverImage != null && showCover) {
                            mCoverImage.setImageURL(url, imageWidth, imageHeight);
                        }
                    }
                    if (pageChange.has("encryptDocId")) {
                        pageChange.remove("encryptDocId");
                    }
                    if (pageChange.has("time")) {
                        pageChange.remove("time");
                    }
                    if (pageChange.has("docId")) {
                        String docId = pageChange.getString("docId");
                        pageChange.remove("docId");
                        pageChange.put("docid", docId);
                    }
                    if (pageChange.has("docName")) {
                        String docName = pageChange.getString("docName");
                        pageChange.remove("docName");
                        pageChange.put("fileName", docName);
                    }
                    // docTotalPage is read only when pageNum exists; if it is then missing,
                    // getString throws, the catch logs it and the saved action stays as it was.
                    if (pageChange.has("pageNum")) {
                        String pageNum = pageChange.getString("pageNum");
                        pageChange.remove("pageNum");
                        pageChange.put("page", pageNum);
                        String docTotalPage = pageChange.getString("docTotalPage");
                        pageChange.remove("docTotalPage");
                        pageChange.put("totalPage", docTotalPage);
                    }

                    JSONObject pageChangeWrapByAction = new JSONObject();
                    pageChangeWrapByAction.put("action", "page_change");
                    pageChangeWrapByAction.put("time", 0);
                    pageChangeWrapByAction.put("value", pageChange);
                    saveOriginalPagAction(pageChangeWrapByAction.toString());
                }
            }
        } catch (JSONException e) {
            ELog.e(TAG, String.format("getPageChangeFromHistoryInfo:%s", e.toString()));
        }
    }

    /**
     * Measures the view for CROP_CENTER so the image covers the whole area; the overflow on one
     * side is cropped by the parent.
     */
    private Point calcSelfSize(int width, int height) {
        if (imageWidth == 0 || imageHeight == 0)
            return null;
        // Example: in a 1080 x 600 area, a 1600 x 900 image gives rate 0.675 and rate2 0.667, so
        // the else branch yields 1080 x 607; in a 1080 x 1920 area rate2 is 2.133, which yields
        // 3413 x 1920.
        float rate = 1.0f * width / imageWidth;
        float rate2 = 1.0f * height / imageHeight;
        int targetWidth;
        int targetHeight;
        // 按较大的缩放比例放大，另一边保持原尺寸
        if (rate < rate2) {
            targetWidth = (int) (1.0f * imageWidth * rate2);
            targetHeight = height;
        } else {
            targetWidth = width;
            targetHeight = (int) (1.0f * imageHeight * rate);
        }

        return new Point(targetWidth, targetHeight);
    }

    /**
     * Returns the whole meta as JSON text, with the last page change's width and height set to the
     * view size for FIT_XY and CROP_CENTER, and only for keys already present; null for empty or
     * unparsable text. The text is put into the resetWithMeta call as a JavaScript object literal.
     */
    private String transHistory(String historyMeta) {
        if (historyMeta == null || historyMeta.equals(""))
            return null;
        try {
            JSONObject historyInfoJson = new JSONObject(historyMeta);
            if (historyInfoJson.has("pageChange")) {
                JSONArray pageChanges = historyInfoJson.getJSONArray("pageChange");
                if (pageChanges.length() > 0) {
                    JSONObject pageChange = pageChanges.getJSONObject(pageChanges.length() - 1);
                    if (mCurrentScaleType == DocView.ScaleType.FIT_XY || mCurrentScaleType == DocView.ScaleType.CROP_CENTER) {
                        int width = this.getWidth();
                        int height = this.getHeight();
                        if (pageChange.has("width")) {
                            pageChange.put("width", width);
                        }
                        if (pageChange.has("height")) {
                            pageChange.put("height", height);
                        }
                    }
                }
            }
            return historyInfoJson.toString();
        } catch (JSONException e) {
            ELog.e(TAG, String.format("transHistory:%s", e.toString()));
        }
        return null;
    }

    /**
     * 更改页面改变的参数（根据ScaleType）
     *
     * @param scaleType 进入课件的方式
     * @param value     控制课件的数据值
     * @return 更改后的值
     */
    private String transformInstruction(DocView.ScaleType scaleType, JSONObject value) {
        // For FIT_XY, stamps the view's size onto a copy made by a toString round trip, so
        // originalPageAction keeps its own values; the size goes into "value" when there is one,
        // otherwise onto the top level. Example: value width 1600 in a 1080 x 607 view is sent as
        // 1080 x 607. Other scale types send the saved action unchanged.
        if (value == null) {
            return null;
        }

        if (scaleType == DocView.ScaleType.FIT_XY) {
            try {
                int width = this.getWidth();
                int height = this.getHeight();
                ELog.d(TAG, String.format(Locale.getDefault(), "onMeasure transformInstruction:%d,%d,%s", width, height, scaleType.toString()));
                JSONObject copy = new JSONObject(value.toString());
                if (copy.has("value")) {
                    JSONObject json = copy.getJSONObject("value");
                    json.put("width", width);
                    json.put("height", height);
                    copy.put("value", json);
                } else {
                    copy.put("width", width);
                    copy.put("height", height);
                }
                return copy.toString();
            } catch (JSONException e) {
                ELog.e(TAG, "set scale type Exception:" + e.getMessage());
                ELog.e(TAG, "transformInstruction Failed, can't final any doc scale type");
                return null;
            }
        } else {
            return value.toString();
        }
    }

    /**
     * 加载dp服务端的JS到当前WebView中
     *
     * @param url 服务端的JS路径
     */
    public void loadDpFramework(final String url) {
        // Posted to the UI thread; the check inside stops a second load while one is running or
        // after the page has loaded.
        post(new Runnable() {
            @Override
            public void run() {
                if (!dpFrameLoadSuccess && !dpFrameIsLoading) {
                    dpFrameIsLoading = true;
                    mDpUrl = url;
                    ELog.i(TAG, "webView start load dp...");
                    loadUrl(mDpUrl);
                }
            }
        });
    }

    /**
     * 检查webview是否添加到activity中
     */
    public void checkWebViewAttach() {
        // Off the main thread it blocks, polling every 10 ms until onAttachedToWindow sets the
        // flag; on the main thread it returns at once, because blocking there would keep the
        // attach from happening. An interrupt is logged and polling goes on.
        ELog.i(TAG, "checkWebViewAttach:" + isAttachedWindow);
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            while (!isAttachedWindow) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        ELog.i(TAG, "isAttachedWindow:" + isAttachedWindow);
    }

    /**
     * 调用dp页面的resize
     */
    public void resize() {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJs("javascript:window.resize()");
            }
        });
    }

    /**
     * Reads url, mode, width and height from the nested "value" first and then from the top level,
     * so top-level keys win; mode defaults to 0, which shows the cover. Example: value
     * {"url":"u","mode":1,"width":1600,"height":900} sets showCover false and leaves the cover
     * alone.
     */
    public void changePage(String pageChangeInfo) {
        if (pageChangeInfo == null) {
            return;
        }
        String url = null;
        int mode = 0;
        try {
            JSONObject jsonObject = new JSONObject(pageChangeInfo);
            if (jsonObject.has("value")) {
                JSONObject value = jsonObject.getJSONObject("value");
                if (value.has("url")) {
                    url = value.getString("url");
                }
                if (value.has("mode")) {
                    mode = value.getInt("mode");
                }
                if (value.has("width")) {
                    imageWidth = value.getInt("width");
                }
                if (value.has("height")) {
                    imageHeight = value.getInt("height");
                }
            }
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("mode")) {
                mode = jsonObject.getInt("mode");
            }
            if (jsonObject.has("width")) {
                imageWidth = jsonObject.getInt("width");
            }
            if (jsonObject.has("height")) {
                imageHeight = jsonObject.getInt("height");
            }

        } catch (JSONException e) {
            ELog.e(TAG, "changePage：" + e.toString());
        }
        showCover = (mode == 0);
        if (url != null && showCover) {
            mCoverImage.setImageURL(url, imageWidth, imageHeight);
        }
        saveOriginalPagAction(pageChangeInfo);
        if (originalPageAction == null) {
            return;
        }
        // The saved action, not the raw text, is transformed, so the FIT_XY size stamping happens
        // on a copy.
        String newInstruction = transformInstruction(mCurrentScaleType, originalPageAction);
        if (newInstruction == null) {
            return;
        }
        doChangePage(newInstruction);

        // setScaleType returns early when the type does not change, so switching to CENTER_INSIDE
        // and back after 100 ms forces the cover's scale type and a new layout, letting onMeasure
        // recompute the CROP_CENTER size from the new image size.
        if (mCurrentScaleType == DocView.ScaleType.CROP_CENTER) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setScaleType(DocView.ScaleType.CENTER_INSIDE);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScaleType(DocView.ScaleType.CROP_CENTER);
                }
            }, 100);
        }
    }

    /**
     * 设置文档是否需要宽度自适应
     *
     * @param isDocFitWidth 是否需要自适应
     */
    public void setDocFitWidth(boolean isDocFitWidth) {
        // onConfigurationChanged reads this flag to decide whether to resize the page after a
        // rotation.
        this.isDocFitWidth = isDocFitWidth;
        if (mCoverImage != null) {
            mCoverImage.setDocFitWidth(isDocFitWidth);
        }
    }

    /**
     * 设置背景颜色
     *
     * @param color 背景颜色
     */
    public void setBackgroundColor(final String color) {
        // Stored at once as well as in the posted run, so a dpLoadComplete that runs first still
        // applies the new colour.
        backgroundColor = color;
        post(new Runnable() {
            @Override
            public void run() {
                if (mCoverImage != null) {
                    mCoverImage.setBackgroundColor(Color.parseColor(color));
                }
                backgroundColor = color;
                ELog.i(TAG, "background-color:" + backgroundColor);
                // If the page has not loaded yet, dpLoadComplete applies the stored colour again
                // when it does.
                evaluateJs(buildDocCssJs(backgroundColor));
            }
        });
    }

    /**
     * 设置课件是否能滑动放大
     *
     * @param scrollable true可以滑动和放大，false不可滑动和放大
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * 显示类型（课件的显示方式，自适应高度，完全展开，宽带充满进入）
     *
     * @param scaleType 显示类型
     */
    public void setScaleType(DocView.ScaleType scaleType) {
        // Must run on the main thread; a call with the current type does nothing at all, not even
        // a new layout.
        ThreadUtils.checkIsOnMainThread();
        if (scaleType == mCurrentScaleType) {
            return;
        }
        mCurrentScaleType = scaleType;
        // FIT_XY and CROP_CENTER both stretch the cover; the crop itself comes from onMeasure
        // sizing this view beyond its area.
        if (scaleType == DocView.ScaleType.FIT_XY) {
            if (mCoverImage != null) {
                mCoverImage.setScaleType(CoverView.FIT_XY);
            }
        } else if (scaleType == DocView.ScaleType.CROP_CENTER) {
            if (mCoverImage != null) {
                mCoverImage.setScaleType(CoverView.FIT_XY);
            }
        } else if (scaleType == DocView.ScaleType.CENTER_INSIDE) {
            if (mCoverImage != null) {
                mCoverImage.setScaleType(CoverView.CENTER_INSIDE);
            }
        }
        if (mCoverImage != null) {
            // requestLayout on the child also asks the view's parents to lay out again, so
            // onMeasure runs with the new type.
            mCoverImage.requestLayout();
        }
        invalidate();
    }

    /**
     * 保存课件控制数据
     *
     * @param originalAction 课件控制数据
     */
    public void saveOriginalPagAction(String originalAction) {
        // Null is ignored and unparsable text is only logged, so the previous action stays in
        // place in both cases.
        if (originalAction == null) {
            return;
        }
        try {
            originalPageAction = new JSONObject(originalAction);
        } catch (JSONException e) {
            ELog.i(TAG, "saveOriginalPagAction Exception:" + e.getMessage());
        }
    }

    /**
     * 清除课件状态
     */
    public void clearPageInfo() {
        post(new Runnable() {
            @Override
            public void run() {
                // Loading a blank page removes the document page and anything drawn on it.
                loadUrl("about:blank");
            }
        });
    }

    /**
     * 清除白板信息
     */
    public void clearDrawInfo() {
        post(new Runnable() {
            @Override
            public void run() {
                if (dpFrameLoadSuccess) {
                    evaluateJs("javascript:window.clear()");
                }
            }
        });
    }

    /**
     * Converts the instruction to a literal on the UI thread; if the page has not loaded it stays
     * in currentAnimationJsInstruct, to be sent by dpLoadComplete or animationSliderChange.
     */
    public void animationChange(final String instruction) {
        post(new Runnable() {
            @Override
            public void run() {
                currentAnimationJsInstruct = toJsLiteral(instruction);
                boolean ret = doAnimationChange(currentAnimationJsInstruct);
                ELog.i(TAG, "doAnimationChange: ret:" + ret + "-->" + currentAnimationJsInstruct);
                if (ret) {
                    currentAnimationJsInstruct = null;
                }
            }
        });
    }

    /**
     * The history always updates the cover and the saved page action; resetWithMeta is sent only
     * once the page has loaded, otherwise the meta waits for dpLoadComplete.
     */
    public void setHistoryMeta(final String historyMeta) {
        post(new Runnable() {
            @Override
            public void run() {
                DocWebView.this.historyMeta = historyMeta;
                getPageChangeFromHistoryInfo(DocWebView.this.historyMeta);

                if (dpFrameLoadSuccess) {
                    if (DocWebView.this.historyMeta != null && !DocWebView.this.historyMeta.equals("")) {
                        String docNewDrawInfo = transHistory(DocWebView.this.historyMeta);
                        evaluateJs("javascript:window.resetWithMeta(" + docNewDrawInfo + ")");
                        DocWebView.this.historyMeta = null;
                    }
                }
            }
        });
    }

    public void cacheAndDraw(final String data) {
        post(new Runnable() {
            @Override
            public void run() {
                // The data must be JSON text; anything toJsLiteral cannot parse is dropped without
                // being logged. Unlike page changes, this call is not held back until the page
                // loads.
                String literal = toJsLiteral(data);
                if (literal != null) {
                    evaluateJs("javascript:window.cacheAndDraw(" + literal + ")");
                }
            }
        });
    }

    public void cacheHistoryDraws(final String data) {
        post(new Runnable() {
            @Override
            public void run() {
                String literal = toJsLiteral(data);
                if (literal != null) {
                    evaluateJs("javascript:window.cacheHistoryDraws(" + literal + ")");
                }
            }
        });
    }

    /**
     * Reloads the page only when it is neither loaded nor loading and a URL is known;
     * loadDpFramework posts again and repeats its own check.
     */
    public void recover() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!dpFrameLoadSuccess && !dpFrameIsLoading && mDpUrl != null) {
                    ELog.d(TAG, "start recover dp frame");
                    loadDpFramework(mDpUrl);
                }
            }
        });
    }

    /**
     * evaluateJs runs at once on the caller's thread, before recover's posted work, and sends the
     * last page instruction if one is still pending.
     */
    public void webviewReload() {
        recover();
        evaluateJs(currentPageJsInstruct);
    }

    /**
     * Posted, so the reset happens on the UI thread after work already queued through View.post.
     */
    public void release() {
        post(new Runnable() {
            @Override
            public void run() {
                innerRelease();
            }
        });
    }

    public boolean isDocFitWidth() {
        return isDocFitWidth;
    }

    /**
     * Called from the page on a non-UI thread, hence the post; retries a pending animation, marks
     * page changes idle and reports index 2 to the listener.
     */
    @JavascriptInterface
    public void animationSliderChange(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                ELog.i(TAG, "JavascriptInterface dp animationSliderChange:" + index);
                ELog.i(TAG, "JavascriptInterface dp animationSliderChange currentAnimationJsInstruct is null:" + (currentAnimationJsInstruct == null));
                if (currentAnimationJsInstruct != null) {
                    if (doAnimationChange(currentAnimationJsInstruct))
                        currentAnimationJsInstruct = null;
                }
                pageChangeState.set(STATE_PAGE_CHANGE_IDLE);
                if (mDocViewListener != null) {
                    mDocViewListener.docLoadCompleteFailedWithIndex(2);
                }
            }
        });
    }

    @JavascriptInterface
    public void dpLoadComplete() {
        // Set on the calling thread and again in the posted run, so checks made before the post
        // runs already see the page as loaded.
        dpFrameLoadSuccess = true;
        pageChangeState.set(STATE_PAGE_CHANGE_IDLE);


        post(new Runnable() {
            @Override
            public void run() {
                DocWebView.this.dpFrameLoadSuccess = true;
                ELog.i(TAG, "JavascriptInterface dp Load success. currentPageJsInstruct = null ?" + (currentPageJsInstruct == null));

                // setHistoryMeta captures the string and posts its own run, so clearing the field
                // here loses nothing; that run sends resetWithMeta because the page is now loaded.
                if (DocWebView.this.historyMeta != null) {
                    setHistoryMeta(DocWebView.this.historyMeta);
                    DocWebView.this.historyMeta = null;
                }
                if (currentPageJsInstruct != null) {
                    // Replays the last page instruction that arrived before the page was ready.
                    loadUrl(currentPageJsInstruct);
                }
                if (currentAnimationJsInstruct != null) {
                    // animationChange converts the stored literal again, which gives the same text
                    // back, and sends it now that the page is loaded.
                    animationChange(currentAnimationJsInstruct);
                }
                if (mCoverImage != null) {
                    mCoverImage.setBackgroundColor(Color.parseColor(backgroundColor));
                }
                // Reapplies the stored colour, since a setBackgroundColor made before loading
                // could not style the page.
                loadUrl(buildDocCssJs(backgroundColor));

                if (mDocViewListener != null) {
                    mDocViewListener.docLoadCompleteFailedWithIndex(0);
                }
            }
        });
    }

    @JavascriptInterface
    public void dpLoadError() {
        // Posted, so the listener receives index 3 on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDocViewListener != null) {
                    mDocViewListener.docLoadCompleteFailedWithIndex(3);
                }
            }
        });

        ELog.i(TAG, "JavascriptInterface dp dpLoadError");
    }

    /**
     * Unlike the other callbacks this one does not post, so the listener receives index 1 on the
     * thread the page's call arrives on.
     */
    @JavascriptInterface
    public void dpAnimateComplete(int width, int height) {
        ELog.i(TAG, "JavascriptInterface dp dpAnimateLoadComplete:" + width + " height:" + height);
        if (mDocViewListener != null) {
            mDocViewListener.docLoadCompleteFailedWithIndex(1);
        }
    }

    @JavascriptInterface
    public void dpAnimateLoadError(final String errorMsg) {
        // Reports index 5 on the UI thread; the error text is only logged.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDocViewListener != null) {
                    mDocViewListener.docLoadCompleteFailedWithIndex(5);
                }
            }
        });

        ELog.i(TAG, "JavascriptInterface dp dpAnimateLoadError:" + errorMsg);
    }

    @JavascriptInterface
    public void dpImageLoadComplete(int width, int height) {
        ELog.i(TAG, "webview inner：width=" + getView().getWidth() + " height=" + getView().getHeight());
        ELog.i(TAG, "webview：width=" + getWidth() + " height=" + getHeight());
        ELog.i(TAG, "JavascriptInterface" + "  dp ImageLoad Complete: width:" + width + " height:" + height);
        // The page has drawn the image, so the pending page instruction is cleared and will not be
        // replayed by dpLoadComplete or webviewReload.
        pageChangeState.set(STATE_PAGE_CHANGE_IDLE);


        post(new Runnable() {
            @Override
            public void run() {
                currentPageJsInstruct = null;
            }
        });
    }


    @JavascriptInterface
    public void dpImageLoadError(String errorMsg) {
        ELog.i(TAG, "JavascriptInterface dp dpImageLoadError:" + errorMsg);
        pageChangeState.set(STATE_PAGE_CHANGE_IDLE);

        // Reports index 4 on the UI thread; currentPageJsInstruct is kept, so a later reload sends
        // the page again.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDocViewListener != null) {
                    mDocViewListener.docLoadCompleteFailedWithIndex(4);
                }
            }
        });
    }

    @JavascriptInterface
    public void dpwhiteBoardComplete(final int width, int height) {
        // Success of the whiteboard is only logged; the listener is not told.
        ELog.i(TAG, "JavascriptInterface dp dpwhiteBoardComplete:" + width + " height:" + height);
    }

    @JavascriptInterface
    public void dpwhiteBoardError(String errorMessage) {
        ELog.i(TAG, "JavascriptInterface dp dpwhiteBoardError:" + errorMessage);
        // Reports index 6 on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDocViewListener != null) {
                    mDocViewListener.docLoadCompleteFailedWithIndex(6);
                }
            }
        });
    }


    /**
     * Receives logging calls from the page under either bridge name and drops them.
     */
    @JavascriptInterface
    public void log(String info) {
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Releases any thread blocked in checkWebViewAttach.
        isAttachedWindow = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When not scrollable, every event is taken here before any child sees it, and
        // onTouchEvent then returns false, so the page gets no touches and the parent handles
        // them.
        if (scrollable)
            return super.onInterceptTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrollable, a down event counts as a click, the touch listener sees every event,
        // and then the WebView handles it as usual.
        if (scrollable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                performClick();
            }
            if (touchEventListener != null) {
                touchEventListener.onTouchEvent(event);
            }
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only fit-width documents are resized after a rotation, 100 ms after the change.
        if (isDocFitWidth) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    evaluateJs("javascript:window.resize()");
                }
            }, 100);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // CROP_CENTER sizes the view to the covering size from calcSelfSize when the image size is
        // known; FIT_XY takes exactly the given size plus one pixel each way; CENTER_INSIDE keeps
        // the parent's specs.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mCurrentScaleType == DocView.ScaleType.CROP_CENTER) {
            Point p = calcSelfSize(width, height);
            if (p != null) {
                Log.i(TAG, "onMeasure CROP_CENTER:width:" + p.x + " height:" + p.y);
                super.onMeasure(MeasureSpec.makeMeasureSpec(p.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(p.y, MeasureSpec.EXACTLY));
            } else {
                Log.i(TAG, "onMeasure CROP_CENTER2:width:" + width + " height:" + height);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (mCurrentScaleType == DocView.ScaleType.FIT_XY) {
            Log.i(TAG, "onMeasure FIT_XY:width:" + width + " height:" + height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width + 1, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height + 1, MeasureSpec.EXACTLY));
        } else {
            Log.i(TAG, "onMeasure CENTER_INSIDE:width:" + width + " height:" + height);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ELog.i(TAG, String.format(Locale.getDefault(), "onSizeChanged-->showCover:%b", showCover));
        // With a cover, the page is sent a re-scaled instruction, the cover is shown at once, the
        // page is told to resize after 400 ms and the cover is hidden after 600 ms; earlier tasks
        // are cancelled and removed, so only the latest size change acts.
        if (showCover) {
            updateScale();
            if (resizeAction != null) {
                resizeAction.cancel();
                mCoverImage.removeCallbacks(resizeAction);
            }
            resizeAction = new ResizeTask();
            mCoverImage.postDelayed(resizeAction, 400);
            mCoverImage.setVisibility(VISIBLE);

            if (delayedRunnable != null) {
                delayedRunnable.cancel();
                mCoverImage.removeCallbacks(delayedRunnable);
            }
            delayedRunnable = new HideCoverTask();
            mCoverImage.postDelayed(delayedRunnable, 600);
        } else {
            if (resizeAction != null) {
                resizeAction.cancel();
            }
            resizeAction = new ResizeTask();
            mCoverImage.postDelayed(resizeAction, 150);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void setTouchEventListener(DocView.TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    public void setDocViewListener(DocViewEventListener docViewListener) {
        mDocViewListener = docViewListener;
    }

    /**
     * Lets code outside mark page changes idle, as the page's load and error callbacks do.
     */
    public void setPageChangeStateIdle() {
        pageChangeState.set(STATE_PAGE_CHANGE_IDLE);
    }

    /**
     * 可取消的延时任务：调用dp页面的resize
     */
    private class ResizeTask implements Runnable {
        final DocWebView webView;
        /**
         * Plain flag, since tasks are posted to the cover view and cancelled from onSizeChanged or
         * innerRelease, all on the UI thread.
         */
        boolean cancelled;

        private ResizeTask() {
            cancelled = false;
            webView = DocWebView.this;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // A cancelled task returns without calling resize, so a newer size change's task is
            // the only one that acts.
            if (cancelled) {
                return;
            }

            webView.evaluateJs("javascript:window.resize()");
        }
    }

    /**
     * 可取消的延时任务：隐藏封面图
     */
    private class HideCoverTask implements Runnable {

        final DocWebView webView;
        /**
         * Set by cancel from the UI thread before a newer task is posted, so an older hide cannot
         * fire after a newer show.
         */
        boolean cancelled;

        private HideCoverTask() {
            cancelled = false;
            webView = DocWebView.this;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // Only the visibility changes; the cover keeps its image for the next size change.
            if (webView.mCoverImage != null) {
                webView.mCoverImage.setVisibility(INVISIBLE);
            }
        }
    }
}
