/*
 * Help screen that loads a fixed help page into the webview layout through AboutActivity.showPage,
 * which hides the loading view once the page finishes.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.os.Bundle;

import com.yixia.videoeditor.AboutActivity;
import com.yixia.videoeditor.sina.R;

/**
 * Settings' "help" page shown in a web view.
 */
public class HelpWebviewActivity extends Activity {

	private static final String HELP_URL = "http://www.videoeditor.example/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AboutActivity.showPage(this, R.layout.webview, R.string.help, HELP_URL);
	}
}
