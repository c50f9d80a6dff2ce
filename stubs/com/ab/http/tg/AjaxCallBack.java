// Stand-in for the outside com.ab Android library's AjaxCallBack, written from this app's callers.
package com.ab.http.tg;

/** Callbacks of one FinalHttp request, run on the main thread; each does nothing by default. */
public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
