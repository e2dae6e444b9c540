/*
 * Activity shell on the location base activity that returns layout id 0 and does no view setup.
 */
package com.torberel.sc.avacar.ui.li.svwhome;

import android.os.Bundle;

import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

public class SvwCheckResultActivity extends BaseLocationActivity {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }
}
