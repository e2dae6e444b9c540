/*
 * Wires WindAndCloudListActivity's pager, tabs, title, radio group, share icon and back text to
 * views found by id in a root view. The share icon calls shareRank and the back text finishes the
 * activity, both through debounced listeners. unbind nulls every bound field and removes both
 * listeners, and it may run only once.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class WindAndCloudListActivity_ViewBinding implements Unbinder {
  private WindAndCloudListActivity target;

  /**
   * Both clickable views are kept here because unbind nulls the target's fields before it removes
   * the listeners, so only these references still reach the views.
   */
  private View shareView;
  private View backView;

  public WindAndCloudListActivity_ViewBinding(final WindAndCloudListActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is found as a plain View, cast into its
    // field, stored, and then given a listener.
    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.mVp, "field 'mVp'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mShare' and method 'shareClick'");
    target.shareIcon = Utils.castView(view, R.id.iv_right, "field 'mShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareRank();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mBack' and method 'backClick'");
    target.backText = Utils.castView(view, R.id.tv_back, "field 'mBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.mTab, "field 'mTab'", TabLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.typeGroup = Utils.findRequiredViewAsType(source, R.id.mRGroup, "field 'mRGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    WindAndCloudListActivity target = this.target;
    // Throws on a second call, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.shareIcon = null;
    target.backText = null;
    target.tabLayout = null;
    target.titleText = null;
    target.typeGroup = null;

    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
