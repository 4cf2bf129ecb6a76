package com.yixia.videoeditor.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.yixia.videoeditor.application.VideoApplication;

/**
 * Base of the app's screens: a FragmentActivity, which the image loader's cache needs, holding the application.
 */
public class YixiaBaseActivity extends FragmentActivity {

	protected VideoApplication videoApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoApplication = VideoApplication.getInstance();
	}
}
