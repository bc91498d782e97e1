/*
 * Drives MarqueeView under Robolectric's paused main looper and reads back, through each view's
 * shadow, the animations it was given, so the list of step durations stands for what played. Text
 * marquees are checked for step order, loop count, a fresh run after stop and start, and for stop
 * cutting off later steps. An image marquee is checked loading through StandInClient's local
 * server, for its size and its steps, and for the fail listener when the image cannot be loaded.
 */
package com.bokecc.sdk.mobile.live.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.bokecc.sdk.mobile.live.pojo.Marquee;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInClient;

/** Job 30: the watermark marquee, text and image. Robolectric's frames move the clock while it runs. */
@RunWith(RobolectricTestRunner.class)
public class MarqueeViewTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void textAndImageMarqueesRunTheirStepsInOrderAndLoopAsSet() throws Exception {
        StandInClient.start();
        // reset clears the server's request records, so the requests() check at the end sees only
        // requests made after this point.
        StandInClient.reset();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        // steps of 1 s and 2 s, two passes; each pass starts with a blank 1 ms step
        MarqueeView text = add(parent, MarqueeView.TEXT);
        text.setTextContent("viewer-1");
        // 600 and 1000 are the same numbers as the 1000 by 600 layout that add gives the view.
        text.setMarquee(marquee(2, action(1) + "," + action(2)), 600, 1000);
        View view = text.getChildAt(0);
        text.start();
        shadowOf(Looper.getMainLooper()).idle(); // runs the frames until no step is left
        // action(1) and action(2) set durations of 1 and 2, which arrive as 1000 and 2000 ms, so
        // the seconds are multiplied by 1000; with loop 2 the three steps appear twice.
        List<Long> twoPasses = List.of(1L, 1000L, 2000L, 1L, 1000L, 2000L);
        assertEquals(twoPasses, steps(view));
        // stopped and started again, it plays its passes afresh
        text.stop();
        text.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps every animation the view was ever given, so the list now holds the
        // first run's six steps and then the restart's six; subList(6, …) drops the first run.
        assertEquals(twoPasses, steps(view).subList(6, steps(view).size()));

        MarqueeView image = add(parent, MarqueeView.IMAGE);
        image.setMarqueeImage(activity, "https://127.0.0.1/pages/doc1-2.png", 64, 36);
        image.setMarquee(marquee(1, action(1)), 600, 1000);
        image.start();
        // The image arrives after a request on another thread, so await keeps running the looper
        // until the drawable is a BitmapDrawable or 10 s pass.
        assertTrue(StandInClient.await(() -> image.imageView.getDrawable() instanceof BitmapDrawable, 10_000));
        assertEquals(0xfff0c850, ((BitmapDrawable) image.imageView.getDrawable()).getBitmap().getPixel(1, 1));
        // The 64 and 36 passed to setMarqueeImage become the image view's layout width and height.
        assertEquals(64, image.imageView.getLayoutParams().width);
        assertEquals(36, image.imageView.getLayoutParams().height);
        // Loop 1 with one 1 s action gives a single pass: the 1 ms blank step, then 1000 ms.
        assertTrue(StandInClient.await(() -> steps(image.imageView).equals(List.of(1L, 1000L)), 10_000));
        // The image was fetched through the local server, which records every request it gets.
        assertTrue(StandInClient.requests().toString().contains("doc1-2.png"));
    }

    @Test
    public void stopInTheMiddleOfAStepStartsNoFurtherStep() throws Exception {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        MarqueeView text = add(parent, MarqueeView.TEXT);
        text.setTextContent("viewer-1");
        text.setMarquee(marquee(2, action(1) + "," + action(2)), 600, 1000);
        text.start();
        text.postDelayed(text::stop, 500); // in the middle of the 1 s step
        shadowOf(Looper.getMainLooper()).idle();
        // At 500 ms the 1 ms blank step is over and the 1000 ms step is playing. The list
        // therefore ends with that step, with neither the 2000 ms step nor a second pass.
        assertEquals(List.of(1L, 1000L), steps(text.getChildAt(0)));
    }

    @Test
    public void anImageThatCannotBeLoadedReachesTheFailListener() {
        // No reset here: this test only needs the server running, not clean records.
        StandInClient.start();
        MarqueeView image = new MarqueeView(activity);
        activity.setContentView(image);
        AtomicBoolean failed = new AtomicBoolean();
        image.setOnMarqueeImgFailListener(() -> failed.set(true));
        image.setType(MarqueeView.IMAGE);
        image.setMarqueeImage(activity, "https://127.0.0.1/pages/no-such-page.png", 64, 36);
        assertTrue(StandInClient.await(failed::get, 10_000));
    }

    private MarqueeView add(FrameLayout parent, int type) {
        MarqueeView m = new MarqueeView(activity);
        parent.addView(m, new FrameLayout.LayoutParams(1000, 600));
        m.setType(type);
        return m;
    }

    private static Marquee marquee(int loop, String actions) throws Exception {
        // Single quotes keep the JSON readable in Java source and are turned into double quotes
        // before Marquee parses the text.
        return new Marquee(("{'loop':" + loop + ",'action':[" + actions + "]}").replace('\'', '"'));
    }

    private static String action(int seconds) {
        // Every step has the same start and end position and alpha; only the duration differs
        // between actions.
        return "{'duration':" + seconds + ",'start':{'xpos':0.1,'ypos':0.1,'alpha':1},'end':{'xpos':0.5,'ypos':0.5,'alpha':0.5}}";
    }

    /** The durations of the animation steps the view was given, in order. */
    private static List<Long> steps(View v) {
        // The shadow lists the animations in the order they were set on the view, so equal lists
        // mean the same steps in the same order.
        return shadowOf(v).getAnimations().stream().map(Animation::getDuration).collect(Collectors.toList());
    }
}
