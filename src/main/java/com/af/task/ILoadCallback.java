/*
 * Splits a job into a value computed in the background and a UI-thread consumer of that value, as
 * driven by MyTask.
 */
package com.af.task;

/**
 * MyTask 的任务：run 在后台线程执行，loadedCallback 在UI线程收到结果
 */
public interface ILoadCallback {

	Object run();

	void loadedCallback(Object obj);
}
