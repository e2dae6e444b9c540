/*
 * Fills MonthReportActivity's bound fields from the given source view. It wires the share icon and
 * back text to shareClick and back, and keeps both clicked views so unbind can remove their
 * listeners. A missing view or wrong type makes the Utils lookups throw inside the constructor.
 * unbind nulls the fields and listeners and may run only once.
 */
package com.torberel.sc.avacar.ui.maindrive;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class MonthReportActivity_ViewBinding implements Unbinder {
  private MonthReportActivity target;

  private View viewShare;

  private View viewBack;

  public MonthReportActivity_ViewBinding(final MonthReportActivity target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mShare' and method 'shareClick'");
    target.mShare = Utils.castView(view, R.id.iv_right, "field 'mShare'", ImageView.class);
    viewShare = view;
    // The debouncing listener drops a click that arrives right after one already handled, so a
    // double tap opens one share dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
  }

  @Override
  public void unbind() {
    MonthReportActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mTvTitle = null;
    target.mShare = null;

    // Removing the listeners stops these views from keeping a reference to the activity.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
