/*
 * Drives the clear-text end icon of a Material text input layout, deciding from focus and text
 * length whether it shows and fading and scaling it in or out. setUp must run before any
 * animation, since it builds the show and hide animators that animateEndIcon starts and cancels.
 * Text edits, focus changes on the edit text or the icon, and suffix visibility changes all feed
 * into animateEndIcon; endLayout.w() decides whether text edits or suffix changes drive it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.R;

/**
 * An end icon delegate which implements clear text end icon behavior (the little "x" in the text
 * field's end area which clears the text inside of the {@link EditText}).
 *
 * <p>This end icon will show when the field or the icon has focus and the size of text is > 0.
 * Clicking it will call {@link #onClearClicked(View)} which will clear the {@link EditText}'s text.
 */
public class ClearTextEndIconDelegate extends EndIconDelegate {

    /**
     * Fade duration resolved from the theme's motionDurationShort3 attribute, with 100 passed as
     * the fallback.
     */
    public final int shortDuration;
    /**
     * Scale duration from the same attribute, with 150 passed as the fallback.
     */
    public final int longDuration;
    /**
     * Curve for the fades; emphasizedInterpolator below is used for the scale.
     */
    public final TimeInterpolator linearInterpolator;
    public final TimeInterpolator emphasizedInterpolator;

    /**
     * Null until onEditTextAttached runs; onClearClicked, onEndIconAttached and
     * shouldShowClearIcon check for that.
     */
    public EditText editText;

    public final View.OnClickListener clickListener = view -> {
      ClearTextEndIconDelegate.this.onClearClicked(view);
    };

    /**
     * One listener serves both the edit text and the icon view, so focus moving between them
     * re-evaluates visibility either way.
     */
    public final View.OnFocusChangeListener focusListener = (view, z) -> {
      ClearTextEndIconDelegate.this.onFocusChanged(view, z);
    };

    /**
     * Both animators stay null until setUp calls initAnimators.
     */
    public AnimatorSet showAnimator;
    public ValueAnimator hideAnimator;

    public ClearTextEndIconDelegate(com.google.android.material.textfield.a_2 textInputLayout) {
        super(textInputLayout);
        shortDuration =
                ThemeMotion.resolveDuration(
                        textInputLayout.getContext(),
                        R.attr.motionDurationShort3,
                        100);
        longDuration = ThemeMotion.resolveDuration(textInputLayout.getContext(), R.attr.motionDurationShort3, 150);
        linearInterpolator =
                ThemeMotion.resolveInterpolator(
                        textInputLayout.getContext(),
                        R.attr.motionEasingLinearInterpolator,
                        DefaultInterpolators.LINEAR);
        emphasizedInterpolator =
                ThemeMotion.resolveInterpolator(
                        textInputLayout.getContext(),
                        R.attr.motionEasingEmphasizedInterpolator,
                        DefaultInterpolators.EMPHASIZED);
    }

    @Override
    public void afterEditTextChanged(Editable s) {
        // While endLayout.w() is non-null, text changes are ignored here and
        // onSuffixVisibilityChanged drives the icon instead.
        if (endLayout.w() != null) {
            return;
        }
        animateEndIcon(shouldShowClearIcon());
    }

    @Override
    public int getIconContentDescriptionResId() {
        return R.string.clear_text_end_icon_content_description;
    }

    @Override
    public int getIconDrawableResId() {
        return R.drawable.mtrl_ic_cancel;
    }

    @Override
    public View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return focusListener;
    }

    @Override
    public View.OnClickListener getOnIconClickListener() {
        return clickListener;
    }

    @Override
    public View.OnFocusChangeListener getOnIconViewFocusChangeListener() {
        return focusListener;
    }

    @Override
    public void onEditTextAttached(EditText editText) {
        this.editText = editText;
        // Sets visibility directly without animating, so a field attached with focus and text
        // shows the icon at once.
        textInputLayout.setEndIconVisible(shouldShowClearIcon());
    }

    @Override
    public void onSuffixVisibilityChanged(boolean isEndIconChecked) {
        if (endLayout.w() == null) {
            return;
        }
        animateEndIcon(isEndIconChecked);
    }

    @Override
    public void setUp() {
        initAnimators();
    }

    @Override
    public void onEndIconAttached() {
        if (editText != null) {
            // Posted so the show animation runs on a later pass of the edit text's message queue
            // rather than during attachment.
            editText.post(() -> showEndIcon());
        }
    }

    private void onClearClicked(View view) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text != null) {
            text.clear();
        }
        refreshIconState();
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        animateEndIcon(shouldShowClearIcon());
    }

    private void showEndIcon() {
        animateEndIcon(true);
    }

    public final void animateEndIcon(boolean show) {
        // When the icon is already in the requested state, the animation jumps straight to its end.
        boolean isActivated = endLayout.F() == show;
        // A show request while showAnimator is already running does nothing, so repeated focus or
        // text events do not restart it; a hide request always cancels the show and restarts the
        // fade-out.
        if (show && !showAnimator.isRunning()) {
            hideAnimator.cancel();
            showAnimator.start();
            if (isActivated) {
                showAnimator.end();
            }
        } else if (!show) {
            showAnimator.cancel();
            hideAnimator.start();
            if (isActivated) {
                hideAnimator.end();
            }
        }
    }

    /**
     * The alpha values are the keyframes, e.g. (0f, 1f) fades in and (1f, 0f) fades out, over
     * shortDuration on the linear curve.
     */
    public final ValueAnimator createFadeAnimator(float... alpha) {
        ValueAnimator animator = ValueAnimator.ofFloat(alpha);
        animator.setInterpolator(linearInterpolator);
        animator.setDuration(shortDuration);
        animator.addUpdateListener(
                animation -> ClearTextEndIconDelegate.this.updateAlpha(animation));

        return animator;
    }

    public final ValueAnimator createScaleAnimator() {
        // Grows from 80% to full size over longDuration on the emphasized curve; only the show
        // uses it, since the hide just fades.
        ValueAnimator animator = ValueAnimator.ofFloat(0.8f, 1f);
        animator.setInterpolator(emphasizedInterpolator);
        animator.setDuration(longDuration);
        animator.addUpdateListener(
                animation -> ClearTextEndIconDelegate.this.updateScale(animation));

        return animator;
    }

    private void updateAlpha(ValueAnimator value) {
        float alphaValue = (float) value.getAnimatedValue();
        endIconView.setAlpha(alphaValue);
    }

    private void updateScale(ValueAnimator value) {
        float scaleValue = (float) value.getAnimatedValue();
        endIconView.setScaleX(scaleValue);
        endIconView.setScaleY(scaleValue);
    }

    public final void initAnimators() {
        ValueAnimator scaleAnimator = createScaleAnimator();
        ValueAnimator alphaAnimator = createFadeAnimator(0f, 1f);

        showAnimator = new AnimatorSet();
        showAnimator.playTogether(scaleAnimator, alphaAnimator);
        showAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Y(true) runs as the show starts, while Y(false) in hideAnimator waits
                        // until the fade-out has ended.
                        endLayout.Y(true);
                    }
                });

        hideAnimator = createFadeAnimator(1f, 0f);
        hideAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        endLayout.Y(false);
                    }
                });
    }

    public final boolean shouldShowClearIcon() {
        // True only with an attached edit text, focus on it or on the icon, and non-empty text;
        // e.g. focus with empty text gives false, so the icon stays hidden until the first
        // character.
        return (editText != null && (editText.hasFocus() || endIconView.hasFocus()))
                && editText.getText().length() > 0;
    }
}
