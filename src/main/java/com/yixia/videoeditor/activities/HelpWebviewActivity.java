package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yixia.videoeditor.sina.R;

/**
 * Settings' "help" page shown in a web view.
 */
public class HelpWebviewActivity extends Activity {

	private static final String HELP_URL = "http://www.videoeditor.example/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		((TextView) findViewById(R.id.header)).setText(R.string.help);
		final View loadingView = findViewById(R.id.loadingview);
		WebView webView = (WebView) findViewById(R.id.wv);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(HELP_URL);
	}
}
