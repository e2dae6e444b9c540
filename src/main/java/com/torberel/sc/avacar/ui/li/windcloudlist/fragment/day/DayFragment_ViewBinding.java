/*
 * Binds DayFragment's mLV to the ListView with id mLV in a root view and nulls it on unbind; a
 * second unbind throws IllegalStateException because the first one clears target.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.fragment.day;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class DayFragment_ViewBinding implements Unbinder {
  private DayFragment target;

  public DayFragment_ViewBinding(DayFragment target, View source) {
    this.target = target;

    target.mLV = Utils.findRequiredViewAsType(source, R.id.mLV, "field 'mLV'", ListView.class);
  }

  @Override
  public void unbind() {
    DayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLV = null;
  }
}
