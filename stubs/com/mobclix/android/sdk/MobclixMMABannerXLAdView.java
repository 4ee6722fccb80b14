/*
 * Stand-in for the Mobclix ad SDK's banner view (an ad service, not rebuilt here). A plain View that
 * layouts can hold and the screens can hand a listener to; it shows no ad.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobclixMMABannerXLAdView extends View {

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		// No ad is loaded, so the listener is never called.
	}
}
