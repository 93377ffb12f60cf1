/*
 * Animates a view's alpha when it appears or disappears. A 0-to-1 progress animator is created,
 * and each progress value is mapped to an alpha through FadeMath.alphaAt. Both directions pick a
 * base alpha from the view's current alpha, and the view is reset to that base when the animation
 * ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class FadeTransition implements ViewAnimatorProvider {
   /**
    * Ends the dim range passed to alphaAt on disappear, and starts it on appear.
    */
   public float dimAlpha = 0.35F;

   public static Animator createFadeAnimator(final View view, final float baseStart, final float baseEnd, final float dimStart, final float dimEnd, final float baseAlpha) {
      ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator updated) {
            float progress = (Float) updated.getAnimatedValue();
            view.setAlpha(FadeMath.alphaAt(baseStart, baseEnd, dimStart, dimEnd, progress));
         }
      });
      animator.addListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator finished) {
            // Runs on end, so the view is left at the base alpha rather than at the last animated
            // value.
            view.setAlpha(baseAlpha);
         }
      });
      return animator;
   }

   @Override
   public Animator onDisappear(ViewGroup sceneRoot, View view) {
      float alpha;
      // A view at zero alpha is given a base of 1, while, for example, 0.6 stays 0.6.
      if (view.getAlpha() == 0.0F) {
         alpha = 1.0F;
      } else {
         alpha = view.getAlpha();
      }

      return createFadeAnimator(view, alpha, 0.0F, 0.0F, this.dimAlpha, alpha);
   }

   @Override
   public Animator onAppear(ViewGroup sceneRoot, View view) {
      float alpha;
      if (view.getAlpha() == 0.0F) {
         alpha = 1.0F;
      } else {
         alpha = view.getAlpha();
      }

      return createFadeAnimator(view, 0.0F, alpha, this.dimAlpha, 1.0F, alpha);
   }
}
