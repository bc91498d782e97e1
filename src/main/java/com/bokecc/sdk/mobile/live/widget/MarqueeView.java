/*
 * Shows a text or image marquee that plays a list of timed move-and-fade steps. setMarquee turns
 * each step into fractions of the parent size, clamped against the current text or image size, and
 * puts an invisible 1 ms step in front. start builds one animation per step and chains them
 * through end listeners, wrapping to the first step until the loop count is used up. Type, text,
 * font size and image size are read when clamping, so they are set before setMarquee.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.OnMarqueeImgFailListener;
import com.bokecc.sdk.mobile.live.pojo.Marquee;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends RelativeLayout {

	private TextView textView;
	ImageView imageView;

	private List<MarqueeAction> actions;
	private List<AnimationSet> animationSets;
	/**
	 * Position of the playing step in both actions and animationSets; shared by every step's end
	 * listener.
	 */
	private int actionIndex = 0;
	/**
	 * Passes completed through all steps, compared with loop to decide whether to wrap.
	 */
	private int loopCount = 0;

	/**
	 * 跑马灯类型为文本
	 */
	public static final int TEXT = 1;
	/**
	 * 跑马灯类型为图片
	 */
	public static final int IMAGE = 2;

	private int type = TEXT;
	private String textContent = "";
	private int fontSize = 20;
	private String textColor = "#ffffff";
	
	private int imageWidth;
	private int imageHeight;
	// 跑马灯循环次数，-1无线循环，0不显示，n循环n次
	private int loop = -1;
	OnMarqueeImgFailListener imgFailListener;

	/**
	 * Parent size in pixels from setMarquee; the clamps divide by these to get fractions.
	 */
	private int viewHeight;
	private int viewWidth;

	/**
	 * 参数见
	 * {@link MarqueeView#MarqueeView(Context, AttributeSet)
	 * MarqueeView(Context, AttributeSet)}
	 */
	public MarqueeView(Context context) {
		this(context, null);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		textView.setText(textContent);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textView.setTextColor(Color.parseColor(textColor));
		this.addView(textView);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(imageView);

		animationSets = new ArrayList<AnimationSet>();
	}

	/**
	 * Limits a start fraction so the content's right edge stays inside the parent: width 1000 and
	 * text measuring 200 px turn 0.9 into 0.8. Size clamping needs a parent, and negative values
	 * become 0 in every case.
	 */
	private float clampStartX(float oriStartX) {
		if (getParent() != null) {
			if (type == TEXT) {
				if (!TextUtils.isEmpty(textContent)) {
					Paint p = textView.getPaint();
					float width = p.measureText(textContent);
					if (oriStartX > (viewWidth - width) / viewWidth) {
						return (viewWidth - width) / viewWidth;
					}
				}
			} else if (type == IMAGE) {
				// Cast before dividing, since both operands are int and integer division would
				// drop the fraction; width 1000 and a 150 px image give a limit of 0.85.
				if (oriStartX > (float) (viewWidth - imageWidth) / viewWidth) {
					return (float) (viewWidth - imageWidth) / viewWidth;
				}
			}
		}
		if (oriStartX < 0) {
			return 0;
		}
		return oriStartX;
	}

	/**
	 * Same rule vertically, with the text height from getFontHeight; height 600 and a 100 px image
	 * cap 0.95 at about 0.833.
	 */
	private float clampStartY(float oriStartY) {
		if (getParent() != null) {
			if (type == TEXT) {
				if (!TextUtils.isEmpty(textContent)) {
					double height = getFontHeight();
					if (oriStartY > (float) ((viewHeight - height) / viewHeight)) {
						return (float) ((viewHeight - height) / viewHeight);
					}
				}
			} else if (type == IMAGE) {
				if (oriStartY > (float) (viewHeight - imageHeight) / viewHeight) {
					return (float) (viewHeight - imageHeight) / viewHeight;
				}
			}
		}
		if (oriStartY < 0) {
			return 0;
		}
		return oriStartY;
	}

	/**
	 * Caps an end fraction when the end point times the width, plus the content width, passes the
	 * parent width; unlike the start clamps, negative values pass through.
	 */
	private float clampEndX(float oriEndX) {
		if (getParent() != null) {
			if (type == TEXT) {
				if (!TextUtils.isEmpty(textContent)) {
					Paint p = textView.getPaint();
					float width = p.measureText(textContent);
					if ((oriEndX * viewWidth + width) - viewWidth > 0) {
						return (viewWidth - width) / viewWidth;
					}
				}
			} else if (type == IMAGE) {
				if ((oriEndX * viewWidth + imageWidth) - viewWidth > 0) {
					return (float) (viewWidth - imageWidth) / viewWidth;
				}
			}
		}
		return oriEndX;
	}

	private float clampEndY(float oriEndY) {
		if (getParent() != null) {
			if (type == TEXT) {
				if (!TextUtils.isEmpty(textContent)) {
					double height = getFontHeight();
					if ((oriEndY * viewHeight + height) - viewHeight > 0) {
						return (float) (viewHeight - height) / viewHeight;
					}
				}
			} else if (type == IMAGE) {
				if ((oriEndY * viewHeight + imageHeight) - viewHeight > 0) {
					return (float) (viewHeight - imageHeight) / viewHeight;
				}
			}
		}
		return oriEndY;
	}

	/**
	 * Height of one text line at fontSize, from the top of the tallest glyphs to the bottom of the
	 * descent, rounded up, measured on a new Paint with only the size set.
	 */
	private double getFontHeight() {
		Paint p = new Paint();
		p.setTextSize(fontSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		return Math.ceil(fm.descent - fm.top);
	}

	/**
	 * Keeps the list itself and inserts a 1 ms step at alpha 0 at its front, so each pass begins
	 * invisibly; a null or empty list gets no blank step, and start then plays nothing.
	 */
	private void setMarqueeActions(List<MarqueeAction> actions) {
		this.actions = actions;
		if (actions != null && actions.size() > 0) {
			// 添加一个action，在循环播放时显示空白
			MarqueeAction blankAction = new MarqueeAction();
			blankAction.setIndex(-1);
			blankAction.setDuration(1);
			blankAction.setStartXpos(0);
			blankAction.setStartYpos(0);
			blankAction.setStartAlpha(0);
			blankAction.setEndXpos(0);
			blankAction.setEndYpos(0);
			blankAction.setEndAlpha(0);
			actions.add(0, blankAction);
		}
	}

	/**
	 * Blocking fetch, run by ImageLoadTask on its worker thread. Returns null on any exception or
	 * when BitmapFactory cannot decode the data, which BitmapUiUpdater reports as a failure;
	 * connecting waits at most 8 seconds.
	 */
	Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setConnectTimeout(8 * 1000);
			connection.connect();
			is = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream too, when a failure left it open.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	// 设置跑马灯action
	public void setMarquee(Marquee marquee, int height, int width) {
		// The sizes are stored first, since the clamps below divide by them; a null marquee or
		// action list keeps the previous steps.
		this.viewHeight = height;
		this.viewWidth = width;
		if (marquee != null && marquee.getAction() != null) {
			List<MarqueeAction> actions = new ArrayList<MarqueeAction>();
			for (int i = 0; i < marquee.getAction().size(); i++) {
				com.bokecc.sdk.mobile.live.pojo.MarqueeAction action = marquee.getAction().get(i);
				MarqueeAction theAction = new MarqueeAction();
				theAction.setIndex(i);
				// Multiplied by 1000 for the millisecond animation API, so 3 becomes 3000 ms.
				theAction.setDuration(action.getDuration() * 1000);
				theAction.setStartXpos(clampStartX((float) action.getStart().getXpos()));
				theAction.setStartYpos(clampStartY((float) action.getStart().getYpos()));
				theAction.setStartAlpha((float) action.getStart().getAlpha());
				theAction.setEndXpos(clampEndX((float) action.getEnd().getXpos()));
				theAction.setEndYpos(clampEndY((float) action.getEnd().getYpos()));
				theAction.setEndAlpha((float) action.getEnd().getAlpha());
				actions.add(theAction);
			}
			setLoop(marquee.getLoop());
			setMarqueeActions(actions);
		}
	}

	public void stop() {
		// Clearing ends the running step, so the steps lose their end listener first; else it
		// would start the next step.
		for (AnimationSet animationSet : animationSets) {
			animationSet.setAnimationListener(null);
		}
		textView.clearAnimation();
		imageView.clearAnimation();
	}

	public void start() {
		if (actions != null && actions.size() > 0) {
			// Each start plays from the first step and counts its passes afresh.
			animationSets.clear();
			actionIndex = 0;
			loopCount = 0;
			for (int i = 0; i < actions.size(); i++) {
				MarqueeAction action = actions.get(i);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setRepeatCount(-1);
				/** 设置动画 **/
				TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						action.getStartXpos(), Animation.RELATIVE_TO_PARENT, action.getEndXpos(),
						Animation.RELATIVE_TO_PARENT, action.getStartYpos(), Animation.RELATIVE_TO_PARENT,
						action.getEndYpos());
				translateAnimation.setDuration(action.getDuration());
				translateAnimation.setInterpolator(new LinearInterpolator());

				/** 设置动画 **/
				AlphaAnimation alphaAnimation = new AlphaAnimation(action.getStartAlpha(), action.getEndAlpha());
				alphaAnimation.setDuration(action.getDuration());
				alphaAnimation.setInterpolator(new LinearInterpolator());

				/** 添加动画 **/
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(alphaAnimation);

				animationSets.add(animationSet);
				
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {

					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						// Moves to the next step on the view of the current type; type is read
						// here, so changing it mid-run moves later steps to the other view.
						actionIndex++;
						if (actionIndex < actions.size()) {
							if (type == TEXT) {
								textView.startAnimation(animationSets.get(actionIndex));
							} else if (type == IMAGE) {
								imageView.startAnimation(animationSets.get(actionIndex));
							}
						} else {
							// One pass is complete: a loop of 2 wraps after the first pass (count
							// 1) and stops after the second (count 2), while -1 wraps forever.
							loopCount++;
							actionIndex = 0;
							if (loop == -1 || loop > loopCount) {
								if (type == TEXT) {
									textView.startAnimation(animationSets.get(actionIndex));
								} else if (type == IMAGE) {
									imageView.startAnimation(animationSets.get(actionIndex));
								}
							}
						}
					}
				});

				// Only the first, blank step is started here and the listeners start the rest; a
				// loop of 0 starts nothing.
				if (i == 0 && loop != 0) {
					if (type == TEXT) {
						textView.startAnimation(animationSet);
					} else if (type == IMAGE) {
						imageView.startAnimation(animationSet);
					}
				}
			}
		}
	}

	/**
	 * 设置跑马灯内容类型
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 设置文本内容
	 * 
	 * @param textContent
	 */
	public void setTextContent(String textContent) {
		// The new text counts only for later setMarquee clamps; steps already built keep their
		// clamped positions.
		this.textContent = textContent;
		textView.setText(this.textContent);
	}

	/**
	 * 设置文本字体大小
	 * 
	 * @param fontSize
	 */
	public void setTextFontSize(int fontSize) {
		this.fontSize = fontSize;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	/**
	 * 设置文本字体颜色
	 * 
	 * @param textColor
	 */
	public void setTextColor(String textColor) {
		this.textColor = textColor;
		// Color.parseColor throws IllegalArgumentException for an unparseable string, after the
		// field has already been updated.
		textView.setTextColor(Color.parseColor(this.textColor));
	}

	/**
	 * 设置跑马灯位图
	 * 
	 * @param bitmap
	 */
	public void setMarqueeBitmap(Bitmap bitmap, int width, int height) {
		// Synchronous counterpart of setMarqueeImage; the layout params exist because the
		// constructor added the image view.
		this.imageWidth = width;
		this.imageHeight = height;
		imageView.setImageBitmap(bitmap);

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = width;
		params.height = height;
		imageView.setLayoutParams(params);
	}

	/**
	 * 设置跑马灯图片
	 * 
	 * @param url
	 *            跑马灯图片网络url
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param activity
	 *            父类Activity
	 */
	public void setMarqueeImage(Activity activity, String url, int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
		// Each call starts a new thread; the size is stored first so the clamps can use it before
		// the download ends.
		Thread thread = new Thread(new ImageLoadTask(this, url, activity, width, height));
		thread.start();
	}

	/**
	 * 设置跑马灯循环次数
	 * 
	 * @param loop
	 *            -1无限循环，0，不显示，n循环n次
	 */
	public void setLoop(int loop) {
		// Read live by the end listeners, so a change during playback affects the next wrap
		// decision.
		this.loop = loop;
	}

	/**
	 * 设置图片加载失败的监听 imgFailListener
	 * 
	 */
	public void setOnMarqueeImgFailListener(OnMarqueeImgFailListener imgFailListener) {
		this.imgFailListener = imgFailListener;
	}
}
