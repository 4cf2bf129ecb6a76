/*
 * Shows places near the stored coordinates that match a typed name, and replaces the whole list
 * with each search result. searchNearPlaceByName stores the query and starts a
 * SearchNearbyPlaceByNameTask stamped with an incremented counter. The task fetches into the
 * shared buf in the background and, when it finishes, applies buf only if no newer search has
 * started since. Rows are bound as in the paged nearby list, and taps send the item to the handler
 * with what 301. appendMoreContent and fetchInitialContent start no request here, only the base
 * class's bookkeeping.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.NearbyPlaceItem;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;

import java.util.ArrayList;

public class NearbyPlaceByNameAdapter extends YixiaAdapter<NearbyPlaceItem> {

	private boolean isForceRefresh = false;
	private double latitude = 0;
	private double longitude = 0;
	private String mQueryString = null;

	/**
	 * Number of the latest search started. A task whose stamp differs finishes without touching
	 * the list, the fetching state or the handler.
	 */
	private int searchTaskIndex = 0;
	/**
	 * Every search task clears and fills this one list in doInBackground and reads it back in
	 * onPostExecute.
	 */
	private ArrayList<NearbyPlaceItem> buf = null;
	private AsyncImageLoader asyncImageLoader;

	public NearbyPlaceByNameAdapter(Context context, int textViewResourceId,
			ArrayList<NearbyPlaceItem> items) {
		super(context, textViewResourceId, items);
		buf = new ArrayList<NearbyPlaceItem>();
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final NearbyPlaceItem item = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_place_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item.icon != null && item.icon.length() > 0) {
			VideoApplication.getInstance().loadHeaderImage((Activity) context,
					item.icon, viewHolder.locationImage);
		}

		viewHolder.nameView.setText(item.title);
		viewHolder.fooderView.setText(item.address);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 301;
				msg.obj = item;
				getHandler().sendMessage(msg);
			}
		});
		return convertView;
	}

	public void setLocation(double aLatitude, double aLongitude) {
		latitude = aLatitude;
		longitude = aLongitude;
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
	}

	/**
	 * Resets the base state and calls fetchInitialContent, which here starts no task; new rows
	 * come only from searchNearPlaceByName.
	 */
	@Override
	public void forceRefresh() {
		reset();
		isForceRefresh = true;
		fetchInitialContent();
	}

	public void fetchInitialContent() {
		super.fetchInitialContent();
	}

	private class SearchNearbyPlaceByNameTask extends
			AsyncTask<Void, Void, Integer> {

		public int indexInTaskSet = 0;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// only the most recently started search updates the list
			if (indexInTaskSet == searchTaskIndex) {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = result;
				// Unlike the paged adapter, a successful result clears the list and adds buf in
				// full without moving curpage, so each search shows only its own matches. Messages
				// here carry arg1 2.
				if (result >= 0) {
					setContentTotal(result);
					int newBufSize = buf.size();
					clear();
					for (int i = 0; i < buf.size(); ++i) {
						add(buf.get(i));
					}
					setLastFetchCount(newBufSize);
					msg.what = 1;
				} else if (result == -1) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
				setFetching(false);
				getHandler().sendMessage(msg);
			}
		}

		protected Integer doInBackground(Void... params) {
			cleanFetchBuf();
			HttpService httpClient = new HttpService(context);
			return httpClient.sinaApiNearbyPlaceSearch(
					Double.toString(latitude), Double.toString(longitude),
					mQueryString, getCurpage(), getPerpage(), 1000, buf);
		}
	}

	private void cleanFetchBuf() {
		buf.clear();
	}

	private class ViewHolder {
		public TextView nameView;
		public TextView fooderView;
		public ImageView locationImage;

		ViewHolder(View baseView) {
			nameView = (TextView) baseView.findViewById(R.id.name);
			fooderView = (TextView) baseView.findViewById(R.id.footer);
			locationImage = (ImageView) baseView
					.findViewById(R.id.location_image);
		}
	}

	public void setQueryName(String qName) {
		mQueryString = qName;
	}

	public void searchNearPlaceByName(String name) {
		mQueryString = name;
		SearchNearbyPlaceByNameTask seachTask = new SearchNearbyPlaceByNameTask();
		// Pre-increment gives the first search stamp 1. If "ca" is stamped 2 and "caf" 3, the
		// reply for 2 that arrives after 3 started is dropped, because searchTaskIndex is then 3.
		seachTask.indexInTaskSet = ++searchTaskIndex;
		seachTask.execute();
	}
}
