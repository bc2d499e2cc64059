/*
 * Runs a callback's work through AsyncTask. doInBackground calls run, and its return value reaches
 * loadedCallback in onPostExecute. Arguments passed to execute are ignored.
 */
package com.af.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台执行 ILoadCallback.run()，在UI线程回调 loadedCallback
 */
public class MyTask extends AsyncTask<Object, Void, Object> {

	private ILoadCallback callback;

	public MyTask(Context context, ILoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callback.run();
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.loadedCallback(result);
	}
}
