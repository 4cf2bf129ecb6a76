/*
 * Shows a single image, given as the "url" extra, at full screen width, and closes on the first
 * touch release. onCreate switches the shared image fetcher to the screen width before loading,
 * and finish switches it back to the thumbnail size.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;

public class ImageviewerActivity extends YixiaBaseActivity {
	private ProgressDialog progressDialog;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_activity);
		
		String url = getIntent().getStringExtra("url");
		
		if (url != null){
			ImageView imageView = (ImageView)findViewById(R.id.imageview);
			// The size is set before the load so that this fetch is scaled to the screen width
			// rather than to the thumbnail size.
			VideoApplication.getInstance().mImageFetcher.setImageSize(VideoApplication.getInstance().width);
			VideoApplication.getInstance().loadImageForLargeImageView(url, imageView);
		}
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any finger lift that reaches the activity closes the viewer.
		if(event.getAction() == MotionEvent.ACTION_UP){
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void finish() {
		// Restores the thumbnail size so that later loads through the shared fetcher are not
		// full-width.
		VideoApplication.getInstance().mImageFetcher.setImageSize(getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap = null;
		}
		super.finish();
	}
}
