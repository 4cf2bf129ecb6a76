/*
 * Shows a grid of recommended people with a checkbox each, and can follow every checked person
 * with one request. FetchTopicTask loads a page and replaces the whole grid with it, moving
 * curpage forward. followRecommendPeople joins the checked ids into a comma list and runs
 * FollowRecommendPeopleTask. On success that task requests the next page. Two flags stop a page
 * from being followed twice and stop overlapping follow requests.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;

public class RecommendPeopleAdapter extends YixiaAdapter<User> {

	private ArrayList<User> fetchBuf = new ArrayList<User>();

	/**
	 * Set in FollowRecommendPeopleTask.onPreExecute and cleared in its onPostExecute, so only one
	 * follow request is in flight at a time.
	 */
	private boolean isSendingFollowRequest = false;
	/**
	 * Becomes true after the shown page is followed successfully, and false again once a non-empty
	 * new page is loaded. While true, followRecommendPeople only shows a toast.
	 */
	private boolean isFollowedPage;

	public RecommendPeopleAdapter(Context context, int textViewResourceId,
			ArrayList<User> objects) {
		super(context, textViewResourceId, objects);
		isFollowedPage = false;
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchTopicTask().execute();
	}

	@Override
	public void forceRefresh() {
		// Only resets paging state and starts no fetch, unlike fetchInitialContent.
		this.reset();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchTopicTask().execute();
	}
	
	private class FetchTopicTask extends AsyncTask<String[], Void, ArrayList<User>> {

		private ProgressDialog progressDlg;

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.progressbar_message_loading));
			progressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			super.onPostExecute(result);

			Message msg = new Message();
			// A null result means the request failed and sends message 2. Any list, even an empty
			// one, sends message 1.
			if (result == null) {
				msg.what = 2;
			} else {
				// A non-empty page replaces all current items and advances curpage by one. An
				// empty page keeps the current items and shows the already-followed toast.
				if (result.size() > 0) {
					setCurpage(getCurpage() + 1);
					clear();
					for (int i = 0; i < result.size(); i++) {
						add(result.get(i));
					}

					isFollowedPage = false;
				} else {
					Toast.makeText(context, context.getString(R.string.toast_page_followed), Toast.LENGTH_SHORT).show();
				}
				setLastFetchCount(result.size());
				msg.what = 1;
			}
			getHandler().sendMessage(msg);
			progressDlg.dismiss();
			setFetching(false);
		}

		@Override
		protected ArrayList<User> doInBackground(String[]... arg0) {
			HttpService httpClient = new HttpService();
			return httpClient.sharePoepleData(getCurpage(), getPerpage(), 1,VideoApplication.getInstance().user.token);
		}
	}

	private void cleanFetchBuf() {
		fetchBuf.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User user = getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recomment_people_grid_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (user.icon != null) {
			VideoApplication.getInstance().loadHeaderImage((Activity) context, user.icon, viewHolder.peoplePhoto);
		}
		
		// The listener is removed before setChecked, so a recycled view's old listener cannot
		// write this state into the previously bound user.
		viewHolder.followCheckbox.setOnCheckedChangeListener(null);
		if (user.isChecked) {
			viewHolder.followCheckbox.setChecked(true);
		} else {
			viewHolder.followCheckbox.setChecked(false);
		}

		final ViewHolder holder = viewHolder; 
		viewHolder.peoplePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the photo toggles the box. setChecked also fires the listener below,
				// which writes the same value to the user.
				if (holder.followCheckbox.isChecked()) {
					holder.followCheckbox.setChecked(false);
					user.isChecked = false;
				} else {
					holder.followCheckbox.setChecked(true);
					user.isChecked = true;
				}
			}
		});
		
		viewHolder.followCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				user.isChecked = isChecked;
			}
		});
		
		return convertView;
	}

	public boolean isFetchedAllContent() {
		// With a page size of 20, a last fetch of 12 reports everything loaded. A full page of 20
		// reports more, even if the server has none left.
		return getLastFetchCount() < getPerpage();
	}

	public void followRecommendPeople() {
		if (isFollowedPage) {
			Toast.makeText(context, context.getString(R.string.toast_page_followed), Toast.LENGTH_SHORT).show();
			return;
		}

		/*
		 * 把isChecked的用户id串接
		 */
		String checkString = "";
		// Builds a comma-joined id list. For example, checked users a and c give "a,c," and the
		// trailing comma is stripped below to "a,c".
		for (int i = 0, count = getCount(); i < count; i++) {
			User user = getItem(i);
			if (user.isChecked) {
				checkString = checkString + user.suid + ",";
			}
		}
		
		String idStrings = "";
		if (checkString == null || checkString.length() == 0) {
			idStrings = "";
		} else {
			idStrings = checkString.substring(0,checkString.length() - 1); // 去掉结尾的","
		}
		
		// If nobody is checked, no request is sent.
		if (idStrings == null || idStrings.length() == 0) {
			return;
		}
		
		// A tap while a follow request is still running is dropped.
		if (!isSendingFollowRequest) {
			new FollowRecommendPeopleTask().execute(idStrings);
		}
	}

	private class FollowRecommendPeopleTask extends AsyncTask<String, Void, Integer> {

		private ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(String... params) {
			/*
			 * 提取用户IDs
			 */
			String userIDs = params[0];

			HttpService httpClient = new HttpService();
			return httpClient.followEx2(userIDs,VideoApplication.getInstance().user.token);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -1) {
				Toast.makeText(context, context.getString(R.string.toast_request_failed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, context.getString(R.string.toast_request_ok), Toast.LENGTH_SHORT).show();
				
				// Loads the next page unless a fetch is already running. That fetch finishes later
				// on the main thread, so the flag set just below is reset to false only after the
				// new non-empty page arrives.
				if (!fetchingContent()) {
					appendMoreContent();
				}

				isFollowedPage = true;
			}
			progressDialog.dismiss();
			isSendingFollowRequest = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isSendingFollowRequest = true;

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.progessbar_toast_opeateing));
			progressDialog.show();
		}

	}

	private class ViewHolder {
		public ImageView peoplePhoto;
		public CheckBox followCheckbox;
		
		public ViewHolder(View v) {
			peoplePhoto = (ImageView) v.findViewById(R.id.people_photo);
			followCheckbox = (CheckBox) v.findViewById(R.id.follow_checkbox);
		}
	}
}
