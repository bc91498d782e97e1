/*
 * Shows a cover image that is fitted into the view and drawn from a rectangle worked out in dp and
 * then converted to pixels. setImageURL downloads and decodes the image on a new background
 * thread. The thread posts the bitmap to a Handler, which calls setBitmap to store it, recompute
 * the scaled size and redraw. An empty or "#" URL shows a plain white board of the given size
 * instead. loadId tags each download, so a result that arrives after a newer setImageURL or
 * release is dropped.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bokecc.common.log.base.ELog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CoverView extends View {
    private Bitmap bitmap;
    /**
     * Image size in pixels, used for the white board and for sizing before any image arrives;
     * setBitmap overwrites it with the real image's size and setImageURL with the size passed in.
     */
    private int bitmapWidth = 1000;
    private int bitmapHeight = 600;
    private RectF drawRect;
    /**
     * View size in dp, rounded up; scaledWidth and scaledHeight hold the fitted image size in the
     * same dp units.
     */
    private int viewWidthDp;
    private int viewHeightDp;
    private int scaledWidth;
    private int scaledHeight;
    private final float density;
    /**
     * When set, the image is scaled to the full view width and anchored at the top, even if it
     * then runs past the bottom.
     */
    private boolean docFitWidth;
    private Thread loadThread;
    /**
     * Counts setImageURL and release calls; a loaded image is shown only if none came after its
     * own call.
     */
    private volatile int loadId;

    private int scaleType = CENTER_INSIDE;
    public static final int CENTER_INSIDE = 1;
    public static final int FIT_XY = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // arg1 carries the id captured in setImageURL; a later setImageURL or release
                    // has bumped loadId, so an outdated image is ignored.
                    if (msg.arg1 == loadId) {
                        setBitmap(bitmap);
                    }
                    break;
                // This message carries no id, so it is not checked against loadId.
                case GET_WHITE_BOARD:
                    // 生成一个BitmapWidth*BitmapHeight的白板
                    Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                    newBitmap.eraseColor(Color.WHITE);
                    setBitmap(newBitmap);
                    break;
            }
        }
    };

    public CoverView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        ELog.i("CoverView", "density:" + density);
    }

    /**
     * Recycles the old bitmap before replacing it, so it must not be drawn anywhere else. A null
     * bitmap, such as a failed decode, keeps the current one.
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        } else if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        viewWidthDp = (int) Math.ceil(getWidth() / density);
        viewHeightDp = (int) Math.ceil(getHeight() / density);
        int srcBitmapWidth = this.bitmap.getWidth();
        int srcBitmapHeight = this.bitmap.getHeight();
        // Storing the real size lets a later onSizeChanged refit the image.
        bitmapWidth = srcBitmapWidth;
        bitmapHeight = srcBitmapHeight;
        setCoverImageSize(viewWidthDp, viewHeightDp, bitmapWidth, bitmapHeight);
        Log.d("CoverView", "width:" + viewWidthDp + ",height:" + viewHeightDp);
        Log.d("CoverView", "srcBitmapWidth:" + srcBitmapWidth + ",srcBitmapHeight:" + srcBitmapHeight);
        invalidate();
    }

    /**
     * Builds drawRect in pixels. With view 360x200 dp, image 333x200 dp and density 2,
     * left=(360-333)/2=13, top=0, right=347, bottom=200, giving 26,0,694,400 px.
     */
    private void updateDrawRect() {
        // FIT_XY stretches over the whole view in pixels and needs no dp values.
        if (scaleType == FIT_XY) {
            drawRect = new RectF(0, 0, getWidth(), getHeight());
        } else {
            // Before layout the dp size is zero; drawRect stays as it was (null at first), and
            // onDraw skips a null rectangle.
            if (viewWidthDp == 0 || viewHeightDp == 0) {
                return;
            }
            int left = (viewWidthDp - scaledWidth) / 2;
            // Rounding up pushes an odd leftover dp down rather than up; the horizontal margin
            // instead rounds down and is mirrored for right.
            int top = (int) Math.ceil((viewHeightDp - scaledHeight) / 2f);
            int right = viewWidthDp - left;
            int bottom = scaledHeight + top;
            float leftF = left * density;
            float topF = top * density;
            float rightF = right * density;
            float bottomF = bottom * density;
            Log.i("CoverView", "draw: leftF:" + leftF + " topF:" + topF + " rightF:" + rightF + " bottomF:" + bottomF);
            if (docFitWidth) {
                drawRect = new RectF(leftF, 0, rightF, scaledHeight * density);
            } else {
                drawRect = new RectF(leftF, topF, rightF, bottomF);
            }
        }
    }

    public void setDocFitWidth(boolean docFitWidth) {
        this.docFitWidth = docFitWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidthDp = (int) Math.ceil(getWidth() / density);
        viewHeightDp = (int) Math.ceil(getHeight() / density);
        setCoverImageSize(viewWidthDp, viewHeightDp, bitmapWidth, bitmapHeight);
    }

    /**
     * Fits the source into width x height dp. Without fit-width, a 1000x600 image in 360x200 dp
     * gets scale min(0.36, 0.333)=0.333, giving 333x200; with fit-width it gets 360x216. Returns
     * early on a zero source size to avoid dividing by zero.
     */
    public void setCoverImageSize(int width, int height, int srcBitmapWidth, int srcBitmapHeight) {
        if (srcBitmapWidth == 0 || srcBitmapHeight == 0) {
            return;
        }
        if (docFitWidth) {
            float scale = 1.0f * width / srcBitmapWidth;
            scaledWidth = width;
            scaledHeight = (int) (srcBitmapHeight * scale);
        } else {
            float scale = Math.min(1.0f * width / srcBitmapWidth, 1.0f * height / srcBitmapHeight);
            scaledWidth = (int) (srcBitmapWidth * scale);
            scaledHeight = (int) (srcBitmapHeight * scale);
        }
        updateDrawRect();
    }

    /**
     * These setters only store the size; nothing is refitted until setBitmap or the next size
     * change.
     */
    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && drawRect != null) {
            Log.d("CoverView", "onDraw:" + drawRect.toShortString());
            // A null source rectangle draws the whole bitmap, scaled into drawRect.
            canvas.drawBitmap(bitmap, null, drawRect, null);
        }
    }

    /**
     * 设置封面URL
     */
    public void setImageURL(final String url, int width, int height) {
        // Pre-increment, so this call's id is new and any load still running from an earlier call
        // becomes outdated.
        final int id = ++loadId;
        if (url.equals("") || url.equals("#")) {
            // With either size zero nothing is shown and the current image stays, though earlier
            // loads are still outdated.
            if (width != 0 && height != 0) {
                this.bitmapWidth = width;
                this.bitmapHeight = height;
                handler.sendEmptyMessage(GET_WHITE_BOARD);
            }
            return;
        }

        // Each call starts a new thread. loadThread holds only the latest one, so release
        // interrupts only that one; an older thread's image is dropped when it arrives.
        loadThread = new Thread() {
            @Override
            public void run() {
                URL imageUrl;
                HttpURLConnection conn = null;
                try {
                    imageUrl = new URL(url);
                    conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    int code = conn.getResponseCode();
                    // Only a 200 response is decoded; other codes send SERVER_ERROR.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();

                        // The decode may return null, which setBitmap then ignores.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = GET_DATA_SUCCESS;
                        msg.arg1 = id;
                        handler.sendMessage(msg);

                        // The stream is closed only after the message is queued; decoding has
                        // already consumed it.
                        is.close();
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        loadThread.start();

    }

    /**
     * Takes effect only when drawRect is next rebuilt, at the next setBitmap or size change.
     */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Pending results are removed, and loads still running are dropped when they finish, so that
     * no bitmap is set after release.
     */
    public void release() {
        // Bumping the id drops any result still in flight from an older thread or from the current
        // one.
        loadId++;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (loadThread != null) {
            loadThread.interrupt();
        }
        if (handler != null) {
            // Clears messages already queued; removing them only after the recycle keeps the
            // recycled bitmap from being replaced by a queued one.
            handler.removeMessages(GET_DATA_SUCCESS);
            handler.removeMessages(GET_WHITE_BOARD);
        }
    }

    /** 标记量 —— 获取数据成功,开始在onDraw中重绘封面 */
    public static final int GET_DATA_SUCCESS = 1;
    /** 标记量 —— 获取数据失败,网络错误 */
    public static final int NETWORK_ERROR = 2;
    /** 标记量 —— 获取数据失败,服务器错误 */
    public static final int SERVER_ERROR = 3;
    /** 标记量 —— 获取白板 */
    public static final int GET_WHITE_BOARD = 4;
}
