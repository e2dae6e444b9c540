/*
 * Full-screen activity that shows a single web page: initViews reads the LINK_URL and LINK_TITLE
 * intent extras, sets the header, and hands the URL to loadUrl. loadUrl turns on JavaScript, keeps
 * link navigation inside the WebView, suppresses alert dialogs, and drives the progress bar from
 * load progress. The back key walks the page history before it closes the activity.
 */
package com.torberel.sc.avacar.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.Utils2;

public class CommonWebView extends BaseLocationActivity {

	private WebView webView;
	private ProgressBar progressBar;

	private String url;
	private String title;

	@Override
	public int getLayoutId() {
		return R.layout.view_common_web_view;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		url = intent.getStringExtra("LINK_URL");
		title = intent.getStringExtra("LINK_TITLE");
		webView = (WebView) findViewById(R.id.wv_share);
		TextView mTvBack = (TextView) findViewById(R.id.tv_back);
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.bar); // Progress Bar

		// The header keeps its layout text when no title is passed.
		if(!Utils2.isEmpty(title)){
			mTvTitle.setText(title);
		}

		mTvBack.setVisibility(View.VISIBLE);
		mTvBack.setOnClickListener(v -> CommonWebView.this.finish());

		loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadUrl(String loadUrl) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				// Returning false lets the WebView load the link itself rather than handing it to
				// another app.
				return false;
			}
		});


		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.cancel();// 这里必须调用，否则页面会阻塞造成假死

				// Returning true marks the alert as handled, so no dialog appears.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					// Reshows the bar when a new load starts after an earlier one reached 100.
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.loadUrl(loadUrl);
	}

	@Override
	public boolean onKeyDown(int $keyCode, KeyEvent $event) {
		if (($keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// With no web history left, the default handling closes the activity.
		return super.onKeyDown($keyCode, $event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// false clears only the in-memory cache, leaving disk files.
		webView.clearCache(false);
		webView.clearHistory();
	}

}
