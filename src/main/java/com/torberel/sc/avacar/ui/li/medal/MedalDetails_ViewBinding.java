/*
 * Connects MedalDetails's annotated fields and click handlers to views in the inflated layout, and
 * undoes that on unbind. The constructor looks up each required view, assigns it to the activity,
 * and wires debounced click listeners to the share icon and the back button; unbind clears all of
 * them again.
 */
package com.torberel.sc.avacar.ui.li.medal;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class MedalDetails_ViewBinding implements Unbinder {
  private MedalDetails target;

  /**
   * The share and back views are kept so unbind can remove their listeners.
   */
  private View shareView;

  private View backView;

  public MedalDetails_ViewBinding(final MedalDetails target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // One lookup serves both the mShare field and the shareClick handler, so the view is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mShare' and method 'shareClick'");
    target.mShare = Utils.castView(view, R.id.iv_right, "field 'mShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareClick(v);
      }
    });
    target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
  }

  @Override
  public void unbind() {
    MedalDetails target = this.target;
    // Unbinding works only once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mTvTitle = null;
    target.mShare = null;
    target.bar = null;

    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
