/*
 * Binds MedalList's content frame, title and progress bar to layout views and wires the back
 * button to back, then undoes this on unbind. A required view missing from the layout makes the
 * constructor throw.
 */
package com.torberel.sc.avacar.ui.li.medal;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class MedalList_ViewBinding implements Unbinder {
  private MedalList target;

  private View backView;

  public MedalList_ViewBinding(final MedalList target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    backView = view;
    // A debounced listener, so rapid repeated taps on back do not call back several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
  }

  @Override
  public void unbind() {
    MedalList target = this.target;
    // Unbinding works only once; calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mTvTitle = null;
    target.bar = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
