/*
 * Callback that receives a boolean outcome together with an asset id.
 */
package com.dordero.app.callback;

public interface IAssetDownloadCallBack {
	void onResult(boolean result,String assetId);
}
