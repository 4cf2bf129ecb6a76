/*
 * Shows details for one place whose id, coordinates and title come from the launching intent.
 * onCreate starts two fetches in parallel. A plain thread fills a Location model over HTTP and
 * posts the result code to handler, while FetchStaticMap downloads a map image for the
 * coordinates. handler then fills in or hides the address and visitor sections based on the reply.
 * The top-visitors block starts hidden and is shown only when the reply has data for it.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Location;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaceActivity extends Activity {
	private String scid;
	private double latitude;
	private double longitude;
	private ProgressDialog progressbar;
	private Location location;
	private List<Address> address;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read first because setWindowTitle shows title.
		this.getIntentParams();
		setContentView(R.layout.place_activity);
		this.setWindowTitle();
		progressbar = new ProgressDialog(this);
		progressbar.setMessage(getString(R.string.progressbar_message_loading));
		progressbar.show();
		// Visitors stay hidden until the place data arrives.
		this.hideTopVisits();
		
		// Location is fetched on a plain thread, and the UI is touched only through handler
		// messages. location is filled before message 0 is sent.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpService httpClient = new HttpService();
				location = new Location();
				int result = httpClient.v2Location(VideoApplication.getInstance().user.token, scid, "", location);
				// Message 0 carries the boxed result code in obj; -1 means the request failed.
				Message msg = handler.obtainMessage(0, result);
				handler.sendMessage(msg);
				// 10001 is queued after message 0 and only dismisses the progress dialog.
				handler.sendMessage(Message.obtain(handler, 10001));
			}
		});
		thread.start();
		// The static map loads independently and may finish before or after the place data.
		new FetchStaticMap().execute();
	}

	/**
	 * Reads scid, coordinates and title from the extras. getExtras must return a bundle, and a
	 * missing double reads as 0.0.
	 */
	private void getIntentParams() {
		Intent it = this.getIntent();
		Bundle bundle = it.getExtras();
		scid = bundle.getString("scid");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		title = bundle.getString("title");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void sendStickyBroadcast(Intent intent) {
		super.sendStickyBroadcast(intent);
	}

	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressbar.dismiss();
				int result = (Integer) msg.obj;
				// -1 shows a network toast and leaves the sections as laid out. Otherwise the
				// address row is hidden when empty, and the visitor block is hidden when visits is
				// empty.
				if (result == -1) {
					Toast.makeText(PlaceActivity.this, getString(R.string.checknetwork), Toast.LENGTH_SHORT).show();
				} else {
					// 地址
					if (location.address == null || location.address.length() == 0) {
						View view = (View) findViewById(R.id.place_address);
						view.setVisibility(View.GONE);
					} else {
						TextView view = (TextView) findViewById(R.id.place_address_body);
						view.setText(location.address);
					}
					// 地点访问记录
					if (location.visits.size() == 0) {
						LinearLayout linearlayout = (LinearLayout) findViewById(R.id.top_visitors);
						linearlayout.setVisibility(View.GONE);
					} else {
						// Visitors are rendered from location.owner once visits is non-empty.
						showTopVisits(location.owner);
					}
				}
				break;
			case 1001:
				Toast.makeText(PlaceActivity.this, getString(R.string.checknetwork), Toast.LENGTH_SHORT).show();
				break;
			case 10001:
				progressbar.dismiss();
				break;
			case 3000:
				progressbar.dismiss();
				showPlaceInfo();
				break;
			}
		}
	};

	/**
	 * Builds an address from the first Address entry: admin area, then locality and sub-locality
	 * when present, then feature name, joined without separators. The phone row is filled only
	 * when a phone is present.
	 */
	private void showPlaceInfo() {
		if(address!=null){
			Address addr = this.address.get(0);
			String phone = addr.getPhone();
			String addrStr = addr.getAdminArea();
			if(addr.getLocality()!=null){
				addrStr += addr.getLocality();
			}
			if(addr.getSubLocality()!=null){
				addrStr += addr.getSubLocality();
			}
			
			addrStr = addrStr +addr.getFeatureName();
			if(phone!=null){
				TextView tv = (TextView)this.findViewById(R.id.place_phone_body);
				tv.setText(phone);
			}
			if(addrStr!=null){
				TextView tv = (TextView)this.findViewById(R.id.place_address_body);
				tv.setText(addrStr);
			}
		}
	}

	private class FetchStaticMap extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpService httpClient = new HttpService();
			// Requests a map centered on "lat,lng", as wide as the screen and 250 pixels high; for
			// example width 720 sends "720x250".
			return httpClient.staticMapGoogle(Double.toString(latitude) + "," + Double.toString(longitude), VideoApplication.getInstance().width + "x250");
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			ImageView imgView = (ImageView) PlaceActivity.this.findViewById(R.id.place_map);
			int width = imgView.getWidth();
			int height = imgView.getHeight();
			// A null bitmap from a failed download leaves the view with no image.
			imgView.setImageBitmap(result);
		}
	}

	/**
	 * 设置顶部标题
	 */
	private void setWindowTitle(){
		TextView tv = (TextView)this.findViewById(R.id.header);
		tv.setText(title);
	}
	
	private void hideTopVisits() {
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.top_visitors);
		linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the leader board from users. Each user gets a row with rank i+1, nick, share count
	 * and avatar; the first rank is red, and a divider follows every row but the last, so 3 users
	 * give 3 rows and 2 dividers. A null list leaves the board untouched.
	 */
	private void showTopVisits(ArrayList<User> users) {
		if (users != null) {
			if (users.size() > 0) {
				LinearLayout linearlayout = (LinearLayout) findViewById(R.id.top_visitors);
				linearlayout.setVisibility(View.VISIBLE);
			}
			TextView title = (TextView) findViewById(R.id.leader_board_title);
			TextView count = (TextView) findViewById(R.id.leader_board_count);
			title.setText(getString(R.string.lable_visiting_in_here));
			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.leader_board_list);
			// Clears earlier rows so a repeat call does not duplicate them.
			linearlayout.removeAllViews();
			AsyncImageLoader asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
			for (int i = 0; i < users.size(); i++) {
				final User user = users.get(i);
				LayoutInflater mInflater = LayoutInflater.from(this);
				View layout = mInflater.inflate(R.layout.leader_board_item_visitor, null);
				TextView visitor_rank = (TextView) layout.findViewById(R.id.visitor_rank);
				TextView visitor_name = (TextView) layout.findViewById(R.id.visitor_name);
				TextView visitor_summary = (TextView) layout.findViewById(R.id.visitor_summary);
				ImageView visitor_photo = (ImageView) layout.findViewById(R.id.visitor_photo);

				visitor_rank.setText(Integer.toString(i + 1));
				if (i == 0) {
					visitor_rank.setTextColor(Color.parseColor("#FF0000"));
				}
				visitor_name.setText(users.get(i).nick);
				visitor_summary.setText("在这里分享过" + Integer.toString(users.get(i).visitorCnt) + "次");

				String[] imageParams = new String[] { users.get(i).icon, "/yixia/cache/imagecache/headcache/" };
				// A non-null return is shown at once; otherwise the photo keeps its inflated
				// image.
				Bitmap imageBitmap = asyncImageLoader.loadImage(imageParams, visitor_photo, VideoApplication.getInstance().bitmapHeadHashMap);
				if (imageBitmap != null) {
					visitor_photo.setImageBitmap(imageBitmap);
				}
				// user is final per iteration, so each click opens that visitor's page by suid.
				visitor_photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.startHeActivity(PlaceActivity.this, user.suid);
					}
				});
				linearlayout.addView(layout);
				if (i < users.size() - 1)// 不是最后一个，则添加分割线
				{
					this.getLayoutInflater().inflate(R.layout.bubble_item_divider, linearlayout);
				}
			}
		}
	}

}
