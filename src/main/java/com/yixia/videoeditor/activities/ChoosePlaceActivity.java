/*
 * Lets the user pick a place near a location passed in the intent, or add a new one, and returns
 * it to the caller as the activity result. A nearby-place adapter fills the list from the start
 * and pages in more as the list asks, while typing in the search box switches to a name-search
 * adapter. Both adapters report through mainHandler, which updates the list footer, swaps adapters
 * and, on message 301, packs the place's location and title into the result and finishes. When a
 * place is missing, the not-found tip opens a confirm dialog whose AddPlaceTask registers the
 * typed name at the current coordinates.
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

public class ChoosePlaceActivity extends Activity implements AutoFetchContentListView.AutoFetchContentListener{

	private ProgressBar searchingBar;
	private AutoFetchContentListView listView;
	private View fooderView;
	private NearbyPlaceAdapter adapter;
	private NearbyPlaceByNameAdapter searchAdapter;
	/**
	 * Filled from the intent extras in onCreate before either adapter receives them.
	 */
	private double latitude = 0.0, longitude = 0.0;
	private String placeNameString;
	
	/**
	 * Tells onAutoFetchContent which list is showing; that method pages only the nearby list.
	 */
	private int mCurAdapter = CUR_ADAPTER_NEARBY_PLACE;
	private static final int CUR_ADAPTER_NEARBY_PLACE = 0;
	private static final int CUR_ADAPTER_SEARCH_NERRBY_BY_NAME = 1;
	private View mNotFoundTipLayout;
	
	// footer states: 1 loading, 2 loading failed, 3 all loaded, 4 click to load more
	private final Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The handler is given to both adapters through setHandler and is also used by
			// AddPlaceTask; what and arg1 select the action.
			switch (msg.what) {
			// Keys locationPlace and namePlace carry the result back to whoever started this
			// activity for a result.
			case 301://place chosen
				NearbyPlaceItem location = (NearbyPlaceItem) msg.obj;
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("locationPlace", location.location);
				bundle.putString("namePlace", location.title);
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				ChoosePlaceActivity.this.finish();
				break;

			// arg1 of 1 is handled as a nearby-list fetch, any other value as a name-search
			// result.
			case 1:
				if (msg.arg1 != 1) {
					// A search result arriving after the box was cleared is dropped, so the nearby
					// list stays in place.
					if (((EditText) findViewById(R.id.search_box)).length() == 0) break;
					listView.setAdapter(searchAdapter);
					searchingBar.setVisibility(View.GONE);
					mCurAdapter = CUR_ADAPTER_SEARCH_NERRBY_BY_NAME;
					
					updateListFooderView(3);
				} else {
					// When the nearby list holds as many items as its content total, the footer
					// switches to all loaded.
					if(adapter.getCount() == adapter.getContentTotal()){
						updateListFooderView(3);
					}
				}
				break;
			case 2:
				// A failed nearby fetch shows the failure footer; a failed search only hides the
				// spinner.
				if (msg.arg1 == 1) {
					updateListFooderView(2);
				} else {
					searchingBar.setVisibility(View.GONE);
				}
				break;
			case 3:
				updateListFooderView(3);
				break;

			}
			super.handleMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_place_activity);
		
		setWindowTitle();
		
		// Must run before setLocation below, or the adapters would get the 0.0 defaults.
		getIntentParams();

		findViewById(R.id.qa_bar_menu).setVisibility(View.VISIBLE);
		findViewById(R.id.qa_bar_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChoosePlaceActivity.this.finish();
					}
				});

		searchingBar = (ProgressBar) findViewById(R.id.progressbar);
        mNotFoundTipLayout = findViewById(R.id.place_not_found_tip);
		
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2,null);
		// The footer starts in the loading state because the initial nearby fetch begins at the
		// end of onCreate.
		updateListFooderView(1);
		
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		// Added before setAdapter, which older ListView versions require for footers.
		listView.addFooterView(fooderView);
		listView.setAutoFetchContentListener(this);
		adapter = new NearbyPlaceAdapter(this, 0, new ArrayList<NearbyPlaceItem>());
		searchAdapter = new NearbyPlaceByNameAdapter(this, 0, new ArrayList<NearbyPlaceItem>());
		listView.setAdapter(adapter);
		adapter.setHandler(mainHandler);
		searchAdapter.setHandler(mainHandler);
		adapter.setLocation(latitude, longitude);
		searchAdapter.setLocation(latitude, longitude);
		// Only the nearby list loads now; the search adapter loads when text is typed.
		adapter.fetchInitialContent();
		
		//实时搜索监听
		setupRealtimeSearchListener();
        setupOnClickListenerForNotFoundTipLayout();
	}
	
	private void setWindowTitle(){
		TextView title = (TextView)findViewById(R.id.page_title_text);
		title.setText(getString(R.string.activity_title_nearby_place));
	}

    private void setupOnClickListenerForNotFoundTipLayout() {
        mNotFoundTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               showAddPlaceDialog();

            }
        });

    }

    private void showAddPlaceDialog() {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(this).setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.dialog_msg_add_place_tip))
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AddPlaceTask task = new AddPlaceTask();
                        task.execute();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    private void showOrHideNotFoundTip(boolean show) {
        if (show) {
            mNotFoundTipLayout.setVisibility(View.VISIBLE);
        } else {
            mNotFoundTipLayout.setVisibility(View.GONE);
        }
    }

	private void updateListFooderView(int state) {
		ProgressBar progressbar = (ProgressBar) fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);

		// The state number is kept as the view's tag, e.g. 3 once everything is loaded.
		fooderView.setTag(state);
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
		}
	}
	
	/**
	 * 获取配置数据
	 */
	private void getIntentParams(){
		Intent it = getIntent();
		Bundle bundle = it.getExtras();

		//default: Bei Jing location, if no gps available
		latitude = bundle.getDouble("latitude", 39.98435);
		longitude = bundle.getDouble("longitude", 116.30999);
	}

	
	/**
	 * 实时搜索监听
	 */
	private void setupRealtimeSearchListener(){
		
		EditText searchKeyword = (EditText) findViewById(R.id.search_box);
		searchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change with text starts a new name search and shows the not-found tip with
				// that name; clearing the box restores the nearby adapter and hides the tip.
				if(s.length() > 0){
					searchingBar.setVisibility(View.VISIBLE);
					placeNameString = s.toString();
					searchAdapter.searchNearPlaceByName(placeNameString);

                    showOrHideNotFoundTip(true);
                    updateNotFoundTipText();
				}else{
					listView.setAdapter(adapter);
					mCurAdapter = CUR_ADAPTER_NEARBY_PLACE;
					searchingBar.setVisibility(View.GONE);

                    showOrHideNotFoundTip(false);
				}
			}
			
		});
	}

    private void updateNotFoundTipText() {
        TextView tipText = (TextView) mNotFoundTipLayout.findViewById(R.id.text_view);
        // The formatted result is parsed by Html.fromHtml, so markup in the format resource itself
        // is rendered.
        String notFoundStringFormat = getString(R.string.lable_place_not_found_string_format2);
        // The typed name is HTML-encoded before it goes into the format string, so it is shown as
        // plain text.
        tipText.setText(Html.fromHtml(String.format(notFoundStringFormat, TextUtils.htmlEncode(placeNameString))));

    }

    @Override
	public void onAutoFetchContent() {
		// Paging applies only to the nearby list; search results are never extended here.
		if(mCurAdapter != CUR_ADAPTER_SEARCH_NERRBY_BY_NAME){
			if(adapter.getCount() == adapter.getContentTotal()){
				updateListFooderView(3);
				return;
			}
			
			// The fetchingContent guard prevents a second append while one is in flight, since the
			// list can ask repeatedly while scrolling.
			if (!adapter.fetchingContent()){
				updateListFooderView(1);
				adapter.appendMoreContent();
			}
		}
	}
	
	/**
	 * 添加地址
	 */
	private class AddPlaceTask extends AsyncTask<Void, Void, Integer>{
		private ProgressDialog progressDlg;
		
		@Override
		protected Integer doInBackground(Void... params) {
			HttpService httpClient = new HttpService();
			// Sends the activity's current coordinates and the last typed name, returning the
			// service's result code.
			return httpClient.sinaApiAddPlace(latitude, longitude, placeNameString);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only -1 counts as failure; any other value is treated as success.
			if(result.intValue() == -1){
				onException();
			}else{
				onSuccess();
			}
		}
		
		private void onSuccess(){
			NearbyPlaceItem location = new NearbyPlaceItem();
			// Longitude comes first: for the default coordinates this yields "116.30999,39.98435".
			location.location = Double.toString(longitude) + "," + Double.toString(latitude);
			location.title = placeNameString;
			Message msg = new Message();
			msg.what = 301;
			msg.obj = location;
			// Going through message 301 returns the new place exactly as if it had been picked
			// from the list.
			ChoosePlaceActivity.this.mainHandler.sendMessage(msg);
		}
		
		private void onException(){
			Toast.makeText(ChoosePlaceActivity.this, getString(R.string.toast_add_place_failed), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
