// Stand-in for the Baidu map SDK's marker Animation: duration, repeats and a listener; play() runs
// it on a ValueAnimator, giving the marker each frame's screen point.
package com.baidu.mapapi.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;

public abstract class Animation {

    public enum RepeatMode { RESTART }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /** Gets the screen point of each frame, and null once the animation is over. */
    public interface Frames {
        void onFrame(Point point);
    }

    private long duration;
    private RepeatMode repeatMode = RepeatMode.RESTART;
    private int repeatCount;
    private AnimationListener listener;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** The screen point at this fraction (0 to 1) of one run. */
    abstract Point pointAt(float fraction);

    /** Starts the animation; a cancelled one tells its listener onAnimationCancel but not onAnimationEnd. */
    public ValueAnimator play(final Frames frames) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(a -> frames.onFrame(pointAt(a.getAnimatedFraction())));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator a) {
                if (listener != null) listener.onAnimationStart();
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                if (listener != null) listener.onAnimationRepeat();
            }

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
                if (listener != null) listener.onAnimationCancel();
            }

            @Override
            public void onAnimationEnd(Animator a) {
                frames.onFrame(null);
                if (!cancelled && listener != null) listener.onAnimationEnd();
            }
        });
        animator.start();
        return animator;
    }
}
