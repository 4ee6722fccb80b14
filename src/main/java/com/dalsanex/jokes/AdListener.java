package com.dalsanex.jokes;

import com.mobclix.android.sdk.MobclixAdViewListener;

/**
 * Listens to the banner on each screen. The screens need nothing from the ad's events.
 */
public class AdListener implements MobclixAdViewListener {
}
