/*
 * Renders one document page as an ImageView bitmap with whiteboard strokes drawn over it.
 * setBackgroundBitmap picks the page background: a blank canvas for SDK pages or a "#" URL, or a
 * bitmap decoded from a local file on an AsyncTask. Strokes accumulate in DrawInfo through
 * drawPath or addDrawPath. startDrawing builds a new bitmap, paints the background, replays every
 * stroke onto it, and posts setImageBitmap to the UI thread. pageIndex and docId record which page
 * the shown background belongs to, and strokes are drawn at once only while pageInfo still matches
 * them.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DocImageView extends ImageView {
    /**
     * In normal mode, true means a blank background is painted instead of loadedBitmap.
     */
    private boolean needsRedraw;
    private Canvas drawCanvas;
    private Bitmap drawBitmap;
    private Bitmap loadedBitmap;
    /**
     * -1 until a background is set, so no page matches before then.
     */
    private int pageIndex = -1;
    private String docId;
    private DrawInfo drawInfo;
    private PageInfo pageInfo;

    /**
     * In fast mode the bitmap is always a transparent canvas of the page size holding only
     * strokes, and needsRedraw is left untouched.
     */
    private boolean fastDoc;
    private Bitmap emptyBitmap;

    public DocImageView(Context context) {
        super(context);
        drawCanvas = new Canvas();
        drawInfo = new DrawInfo();
        fastDoc = false;
        // A 1000x600 transparent bitmap shown by clear and clearDrawInfo.
        emptyBitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
    }

    public DocImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawCanvas = new Canvas();
        drawInfo = new DrawInfo();
        fastDoc = false;
    }

    /**
     * Runs from onPostExecute on the UI thread. Only now are pageIndex and docId moved to the new
     * page, so strokes for that page stay undrawn until its image exists.
     */
    private void onBitmapLoaded(Bitmap originBitmap) {
        loadedBitmap = originBitmap;
        pageIndex = pageInfo.getPageIndex();
        docId = pageInfo.getDocId();
        startDrawing();
    }

    public void setFastDoc(boolean fastDoc) {
        this.fastDoc = fastDoc;
    }

    public void setBackgroundBitmap(PageInfo pageInfo) {
        setBackgroundBitmap(pageInfo, false, null);
    }

    /**
     * For a loaded page that is not a switch, nothing is decoded, and the earlier loadedBitmap and
     * page ids stay in place.
     */
    public void setBackgroundBitmap(PageInfo pageInfo, boolean isSwitch, String imagePath) {
        this.pageInfo = pageInfo;
        if (pageInfo.isUseSDk()) {
            pageIndex = pageInfo.getPageIndex();
            docId = pageInfo.getDocId();
            if (!fastDoc) {
                needsRedraw = true;
            }
            startDrawing();
        } else {
            if ("#".equals(pageInfo.getPageUrl())) {
                pageIndex = pageInfo.getPageIndex();
                docId = pageInfo.getDocId();
                if (!fastDoc) {
                    needsRedraw = true;
                }
                startDrawing();
            } else {
                if (!fastDoc) {
                    needsRedraw = false;
                }
                if (isSwitch) {
                    BitmapLoadTask task = new BitmapLoadTask();
                    // imagePath is a local file path; a failed decode returns null and is ignored
                    // in onPostExecute.
                    task.execute(imagePath);
                }
            }
        }
    }

    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return BitmapFactory.decodeFile(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            onBitmapLoaded(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * muiltiDraw true only records the stroke; the caller draws later through showDrawPath.
     */
    public void drawPath(JSONObject message, boolean muiltiDraw) throws JSONException {
        if (fastDoc) {
            drawInfo.addDrawInfo(message);
        } else {
            // A false result from addDrawInfo switches normal mode to the blank background on the
            // next draw.
            if (!drawInfo.addDrawInfo(message)) {
                needsRedraw = true;
            }
        }
        // Draws only if the background on show belongs to the current page.
        if (pageInfo != null && pageInfo.getPageIndex() == pageIndex && pageInfo.getDocId().equals(docId)) {
            if (!muiltiDraw) {
                startDrawing();
            }
        }
    }

    /**
     * Records a stroke with the same needsRedraw rule as drawPath but never draws.
     */
    public void addDrawPath(JSONObject msg) throws JSONException {
        if (fastDoc) {
            drawInfo.addDrawInfo(msg);
        } else {
            if (!drawInfo.addDrawInfo(msg)) {
                needsRedraw = true;
            }
        }
    }

    public void showDrawPath(boolean muiltiDraw) {
        if (pageInfo != null && pageInfo.getPageIndex() == pageIndex && pageInfo.getDocId().equals(docId)) {
            if (!muiltiDraw) {
                startDrawing();
            }
        }
    }

    /**
     * 根据drawInfo画线
     */
    public void startDrawing() {
        // Fast mode needs a page size to build the bitmap; a missing page or a zero size aborts.
        if (fastDoc && (pageInfo == null || pageInfo.getWidth() == 0 || pageInfo.getHeight() == 0)) {
            ELog.e("DocImageView", "startDrawing failed, pageInfo data is invalid");
            return;
        }
        if (fastDoc) {
            // A new ARGB_8888 bitmap starts fully transparent, and the zero-alpha rectangle leaves
            // it so; only strokes become visible.
            drawBitmap = Bitmap.createBitmap(pageInfo.getWidth(), pageInfo.getHeight(), Bitmap.Config.ARGB_8888);
            if (!drawBitmap.isRecycled()) {
                drawCanvas.setBitmap(drawBitmap);
                Paint paint = new Paint();
                paint.setARGB(0, 255, 255, 255);
                if (pageInfo.isUseSDk()) {
                    drawCanvas.drawRect(0, 0, pageInfo.getWidth(), pageInfo.getHeight(), paint);
                } else {
                    drawCanvas.drawRect(0, 0, 1000, 600, paint);
                }
            }
            if (drawInfo != null) {
                drawInfo.startDrawing(pageInfo, drawCanvas);
            }
            // The bitmap swap is posted to the view's queue, so it runs on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    DocImageView.this.setImageBitmap(drawBitmap);
                }
            });
            return;
        } else {
            // 清空原来的画线
            if (needsRedraw) {
                // SDK pages get a transparent canvas of the page size; other pages get an opaque
                // white 1000x600 board.
                if (pageInfo.isUseSDk()) {
                    drawBitmap = Bitmap.createBitmap(pageInfo.getWidth(), pageInfo.getHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    drawBitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
                }
                if (!drawBitmap.isRecycled()) {
                    drawCanvas.setBitmap(drawBitmap);
                    Paint paint = new Paint();
                    if (pageInfo.isUseSDk()) {
                        paint.setARGB(0, 255, 255, 255);
                        drawCanvas.drawRect(0, 0, pageInfo.getWidth(), pageInfo.getHeight(), paint);
                    } else {
                        paint.setARGB(255, 255, 255, 255);
                        drawCanvas.drawRect(0, 0, 1000, 600, paint);
                    }
                }
            } else {
                // Nothing is drawn until a background image has loaded.
                if (loadedBitmap == null || loadedBitmap.isRecycled()) {
                    return;
                }
                // Strokes go onto a copy, so loadedBitmap stays clean for the next redraw with all
                // strokes.
                drawBitmap = Bitmap.createBitmap(loadedBitmap.getWidth(), loadedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                drawCanvas.setBitmap(drawBitmap);
                drawCanvas.drawBitmap(loadedBitmap, 0, 0, null); // 将白板或图片画到bitmap上
            }

            if (drawInfo != null) {
                drawInfo.startDrawing(pageInfo, drawCanvas);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    DocImageView.this.setImageBitmap(drawBitmap);
                }
            });

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Shows the empty bitmap and drops all recorded strokes; clearDrawInfo does the same and also
     * logs.
     */
    public void clear() {
        post(new Runnable() {
            @Override
            public void run() {
                DocImageView.this.setImageBitmap(emptyBitmap);
            }
        });

        drawInfo.clear();
    }

    public void clearDrawInfo() {
        ELog.i("DocImageView", "clearDrawInfo");
        post(new Runnable() {
            @Override
            public void run() {
                DocImageView.this.setImageBitmap(emptyBitmap);
            }
        });
        drawInfo.clear();
    }

    public void release() {
        // Only emptyBitmap is recycled; bitmaps already given to setImageBitmap are left alone.
        if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
            emptyBitmap.recycle();
        }
    }
}
