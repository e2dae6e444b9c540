/*
 * Connects H5Activity's annotated fields and click handlers to views found in a source view, and
 * undoes all of it in unbind.
 */
package com.torberel.sc.avacar.ui.maindrive;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class H5Activity_ViewBinding implements Unbinder {
  private H5Activity target;

  private View shareView;

  private View backView;

  public H5Activity_ViewBinding(final H5Activity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    View view;
    // The share icon is looked up once and used both for the field and for its click handler. The
    // view is kept so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mShare' and method 'shareClick'");
    target.mShare = Utils.castView(view, R.id.iv_right, "field 'mShare'", ImageView.class);
    shareView = view;
    // DebouncingOnClickListener filters repeated clicks before calling the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick(p0);
      }
    });
    target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    H5Activity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mTvTitle = null;
    target.mShare = null;
    target.bar = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
