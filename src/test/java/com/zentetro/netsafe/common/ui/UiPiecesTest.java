/*
 * Exercises reusable UI pieces under Robolectric with native graphics, building each from the
 * application context or a freshly set-up activity and checking its visible state directly. Where
 * the code under test posts work or loads assets off the main thread, the tests run the main
 * looper by hand, sometimes polling with short real sleeps, before asserting. The tests share only
 * the application context and one small Sprite subclass, so they do not depend on each other's
 * order.
 */
package com.zentetro.netsafe.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.binding.ActivityBinding;
import com.zentetro.netsafe.common.ui.animation.AnimatorUtils;
import com.zentetro.netsafe.common.ui.animation.FloatProperty;
import com.zentetro.netsafe.common.ui.animation.IntProperty;
import com.zentetro.netsafe.common.ui.indicator.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;

/** The reusable UI pieces, each called the way its callers call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiPiecesTest {

    /**
     * Application context for the tests that need no activity: the image view, the property view
     * and the binding inflation.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadingDialogPlaysItsAnimationAndForwardsDismissal() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show the dialog fragment.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicInteger dismissed = new AtomicInteger();
        // The listener counts dismiss callbacks; the final check expects exactly one.
        LoadingDialogFragment loading =
                LoadingDialogFragment.showLoadingWithListener(activity, d -> dismissed.incrementAndGet());
        assertTrue(loading.isShowing());
        assertTrue(loading.getDialog().isShowing());
        LottieAnimationView animation = loading.getDialog().findViewById(R.id.loading_animation);
        // The animation composition loads asynchronously, so this polls up to 100 times, sleeping
        // 20 ms of real time and draining the main looper each round, about 2 s at most before the
        // assertion below fails.
        for (int i = 0; i < 100 && animation.getComposition() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(animation.getComposition());
        // It plays on its own (Robolectric caps the loop at one run).
        assertTrue(animation.isAnimating() || animation.getFrame() > 0);

        // Dismissal is delivered through the main looper, so the idle below must run before the
        // showing flag, the animation and the listener are checked.
        loading.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertFalse(animation.isAnimating());
        assertEquals(1, dismissed.get());
        // The fragment was added under the tag "Loading", and dismissing it removes it from the
        // activity's fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Loading"));
    }

    @Test
    public void limitedImageViewDecodesDownSampledToItsLimits() {
        // drawable/bg_connect is 48x48; limits 8x8 give halves 24, 12, 6: sample 4, so 12x12.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.img_src, "@drawable/bg_connect")
                .addAttribute(R.attr.img_max_width, "8")
                .addAttribute(R.attr.img_max_height, "8")
                .build();
        // The view decodes its img_src in the constructor, so the drawable is already there; the
        // cast assumes a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) new LimitBitmapSizeImageView(context, attrs).getDrawable()).getBitmap();
        assertEquals(12, bitmap.getWidth());
        assertEquals(12, bitmap.getHeight());
    }

    /**
     * Minimal Sprite with an empty draw, enough to start, stop and query running state without a
     * canvas.
     */
    static class Dot extends Sprite {
        @Override
        public void draw(Canvas canvas) {
        }
    }

    @Test
    public void animatorUtilsStartsAndEndsAnimatorsAndSprites() {
        // The 1000 ms start delay keeps the animator started but not yet running, because the main
        // looper is not advanced while the test checks it.
        ValueAnimator delayed = ValueAnimator.ofFloat(0f, 1f);
        delayed.setStartDelay(1000);
        AnimatorUtils.startAnimator(delayed);
        assertTrue(AnimatorUtils.isAnimatorStarted(delayed));
        assertFalse(AnimatorUtils.isAnimatorRunning(delayed));
        // Ends only an animator that is started but not yet running.
        AnimatorUtils.endAnimator(delayed);
        assertFalse(AnimatorUtils.isAnimatorStarted(delayed));

        // With no delay the animator runs at once, so endAnimator leaves it alone; cancel stops it
        // so it does not outlive the test.
        ValueAnimator running = ValueAnimator.ofFloat(0f, 1f);
        AnimatorUtils.startAnimator(running);
        AnimatorUtils.endAnimator(running);
        assertTrue(AnimatorUtils.isAnimatorRunning(running));
        running.cancel();

        Dot first = new Dot();
        Dot second = new Dot();
        // Fresh sprites are not running; isAnySpriteRunning turns true as soon as one of them is.
        assertFalse(AnimatorUtils.isAnySpriteRunning(first, second));
        AnimatorUtils.startSprites(first, second);
        assertTrue(first.isRunning() && second.isRunning());
        assertTrue(AnimatorUtils.isAnySpriteRunning(first, second));
        AnimatorUtils.stopSprites(first, second);
        assertFalse(AnimatorUtils.isAnySpriteRunning(first, second));
    }

    @Test
    public void propertiesSetValuesThroughApplyValue() {
        View view = new View(context);
        // Anonymous subclass whose applyValue writes alpha; the animator below must reach the view
        // through this method.
        FloatProperty<View> alpha = new FloatProperty<View>("alpha") {
            @Override
            public void applyValue(View object, float value) {
                object.setAlpha(value);
            }

            @Override
            public Float get(View object) {
                return object.getAlpha();
            }
        };
        IntProperty<View> left = new IntProperty<View>("left") {
            @Override
            public void applyValue(View object, int value) {
                object.setLeft(value);
            }

            @Override
            public Integer get(View object) {
                return object.getLeft();
            }
        };
        // end() jumps to the final value, so alpha becomes 0.25 without advancing time.
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, alpha, 1f, 0.25f);
        fade.start();
        fade.end();
        assertEquals(0.25f, view.getAlpha(), 0f);
        // set is expected to route through applyValue, which writes the view's left edge.
        left.set(view, 7);
        assertEquals(7, view.getLeft());
    }

    @Test
    public void activityBindingInflatesBindsAndNamesAMissingView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // With attachToParent true the inflated root becomes the parent's only child, at index 0.
        ActivityBinding binding = ActivityBinding.inflate(inflater, parent, true);
        assertSame(parent.getChildAt(0), binding.getRoot());
        assertSame(binding.getRoot().findViewById(R.id.tv_text), binding.text);

        // Binding a LinearLayout that has no tv_text child must throw, and the message ends with
        // the missing view's resource name.
        try {
            ActivityBinding.bind(new LinearLayout(context));
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().endsWith("id/tv_text"));
        }
    }
}
