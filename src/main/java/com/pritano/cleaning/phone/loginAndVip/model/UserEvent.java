/*
 * An empty marker object that LoginActivity posts on the default EventBus after a successful
 * login.
 */
package com.pritano.cleaning.phone.loginAndVip.model;

public class UserEvent {
}
