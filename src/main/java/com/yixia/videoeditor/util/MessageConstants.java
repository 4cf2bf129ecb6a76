/*
 * Integer what-codes for Handler messages; senders and handlers must agree on each value.
 */
package com.yixia.videoeditor.util;

/**
 * 消息构量
 * 
 */
public class MessageConstants {
	public static final int POISEARCH = 1000; // poi搜索
	public static final int ERROR = 1001; // 异常
	public static final int DISMISS_PROGRESSBAR = 10000; // 进度条取消
	public static final int ASYNC_TASK_FINISHED = 10001; // 任务执行结束
	public static final int GEOCODER_RESULT = 3000; // 地理编码结果
}
