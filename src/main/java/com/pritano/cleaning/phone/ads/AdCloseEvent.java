/*
 * EventBus signal with no data, meaning a gated ad flow has finished and the waiting screen may
 * continue.
 */
package com.pritano.cleaning.phone.ads;

public class AdCloseEvent {}
