/*
 * Callback receiving a response string and a URL through onResult.
 */
package com.dordero.app.callback;

public interface IDownloadCallBack {
	void onResult(String response,String url);
}
