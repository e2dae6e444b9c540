/*
 * Connects WeekFragment's mLV field to the R.id.mLV ListView inside a given root view and clears
 * it on unbind; findRequiredViewAsType fails when that view is missing or has another type.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.fragment.week;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torberel.sc.avacar.R;

public class WeekFragment_ViewBinding implements Unbinder {
    private WeekFragment target;

    public WeekFragment_ViewBinding(WeekFragment target, View source) {
        this.target = target;

        target.mLV = Utils.findRequiredViewAsType(source, R.id.mLV, "field 'mLV'", ListView.class);
    }

    @Override
    public void unbind() {
        WeekFragment target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLV = null;
    }
}
