/*
 * Lets the user pick, search for, or add a place near a coordinate, and returns the choice to the
 * caller. Coordinates come from the intent. If either is zero, LocationPlaceTask asks the
 * application for a fix under a cancellable dialog, and its listener posts 200 (search nearby) or
 * 201 (show failure alert) to the handler. Nearby and keyword searches both run PlaceSearchTask
 * through HttpService and fill PlaceAdapter. A counter makes sure only the newest keyword search
 * updates the screen. Tapping a row, or adding a place after an empty keyword search, posts 301.
 * The handler turns that into "locationPlace" and "namePlace" extras, sets RESULT_OK and finishes.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.Location;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChoosePlaceActivity2 extends Activity {
	/**
	 * Zero means unknown. The value is set from the intent, then from a location fix, and is read
	 * by every HTTP task.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private AutoFetchContentListView listView;
	private PlaceAdapter adapter;
	private ProgressDialog progressDlg;
	private LocationPlaceTask locationPlaceTask;
	private PlaceSearchTask placeSeachTask;
	/**
	 * Incremented for each keyword search, whose task records the new value. A task shows results
	 * only if its value still equals this counter, so a slow earlier response is dropped. The
	 * nearby search keeps index 0 and so updates the list only while no keyword search has
	 * started.
	 */
	public int searchTaskIndex = 0;
	/**
	 * Points to this activity until finish() clears it; PlaceSearchTask checks it before opening a
	 * dialog.
	 */
	private ChoosePlaceActivity2 choosePlaceActivity2;
	public View fooderView;
	private View mNotFoundTipLayout;
	private ProgressBar searchingBar;
	/**
	 * The latest non-empty search text; AddPlaceTask sends it as the new place's name and returns
	 * it as the title.
	 */
	private String placeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_place_activity2);
		setWindowTitle();
		searchingBar = (ProgressBar) findViewById(R.id.progressbar);
		mNotFoundTipLayout = findViewById(R.id.place_not_found_tip);
		choosePlaceActivity2 = this;
		adapter = new PlaceAdapter(this, new ArrayList<Location>());

		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);

		// The extras must be read first, because the next call decides from latitude and longitude
		// whether a location fix is needed.
		getIntentParams();
		checkLocationVaildAndDoLocation();
		setupRealtimeSearchListener();
	}

	private void setWindowTitle() {
		TextView textView = (TextView) findViewById(R.id.header);
		textView.setText(getString(R.string.activity_title_nearby_place));
	}

	/**
	 * Attached only when the not-found tip is shown, so tapping it offers to add the searched name
	 * as a place.
	 */
	private void setupOnClickListenerForNotFoundTipLayout() {
		mNotFoundTipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoosePlaceActivity2.this.showAddPlaceDialog();
			}
		});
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

	/**
	 * The dialog cannot be dismissed by back or outside touch; only OK starts AddPlaceTask.
	 */
	private void showAddPlaceDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.dialog_msg_add_place_tip))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddPlaceTask addPlaceTask = new AddPlaceTask();
						addPlaceTask.execute();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	private void setupRealtimeSearchListener() {
		EditText keywordView = (EditText) findViewById(R.id.search_box);
		keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		keywordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Every non-empty change starts a new search. Clearing the box only hides the
				// spinner and leaves the list or tip as it was.
				if (s.length() > 0) {
					searchingBar.setVisibility(View.VISIBLE);
					PlaceSearchTask searchTask = new PlaceSearchTask();
					searchTask.placeNameString = s.toString();
					placeName = searchTask.placeNameString;
					searchTaskIndex++;
					searchTask.indexInTaskSet = searchTaskIndex;
					// Keyword searches show only the inline spinner, not a dialog, and show the
					// add-place tip when nothing matches.
					searchTask.showProgressDialog(false);
					searchTask.isTipNotFound(true);
					searchTask.execute();

				} else {
					searchingBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void checkLocationVaildAndDoLocation() {
		// Either coordinate being exactly zero counts as missing. For example, latitude 0 with
		// longitude 116.4 still triggers a fix.
		if (latitude == 0 || longitude == 0) {
			locationPlaceTask = new LocationPlaceTask();
			locationPlaceTask.execute();

			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(getString(R.string.progressbar_message_locating));
			// Cancelling while locating stops location listening, cancels the task and closes the
			// activity without a result.
			progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					VideoApplication.getInstance().endListenForLocation("");
					if (null != locationPlaceTask) {
						locationPlaceTask.cancel(true);
						if (null != placeSeachTask)
							placeSeachTask.cancel(true);
					}
					finish();
				}
			});
			progressDlg.show();

		}else{
			searchNearPlaceWithProgressDialog();
		}
	}

	private void getIntentParams() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		// Missing keys default to 0, which makes the location check above fetch a fix.
		latitude = bundle.getDouble("latitude", 0);
		longitude = bundle.getDouble("longitude", 0);
	}

	/**
	 * The message shown is always the location-failed text, whatever msg holds; the title is set
	 * only when non-empty. OK stops location listening and closes the activity.
	 */
	public void alertDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Utils.isNotEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(context.getString(R.string.loading_tips_location_failed));
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				VideoApplication.getInstance().endListenForLocation("");
				finish();
			}
		});
		builder.setCancelable(false).show();
	}

	/**
	 * 200 follows a usable fix, 201 follows a fix with latitude 0, and 301 carries the chosen
	 * Location in obj, whose location and title become the result extras.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				searchNearPlaceWithProgressDialog();
				break;
			case 201:
				alertDialog(ChoosePlaceActivity2.this, null, null);
				break;
			case 301:
				Location location = (Location) msg.obj;
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("locationPlace", location.location);
				bundle.putString("namePlace", location.title);
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
				break;
			}
		}
	};

	/**
	 * Registers a new place named placeName at the current coordinates; -1 means failure, and any
	 * other code counts as success.
	 */
	private class AddPlaceTask extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog progressDlg;

		public AddPlaceTask() {

		}

		@Override
		protected Integer doInBackground(Void... params) {

			HttpService httpClient = new HttpService();

			return httpClient.googleApiAddPlace(latitude, longitude, placeName);
		}

		@Override
		protected void onPostExecute(Integer errCode) {
			super.onPostExecute(errCode);
			progressDlg.dismiss();
			if (errCode == -1) {
				this.onException();
			} else {
				this.onSuccess();
			}
		}

		private void onSuccess() {
			Location location = new Location();
			// The returned location is "lat,lng" built from the doubles. For example, 39.9 and
			// 116.4 give "39.9,116.4".
			location.location = new StringBuilder(Double.toString(latitude)).append(",").append(Double.toString(longitude)).toString();
			location.title = placeName;
			Message msg = new Message();
			msg.what = 301;
			msg.obj = location;
			handler.sendMessage(msg);
		}

		private void onException() {
			Toast.makeText(ChoosePlaceActivity2.this, getString(R.string.toast_add_place_failed), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg = new ProgressDialog(ChoosePlaceActivity2.this);
			progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
			progressDlg.show();
		}
	}

	/**
	 * The nearby search leaves placeNameString null and indexInTaskSet 0, and does not show the
	 * not-found tip.
	 */
	private void searchNearPlaceWithProgressDialog() {
		PlaceSearchTask placeSearchTask = new PlaceSearchTask();
		placeSearchTask.showProgressDialog(true);
		placeSearchTask.execute();
	}

	private void showOrHideNotFoundTip(boolean isShowNotFoundTip) {
		if (isShowNotFoundTip) {
			mNotFoundTipLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			mNotFoundTipLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 搜索地址Task
	 * 
	 */
	private class PlaceSearchTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Filled by googleApiPlaceSearch on the background thread and read only in onPostExecute
		 * after it returns.
		 */
		private ArrayList<Location> locations = new ArrayList<Location>();

		private ProgressDialog progressDlg;

		public String placeNameString = null;

		public int indexInTaskSet = 0;
		private boolean isShowProgressDlg = false;
		/**
		 * False unless set, so an empty nearby result leaves the screen unchanged.
		 */
		private boolean isTipNotFound = false;

		public PlaceSearchTask() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			HttpService httpClient = new HttpService();
			String locationString = new StringBuilder(Double.toString(latitude)).append(",").append(Double.toString(longitude)).toString();
			return httpClient.googleApiPlaceSearch(locationString, placeNameString, locations);
		}

		@Override
		protected void onPostExecute(Integer errCode) {
			if (this.isShowProgressDlg && progressDlg != null) {
				progressDlg.dismiss();
			}
			// The spinner is hidden when any search ends, even a stale one whose results are
			// dropped below.
			if (searchingBar.isShown()) {
				searchingBar.setVisibility(View.GONE);
			}
			super.onPostExecute(errCode);
			// Errors are shown as a toast whatever the task's index, unlike results.
			if (errCode == -1) {
				this.onException();
			} else {
				this.onSuccess();
			}
		}

		private void onSuccess() {
			// Results from any task other than the newest are ignored.
			if (indexInTaskSet == searchTaskIndex) {
				if (locations.size() == 0) {
					this.onNotFound();
				} else {
					this.onFound();

				}
			}
		}

		private void onFound() {
			// Clearing first means the list holds exactly this search's results.
			adapter.clear();
			adapter.setupContent(locations);
			showOrHideNotFoundTip(false);
		}

		private void onNotFound() {
			if (isTipNotFound) {
				showOrHideNotFoundTip(true);
				this.updateNotFoundTipText();
				setupOnClickListenerForNotFoundTipLayout();
			}
		}

		private void updateNotFoundTipText() {
			TextView tipText = (TextView) mNotFoundTipLayout.findViewById(R.id.text_view);
			String notFoundStringFormat = getString(R.string.lable_place_not_found_string_format2);
			// The format receives the typed name, HTML-encoded, and is rendered as HTML.
			tipText.setText(Html.fromHtml(String.format(notFoundStringFormat, TextUtils.htmlEncode(placeNameString))));
		}

		private void isTipNotFound(boolean isTipNotFound) {
			this.isTipNotFound = isTipNotFound;

		}

		private void onException() {
			Toast.makeText(ChoosePlaceActivity2.this, getString(R.string.toast_search_near_location_failed), Toast.LENGTH_SHORT).show();
		}

		public void showProgressDialog(boolean isShowProgressDlg) {
			this.isShowProgressDlg = isShowProgressDlg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is opened only for the nearby search, and not after the activity has
			// finished.
			if (this.isShowProgressDlg && !isCancelled() && choosePlaceActivity2 != null) {
				progressDlg = new ProgressDialog(ChoosePlaceActivity2.this);
				progressDlg.setMessage(getString(R.string.progressbar_message_finding_nearby_place));
				progressDlg.show();
			}
		}
	}

	@Override
	public void finish() {
		// Cleared so tasks that finish later can tell the activity is closing.
		choosePlaceActivity2 = null;
		super.finish();
	}

	/**
	 * doInBackground only registers a listener and returns null at once. The work happens in the
	 * listener, which stores the fix on the activity and in the application's location string,
	 * then posts to the handler.
	 */
	private class LocationPlaceTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			if (!isCancelled()) {

				VideoApplication.getInstance().getLocationPosition(new VideoApplication.OnGetLocationListener() {
					@Override
					public void onGetLocation(android.location.Location loc) {
						// The locating dialog is dismissed on any callback; a null location posts
						// nothing, leaving the screen without a search.
						if (progressDlg != null && progressDlg.isShowing() && ChoosePlaceActivity2.this != null) {
							progressDlg.dismiss();
						}
						if (loc != null) {
							// A latitude of exactly zero is treated as no fix and leads to the
							// failure alert.
							if (loc.getLatitude() != 0) {
								VideoApplication.getInstance().location = loc.getLatitude() + "," + loc.getLongitude();
								latitude = loc.getLatitude();
								longitude = loc.getLongitude();
								Message msg = new Message();
								msg.what = 200;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 201;
								handler.sendMessage(msg);
							}
						}
					}
				});
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}

	private class PlaceAdapter extends ArrayAdapter<Location> {
		public PlaceAdapter(Context context, List<Location> objects) {
			// The resource id is 0 because getView inflates its own row layout and never uses the
			// adapter's default.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Location location = getItem(position);
			ViewHolder viewHolder;
			// New rows are inflated with a ViewHolder in their tag; recycled rows reuse the holder
			// to avoid repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoosePlaceActivity2.this).inflate(R.layout.choose_place_list_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(location.title);
			viewHolder.fooderView.setText(location.address);
			// The listener is replaced on every bind, so a recycled row posts the Location now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 301;
					msg.obj = location;
					handler.sendMessage(msg);
				}
			});
			return convertView;
		}

		/**
		 * Appends each location in order; onFound clears the adapter before calling it.
		 */
		public void setupContent(ArrayList<Location> locations) {
			for (int i = 0; i < locations.size(); i++) {
				add(locations.get(i));
			}
		}

		private class ViewHolder {
			public TextView nameView;
			public TextView fooderView;

			ViewHolder(View baseView) {
				nameView = (TextView) baseView.findViewById(R.id.name);
				fooderView = (TextView) baseView.findViewById(R.id.footer);
			}
		}

	}

}
