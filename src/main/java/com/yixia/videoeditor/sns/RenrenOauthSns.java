package com.yixia.videoeditor.sns;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.YixiaLog;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Renren authorization. Renren's service is outside this build, so the authorization request fails
 * as an unreachable service would and the screen ends with RESULT_CANCELED; back ends it with 1, as
 * in TencentOauthSns.
 */
public class RenrenOauthSns extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		TextView pageTitle = (TextView) findViewById(R.id.page_title_text);
		pageTitle.setText(R.string.activity_title_renren_signin);
		pageTitle.setVisibility(View.VISIBLE);
		ImageView back = (ImageView) findViewById(R.id.qa_bar_menu);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.icon_back_new);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.loadingview).findViewById(R.id.loading_tips))
				.setText(R.string.loading_authorization_page);
		new Thread() {
			@Override
			public void run() {
				try {
					requestToken();
				} catch (IOException e) {
					YixiaLog.systemErr("renren authorization failed: " + e.getMessage());
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		super.onBackPressed();
	}

	private void requestToken() throws IOException {
		throw new UnknownHostException("renren authorization service is not reachable");
	}
}
