/*
 * Holds compile-time constants only: qqNumber just aliases CUSTOMER_SERVICE_QQ, so both names
 * always read the same value, and init does nothing.
 */
package com.pritano.cleaning.phone.user;

/**
 * App facts shown to the user: the customer-service QQ on the about page, and the QQ number the
 * policy pages fill in.
 */
public class AppInfo {
    public static final String CUSTOMER_SERVICE_QQ = "YOUR_CUSTOMER_SERVICE_QQ";
    public static final String qqNumber = CUSTOMER_SERVICE_QQ;

    /**
     * Called once at launch. The numbers are fixed, so there is nothing to load.
     */
    public static void init() {
    }
}
