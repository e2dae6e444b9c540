/*
 * Connects GuideItemFragment's image, start button and position text to views found by id in a
 * root view, and routes start-button clicks to start(View). unbind undoes all of this.
 */
package com.torberel.sc.avacar.ui.li.guide.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class GuideItemFragment_ViewBinding implements Unbinder {
  private GuideItemFragment target;

  /**
   * The button view is kept so that unbind can remove the listener from that same view after the
   * target's fields are nulled.
   */
  private View startView;

  public GuideItemFragment_ViewBinding(final GuideItemFragment target, View source) {
    this.target = target;

    View view;
    target.mPic = Utils.findRequiredViewAsType(source, R.id.itemPic, "field 'mPic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btStart, "field 'mStart' and method 'start'");
    target.mStart = Utils.castView(view, R.id.btStart, "field 'mStart'", Button.class);
    startView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just handled,
    // which keeps repeated taps from calling start twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.start(v);
      }
    });
    target.mPosition = Utils.findRequiredViewAsType(source, R.id.position, "field 'mPosition'", TextView.class);
  }

  @Override
  public void unbind() {
    GuideItemFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPic = null;
    target.mStart = null;
    target.mPosition = null;

    startView.setOnClickListener(null);
    startView = null;
  }
}
