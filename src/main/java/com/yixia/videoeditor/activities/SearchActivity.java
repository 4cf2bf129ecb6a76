/*
 * Drives a video search screen with one list that holds section headers, up to three recent
 * keywords, hot videos and paged keyword results. Each `Video` row carries a `searchType`: 0 for a
 * header, 1 for a clickable keyword row (recent keywords and hot videos), 2 for a search result.
 * `SearchVideoAsync` fetches in the background, calling the hot list for type 1 and keyword search
 * otherwise. It posts the result to `videoHandler` as `what` 99 or 0, and the handler appends the
 * rows and decides through `isShowFooter` whether another page exists. Recent keywords load from
 * shared preferences in `initViewAndData` and are written back in `finish`.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class SearchActivity extends YixiaBaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Points at the live instance. `onDestroy` clears it only if it still refers to that same
	 * activity.
	 */
	public static SearchActivity squareListActivity;

	private ListView listView;

	private ImageView clearImageView;

	private EditText editText;

	private String keywordString;

	private String[] recentStrings;

	private TextView noresult;

	private MediaAdapter mediaAdapter;

	private AsyncImageLoader asyncImageLoader;

	private VideoApplication videoApplication;

	private ProgressDialog progressDialog;

	private SearchVideoAsync searchVideo;

	/**
	 * Gates paging. `isShowFooter` sets it true only after a full page and false otherwise, and
	 * the scroll listener clears it before each request so one idle scroll can't start two loads.
	 */
	private boolean hasNext = true;
	private int curpage = 1;
	private int pageCount = 20;

	private ArrayList<String> stackStrings;

	/**
	 * 视频集合
	 */
	private ArrayList<Video> videoList;

	private RelativeLayout footerLoadingRelativeLayout;

	private Handler videoHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Overwrites the field with the list just fetched, before the switch reads it.
			videoList = (ArrayList<Video>) msg.obj;

			switch (msg.what) {
			/* 视频 */
			case 0:
				// The first page of a keyword search clears the adapter, replacing the headers and
				// recent rows with results.
				if (curpage == 1) {
					mediaAdapter.clear();
				}
				if (videoList != null && videoList.size() > 0) {
					for (Video video : videoList) {
						video.searchType = 2;
						mediaAdapter.add(video);
					}
					// A short page ends paging. For example, with `pageCount` 20, a page of 7
					// hides the footer, while a page of 20 moves `curpage` to 2 and keeps the
					// footer.
					if (videoList.size() < pageCount) {
						isShowFooter(false);
					} else {
						curpage++;
						isShowFooter(true);
					}
					isResultEmpty(false);
				} else {
					// "No result" is shown only for an empty first page or an empty list, so an
					// empty later page leaves existing results in place.
					if (curpage == 1 || mediaAdapter.getCount() < 1) {
						isResultEmpty(true);
					}
					isShowFooter(false);
				}
				break;

			// Hot videos are added as type 1 rows, so tapping one searches by its title.
			case 99:
				if (videoList != null && videoList.size() > 0) {
					for (Video video : videoList) {
						video.searchType = 1;
						mediaAdapter.add(video);
					}
					isShowFooter(false);
				} else {
					isShowFooter(false);
				}
				break;
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		squareListActivity = this;

		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				View v = findViewById(R.id.header);
				if (bundle.getInt("isShowTitlebar", 0) == 0) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
			}

		}

		initApplication();
		initViewAndData();

		feedUtils = new FeedUtils(this);
	}

	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();

		asyncImageLoader = videoApplication.asyncImageLoader;

		httpService = videoApplication.httpService;
	}

	public void initViewAndData() {
		listView = (ListView) findViewById(R.id.list_view);

		stackStrings = new ArrayList<String>();
		String temp = Utils.getSharePreference(this, "search",
				"recent_search_keyword");
		if (StringUtil.isNotEmpty(temp)) {
			// `[|]` matches a literal pipe, since a bare `|` is regex alternation. The trailing
			// separator written by `finish` leaves an empty last piece, which `split` drops:
			// "a|b|" gives `["a","b"]`.
			recentStrings = temp.split("[|]");
			for (int i = 0; i < recentStrings.length; i++) {
				stackStrings.add(recentStrings[i]);
			}
		}

		listView.setVisibility(View.VISIBLE);
		initBanner();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.video_search_ing));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (searchVideo != null && !searchVideo.isCancelled()) {
					searchVideo.cancel(true);
				}
			}

		});

		editText = (EditText) findViewById(R.id.search_keyword);
		// 3 is the value of `EditorInfo.IME_ACTION_SEARCH`, matching the case handled below. Case
		// 0 covers keyboards that report an unspecified action.
		editText.setImeOptions(3);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
				case 0:
					keywordString = editText.getEditableText().toString();
					if (Utils.isEmpty(keywordString)) {
						DialogUtil.buildDialog(
								v.getContext(),
								null,
								getString(R.string.search_keyword_not_allow_null));
						editText.requestFocus();
						editText.setFocusable(true);
					} else {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						addRecentKeyword(keywordString);

						// Resetting to page 1 and clearing the adapter before `getData` makes the
						// new results replace the list, not extend it.
						curpage = 1;
						mediaAdapter.clear();
						progressDialog.show();

						getData();
					}
				}
				// Returning false lets the default editor action handling run as well.
				return false;
			}
		});

		clearImageView = (ImageView) findViewById(R.id.cleartext);
		clearImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.getEditableText().clear();
			}
		});

		// Added before `setAdapter`, since older `ListView` versions reject footers added
		// afterwards.
		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.loadingview, null);
		listView.addFooterView(footerLoadingRelativeLayout);

		videoList = new ArrayList<Video>();
		noresult = (TextView) findViewById(R.id.noresult);
		mediaAdapter = new MediaAdapter(this, 0);
		listView.setAdapter(mediaAdapter);
		listView.setOnScrollListener(this);

		// Builds the home layout: a "recent" header, one row per saved keyword, a "hot" header,
		// then the hot videos appended when the fetch returns.
		Video video2 = new Video();
		video2.title = getString(R.string.video_search_recent);
		video2.searchType = 0;
		mediaAdapter.add(video2);

		for (int i = 0; i < stackStrings.size(); i++) {
			Video video3 = new Video();
			video3.title = stackStrings.get(i);
			video3.searchType = 1;
			mediaAdapter.add(video3);
		}

		Video video1 = new Video();
		video1.title = getString(R.string.video_search_hot);
		video1.searchType = 0;
		mediaAdapter.add(video1);

		getRecentSearchVideoData();
	}

	private HttpService httpService;

	private int searchType;

	private void getData() {
		searchType = 2;
		searchVideo = new SearchVideoAsync(searchType);
		searchVideo.execute(keywordString);
	}

	/**
	 * Type 1 ignores the keyword, so a null `keywordString` at startup is never sent.
	 */
	private void getRecentSearchVideoData() {
		searchType = 1;
		searchVideo = new SearchVideoAsync(searchType);
		searchVideo.execute(keywordString);
	}

	private class SearchVideoAsync extends AsyncTask<String, Void, ArrayList<Video>> {

		private int mType;

		public SearchVideoAsync(int type) {
			mType = type;
			// Setting `searchType` here is what lets `onBackPressed` tell a keyword search (2)
			// apart from the hot list (1).
			searchType = type;
		}

		@Override
		protected ArrayList<Video> doInBackground(String... params) {
			// The page read from `curpage` is whatever value the field holds when the background
			// work runs.
			if (!isCancelled()) {
				if (mType == 1) {
					return httpService.hotSearchVideo(curpage, pageCount);
				} else {
					return httpService.searchVideo(params[0], curpage, pageCount);
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			super.onPostExecute(result);

			// A cancelled task posts nothing. The progress dialog is still dismissed below either
			// way.
			if (!isCancelled()) {
				if (result != null) {
					Message msg = videoHandler.obtainMessage();
					if (mType == 1) {
						msg.what = 99;
						msg.obj = result;
						videoHandler.sendMessage(msg);
					} else {
						msg.what = 0;
						msg.obj = result;
						videoHandler.sendMessage(msg);
					}
				}
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null result ends paging and hides the footer, so an idle scroll will not retry.
			if (result == null) {
				isShowFooter(false);
			}

		}
	}

	public void initBanner() {
		TextView titleTextView = (TextView) findViewById(R.id.page_title_text);
		titleTextView.setText(getString(R.string.video_search_title));
		titleTextView.setVisibility(View.VISIBLE);
		TextView leftTextView = (TextView) findViewById(R.id.left_textview);
		leftTextView.setVisibility(View.VISIBLE);

		leftTextView.setText(getString(R.string.back));
		leftTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private FeedUtils feedUtils;

	/**
	 * Any scroll state change hides the keyboard.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(listView.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// `getCount` includes the footer. For example, with 20 rows plus the footer the count
			// is 21, so reaching position 20 or beyond loads the next page.
			if (StringUtil.isNotEmpty(keywordString) && hasNext && view.getLastVisiblePosition() >= (view.getCount() - 1)) {
				hasNext = false;
				getData();
			}
			break;
		default:
			break;
		}
	}

	public void isShowFooter(boolean tag) {
		if (tag) {
			// The footer is removed rather than just hidden when paging ends, and re-added only if
			// absent, so there is never more than one.
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(footerLoadingRelativeLayout);
			}
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			hasNext = true;
		} else {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerLoadingRelativeLayout);
			}
			hasNext = false;
		}
	}

	public void isResultEmpty(boolean tag) {
		if (tag) {
			noresult.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noresult.setVisibility(View.GONE);
			if (!listView.isShown()) {
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (squareListActivity == this) {
			squareListActivity = null;
		}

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
	public void finish() {
		// Each keyword is followed by "|", and `initViewAndData` splits on the same character when
		// reading them back.
		StringBuffer temp = new StringBuffer();
		for (String string : stackStrings) {
			temp.append(string);
			temp.append("|");
		}
		Utils.putSharePreference(this, "search",
				"recent_search_keyword", temp.toString());
		videoApplication.popActivity(this);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back from keyword results rebuilds the home list and refetches hot videos instead of
		// closing. Because `getRecentSearchVideoData` sets `searchType` to 1, a second back press
		// closes the screen.
		if (searchType == 2 && mediaAdapter != null) {
			if (editText != null) {
				editText.getEditableText().clear();
			}
			mediaAdapter.clear();
			Video video2 = new Video();
			video2.title = getString(R.string.video_search_recent);
			video2.searchType = 0;
			mediaAdapter.add(video2);

			for (int i = 0; i < stackStrings.size(); i++) {
				Video video3 = new Video();
				video3.title = stackStrings.get(i);
				video3.searchType = 1;
				mediaAdapter.add(video3);
			}
			
			Video video1 = new Video();
			video1.title = getString(R.string.video_search_hot);
			video1.searchType = 0;
			mediaAdapter.add(video1);
			
			curpage = 1;
			isResultEmpty(false);
			getRecentSearchVideoData();
		} else {
			super.onBackPressed();
		}
	}

	public class MediaAdapter extends ArrayAdapter<Video> {
		private Context mContext;
		private Bitmap bitmap;
		private RelativeLayout.LayoutParams titleParams;
		private String[] strings;

		public MediaAdapter(Context c, int textViewResourceId) {
			super(c, textViewResourceId);
			mContext = c;
		}

		/**
		 * The layout is chosen from the row's `searchType`. This matches `getItemViewType`, so a
		 * recycled view always has the inflated layout of the same type.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Video video = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				switch (video.searchType) {
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_item2, null);
					viewHolder.videoTitleTextView = ((TextView) convertView
							.findViewById(R.id.video_title));
					break;
				case 1:
				case 2:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_item, null);
					viewHolder.videoImageView = ((ImageView) convertView
							.findViewById(R.id.video_imageview));
					viewHolder.arrowImageView = ((ImageView) convertView
							.findViewById(R.id.arrow_imageview));
					viewHolder.videoTitleTextView = ((TextView) convertView
							.findViewById(R.id.video_title));
					break;
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			titleParams = (RelativeLayout.LayoutParams) viewHolder.videoTitleTextView.getLayoutParams();
			switch (video.searchType) {
			case 0:

				break;
			case 1:
				// Clicking a keyword row records it, fills the search box with its title and
				// starts a new search at page 1.
				titleParams.leftMargin = 30;
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						progressDialog.show();
						keywordString = video.title;
						addRecentKeyword(keywordString);

						editText.setText(video.title);
						editText.setSelection(editText.length());
						curpage = 1;
						getData();
					}
				});
				break;

			case 2:
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.startVideoDetailActivity(v.getContext(), video.scid);
					}
				});

				viewHolder.arrowImageView.setVisibility(View.VISIBLE);
				viewHolder.videoImageView.setVisibility(View.VISIBLE);
				// The image is cleared before the asynchronous load so a recycled row does not
				// show the previous row's picture.
				viewHolder.videoImageView.setImageDrawable(null);
				if (video.smallPic != null) {
					videoApplication.loadVideoImage(SearchActivity.this,
							video.smallPic, viewHolder.videoImageView);
				}
				break;
			default:
				convertView.setBackgroundDrawable(null);
				break;
			}
			viewHolder.videoTitleTextView.setText(video.title);
			viewHolder.videoTitleTextView.setVisibility(View.VISIBLE);
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			int type = super.getItemViewType(position);
			// If reading the item fails, the type falls back to the one from `super`.
			try {
				type = getItem(position).searchType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
		}

		private class ViewHolder {
			private ImageView videoImageView;
			private ImageView arrowImageView;
			private TextView videoTitleTextView;
		}

	}

	/**
	 * Keeps at most three keywords, newest first, without duplicates. For example, [a,b,c] with
	 * "b" becomes [b,a,c]. Adding "d" then gives [d,b,a,c], and removing index 3 leaves [d,b,a].
	 */
	public void addRecentKeyword(String keywordString) {
		stackStrings.remove(keywordString);
		stackStrings.add(0, keywordString);
		if (stackStrings.size() > 3) {
			stackStrings.remove(3);
		}
	}
}
