// Stand-in for the Baidu mobile ads SDK's banner view, which no registry here serves: a plain
// placeholder banner with the word "Ad" on it. It fetches and shows no ads.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
	}

	public void setListener(AdViewListener listener) {
		// The listener is only stored and never called, unlike the SDK banner, which reports ad
		// events to it.
		this.listener = listener;
	}
}
