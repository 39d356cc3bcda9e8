/*
 * Declares no fields or methods, so an instance carries meaning through its type alone.
 */
package com.pritano.cleaning.phone.entity;

public final class RefreshHomeMemoryEvent {
}
