/*
 * EventBus signal with no data, posted when showInterstitial skips the interstitial and handled by
 * screens whose adPending flag is set.
 */
package com.pritano.cleaning.phone.ads;

public class AdDialogCloseEvent {}
