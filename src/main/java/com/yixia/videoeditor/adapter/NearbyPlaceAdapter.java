/*
 * Shows nearby places in a list and loads them page by page from a location search.
 * fetchInitialContent, appendMoreContent and forceRefresh each start a FetchNearbyPlaceTask, which
 * sends the stored coordinates, query, current page and page size to HttpService. Its
 * onPostExecute then appends the results, advances the page and reports the outcome through
 * getHandler(). Tapping a row sends its item to the same handler with what 301. The task reads the
 * setLocation and setQueryName fields when it runs, so set them before starting a fetch.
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

/**
 * Adapter for nearby places. Each request runs in the background into its task's own buf list,
 * and only onPostExecute copies buf into the adapter, on the UI thread.
 */
public class NearbyPlaceAdapter extends YixiaAdapter<NearbyPlaceItem> {

	/**
	 * Set by forceRefresh and cleared in onPostExecute. The old rows are cleared only once a
	 * refresh brings at least one item, so they stay on screen until then; after an empty refresh
	 * the flag waits for the next non-empty fetch.
	 */
	private boolean isForceRefresh = false;
	private double latitude = 0;
	private double longitude = 0;
	private String mQueryString = null;

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Only emptied; each fetch task fills and reads its own buffer.
	 */
	private ArrayList<NearbyPlaceItem> buf = null;

	public NearbyPlaceAdapter(Context context, int textViewResourceId,
			ArrayList<NearbyPlaceItem> items) {
		super(context, textViewResourceId, items);
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
		buf = new ArrayList<NearbyPlaceItem>();
	}

	/**
	 * Reuses convertView through its ViewHolder tag. The click listener is set again on every bind
	 * so that it carries the item now shown. context must be an Activity whenever an item has an
	 * icon, or the cast fails.
	 */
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
		FetchNearbyPlaceTask fetchTask = new FetchNearbyPlaceTask();
		fetchTask.execute();
	}

	@Override
	public void forceRefresh() {
		reset();
		isForceRefresh = true;
		fetchInitialContent();
	}

	public void fetchInitialContent() {
		super.fetchInitialContent();
		FetchNearbyPlaceTask fetchTask = new FetchNearbyPlaceTask();
		fetchTask.execute();
	}

	private class FetchNearbyPlaceTask extends
			AsyncTask<Void, Void, Integer> {
		// Filled on the background thread and read in onPostExecute of this task only.
		private final ArrayList<NearbyPlaceItem> buf = new ArrayList<NearbyPlaceItem>();
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = result;
			// A non-negative result is taken as the total count and the fetched items are applied.
			// A result of -1 becomes what 2 and any other negative becomes what 3; every message
			// carries arg1 1.
			if (result >= 0) {
				setContentTotal(result);
				int newBufSize = buf.size();
				if (newBufSize > 0) {
					if (isForceRefresh == true) {
						clear();
						isForceRefresh = false;
					}
					// The page moves forward only when items arrived: page 1 returning 20 items
					// makes the next appendMoreContent ask for page 2, while an empty page leaves
					// curpage where it is.
					setCurpage(getCurpage() + 1);
				}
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
			// Fetching ends on every outcome, success or error.
			setFetching(false);
			getHandler().sendMessage(msg);
		}

		protected Integer doInBackground(Void... params) {
			// Empties the adapter-level buf, not this task's own list, which starts empty for each
			// new task.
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
}
