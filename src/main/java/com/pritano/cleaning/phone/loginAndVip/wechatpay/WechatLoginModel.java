/*
 * Plain holder with public fields and no logic; whatever parses the token answer fills it by
 * matching those names.
 */
package com.pritano.cleaning.phone.loginAndVip.wechatpay;

/**
 * WeChat's answer to sns/oauth2/access_token. Field names are those of WeChat's JSON.
 */
public class WechatLoginModel {
    public String access_token;
    public String openid;
}
