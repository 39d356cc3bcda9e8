/*
 * Holds one parsed server reply. Callers compare getCode with AdConfigModel.SUCCESSCODE and show
 * their own text when getMsg is empty.
 */
package com.pritano.cleaning.phone.loginAndVip.model;

/**
 * The backend's answer to the account calls (register, login, password, VIP): code 200 is
 * success, 1 means the account exists, and obj carries the user.
 */
public class ApiModel {

    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
