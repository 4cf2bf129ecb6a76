/*
 * Helpers for per-account local settings. They reset the shared application user and two stored
 * options, and keep each account's recent topics as one comma-joined string in a preferences file
 * named after that account's suid.
 */
package com.yixia.videoeditor.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class UserProfiles {
	private static final String SHARED_PREFERENCES_TOPIC = "Topic";// 话题数据记录
	private static final String SHARED_PREFERENCES_TOPIC_KEY_RECENT_TOPIC = "recentTopic";// 最近使用话题

	public static void initAll() {
		VideoApplication.getInstance().user.init();
		initMoreOptions();
	}

	public static void initMoreOptions() {
		Utils.removeSharePreference(VideoApplication.getInstance()
				.getApplicationContext(), "CapingEndAction", "Action");
		Utils.removeSharePreference(VideoApplication.getInstance()
				.getApplicationContext(), "uploadConfig", "type");
	}

	public static int getRecentTopicBySuid(Context cxt, String suid,
			ArrayList<Topic> topics) {
		// Returns -1 without touching topics when an input is missing, and likewise below when
		// nothing is stored.
		if (suid == null || suid.length() == 0 || topics == null) {
			return -1;
		}
		SharedPreferences sp = cxt.getSharedPreferences(suid
				+ SHARED_PREFERENCES_TOPIC, Context.MODE_PRIVATE);
		String topicData = sp.getString(
				SHARED_PREFERENCES_TOPIC_KEY_RECENT_TOPIC, null);
		if (topicData == null || topicData.length() == 0) {
			return -1;
		}
		// Topics are appended to the list, not swapped in for its entries. String.split drops
		// trailing empty pieces, so "a,b," adds two topics and returns 2, while "a,,b" adds three,
		// one of them with an empty name.
		String[] datas = topicData.split(",");
		Topic topic = null;
		for (int i = 0; i < datas.length; i++) {
			topic = new Topic();
			topic.name = datas[i];
			topics.add(topic);
		}
		return datas.length;
	}

	public static int updateRecentTopic(Context cxt, String suid, String value) {
		if (cxt == null || suid == null || value == null) {
			return -1;
		}
		SharedPreferences sp = cxt.getSharedPreferences(suid
				+ SHARED_PREFERENCES_TOPIC, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Overwrites the whole stored list, so the caller must pass the names already joined with
		// commas. The method returns 0 once commit has been called.
		e.putString(SHARED_PREFERENCES_TOPIC_KEY_RECENT_TOPIC, value);
		e.commit();
		return 0;
	}
}
