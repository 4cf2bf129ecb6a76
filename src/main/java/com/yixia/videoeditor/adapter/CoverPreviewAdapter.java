/*
 * Shows cover thumbnails as a three-column grid of square cells and lets the user pick one as
 * their cover. Fetching a page runs FetchCoverThumbTask: it clears the shared staging list, has
 * HttpService fill it for the current page, then copies it into the adapter and reports to the
 * base class's handler with message 100. Tapping a cell runs SetCoverTask with that cover's id and
 * reports success with message 105. showOrHideProgressDialog decides whether fetches show a
 * loading dialog.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.Cover;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;

public class CoverPreviewAdapter extends YixiaAdapter<Cover> {
	private boolean isShowProgressDlg = false;
	/**
	 * Staging list for one fetched page, shared by every fetch task: it is cleared in
	 * onPreExecute, handed to coverThumbs on the worker thread, then copied into the adapter by
	 * onSuccess.
	 */
	private ArrayList<Cover> buf = new ArrayList<Cover>();
	private int columnWidth = 0;

	public CoverPreviewAdapter(Context context, int textViewResourceId,
			ArrayList<Cover> objects) {
		super(context, textViewResourceId, objects);
		// One third of VideoApplication's width, so three cells fit per row; a width of 720 gives
		// 240-pixel cells.
		columnWidth = VideoApplication.getInstance().width / 3;
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchCoverThumbTask().execute();
	}

	@Override
	public void forceRefresh() {
		// Resets paging state first, so the fetch that fetchInitialContent starts loads from the
		// beginning.
		reset();
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchCoverThumbTask().execute();
	}

	private void cleanFetchBuf() {
		buf.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Cover cover = (Cover) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cover_thumb_grid_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 图片按新列宽等比缩放
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.coverThumb
				.getLayoutParams();
		// Both sides use the column width, so every thumbnail is a square that scales with the
		// width.
		lp.width = columnWidth;
		lp.height = columnWidth;

		// The placeholder is set before loading, so a recycled cell never keeps the previous
		// cover's image, including when thumbUrlString is null.
		viewHolder.coverThumb.setImageResource(R.drawable.activity_photowrapper2);
		if (cover.thumbUrlString != null) {
			// The cast requires the adapter's context to be an Activity.
			VideoApplication.getInstance().loadVideoImage((Activity)context, cover.thumbUrlString, viewHolder.coverThumb);
		}

		// The listener is replaced on every bind, so a recycled cell always sends the id of the
		// cover it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update this cover as selected
				new SetCoverTask().execute(Integer.toString(cover.id));
			}

		});

		return convertView;
	}

	private class ViewHolder {
		public ImageView coverThumb;

		public ViewHolder(View viewRoot) {
			coverThumb = (ImageView) viewRoot.findViewById(R.id.cover_thumb);
		}

	}

	/**
	 * The flag is read when a fetch starts, to decide whether to create the dialog, and again when
	 * it ends, to dismiss it.
	 */
	public void showOrHideProgressDialog(boolean flag) {
		isShowProgressDlg = flag;
	}

	protected class FetchCoverThumbTask extends
			AsyncTask<String[], Void, Integer> {
		private ProgressDialog progressDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowProgressDlg) {
				progressDlg = new ProgressDialog(context);
				progressDlg.setMessage(context
						.getString(R.string.progressbar_message_loading));
				progressDlg.show();
			}
			// Runs on the UI thread before doInBackground, so each page is gathered into an empty
			// list.
			cleanFetchBuf();
		}

		@Override
		protected Integer doInBackground(String[]... params) {
			HttpService httpClient = new HttpService();
			return httpClient.coverThumbs(getCurpage(), getPerpage(), buf);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isShowProgressDlg) {
				progressDlg.dismiss();
			}
			setFetching(false);
			// A result of -1 counts as failure: the page number is not advanced, so the next fetch
			// asks for the same page.
			if (result == -1) {
				onException();
			} else {
				onSuccess();
			}

			// The handler receives message 100 after success and after failure alike, with the raw
			// result as obj.
			Message msg = new Message();
			msg.what = 100;
			msg.obj = result;
			getHandler().sendMessage(msg);
		}

		private void onSuccess() {
			nextPage();
			// The total is set to the size of this page, not to any server-side count.
			setContentTotal(buf.size());
			// The old items are cleared only when the new page has items, so an empty refresh
			// leaves the current grid in place.
			if (isCleanBeforeAdd && buf.size() > 0) {
				clear();
				setAppendMode(false);
			}
			for (int i = 0; i < buf.size(); i++) {
				add(buf.get(i));
			}
			setLastFetchCount(buf.size());
		}

		private void onException() {

		}

	}

	private class SetCoverTask extends AsyncTask<String, Integer, Integer> {
		private ProgressDialog progressDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context
					.getString(R.string.progessbar_toast_opeateing));
			progressDlg.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected Integer doInBackground(String... params) {
			HttpService httpClient = new HttpService();
			return httpClient.changeCover(
					VideoApplication.getInstance().user.token, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			// A result of 0 does nothing beyond closing the dialog. A result of 200 posts message
			// 105. Any other code shows JsonUtils.lastError and then empties it, so a later toast
			// cannot repeat a stale message.
			if (result == 0) {
				onException();
			} else if (result == 200) {
				Message msg = new Message();
				msg.what = 105;
				msg.obj = result;
				getHandler().sendMessage(msg);
			} else {
				Toast.makeText(context, JsonUtils.lastError, Toast.LENGTH_SHORT)
						.show();
				JsonUtils.lastError = "";
			}
		}

		private void onException() {

		}

	}

}
