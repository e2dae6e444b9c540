/*
 * Gives its subclass activities location and foreground checks on top of portrait layout setup.
 * onCreate prompts for overlay permission, lets the subclass build its content, and registers a
 * location-provider receiver and a screen-state receiver that stay registered until onDestroy. On
 * the first qualifying resume it checks GPS, either asking for coarse location or sending the user
 * to location settings. The gpsCheckPending, screenOff and overlayRequesting flags are shared by
 * the receivers, the lifecycle methods and a delayed background check. That check posts to
 * OverlayCheckHandler, which shows the hijack warning only if the flags still allow it.
 */
package com.torberel.sc.avacar.ui.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.util.DialogUtil;
import com.torberel.sc.avacar.util.ForegroundAppChecker;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.ManufacturerHelper;
import com.torberel.sc.avacar.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseLocationActivity2 extends AppCompatActivity implements
		EasyPermissions.PermissionCallbacks {

	private boolean gpsCheckPending = false;
	private boolean screenOff = false;
	/**
	 * Re-checks GPS whenever the location providers change, so switching GPS on leads to the
	 * permission request and switching it off shows the settings dialog again.
	 */
	private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("android.location.PROVIDERS_CHANGED")) {
					LocationManager l = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
					if (null != l) {
						boolean gps = l.isProviderEnabled(LocationManager.GPS_PROVIDER);
						handleGpsState(gps);
					}
				}
			}
		}
	};
	/**
	 * Clears or sets gpsCheckPending and screenOff from screen, unlock and system-dialog
	 * broadcasts.
	 */
	private ScreenStateReceiver screenReceiver;
	private String className;
	protected Context activity;
	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * are handled on that thread's looper.
	 */
	private Handler handler = new OverlayCheckHandler(this);
	/**
	 * Shared by both overlay-settings launches so onActivityResult can recognise their results.
	 */
	private final int requestCode = 3;
	/**
	 * While true, the foreground check is suppressed because this app has opened a settings screen
	 * itself. onActivityResult clears it for a cancelled result with request code 3 and for the
	 * app settings dialog result.
	 */
	private boolean overlayRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Drop saved fragment state so fragments are not restored
		if (null != savedInstanceState) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		// Fixes the orientation before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		className = getClass().getSimpleName();
		setContentView(getLayoutId());
		StatusBarUtil.setStatusBarColor(this, R.color.black);
		activity = this;
		// Runs before initData, so the overlay prompt can appear before the subclass has set up
		// its data.
		checkOverlayPermission();
		initData(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.location.PROVIDERS_CHANGED");
		registerReceiver(gpsReceiver, filter);
		screenReceiver = new ScreenStateReceiver();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(screenReceiver, screenFilter);
	}

	/**
	 * Called once from onCreate after the layout is set, with the same bundle minus its saved
	 * fragment state.
	 */
	public abstract void initData(Bundle savedInstanceState);

	/**
	 * Layout resource inflated by onCreate for the subclass.
	 */
	public abstract int getLayoutId();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gpsReceiver != null) {
			unregisterReceiver(gpsReceiver);
		}
		// No null check is needed because screenReceiver is always assigned in onCreate.
		unregisterReceiver(screenReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the check on the activities whose simple names match these three strings, and runs
		// it only while the static flag is false. Setting the flag to true right away means later
		// resumes do not repeat the check in this process.
		if (!className.contains("WelcomeActivity") && !className.contains("LoginActivity") &&
				!className.contains("GuideActivity")
				&& !MyApplication.debugMode) {
			MyApplication.debugMode = true;
			LocationManager l = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (l != null) {
				boolean gps = l.isProviderEnabled(LocationManager.GPS_PROVIDER);
				handleGpsState(gps);
				// Arms the delayed foreground warning; back, home, recents and screen events clear
				// it again.
				gpsCheckPending = true;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each time the activity leaves view, another app may now be on top, so the delayed check
		// is started.
		scheduleForegroundCheck();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back counts as a deliberate exit, so a pending foreground check will not
		// warn.
		gpsCheckPending = false;
	}

	public void handleGpsState(boolean gps) {
		if (gps) {
			requestLocationPermission();
		} else {
			String message = getString(R.string.open_usergps);
			// GPS off: the user is asked to enable it, and the provider receiver re-runs this
			// method once they do.
			showGpsDialog(message);
		}
	}

	/**
	 * The dialog's only button opens the system location source settings. Cancelling it leaves GPS
	 * off without further action.
	 */
	public void showGpsDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.confirm_txt), (dialog, which) -> {
			dialog.dismiss();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		});
		AlertDialog messageDialog = builder.create();
		messageDialog.setCancelable(true);
		messageDialog.show();
	}

	public void requestLocationPermission() {
		// Before API 23 nothing is requested, since permissions are granted at install time there.
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.requestPermissions(
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						211);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[]
			permissions,
				int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only a permanent denial leads to the app settings dialog. A plain denial leaves the
		// request to be asked again later.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			if (!EasyPermissions.hasPermissions(this, Manifest.permission
					.ACCESS_COARSE_LOCATION)) {
				// Set before the settings dialog opens so the foreground check started by onStop
				// does not warn. onActivityResult clears it when DEFAULT_SETTINGS_REQ_CODE
				// returns.
				overlayRequesting = true;
				new AppSettingsDialog.Builder(this)
						.setTitle(R.string.permission_title)
						.setRationale(R.string.avacar_location_permission_desc)
						.setPositiveButton(R.string.avacar_go_open).build()
						.show();
			}
		}
	}

	class ScreenStateReceiver extends android.content.BroadcastReceiver {

		final String reasonKey = "reason";
		final String recentAppsReason = "recentapps";
		final String homeKeyReason = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intentAction)) {
				String reason = intent.getStringExtra(reasonKey);
				// A close-system-dialogs broadcast without a reason changes nothing.
				if (TextUtils.isEmpty(reason)) {
					return;
				}

				if (reason.equals(homeKeyReason)) {
					gpsCheckPending = false;
				} else if (reason.equals(recentAppsReason)) {
					gpsCheckPending = false;
				}
			}
			if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
				gpsCheckPending = false;
			}

			if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
				// While the screen is off, scheduleForegroundCheck skips the warning; unlocking
				// resets the flag.
				screenOff = true;
				gpsCheckPending = false;
				Logger.log("hijack", "action_screen_off");
			}

			if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
				screenOff = false; // reset this flag as soon as user returns to
				// phone
				gpsCheckPending = true;
				// After unlock, whatever app is on top is checked again after the same delay.
				scheduleForegroundCheck();
			}
		}
	}

	// After a short delay, warns the user if an untrusted app has come to the foreground
	private void scheduleForegroundCheck() {
		// Runs on a pool thread because it sleeps for 2000 ms. Only the empty message is sent
		// back, so the UI work happens on the handler's thread.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged, and the check still runs at once.
				e.printStackTrace();
			}
			// Three conditions must all hold before the message is sent: the screen is on, the top
			// app is not trusted, and no settings screen opened by this app is in progress.
			if (!screenOff && !ForegroundAppChecker.isTopActivityTrusted
					(getApplicationContext())
					&& !overlayRequesting) {
				handler.obtainMessage().sendToTarget();
			}
		});
	}

	/**
	 * Holds the activity weakly so that a message still waiting does not keep a finished activity
	 * alive.
	 */
	private static class OverlayCheckHandler extends Handler {
		private WeakReference<BaseLocationActivity2> activityRef;

		OverlayCheckHandler(BaseLocationActivity2 activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseLocationActivity2 activity = activityRef.get();
			// Checks again on the handler thread because gpsCheckPending may have been cleared
			// during the 2000 ms delay, and because the activity may be gone.
			if (activity != null && activity.gpsCheckPending && !activity
					.isDestroyed()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// From API 23 the warning needs overlay permission, so it is shown only if
					// that permission has been granted.
					if (Settings.canDrawOverlays(activity)) {
						DialogUtil.showHijackWarning(activity
								.getApplicationContext());
					}
				} else {
					DialogUtil.showHijackWarning(activity.getApplicationContext());
				}
			}
		}
	}

	public void checkOverlayPermission() {
		// Shown only on API 23 and above, and only while the first-start guide flag reports true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppStatusPrefs.isFirstStartGuide()) {
			DialogUtil.showConfirmDialog(this, "", getString(R.string.avacar_open_overlay), true, () -> {
				// Set before launching the settings screen so the onStop-triggered check that
				// follows does not show the warning.
				overlayRequesting = true;
				String mobileType = ManufacturerHelper.getManufacturer();
				if (mobileType.equalsIgnoreCase(this.getString(R.string
						.mobile_type_meizu))) {
					openMeizuPermissionPage();
				} else {
					Intent intent = new Intent(Settings
							.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse
							("package:" + getPackageName()));
					try {
						startActivityForResult(intent, requestCode);
					} catch (Exception e) {
						// If no activity handles the intent, the flag is reset so foreground
						// warnings are not suppressed from then on.
						overlayRequesting = false;
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the app settings dialog shown from onPermissionsDenied; any result code clears
		// the suppression.
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			overlayRequesting = false;
		}
		// Case 3 matches the requestCode field used for both overlay settings intents.
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
				case 3:
					overlayRequesting = false;
					break;
			}
		}
	}

	/**
	 * Starts the activity for the action string shown, adding the default category and this
	 * package name as an extra. A launch failure is only logged.
	 */
	private void openMeizuPermissionPage() {
		Intent intent = new Intent
				("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", "com.torberel.sc.avacar");
		try {
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
