/*
 * Shows one page of a guide pager. newInstance packs an image resource, a page count and a page
 * position into the fragment's arguments. onCreateView inflates the layout, and onActivityCreated,
 * which runs afterwards, binds the views and fills them from those arguments. Only the page whose
 * position equals count shows a start button; clicking it opens WelcomeActivity and closes the
 * host activity.
 */
package com.torberel.sc.avacar.ui.li.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.WelcomeActivity;

/**
 * 引导界面 Fragment
 */

public class GuideItemFragment extends Fragment {

    @BindView(R.id.itemPic)
    public ImageView mPic;

    @BindView(R.id.btStart)
    public Button mStart;

    @BindView(R.id.position)
    public TextView mPosition;
    private View rootView;

    /**
     * The values go into arguments rather than fields because the framework restores arguments
     * when it recreates the fragment, and initViews reads them back from there.
     */
    public static GuideItemFragment newInstance(int pic, int count, int position) {
        Bundle b = new Bundle();
        b.putInt("pic", pic);
        b.putInt("count", count);
        b.putInt("position", position);
        GuideItemFragment g = new GuideItemFragment();
        g.setArguments(b);
        return g;
    }

    /**
     * 根据Bundle初始化组件
     *
     * @param saveInstance 如果是重建 , 保存的数据
     */
    public void initViews(Bundle saveInstance) {
        ButterKnife.bind(this, rootView);
        Bundle b = getArguments();
        // Without arguments the views keep their layout defaults; a key that is missing reads as 0
        // through getInt.
        if (b != null) {
            int pic = b.getInt("pic");
            int count = b.getInt("count");
            int position = b.getInt("position");
            mPic.setScaleType(ImageView.ScaleType.FIT_XY);
            mPic.setImageResource(pic);
            mPosition.setText("第" + position + "页");
            // With count 3 and positions 1 to 3, only the fragment created with position 3 shows
            // the button.
            if (count == position) {
                mStart.setVisibility(View.VISIBLE);
            } else {
                mStart.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_fragment_item, container, false);
        return rootView;
    }

    //butterknife onclick:
    @OnClick(R.id.btStart)
    public void start(View view) {
        startActivity(new Intent(view.getContext(), WelcomeActivity.class));
        // The button stays disabled while the activity finishes, so a second tap cannot start
        // WelcomeActivity again; it is re-enabled when no activity is attached, so it can be
        // tapped again.
        view.setEnabled(false);
        FragmentActivity v = getActivity();
        if (v != null) {
            v.finish();
        } else {
            view.setEnabled(true);
        }
    }
}
