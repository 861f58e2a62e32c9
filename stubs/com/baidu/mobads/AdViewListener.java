// Stand-in for the Baidu mobile ads SDK's banner listener, which no registry here serves.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onVideoStart();

	void onVideoFinish();

	void onVideoError();

	void onVideoClickReplay();

	void onVideoClickClose();

	void onVideoClickAd();

	void onAdSwitch();

	void onAdShow(JSONObject adInfo);

	void onAdReady(AdView readyView);

	void onAdFailed(String reason);

	void onAdClick(JSONObject adInfo);
}
