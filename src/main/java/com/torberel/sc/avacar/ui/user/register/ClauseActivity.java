/*
 * Screen for the service terms: getLayoutId supplies the layout, initViews finds the title bar,
 * sets its caption and shows its left text as a back control, and onClick closes the screen when
 * that text is tapped.
 */
package com.torberel.sc.avacar.ui.user.register;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

public class ClauseActivity extends BaseLocationActivity implements View.OnClickListener {
    LinearLayout titleLayout;
    TextView titleText,leftText;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleLayout = findViewById(R.id.layout_clause_title);
        titleText = titleLayout.findViewById(R.id.tv_title);
        leftText = titleLayout.findViewById(R.id.tv_left);
        titleText.setText("Avacar服务条款");
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clause;
    }

    @Override
    public void onClick(View v) {
        // The check compares view references, not ids, so only the exact leftText instance bound
        // in initViews finishes the activity.
        if(v==leftText){
            finish();
        }
    }
}
