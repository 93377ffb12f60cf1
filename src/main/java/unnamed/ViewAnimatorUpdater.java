/*
 * Animator update listener that applies a ValueAnimator's current animated value to a fixed set of
 * views. Static factories pair the views with one of four property setters: alpha, scale,
 * translation X or translation Y. On each update callback, onAnimationUpdate runs that setter on
 * every view in order.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public class ViewAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

  public final View[] views;
  public final ViewUpdateAction updater;

  /**
   * The varargs array is kept as given; with no views, every update is a no-op.
   */
  public ViewAnimatorUpdater(ViewUpdateAction updater, View... views) {
    this.updater = updater;
    this.views = views;
  }

  public static ViewAnimatorUpdater alphaUpdater(View... views) {
    return new ViewAnimatorUpdater((animation, view) -> applyAlpha(animation, view), views);
  }

  public static ViewAnimatorUpdater scaleUpdater(View... views) {
    return new ViewAnimatorUpdater((animation, view) -> applyScale(animation, view), views);
  }

  public static void applyAlpha(ValueAnimator animation, View view) {
    // The cast needs a Float animated value, as produced by ValueAnimator.ofFloat; an int animator
    // throws ClassCastException here.
    float animatedValue = (float) animation.getAnimatedValue();
    view.setAlpha(animatedValue);
  }

  public static void applyScale(ValueAnimator animation, View view) {
    float animatedValue = (float) animation.getAnimatedValue();
    // Both axes get the same value, so 0.5 halves the view's width and height around its pivot.
    view.setScaleX(animatedValue);
    view.setScaleY(animatedValue);
  }

  public static void applyTranslationX(ValueAnimator animation, View view) {
    float animatedValue = (float) animation.getAnimatedValue();
    view.setTranslationX(animatedValue);
  }

  public static void applyTranslationY(ValueAnimator animation, View view) {
    float animatedValue = (float) animation.getAnimatedValue();
    view.setTranslationY(animatedValue);
  }

  public static ViewAnimatorUpdater translationXUpdater(View... views) {
    return new ViewAnimatorUpdater((animation, view) -> applyTranslationX(animation, view), views);
  }

  public static ViewAnimatorUpdater translationYUpdater(View... views) {
    return new ViewAnimatorUpdater((animation, view) -> applyTranslationY(animation, view), views);
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    for (View view : views) {
      updater.update(animation, view);
    }
  }

  /**
   * One property update for one view; the factories supply it as a lambda.
   */
  public interface ViewUpdateAction {

    void update(ValueAnimator animation, View view);
  }
}
