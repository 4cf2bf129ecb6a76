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
		showPage(this, R.layout.about, R.string.app_preferences_about, Version.getOEMAboutUrl());
	}

	/** Shows url in the layout's web view under the given title, hiding the loading view once loaded. */
	public static void showPage(Activity activity, int layout, int title, String url) {
		activity.setContentView(layout);
		((TextView) activity.findViewById(R.id.header)).setText(title);
		final View loadingView = activity.findViewById(R.id.loadingview);
		WebView webView = (WebView) activity.findViewById(R.id.wv);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
	}
}
