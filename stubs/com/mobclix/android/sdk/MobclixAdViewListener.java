/*
 * Stand-in for the Mobclix ad SDK's listener type (an ad service, not rebuilt here). The banner
 * stand-in shows no ad, so it has nothing to report.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
}
