/*
 * Stores whiteboard drawings per document and page from JSON commands, then replays them onto a
 * Canvas. addDrawInfo parses a command and either adds a graphic or clears or removes stored ones.
 * startDrawing paints the stored graphics for the page given by a PageInfo. Graphics keep
 * positions as fractions of the view and multiply them by the canvas width and height at draw
 * time, so the same drawing scales to any canvas size. DrawGraphic builds the shared stroke Paint
 * from alpha, color, thickness and an optional drawid, and each subclass parses its own "draw"
 * payload.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawInfo {

	/**
	 * The outer key is the docid, which is null when the command lacks one, as HashMap allows. The
	 * inner key is the page index, -1 when missing. Each list holds graphics in arrival order,
	 * which is also their paint order.
	 */
	private Map<String, Map<Integer, List<DrawGraphic>>> drawingData = new HashMap<String, Map<Integer, List<DrawGraphic>>>();

	private abstract class DrawGraphic {
		protected Paint paint;
		protected String drawId;

		public DrawGraphic(JSONObject commandJson) throws JSONException {
			paint = new Paint();
			// Alpha arrives as a fraction: 0.5 × 255 = 127.5, which truncates to 127.
			int alpha = (int) (commandJson.getDouble("alpha") * 255);
			int[] rgb = parseColor(commandJson.getInt("color"));
			paint.setARGB(alpha, rgb[0], rgb[1], rgb[2]);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(commandJson.getInt("thickness"));

			paint.setAntiAlias(true);
			// With no drawid the id is empty, and an empty id is never matched by type 9 removal
			// or by text replacement.
			if (commandJson.has("drawid")) {
				drawId = commandJson.getString("drawid");
			} else {
				drawId = "";
			}
		}

		public abstract void draw(Canvas canvas);
	}

	private class PathGraphic extends DrawGraphic {

		private List<Map<String, Double>> points = new ArrayList<Map<String, Double>>();

		public PathGraphic(JSONObject commandJson) throws JSONException {
			super(commandJson);
			JSONArray draw = commandJson.getJSONArray("draw");
			for (int i = 0; i < draw.length(); i++) {
				JSONObject p = (JSONObject) draw.get(i);
				Map<String, Double> point = new HashMap<String, Double>();
				point.put("x", p.getDouble("x"));
				point.put("y", p.getDouble("y"));
				points.add(point);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			int viewWidth = canvas.getWidth();
			int viewHeight = canvas.getHeight();
			// A path without points draws nothing.
			if (points.isEmpty()) {
				return;
			}
			Path path = new Path();
			// The first point starts the path and each later point adds a straight segment. A
			// single point yields a path with only a move and no segment.
			path.moveTo(
					(float) (points.get(0).get("x").doubleValue() * viewWidth),
					(float) (points.get(0).get("y").doubleValue() * viewHeight));
			for (Map<String, Double> point : points.subList(1, points.size())) {
				path.lineTo((float) (point.get("x") * viewWidth),
						(float) (point.get("y") * viewHeight));
			}
			canvas.drawPath(path, paint);
		}
	}

	private class RectGraphic extends DrawGraphic {

		private float relativeX;
		private float relativeY;
		private float width;
		private float height;

		public RectGraphic(JSONObject commandJson) throws JSONException {
			super(commandJson);
			JSONObject draw = commandJson.getJSONObject("draw");
			relativeX = (float) draw.getDouble("x");
			relativeY = (float) draw.getDouble("y");
			width = (float) draw.getDouble("width");
			height = (float) draw.getDouble("height");
		}

		@Override
		public void draw(Canvas canvas) {
			int viewWidth = canvas.getWidth();
			int viewHeight = canvas.getHeight();
			// For relativeX 0.1 and width 0.5 on a canvas 1000 wide, left is 100 and right is 600.
			int left = (int) (relativeX * viewWidth);
			int right = (int) ((relativeX + width) * viewWidth);
			int top = (int) (relativeY * viewHeight);
			int bottom = (int) ((relativeY + height) * viewHeight);
			canvas.drawRect(new Rect(left, top, right, bottom), paint);
		}
	}

	private class OvalGraphic extends DrawGraphic {

		private float relativeX;
		private float relativeY;
		private float widthRadius;

		public OvalGraphic(JSONObject commandJson) throws JSONException {
			super(commandJson);
			JSONObject draw = commandJson.getJSONObject("draw");
			relativeX = (float) draw.getDouble("x");
			relativeY = (float) draw.getDouble("y");
			widthRadius = (float) draw.getDouble("widthRadius");
			// heightRadius is read but not stored; a missing key still throws JSONException and
			// aborts the command.
			draw.getDouble("heightRadius");
		}

		@Override
		public void draw(Canvas canvas) {
			int viewWidth = canvas.getWidth();
			int viewHeight = canvas.getHeight();
			// (x, y) is the right and bottom corner. With x = y = 0.5, widthRadius 0.05 and a
			// 1000×500 canvas, the box is left 400, top 150, right 500, bottom 250.
			RectF rectF = new RectF((relativeX - widthRadius * 2) * viewWidth,
					relativeY * viewHeight - widthRadius * 2 * viewWidth,
					relativeX * viewWidth, relativeY * viewHeight);
			canvas.drawOval(rectF, paint);
		}
	}

	private class TextGraphic extends DrawGraphic {

		private float relativeX;
		private float relativeY;
		private String label;
		private TextPaint textPaint;

		public TextGraphic(JSONObject commandJson) throws JSONException {
			super(commandJson);
			JSONObject draw = commandJson.getJSONObject("draw");
			relativeX = (float) draw.getDouble("x");
			relativeY = (float) draw.getDouble("y");
			label = draw.getString("label");
			if (draw.has("width"))
				draw.getInt("width");
			if (draw.has("height"))
				draw.getInt("height");
			// Copies the stroke paint's color and alpha, then fills so glyphs render solid rather
			// than outlined.
			textPaint = new TextPaint(paint);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextSize(draw.getInt("size"));
		}

		@Override
		public void draw(Canvas canvas) {
			int viewWidth = canvas.getWidth();
			int viewHeight = canvas.getHeight();
			// Each line is shifted down by (i + 1) text sizes so the lines stack. Every translate
			// is undone right after drawing, leaving the canvas matrix as it was.
			String[] labels = label.split("\n");
			if (labels.length == 1) {
				// Adding one text size moves the baseline below the anchor, so the text hangs
				// beneath (x, y) instead of sitting above it.
				canvas.translate(relativeX * viewWidth, relativeY * viewHeight
						+ textPaint.getTextSize());
				canvas.drawText(label, relativeX, relativeY, textPaint);
				canvas.translate(-relativeX * viewWidth, -(relativeY
						* viewHeight + textPaint.getTextSize()));
			} else if (labels.length > 1) {
				for (int i = 0; i < labels.length; i++) {
					canvas.translate(relativeX * viewWidth, relativeY
							* viewHeight + (i + 1) * textPaint.getTextSize());
					canvas.drawText(labels[i], relativeX, relativeY, textPaint);
					canvas.translate(-relativeX * viewWidth, -(relativeY
							* viewHeight + (i + 1) * textPaint.getTextSize()));
				}
			}
		}
	}

	/**
	 * Left-pads the hex string to six digits and splits it into byte pairs. 0xFF8000 becomes
	 * "ff8000", giving 255, 128, 0; 0xFF becomes "0000ff", giving 0, 0, 255.
	 */
	private int[] parseColor(int color) {
		int[] rgb = new int[3];
		StringBuilder colorString = new StringBuilder(Integer.toHexString(color));
		int len = colorString.length();
		for (int i = 0; i < 6 - len; i++) {
			colorString.insert(0, "0");
		}
		rgb[0] = Integer.parseInt(colorString.substring(0, 2), 16);
		rgb[1] = Integer.parseInt(colorString.substring(2, 4), 16);
		rgb[2] = Integer.parseInt(colorString.substring(4, 6), 16);
		return rgb;
	}

	public void clear() {
		drawingData.clear();
	}

	public boolean addDrawInfo(JSONObject commandJson) throws JSONException {
		// A missing type throws JSONException to the caller, while a missing docid or page is only
		// logged.
		int type = commandJson.getInt("type");
		String docId = null;
		try {
			docId = commandJson.getString("docid");
		} catch (JSONException e) {
			Log.e("DrawInfo", "docid is null, draw info type is " + type);
		}
		int pageIndex = -1;
		try {
			pageIndex = commandJson.getInt("page");
		} catch (JSONException e) {
			Log.e("DrawInfo", "page is null, draw info type is " + type);
		}
		String drawId = "";
		// The drawid is read here only for type 9; the graphic types read their own id in
		// DrawGraphic.
		if (type == 9 && commandJson.has("drawid")) {
			drawId = commandJson.getString("drawid");
		}
		switch (type) {
		case 0: // clear the page's drawings
			if (drawingData.containsKey(docId)
					&& drawingData.get(docId).containsKey(pageIndex)) {
				drawingData.get(docId).get(pageIndex).clear();
			}
			break;
		case 1: // remove the last drawing
			if (drawingData.containsKey(docId)
					&& drawingData.get(docId).containsKey(pageIndex)) {
				List<DrawGraphic> graphicList = drawingData.get(docId).get(
						pageIndex);
				if (graphicList != null && graphicList.size() > 0) {
					graphicList.remove(graphicList.size() - 1);
				}
			}
			break;
		case 2: // path
			addGraphic(docId, pageIndex,
					new PathGraphic(commandJson));
			break;
		case 3: // rectangle
			addGraphic(docId, pageIndex,
					new RectGraphic(commandJson));
			break;
		case 4: // oval
			addGraphic(docId, pageIndex,
					new OvalGraphic(commandJson));
			break;
		case 5: // text
			addGraphic(docId, pageIndex,
					new TextGraphic(commandJson));
			break;
		case 6: // clear all pages of the document
			if (drawingData.containsKey(docId)) {
				Map<Integer, List<DrawGraphic>> pageDrawData = drawingData
						.get(docId);
				if (pageDrawData != null) {
					pageDrawData.clear();
				}
			}
			// Type 6 is the only type that returns false. All other types, including unknown ones
			// that match no case, return true.
			return false;
		case 7:
		case 8: // clear everything
			drawingData.clear();
			break;
		case 9: // remove drawings with the given draw id
			if (!TextUtils.isEmpty(drawId) && drawingData.containsKey(docId)
					&& drawingData.get(docId).containsKey(pageIndex)) {
				List<DrawGraphic> graphicList = drawingData.get(docId).get(
						pageIndex);
				// Removing through the iterator lets matching graphics be dropped while the list
				// is being walked.
				Iterator<DrawGraphic> iterator = graphicList.iterator();
				while (iterator.hasNext()) {
					DrawGraphic graphic = iterator.next();
					if (!TextUtils.isEmpty(graphic.drawId) && graphic.drawId.equals(drawId)) {
						iterator.remove();
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Creates the document map and the page list on first use, then appends the graphic to the end
	 * of the page list.
	 */
	private void addGraphic(String docId, int pageIndex, DrawGraphic graphic) {
		if (drawingData.containsKey(docId)) {
			// A text graphic replaces earlier graphics on the same page that carry its non-empty
			// drawId, so resending text with the same id updates it instead of duplicating it.
			if (graphic instanceof TextGraphic) {
				List<DrawGraphic> graphicList = drawingData.get(docId).get(
						pageIndex);
				if (graphicList != null && graphicList.size() > 0) {
					Iterator<DrawGraphic> iterator = graphicList.iterator();
					while (iterator.hasNext()) {
						DrawGraphic tmp = iterator.next();
						if (!TextUtils.isEmpty(tmp.drawId) && tmp.drawId.equals(graphic.drawId)) {
							iterator.remove();
						}
					}
				}
			}
			if (drawingData.get(docId).containsKey(pageIndex)) {
				drawingData.get(docId).get(pageIndex).add(graphic);
			} else {
				List<DrawGraphic> list = new ArrayList<DrawGraphic>();
				list.add(graphic);
				drawingData.get(docId).put(pageIndex, list);
			}
		} else {
			List<DrawGraphic> list = new ArrayList<DrawGraphic>();
			list.add(graphic);
			Map<Integer, List<DrawGraphic>> tmp = new HashMap<Integer, List<DrawGraphic>>();
			tmp.put(pageIndex, list);
			drawingData.put(docId, tmp);
		}
	}

	/**
	 * Looks up by the PageInfo's docid and page index; a document or page with no stored drawings
	 * paints nothing.
	 */
	public void startDrawing(PageInfo pageInfo, Canvas canvas) {
		if (pageInfo == null || canvas == null) {
			ELog.e("DrawInfo", "startDrawing pageInfo == null?" + (pageInfo == null) 
					+ " canvas == null ?" + (canvas == null));
			return;
		}
		int pageIndex = pageInfo.getPageIndex();
		String docId = pageInfo.getDocId();
		if (drawingData == null) {
			ELog.e("DrawInfo", "drawingData == null");
			return;
		}
		Map<Integer, List<DrawGraphic>> pageDrawData = drawingData.get(docId);
		if (pageDrawData == null) {
			return;
		}
		List<DrawGraphic> drawGraphicList = pageDrawData.get(pageIndex);
		if (drawGraphicList == null) {
			ELog.e("DrawInfo", "drawGraphicList == null , pageIndex ="
					+ pageIndex);
			return;
		}
		// Graphics are drawn in list order, so later ones paint over earlier ones.
		for (int i = 0; i < drawGraphicList.size(); i++) {
			DrawGraphic drawGraphics = drawGraphicList.get(i);
			if (drawGraphics != null) {
				drawGraphics.draw(canvas);
			}
		}
	}

}
