/*
 * Shows the fuel-saving honor as a two-sided card that flips when the detail text is tapped, with
 * a leaf image and a trees value that follow the data. The fragment joins the HonerEventNotifier
 * singleton from onCreate to onDestroy. An IndexedValue holding a HonerOil updates the card and
 * stores the oil data and trees string. A Slot at position 11 shows the award dialog and asks the
 * presenter to mark it read, with the reply arriving at onSuccess or onFailure. initViews finds
 * the views, sizes the cards and prepares the animators before initData wires the clicks. Sharing
 * passes the stored trees string to the share screen.
 */
package com.torberel.sc.avacar.ui.honer;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.event.HonerEventNotifier;
import com.torberel.sc.avacar.model.IndexedValue;
import com.torberel.sc.avacar.model.Slot;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerOil;
import com.torberel.sc.avacar.net.entity.honer.HonerReadReq;
import com.torberel.sc.avacar.honer2.HonerReadPresenter;
import com.torberel.sc.avacar.honer.impl2.HonerReadPresenterImpl;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.ui.mine.MyHonerActivity;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.views.HonerGetDialog;

import java.util.Observable;
import java.util.Observer;

public class OilHonerFragment extends BaseFragment implements View.OnClickListener, HonerHintsView, Observer {
    /**
     * Built with this fragment as its callback, so markRead results come back to onSuccess or
     * onFailure here.
     */
    private HonerReadPresenter presenter = new HonerReadPresenterImpl(this);
    private View frontView;
    private View backView;
    private View shareLayout;
    private AnimatorSet flipOutAnimator;
    private AnimatorSet flipInAnimator;
    private TextView detailText;
    private TextView oilText;
    private ImageView leafView;
    private TextView treesText;
    private TextView oilBackDescText;
    private TextView oilProgressText;
    /**
     * Last oil data and its trees string from the notifier. Both are null until the first HonerOil
     * event, so share and the dialog do nothing before then.
     */
    private HonerOil oil;
    private String trees;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy, so the singleton does not keep notifying a destroyed
        // fragment.
        HonerEventNotifier.getInstance().addObserver(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_honer_oil;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        frontView = rootView.findViewById(R.id.v_front);
        backView = rootView.findViewById(R.id.v_back);
        ImageView iconView = rootView.findViewById(R.id.iv_honer_icon);
        View bgDesc = rootView.findViewById(R.id.ll_bg1);
        oilText = rootView.findViewById(R.id.tv_oil);
        shareLayout = rootView.findViewById(R.id.rl_share);
        leafView = rootView.findViewById(R.id.iv_honer_yezi);
        treesText = rootView.findViewById(R.id.tv_trees);
        detailText = rootView.findViewById(R.id.tv_honer_detail);
        oilProgressText = rootView.findViewById(R.id.tv_oil_progress);
        oilBackDescText = rootView.findViewById(R.id.tv_oil_back_desc);
        ImageLoader.load(frontView, R.mipmap.avacar_oil);
        ImageLoader.load(backView, R.mipmap.avacar_honer_back_bg);
        ImageLoader.load(iconView, R.mipmap.avacar_honer_oil_top);
        ImageLoader.load(bgDesc, R.mipmap.avacar_honer_oil_notice_bg);
        // Leaf image 0 is shown until the first data event swaps in the image for the real leaf
        // count.
        ImageLoader.load(leafView, R.mipmap.avacar_oil_leaf0);
        adjustCardSize();
        initAnimators();
        initCameraDistance();
    }

    // Sizes both card faces to fit the content area while keeping a 570:832 aspect ratio
    private void adjustCardSize() {
        // Posted so the front view has a measured width when the size is computed; run directly,
        // getMeasuredWidth would return 0.
        frontView.post(() -> {
            int margin;
            margin = DensityUtils.dp2px(context, 8);
            int w = frontView.getMeasuredWidth();
            // A 570:832 ratio with integer division: a width of 300 gives a height of 437.
            int h = w * 832 / 570;
            // A card taller than the content area is capped, so a content height of 700 gives 700
            // by 479. With contentHeight at 0 or below, the measured size stays as it is.
            if (h > MyHonerActivity.contentHeight) {
                if (MyHonerActivity.contentHeight > 0) {
                    h = MyHonerActivity.contentHeight;
                    w = h * 570 / 832;
                }
            } else {
                if (MyHonerActivity.contentHeight > 0) {
                    // Grows the height by 2 px at a time until the width reaches contentWidth less
                    // the margin or the height passes contentHeight. With contentWidth 500, a 24
                    // px margin and contentHeight 800, the loop ends at 695 by 476.
                    do {
                        h += 2;
                        w = h * 570 / 832;
                    } while (w < MyHonerActivity.contentWidth - margin && h <= MyHonerActivity.contentHeight);
                }
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frontView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) backView.getLayoutParams();
            layoutParams.getMarginStart();
            // Both faces are given identical sizes, so front and back match as the card turns.
            layoutParams.height = h;
            layoutParams.width = w;
            layoutParams2.width = w;
            layoutParams2.height = h;
            backView.setLayoutParams(layoutParams2);
            frontView.setLayoutParams(layoutParams);
            frontView.postInvalidate();
            backView.postInvalidate();
        });
    }

    @Override
    public void initData() {
        // These listeners use views from initViews, so this must run after it.
        detailText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        frontView.setOnClickListener(this);
    }

