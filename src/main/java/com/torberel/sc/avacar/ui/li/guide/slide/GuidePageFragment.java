/*
 * Shows one guide-page image in a fragment. newInstance stores a drawable resource id under "pic"
 * in the arguments bundle, and initViews, run from onActivityCreated, reads that id back and sets
 * it on the image view.
 */
package com.torberel.sc.avacar.ui.li.guide.slide;

import android.os.Bundle;
import android.widget.ImageView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseFragment;

public class GuidePageFragment extends BaseFragment {
    public ImageView pictureView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.guide_fragment_item;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        pictureView = (ImageView) rootView.findViewById(R.id.itemPic);
        Bundle arguments = getArguments();
        // With no arguments bundle, the image view keeps whatever the layout gives it.
        if (arguments != null) {
            int bg = arguments.getInt("pic");
            // FIT_XY stretches the image to fill the view in both directions, ignoring its aspect
            // ratio.
            pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
            pictureView.setImageResource(bg);
        }
    }

    public static GuidePageFragment newInstance(int backColor, int bigCircleColor, int smallCircleColor) {

        Bundle bundle = new Bundle();
        bundle.putInt("pic", backColor);
        bundle.putInt("count", bigCircleColor);
        bundle.putInt("position", smallCircleColor);

        GuidePageFragment pageFragment = new GuidePageFragment();
        pageFragment.setArguments(bundle);

        return pageFragment;
    }

}
