package com.yixia.videoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.sina.R;

/**
 * Settings' "about" page: the about link of this build shown in a web view.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.header)).setText(R.string.app_preferences_about);
		final View loadingView = findViewById(R.id.loadingview);
		WebView webView = (WebView) findViewById(R.id.wv);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(Version.getOEMAboutUrl());
	}
}
