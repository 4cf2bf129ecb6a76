package com.yixia.videoeditor.activities;

import android.app.Activity;

/**
 * Plain base Activity of SquareActivity2, which uses nothing beyond Activity.
 */
public class BaseActivity extends Activity {
}
