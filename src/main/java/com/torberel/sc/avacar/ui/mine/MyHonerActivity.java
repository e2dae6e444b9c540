/*
 * Shows a fragment with the user's name and avatar, an honour total, and a pager with two honour
 * pages. A sticky NullMarker event from EventBus starts the load. The event is removed once
 * consumed, and the presenter calls back into showHonerAll, onSuccess or onFailure. showHonerAll
 * keeps the result in the static honerData and passes its parts to HonerEventNotifier. It then
 * refreshes the total and reports hints for the page the user selects. EventBus registration
 * happens in initViews and ends in onDestroyView.
 */
package com.torberel.sc.avacar.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.AltTabFragmentAdapter;
import com.torberel.sc.avacar.event.HonerEventNotifier;
import com.torberel.sc.avacar.holders.NullMarker;
import com.torberel.sc.avacar.honer2.HonerAllPresenter;
import com.torberel.sc.avacar.honer.impl2.HonerAllPresenterImpl;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerAll;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.ui.honer.HonerAllView;
import com.torberel.sc.avacar.ui.honer.HonerDetailActivity;
import com.torberel.sc.avacar.ui.honer.MileageHonerFragment;
import com.torberel.sc.avacar.ui.honer.OilHonerFragment;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("FieldCanBeLocal")
public class MyHonerActivity extends BaseFragment implements
		View.OnClickListener, HonerAllView {

	/**
	 * Static, so the latest loaded data remains available to later instances. It stays null until
	 * showHonerAll gets a response with data.
	 */
	public static HonerAll honerData;
	/**
	 * Filled in after the first layout pass from the pager's measured size; it stays 0 until then.
	 */
	public static int contentHeight;
	public static int contentWidth;
	private TextView backView;
	private TextView titleView;
	private ImageView userIconView;
	private TextView userNameView;
	private TextView honerInfoView;
	private ViewPager viewPager;
	private AltTabFragmentAdapter pagerAdapter;
	/**
	 * Created with this view as its callback, so its results arrive at showHonerAll, onSuccess and
	 * onFailure.
	 */
	private HonerAllPresenter presenter = new HonerAllPresenterImpl(this);

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_honer;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// The isRegistered guard stops a second register call when initViews runs again for the
		// same instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		backView = rootView.findViewById(R.id.tv_back);
		backView.setVisibility(View.VISIBLE);
		titleView = rootView.findViewById(R.id.tv_title);
		titleView.setText(R.string.foot_contact);
		userIconView = rootView.findViewById(R.id.iv_user_icon);
		userNameView = rootView.findViewById(R.id.tv_user_name);
		honerInfoView = rootView.findViewById(R.id.tv_honer_info);
		viewPager = rootView.findViewById(R.id.viewpager);
		// A limit of 2 keeps both honour pages alive while the user swipes between them.
		viewPager.setOffscreenPageLimit(2);
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(new OilHonerFragment());
		fragments.add(new MileageHonerFragment());
		pagerAdapter = new AltTabFragmentAdapter(
				getChildFragmentManager(),
				getContext(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		userNameView.setText(String.format(getString(R.string
				.avacar_honer_user), SessionStore.getNickname()));
		refreshUserIcon();
		// Posted so the pager is measured after layout; reading the size directly here would give
		// 0.
		viewPager.post(() -> {
			contentHeight = viewPager.getMeasuredHeight();
			contentWidth = viewPager.getMeasuredWidth();
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void startGetHonerData(NullMarker nullMarker) {
		presenter.loadHonerAll();
		// Removing the sticky event prevents a reload each time a new subscriber registers, for
		// example when this view is created again.
		EventBus.getDefault().removeStickyEvent(nullMarker);
		refreshUserIcon();
		userNameView.setText(String.format(getString(R
				.string.avacar_honer_user), SessionStore.getNickname()));
	}

	/**
	 * Prefers the bitmap held by UserInfoActivity. If neither that bitmap nor an icon URL exists,
	 * the view is left unchanged.
	 */
	private void refreshUserIcon() {
		if (null != UserInfoActivity.avatarBitmap) {
			userIconView
					.setImageBitmap(UserInfoActivity.avatarBitmap);
		} else {
			if (!Utils2.isEmpty(SessionStore.getUserIcon())) {
				// Skips the memory cache so a changed avatar at the same URL is read again. A
				// half-size thumbnail shows first, with the default icon as placeholder and on
				// error.
				com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
						.dontAnimate()
						.placeholder(R.mipmap
								.avacar_user_default_icon)
						.error(R
								.mipmap
								.avacar_user_default_icon)
						.priority(Priority.HIGH)
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
				com.bumptech.glide.Glide.with(this)
						.load(SessionStore
								.getUserIcon())
						.apply(options).thumbnail(0.5f)
						.into(userIconView);
			}
		}
	}

	@Override
	public void initData() {
		userIconView.setOnClickListener(this);
		rootView.findViewById(R.id.tv_back).setOnClickListener(this);
		rootView.findViewById(R.id.line_honer_detail)
				.setOnClickListener(this);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				MyHonerActivity.this.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void onPageSelected(int item) {
		reportPageHints(item);
	}

	/**
	 * Maps page positions to hint reporters (0 activity, 1 mileage, 2 status). Nothing is reported
	 * before data has loaded.
	 */
	private void reportPageHints(int item) {
		if (null != honerData) {
			switch (item) {
				case 0:
					reportActivityHints();
					break;
				case 1:
					reportMileageHints();
					break;
				case 2:
					reportStatusHints();
					break;
			}
		}
	}

	private void reportActivityHints() {
		// Sends event 11 only when the activity section has more than zero hints; the mileage and
		// status reporters below use 12 and 13 the same way.
		if (honerData.getActivity().getHints() > 0) {
			HonerEventNotifier.getInstance().notifyEvent
					(11);
		}
	}

	private void reportMileageHints() {
		if (honerData.getMileage().getHints() > 0) {
			HonerEventNotifier.getInstance().notifyEvent
					(12);
		}
	}

	private void reportStatusHints() {
		if (honerData.getStatus().getHints() > 0) {
			HonerEventNotifier.getInstance().notifyEvent
					(13);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_user_icon:
				UserInfoActivity.start(getContext());
				break;
			case R.id.line_honer_detail:
				openHonerDetail();
				break;
			case R.id.tv_back:
				getActivity().onBackPressed();
				break;
		}
	}

	@Override
	public void onSuccess(BaseResp resp) {
		// Successful responses still go through the shared error-code handler, since the response
		// may carry an error code.
		ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
	}

	@Override
	public void onFailure(Throwable throwable) {
		NetworkErrorHandler.handleNetworkError(throwable);
	}

	private void refreshHonerInfo() {
		// Adds the activity and mileage honours; status is not counted. For example "3" and "5"
		// give 8, and no data gives 0. Integer.parseInt throws NumberFormatException for
		// non-numeric text.
		int totalHonor = 0;
		if (null != honerData) {
			totalHonor += Integer.parseInt(honerData.getActivity().getHonor
					());
			totalHonor += Integer.parseInt
					(honerData.getMileage().getHonor());
		}
		String text = String.format(getString(R.string
				.avacar_honer_info), totalHonor);
		honerInfoView.setText(text);
	}

	private void openHonerDetail() {
		Intent intent = new Intent(context, HonerDetailActivity.class);
		// Passes whatever has loaded; before the first response this extra is null.
		intent.putExtra("extras_honerAll", honerData);
		startActivity(intent);
	}

	@Override
	public void showHonerAll(HonerAllResp resp) {
		// Ignores responses that arrive after the fragment has been detached from its activity.
		if (null != getActivity()) {
			honerData = resp.getData();
			if (null != honerData) {
				HonerEventNotifier.getInstance()
						.notifyOil(honerData.getActivity());
				HonerEventNotifier.getInstance()
						.notifyMileage(honerData.getMileage());
				HonerEventNotifier.getInstance()
						.notifyCarStat(honerData.getStatus());
			}
			refreshHonerInfo();
			if (null != honerData) {
				// Reports page 0 hints straight away, because onPageSelected does not fire for the
				// page shown first.
				reportActivityHints();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in initViews.
		EventBus.getDefault().unregister(this);
	}

}
