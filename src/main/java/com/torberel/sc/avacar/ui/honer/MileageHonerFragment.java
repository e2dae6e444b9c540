/*
 * Shows the mileage honor as a two-sided card that flips between front and back when the detail
 * text is tapped. The fragment joins the HonerEventNotifier singleton in onCreate and leaves it in
 * onDestroy. Two kinds of events arrive there. An IndexedValue holding a HonerMileage is stored
 * and drawn into the text views. A Slot at position 12 shows the award dialog and asks the
 * presenter to mark it read. Presenter results come back through onSuccess and onFailure.
 * initViews finds the views, sizes the cards and prepares the flip animators, and initData then
 * wires the clicks. The share button and the dialog depend on the mileage kept from an earlier
 * event.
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
import com.torberel.sc.avacar.net.entity.honer.HonerMileage;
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
import com.torberel.sc.avacar.views.HonerGetDialog;

import java.util.Observable;
import java.util.Observer;

public class MileageHonerFragment extends BaseFragment implements View.OnClickListener, HonerHintsView, Observer {
    /**
     * The presenter is built with this fragment as its callback, so the result of markRead returns
     * to onSuccess or onFailure below.
     */
    private HonerReadPresenter presenter = new HonerReadPresenterImpl(this);
    private View frontView;
    private View backView;
    private View shareLayout;
    private AnimatorSet flipOutAnimator;
    private AnimatorSet flipInAnimator;
    private TextView detailText;
    private TextView mileageText;
    private TextView currentMileageText;
    private TextView progressText;
    /**
     * Last mileage delivered by the notifier. It stays null until the first matching event
     * arrives, and while it is null a tap on share does nothing.
     */
    private HonerMileage mileage;
    private ImageView iconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so the singleton stops holding and notifying
        // this fragment once it is destroyed.
        HonerEventNotifier.getInstance().addObserver(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_honer_mileage;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        frontView = rootView.findViewById(R.id.v_front);
        backView = rootView.findViewById(R.id.v_back);
        iconView = rootView.findViewById(R.id.iv_honer_icon);
        mileageText = rootView.findViewById(R.id.tv_mileage);
        currentMileageText = rootView.findViewById(R.id.tv_cur_mileage);
        shareLayout = rootView.findViewById(R.id.rl_share);
        progressText = rootView.findViewById(R.id.tv_mileage_progress);
        detailText = rootView.findViewById(R.id.tv_honer_detail);
        View bgDesc = rootView.findViewById(R.id.ll_bg1);
        ImageLoader.load(frontView, R.mipmap.avacar_mileage_bg);
        ImageLoader.load(backView, R.mipmap.avacar_honer_back_bg);
        ImageLoader.load(iconView, R.mipmap.avacar_honer_oil_top);
        ImageLoader.load(bgDesc, R.mipmap.avacar_honer_oil_notice_bg);
        adjustCardSize();
        initAnimators();
        initCameraDistance();
    }

    // Sizes both card faces to fit the content area while keeping a 570:832 aspect ratio
    private void adjustCardSize() {
        // Deferred with post so the size is computed after the front view has been measured; read
        // straight away in initViews, the measured width would still be 0.
        frontView.post(() -> {
            int margin;
            margin = DensityUtils.dp2px(context, 8);
            int w = frontView.getMeasuredWidth();
            // Height follows the width in a 570:832 ratio, so a measured width of 570 gives a
            // height of 832, and integer division truncates the result.
            int h = w * 832 / 570;
            // If the card is taller than the content area, it shrinks to the content height: a
            // height of 832 capped to 700 gives a width of 479. A contentHeight of 0 or less keeps
            // the measured size unchanged.
            if (h > MyHonerActivity.contentHeight) {
                if (MyHonerActivity.contentHeight > 0) {
                    h = MyHonerActivity.contentHeight;
                    w = h * 570 / 832;
                }
            } else {
                if (MyHonerActivity.contentHeight > 0) {
                    // Grows the card in 2 px steps until its width reaches contentWidth minus the
                    // margin, or its height passes contentHeight. Example: a width of 300 starts
                    // at a height of 437; with contentWidth 500, a 24 px margin and contentHeight
                    // 800, the loop stops at height 695 and width 476.
                    do {
                        h += 2;
                        w = h * 570 / 832;
                    } while (w < MyHonerActivity.contentWidth - margin && h <= MyHonerActivity.contentHeight);
                }
            }
            // Both faces get the same width and height, so the two sides of the flip have equal
            // dimensions.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frontView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) backView.getLayoutParams();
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
        // These listeners use views found in initViews, so initData has to run after it.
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
        // Camera distance is given in pixels, so it is scaled by screen density to give the same
        // perspective on every density during the rotation.
        int distance = 50000;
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
        if (mileage != null) {
            // Honor is parsed as an int; a value below 1 shows the "cannot share" toast and does
            // not open the share screen.
            int honer = Integer.parseInt(mileage.getHonor());
            if (honer < 1) {
                ToastUtils.showToast(getString(R.string.avacar_honer_share_no));
                return;
            }
            // The share screen receives the target mileage string as it came from the server data.
            HonerShareActivityMileage.start(activity, mileage.getTarget());
        }
    }

    private boolean flipped = false;

    public void flip(View view) {
        // The flipped flag records which face is showing. The outgoing face gets the out animator
        // and the incoming face the in animator. The flag changes only when the flip actually
        // starts, so a click that RapidClickGuard rejects for 1500 ms leaves the flag in step with
        // the card.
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
        // Every observer of the singleton receives every event, so this method acts only on
        // HonerMileage values and on the Slot at position 12, and ignores all other values.
        if (arg != null) {
            if (arg instanceof IndexedValue) {
                IndexedValue indexedValue = (IndexedValue) arg;
                if (indexedValue.value instanceof HonerMileage) {
                    updateMileage((HonerMileage) indexedValue.value);
                }
            } else if (arg instanceof Slot) {
                Slot slot = (Slot) arg;
                if (slot.position == 12) {
                    showShareDialog();
                    // Marks the honor as read after the dialog is shown; the reply reaches
                    // onSuccess or onFailure.
                    presenter.markRead(new HonerReadReq(String.valueOf(2)));
                }
            }
        }
    }

    private void updateMileage(HonerMileage mileage) {
        this.mileage = mileage;
        showMileage(mileage);
        onMileageShown(mileage);
    }

    private void onMileageShown(HonerMileage mileage) {

    }

    private void showMileage(HonerMileage mileageNow) {
        // Values are parsed as double and cast to int, which truncates them, so "1234.9" shows as
        // 1234.
        int cur = (int) Double.parseDouble(mileageNow.getCurrent());
        int target = (int) Double.parseDouble(mileageNow.getTarget());
        mileageText.setText(String.format(getString(R.string.avacar_honer_mileage_target), String.valueOf(cur), String.valueOf(target)));
        // The zero case is tested first, so a target of 0 with a current value of 0 shows the zero
        // text rather than the full text.
        if (cur == 0) {
            progressText.setText(getString(R.string.avacar_honer_mileage_cur_zero));
        } else if (cur == target) {
            progressText.setText(getString(R.string.avacar_honer_mileage_cur_full));
        } else {
            progressText.setText(getString(R.string.avacar_honer_mileage_cur));
        }
        // Text size falls as the digit count grows, so the number fits: 1234 has four digits and
        // is set at 14 sp.
        if (cur < 100) {
            currentMileageText.setTextSize(18);
        } else if (cur < 1000) {
            currentMileageText.setTextSize(16);
        } else if (cur < 10000) {
            currentMileageText.setTextSize(14);
        } else if (cur < 100000) {
            currentMileageText.setTextSize(12);
        } else {
            currentMileageText.setTextSize(10);
        }
        currentMileageText.setText(String.valueOf(cur));
    }

    private void showShareDialog() {
        HonerGetDialog dialog = new HonerGetDialog(getActivity());
        // The dialog shows the target less 50 after truncation, so a target of "1000.0" displays
        // 950.
        int showMileage = (int) Float.parseFloat(mileage.getTarget()) - 50;
        dialog.showHonerInfo(2, DateFormatUtil.formatDateCn(
                System.currentTimeMillis()), String.valueOf(showMileage));
        dialog.setOkListener(() -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onSuccess(BaseResp resp) {
        // Passes the response to the base fragment's handleError.
        handleError(resp);
    }

    @Override
    public void onFailure(Throwable e) {
        NetworkErrorHandler.handleNetworkError(e);
    }

    @Override
    public void resetFlags() {
        // Clears the hint count on the mileage entry of MyHonerActivity's static honerData.
        MyHonerActivity.honerData.getMileage().setHints(0);
    }
}
