/*
 * Plain holder with public String fields and no logic, errcode included, so a numeric error code
 * arrives here as text.
 */
package com.pritano.cleaning.phone.loginAndVip.wechatpay;

/**
 * WeChat's answer to sns/userinfo. Field names are those of WeChat's JSON; errcode is set only
 * when the call failed.
 */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
