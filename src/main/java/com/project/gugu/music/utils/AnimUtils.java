/*
 * Fades views in or out, optionally with a scale or a small vertical slide, through the view's
 * ViewPropertyAnimator. Every overload ends in the six-argument animateView, which defaults to
 * ALPHA, no delay and no end action. Entering first puts a hidden view into its start pose. One
 * animator then carries alpha and the chosen extra property to the target, and its end action
 * finishes an exit before running the caller's callback.
 */
package com.project.gugu.music.utils;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Shows and hides views with short animations. Entering makes the view visible first; exiting
 * sets it GONE once the animation ends. A new call cancels the view's running animation.
 */
public class AnimUtils {

    public enum Type {
        ALPHA, SCALE_AND_ALPHA, LIGHT_SLIDE_AND_ALPHA
    }

    private AnimUtils() {
    }

    public static void animateView(View view, boolean enterOrExit, long duration) {
        animateView(view, Type.ALPHA, enterOrExit, duration, 0, null);
    }

    public static void animateView(View view, boolean enterOrExit, long duration, long delay,
                                   Runnable execOnEnd) {
        animateView(view, Type.ALPHA, enterOrExit, duration, delay, execOnEnd);
    }

    public static void animateView(View view, Type type, boolean enterOrExit, long duration,
                                   long delay) {
        animateView(view, type, enterOrExit, duration, delay, null);
    }

    public static void animateView(final View view, Type type, final boolean enterOrExit,
                                   long duration, long delay, final Runnable execOnEnd) {
        if (view == null) return;
        // Stops the view's running animation where it is, so this call starts from the current
        // pose; the listener is cleared so a listener set elsewhere is not carried into this
        // animation.
        view.animate().setListener(null).cancel();
        // Light slide: a tenth of the view's height, at least a few pixels.
        float slide = Math.max(view.getHeight() / 10f, 8f);
        if (enterOrExit) {
            // A view that is already visible keeps its current alpha, scale and offset, so
            // entering it again animates on from there rather than restarting.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                if (type == Type.SCALE_AND_ALPHA) {
                    view.setScaleX(0.8f);
                    view.setScaleY(0.8f);
                } else if (type == Type.LIGHT_SLIDE_AND_ALPHA) {
                    view.setTranslationY(-slide);
                }
                view.setVisibility(View.VISIBLE);
            }
        }
        ViewPropertyAnimator animator = view.animate()
                .alpha(enterOrExit ? 1f : 0f)
                .setDuration(duration)
                .setStartDelay(delay);
        if (type == Type.SCALE_AND_ALPHA) {
            float scale = enterOrExit ? 1f : 0.8f;
            animator.scaleX(scale).scaleY(scale);
        } else if (type == Type.LIGHT_SLIDE_AND_ALPHA) {
            // Exit slides up by the same amount: a view 200 pixels high moves to -20, and a view
            // 50 pixels high moves to -8.
            animator.translationY(enterOrExit ? 0f : -slide);
        }
        animator.withEndAction(() -> {
            if (!enterOrExit) {
                // Only an exit hides the view and restores scale and offset. Alpha stays 0, which
                // the next enter sets again anyway because the view is then not visible.
                view.setVisibility(View.GONE);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setTranslationY(0f);
            }
            if (execOnEnd != null) execOnEnd.run();
        }).start();
    }
}
