/*
 * Callback for reporting a float scale value together with an int action code.
 */
package com.yixia.videoeditor.control;

/**
 * 拖动变化监听器
 */
public interface TouchListener {
	void onScale(float scx, int action);
}
