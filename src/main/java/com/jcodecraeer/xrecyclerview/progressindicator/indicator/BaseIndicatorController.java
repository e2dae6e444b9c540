package com.jcodecraeer.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Base for drawing helpers: holds an optional target View and the animators that subclasses build
 * in createAnimation(). The size getters return 0 while no view is attached.
 */
public abstract class BaseIndicatorController {


    private View target;
    private List<Animator> animators;

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    public int getWidth() {
        return target == null ? 0 : target.getWidth();
    }

    public int getHeight() {
        return target == null ? 0 : target.getHeight();
    }

    public void postInvalidate() {
        if (target != null) {
            target.postInvalidate();
        }
    }

    /**
     * Replaces the animator list with a new one from createAnimation(). Until this runs,
     * setAnimationStatus has nothing to act on and does nothing.
     */
    public void initAnimation() {
        animators = createAnimation();
    }

    /**
     * Applies the action only where it changes state. START touches idle animators only; END and
     * CANCEL touch running ones only.
     */
    public void setAnimationStatus(AnimStatus action) {
        if (animators != null) {
            int size = animators.size();
            for (int i = 0; i < size; i++) {
                Animator animator = animators.get(i);
                boolean isRunning = animator.isRunning();
                switch (action) {
                    case START:
                        if (!isRunning)
                            animator.start();
                        break;
                    case END:
                        if (isRunning)
                            animator.end();
                        break;
                    case CANCEL:
                        if (isRunning)
                            animator.cancel();
                        break;
                }
            }
        }
    }

    public abstract List<Animator> createAnimation();

    public abstract void draw(Canvas canvas, Paint paint);

    public enum AnimStatus {
        START,
        END,
        CANCEL
    }

}
