/*
 * Defines the integer codes that background tasks place in Android Handler messages so the
 * receiving UI code can tell which result arrived; the codes are grouped by feature, and several
 * values repeat across groups.
 */
package com.yixia.videoeditor.handler;

/**
 * Handler消息常量
 * 
 */
public class HandlerMessage {
	// -------------------------------lbs相关task的HandlerMessage
	public static final int LOCATION_PLACE_OK = 200;// 定位一个位置成功
	public static final int LOCATION_PLACE_FAILED = 201;// 定位一个位置失败
	public static final int LOCATION_PLACE_ON_CLICKED = 301;// 位置列表一个选项被选中

	// ---------------------------------UI更新消息常量
	public static final int UI_NOTIFIY_FETCH_TASK_FINISHED = 100;// LBS签到线程数据获取完成
	/**
	 * The value 1 is also used by UI_NOTIFIY_FETCH_FOLLOW_TASK_FINISHED,
	 * UI_NOTIFIY_SEARCH_FRIENDS_TASK_SUCCESSED and UPDATE_LIST_FOODER_FETCHING, so a receiver can
	 * tell them apart only by which handler got the message.
	 */
	public static final int UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED = 1;// 获取内容线程成功完成（刷新时）
	/**
	 * Shares the value 2 with the search-failed and footer fetch-failed codes, so one switch
	 * cannot handle both groups.
	 */
	public static final int UI_NOTIFIY_FETCH_CONTENT_TASK_FAILED = 2;// 获取内容线程以失败告终
	public static final int UI_NOTIFIY_FETCH_MAY_KNOW_FRIENDS_TASK_FINISHED = 30;// 获取可能认识的人的线程完成
	public static final int UI_NOTIFIY_FETCH_MAY_KNOW_FRIENDS_TASK_FAILDED = 31;// 获取可能认识的人的线程失败
	public static final int UI_NOTIFIY_FETCH_FANS_TASK_FINISHED = 20;// 获取粉丝列表成功
	public static final int UI_NOTIFIY_FETCH_FOLLOW_TASK_FINISHED = 1;// 获取关注列表成功
	public static final int UI_NOTIFIY_CHANGE_COVER_OK = 105;// 修改图片成功

	public static final int UI_NOTIFIY_ON_CLICKED_TOPIC_ITEM = 60;// 话题列表中某条被选中
	public static final int UI_NOTIFIY_SEARCH_FRIENDS_TASK_SUCCESSED = 1;// 仅搜索好友任务成功
	public static final int UI_NOTIFIY_SEARCH_FRIENDS_TASK_FAILED = 2;// 仅搜索好友任务失败
	public static final int UI_NOTIFIY_SHOW_POPUP_MENU_FOR_COMMENT_MSG = 309;// 为评论情况显示pop菜单
	public static final int UI_NOTIFIY_SHOW_POPUP_MENU_FOR_AT_MSG = 320;// 为@我情况的显示Pop菜单
	public static final int UI_NOTIFIY_FETCH_TOP_TOPIC = 308;// 获取热门话题的消息

	/**
	 * Codes 1 to 4 describe the list footer's state; they overlap the task result codes above, so
	 * they need their own switch.
	 */
	public static final int UPDATE_LIST_FOODER_FETCHING = 1;// 刷新时列表底部——获取数据"Loading..."
	public static final int UPDATE_LIST_FOODER_FETCH_CONTENT_FAILED = 2;// 刷新时列表底部——刷新失败



	public static final int UPDATE_LIST_FOODER_FETCH_ALL_CONTENT = 3;// 刷新时列表底部——已显示全部内容
	public static final int UPDATE_LIST_FOODER_FETCH_MORE_CONTENT = 4;// 刷新时列表底部——更多内容


	// 关于上传视频的提示信息
	public static final int VIDEO_UPLOAD_HINT=400;

}
