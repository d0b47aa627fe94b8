package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvilin.smart.entity.Constants;

/**
 * The Tencent router app has no client on the phone: its page is shown instead.
 */
public class AppTencentDetail extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_tencent_detail);
		WebView webView = (WebView) findViewById(R.id.tencent_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links of the page open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.TENCENT_WEB_URL);
	}
}
