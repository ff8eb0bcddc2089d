package com.zentetro.netsafe.common.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.zentetro.netsafe.common.ui.indicator.sprite.Sprite;

/**
 * Animator helpers accept null. The Sprite helpers do not accept null elements.
 */
public class AnimatorUtils {

  /**
   * isAnimatorRunning of the given {@link ValueAnimator}.
   *
   * @param animator animator
   * @return true if the given animator is running, false otherwise
   */
  public static boolean isAnimatorRunning(ValueAnimator animator) {
    return animator != null && animator.isRunning();
  }

  /**
   * isRunning of the given {@link Sprite}s.
   *
   * @param drawables - Canvas Sprite Drawables
   * @return true if the any given drawables is running, false otherwise
   */
  public static boolean isAnySpriteRunning(Sprite... drawables) {
    // An empty array yields false.
    for (Sprite sprite : drawables) {
      if (sprite.isRunning()) {
        return true;
      }
    }

    return false;
  }

  /**
   * isAnimatorStarted of the given {@link ValueAnimator}.
   *
   * @param animator animator
   * @return true if the given animator is started, false otherwise
   */
  public static boolean isAnimatorStarted(ValueAnimator animator) {
    return animator != null && animator.isStarted();
  }

  /**
   * startAnimator if the given {@link Animator} not started.
   *
   * @param animator animator
   */
  public static void startAnimator(Animator animator) {
    // Skips animators that are already started, so a call never restarts one part way through.
    if (animator != null && !animator.isStarted()) {
      animator.start();
    }
  }

  /**
   * start the given {@link Sprite}s.
   *
   * @param drawables - Canvas Sprite Drawables
   */
  public static void startSprites(Sprite... drawables) {
    // Starts each sprite in order. An empty array does nothing.
    for (Sprite drawable : drawables) {
      drawable.start();
    }
  }

  /**
   * endAnimator if the given {@link Animator} is not running.
   *
   * @param animator animator
   */
  public static void endAnimator(Animator animator) {
    if (animator != null && !animator.isRunning()) {
      animator.end();
    }
  }

  /**
   * stop the given {@link Sprite}s.
   *
   * @param drawables - Canvas Sprite Drawables
   */
  public static void stopSprites(Sprite... drawables) {
    for (Sprite drawable : drawables) {
      drawable.stop();
    }
  }
}
