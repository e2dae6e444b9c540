package com.jcodecraeer.xrecyclerview.a.a;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Base for drawing helpers: holds an optional target View and the animators that subclasses build
 * in a(). The size getters return 0 while no view is attached.
 */
public abstract class s {


    private View a;
    private List<Animator> b;

    public void a(View view) {
        this.a = view;
    }

    public View b() {
        return a;
    }

    public int c() {
        return a == null ? 0 : a.getWidth();
    }

    public int d() {
        return a == null ? 0 : a.getHeight();
    }

    public void e() {
        if (a != null) {
            a.postInvalidate();
        }
    }

    /**
     * Replaces the animator list with a new one from a(). Until this runs, a(a_2) has nothing to
     * act on and does nothing.
     */
    public void f() {
        b = a();
    }

    /**
     * Applies the action only where it changes state. START touches idle animators only; END and
     * CANCEL touch running ones only.
     */
    public void a(a_2 action) {
        if (b != null) {
            int size = b.size();
            for (int i = 0; i < size; i++) {
                Animator animator = b.get(i);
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

    public abstract List<Animator> a();

    public abstract void a(Canvas canvas, Paint paint);

    public enum a_2 {
        START,
        END,
        CANCEL
    }

}
