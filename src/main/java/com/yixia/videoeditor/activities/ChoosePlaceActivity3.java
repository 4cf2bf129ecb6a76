/*
 * Lets the user pick a nearby place, or add a new one by name, and returns it to the caller. On
 * creation it reads coordinates from the starting intent and fills the list through the nearby
 * adapter. onAutoFetchContent pages that list on demand. Typing in the search box swaps in the
 * name-search adapter and shows a tip; tapping the tip and confirming posts the typed name as a
 * new place in the background. Both adapters and AddPlaceTask report to mainHandler, which updates
 * the footer and spinner, and on message 301 returns the place and finishes.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.NearbyPlaceAdapter;
import com.yixia.videoeditor.adapter.NearbyPlaceByNameAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.NearbyPlaceItem;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;

/**
 * 选择附近地点界面
 */
public class ChoosePlaceActivity3 extends Activity implements
		AutoFetchContentListView.AutoFetchContentListener {

	// 页面参数列表
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Latest non-empty search text, used both for the name search and as the name of a place added
	 * through AddPlaceTask.
	 */
	private String placeNameString;
	private ProgressBar searchingBar;
	private View mNotFoundTipLayout;

	private AutoFetchContentListView listView;
	private NearbyPlaceAdapter adapter;
	private NearbyPlaceByNameAdapter searchAdapter;
	/**
	 * List footer whose tag holds the last state number passed to updateListFooderView.
	 */
	private View fooderView;

	private static final int CUR_ADAPTER_NEARBY_PLACE = 0;
	private static final int CUR_ADAPTER_SEARCH_NERRBY_BY_NAME = 1;

	/**
	 * mainHandler sets the search value once search results are shown, and clearing the box sets
	 * it back; onAutoFetchContent pages only while it is not the search value.
	 */
	private int mCurAdapter = CUR_ADAPTER_NEARBY_PLACE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_place_activity2);

		setWindowTitle();
		getIntentParams();

		findViewById(R.id.qa_bar_menu).setVisibility(View.VISIBLE);
		findViewById(R.id.qa_bar_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		searchingBar = (ProgressBar) findViewById(R.id.progressbar);
		mNotFoundTipLayout = findViewById(R.id.place_not_found_tip);
		// 初始化ListView

		// set up the fooder view
		fooderView = LayoutInflater.from(this).inflate(
				R.layout.list_fooder2, null);
		// The footer starts in the loading state because fetchInitialContent runs further down.
		updateListFooderView(1);

		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		// The footer is added before the first setAdapter call, since older ListView versions
		// reject footers added after an adapter is set.
		listView.addFooterView(fooderView);
		listView.setAutoFetchContentListener(this);

		adapter = new NearbyPlaceAdapter(this, 0,
				new ArrayList<NearbyPlaceItem>());
		searchAdapter = new NearbyPlaceByNameAdapter(
				this, 0, new ArrayList<NearbyPlaceItem>());

		listView.setAdapter(adapter);

		// mainHandler is a field initialised at construction, so it already exists when handed to
		// both adapters here.
		adapter.setHandler(mainHandler);
		searchAdapter.setHandler(mainHandler);

		// The coordinates come from getIntentParams, which must run before this point.
		adapter.setLocation(latitude, longitude);
		searchAdapter.setLocation(latitude, longitude);
		// Only the nearby adapter fetches at start; the search adapter stays empty until text is
		// typed.
		adapter.fetchInitialContent();

		setupRealtimeSearchListener();
		setupOnClickListenerForNotFoundTipLayout();
	}

	private void setWindowTitle() {
		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.activity_title_nearby_place));
	}

	private void setupOnClickListenerForNotFoundTipLayout() {
		mNotFoundTipLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddPlaceDialog();
			}
		});
	}

	/**
	 * AddPlaceTask starts only after confirmation; setCancelable(false) means the back key and
	 * outside touches cannot close the dialog, so one of the two buttons must.
	 */
	private void showAddPlaceDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.hint))
				.setMessage(getString(R.string.dialog_msg_add_place_tip))
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new AddPlaceTask().execute();
							}

						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * 添加地点异步操作
	 */
	private class AddPlaceTask extends AsyncTask<Void, Void, Integer> {
		private ProgressDialog progressDlg;

		@Override
		protected Integer doInBackground(Void... params) {
			HttpService httpClient = new HttpService();
			// Sends the current coordinates together with the last typed name; the returned code
			// decides the path in onPostExecute.
			return httpClient.sinaApiAddPlace(latitude, longitude, placeNameString);
		}

		protected void onPostExecute(Integer returnCode) {
			super.onPostExecute(returnCode);
			// -1 is the only value treated as failure; any other code takes the success path.
			if (returnCode == -1) {
				onException();
			} else
				onSuccess();
		}

		private void onSuccess() {
			NearbyPlaceItem location = new NearbyPlaceItem();
			// The location is "lat,lng"; for example 39.5 and 116.25 give "39.5,116.25".
			location.location = Double.toString(latitude) + "," + Double.toString(longitude);
			location.title = placeNameString;
			Message msg = new Message();
			// mainHandler handles 301 by returning this item as the activity result.
			msg.what = 301;
			msg.obj = location;
			mainHandler.sendMessage(msg);
		}

		private void onException() {
			Toast.makeText(ChoosePlaceActivity3.this,
					getString(R.string.toast_add_place_failed),
					Toast.LENGTH_SHORT).show();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void showOrHideNotFoundTip(boolean status) {
		if (status) {
			mNotFoundTipLayout.setVisibility(View.VISIBLE);
		} else {
			mNotFoundTipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * States: 1 shows a spinner and loading text, 2 load failed, 3 all loaded, 4 tap to load more.
	 * Any other number leaves the views unchanged but is still stored in the tag.
	 */
	private void updateListFooderView(int state) {

		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);

		fooderView.setTag(Integer.valueOf(state));

		switch (state) {
		case 1:
			progressbar.setVisibility(View.VISIBLE);
			textView.setText(getString(R.string.progressbar_message_loading));
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_loading_failed));
			break;
		case 3:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_load_all));
			break;
		case 4:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_click_load_more));
			break;
		default:
			break;
		}
	}

	/**
	 * Receives results from both adapters and from AddPlaceTask on the thread that created the
	 * activity.
	 */
	private final Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// With arg1 of 1, the footer turns to all-loaded once the nearby list holds the server
			// total. Otherwise, if the box still has text, the search results are put on screen
			// with an all-loaded footer, because onAutoFetchContent never pages the search list.
			case 1:
				if (msg.arg1 == 1) {
					if (adapter.getCount() == adapter.getContentTotal()) {
						updateListFooderView(3);
					}
				} else if (((EditText) findViewById(R.id.search_box)).length() > 0) {
					listView.setAdapter(searchAdapter);
					searchingBar.setVisibility(View.GONE);
					mCurAdapter = CUR_ADAPTER_SEARCH_NERRBY_BY_NAME;
					updateListFooderView(3);
				}
				break;
			// With any arg1 other than 1, only the search spinner is hidden.
			case 2:
				if (msg.arg1 == 1) {
					// requesting the more data failed
					updateListFooderView(2);
				} else {
					searchingBar.setVisibility(View.GONE);
				}
				break;
			case 3:
				updateListFooderView(3);
				break;
			// The place's "lat,lng" string and name go back to the caller under the keys
			// locationPlace and namePlace.
			case 301:
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				NearbyPlaceItem location = (NearbyPlaceItem) msg.obj;
				String locationPlace = location.location;
				String namePlace = location.title;			
		        bundle.putString("locationPlace", locationPlace);
		        bundle.putString("namePlace", namePlace);
		        it.putExtras(bundle);
				setResult(RESULT_OK,it);
				finish();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The defaults apply when the extras lack the latitude or longitude key.
	 */
	private void getIntentParams() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		latitude = bundle.getDouble("latitude", 39.98435);
		longitude = bundle.getDouble("longitude", 116.30999);
	}

	/**
	 * Runs after each edit. Non-empty text starts a name search, shows the spinner, and shows the
	 * add-place tip with the typed text. Empty text restores the nearby adapter and hides both the
	 * spinner and the tip.
	 */
	private void setupRealtimeSearchListener() {
		EditText keywordView = (EditText) findViewById(R.id.search_box);
		keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		keywordView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					searchingBar.setVisibility(View.VISIBLE);
					placeNameString = s.toString();
					searchAdapter.searchNearPlaceByName(placeNameString);
					showOrHideNotFoundTip(true);
					updateNotFoundTipText();
				} else {
					listView.setAdapter(adapter);
					mCurAdapter = CUR_ADAPTER_NEARBY_PLACE;
					searchingBar.setVisibility(View.GONE);
					showOrHideNotFoundTip(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	private void updateNotFoundTipText() {

		TextView tipText = (TextView) mNotFoundTipLayout
				.findViewById(R.id.text_view); // textView on mNotFoundTipLayout
		String notFoundStringFormat = getString(R.string.lable_place_not_found_string_format2);
		// The typed text is HTML-encoded before it goes into the format string, so it is shown
		// as plain text.
		tipText.setText(Html.fromHtml(String
				.format(notFoundStringFormat, TextUtils.htmlEncode(placeNameString))));
	}

	/**
	 * Called when the list wants more rows. Only the nearby list pages. If its count equals the
	 * server total (for example 20 of 20), the footer shows all loaded; otherwise another page is
	 * requested unless one is already being fetched.
	 */
	@Override
	public void onAutoFetchContent() {

		if (mCurAdapter != CUR_ADAPTER_SEARCH_NERRBY_BY_NAME) {
			if (adapter.getCount() == adapter.getContentTotal()) {
				updateListFooderView(3);
			} else if (!adapter.fetchingContent()) {
				updateListFooderView(1);
				adapter.appendMoreContent();
			}
		}
	}
}
