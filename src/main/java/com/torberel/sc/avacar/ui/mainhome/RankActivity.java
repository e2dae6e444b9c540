/*
 * Screen that supplies the rank layout through getLayoutId and, in initViews, looks up the title
 * bar inside it and sets a fixed caption; the click handler is declared but does nothing.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

public class RankActivity extends BaseLocationActivity implements View.OnClickListener {
    LinearLayout titleLayout;

    TextView titleText;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(R.id.layout_rank_title);
        // The title TextView is looked up inside titleLayout, so the lookup depends on that layout
        // including a view with this id.
        titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleText.setText("排名");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank;
    }

    @Override
    public void onClick(View v) {

    }
}
