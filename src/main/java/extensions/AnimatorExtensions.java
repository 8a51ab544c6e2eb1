/*
 * Adapts three optional callbacks to Animator's listener, so callers pass only the events they
 * care about.
 */
package extensions;

import android.animation.Animator;

import kotlin.jvm.functions.Function0;

public final class AnimatorExtensions {
    private AnimatorExtensions() {
    }

    /** Runs onStart, onEnd and onCancel (each may be null) at those points of the animation. */
    public static void addListener(Animator animator, final Function0<?> onStart, final Function0<?> onEnd, final Function0<?> onCancel) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (onStart != null) onStart.invoke();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) onEnd.invoke();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (onCancel != null) onCancel.invoke();
            }

            // Repeats fire no callback. A cancelled animation still reaches onAnimationEnd after
            // onAnimationCancel, so onEnd runs then too.
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