    private void initAnimators() {
        flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_out);
        flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_in);
        flipOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        flipInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    private void initCameraDistance() {
        int distance = 50000;
        // Density times 50000 sets the camera distance in pixels, giving the same perspective
        // during the flip on every screen density.
        float scale = getResources().getDisplayMetrics().density * distance;
        frontView.setCameraDistance(scale);
        backView.setCameraDistance(scale);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_share:
                onShareClicked();
                break;
            case R.id.tv_honer_detail:
                flip(frontView);
                break;
        }
    }

    private void onShareClicked() {
        if (oil != null) {
            // An honor below 1 shows the "cannot share" toast and returns, so the share screen
            // opens only for a positive honor.
            int honer = Integer.parseInt(oil.getHonor());
            if (honer < 1) {
                ToastUtils.showToast(getString(R.string.avacar_honer_share_no));
                return;
            }
            // The trees string saved by showOil is what the share screen receives.
            HonerShareActivityOil.start(getActivity(), trees);
        }
    }

    private boolean flipped = false;

    public void flip(View view) {
        // The flipped flag tracks which face is showing, and each flip sends the showing face out
        // and the hidden one in. The flag is changed only when the animation starts, so a click
        // rejected by RapidClickGuard for 1500 ms keeps it accurate.
        if (!flipped) {
            if (!RapidClickGuard.isRapidClickWithin(1500L)) {
                flipOutAnimator.setTarget(frontView);
                flipInAnimator.setTarget(backView);
                flipOutAnimator.start();
                flipInAnimator.start();
                flipped = true;
            }
        } else {
            if (!RapidClickGuard.isRapidClickWithin(1500L)) {
                flipOutAnimator.setTarget(backView);
                flipInAnimator.setTarget(frontView);
                flipOutAnimator.start();
                flipInAnimator.start();
                flipped = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HonerEventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // All observers of the singleton receive all events, so this method handles only HonerOil
        // values and the Slot at position 11, and ignores the rest.
        if (arg != null) {
            if (arg instanceof IndexedValue) {
                IndexedValue indexedValue = (IndexedValue) arg;
                if (indexedValue.value instanceof HonerOil) {
                    updateOil((HonerOil) indexedValue.value);
                }
            } else if (arg instanceof Slot) {
                Slot slot = (Slot) arg;
                if (slot.position == 11) {
                    showShareDialog();
                    // Marks the honor read after the dialog opens; the reply goes to onSuccess or
                    // onFailure.
                    presenter.markRead(new HonerReadReq(String.valueOf(1)));
                }
            }
        }
    }

    private void updateOil(HonerOil oil) {
        this.oil = oil;
        showOil(oil);
        onOilShown(oil);
    }

    private void onOilShown(HonerOil oil) {

    }

    private void showOil(HonerOil oilNow) {
        int[] leaves = {R.mipmap.avacar_oil_leaf0, R.mipmap.avacar_oil_leaf1, R.mipmap.avacar_oil_leaf2,
                R.mipmap.avacar_oil_leaf3, R.mipmap.avacar_oil_leaf4, R.mipmap.avacar_oil_leaf5,
                R.mipmap.avacar_oil_leaf6, R.mipmap.avacar_oil_leaf7};
        // The leaf value is parsed as float and truncated, so "3.0" selects leaf image 3. Only
        // counts from 0 to 7 match one of the eight images in the array.
        int leafCount = (int) Float.parseFloat(oilNow.getLeaf());
        int leaf = leaves[leafCount];
        ImageLoader.load(leafView, leaf);
        // Current and target are parsed as doubles and passed through Utils2.roundDouble with 1
        // before display.
        double cur = Utils2.roundDouble(Double.parseDouble(oilNow.getCurrent()), 1);
        double target = Utils2.roundDouble(Double.parseDouble(oilNow.getTarget()), 1);
        oilText.setText(String.format(getString(R.string.avacar_honer_oil_target), String.valueOf(cur)));
        treesText.setText(oilNow.getTrees());
        // Stored here because onShareClicked has no other source for the trees string.
        this.trees = oilNow.getTrees();
        // The progress text depends on whether a percentage is present; a leaf count of 7 then
        // replaces either text with the "full" notice, because that check runs last.
        if (Utils2.isEmpty(oilNow.getPercentage())) {
            oilProgressText.setText(R.string.avacar_honer_oil_notice_day_empty);
        } else {
            oilProgressText.setText(R.string.avacar_honer_oil_notice_days);
        }
        if (leafCount > 6) {
            oilProgressText.setText(R.string.avacar_honer_oil_notice_day_full);
        }
    }


    private void showShareDialog() {
        if (oil == null) {
            return;
        }
        HonerGetDialog dialog = new HonerGetDialog(getActivity());
        // Unlike the mileage dialog, this one shows the current value rather than a value derived
        // from the target.
        double showOil = Utils2.roundDouble(Double.parseDouble(oil.getCurrent()), 1);
        dialog.showHonerInfo(1, DateFormatUtil.formatDateCn(
                System.currentTimeMillis()), String.valueOf(showOil));
        dialog.setOkListener(() -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onSuccess(BaseResp resp) {
        // Hands the response to the base fragment's handleError.
        handleError(resp);
    }

    @Override
    public void onFailure(Throwable e) {
        NetworkErrorHandler.handleNetworkError(e);
    }

    @Override
    public void resetFlags() {
        // getActivity here is called on honerData, not on the fragment. Its hint count is cleared
        // on MyHonerActivity's static data.
        MyHonerActivity.honerData.getActivity().setHints(0);
    }
}
