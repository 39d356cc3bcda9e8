/*
 * Translates between the membership codes "0" to "6" and fixed display names. Any other code,
 * including null, yields the name returned by the final fallback.
 */
package com.pritano.cleaning.phone.user;

import android.text.TextUtils;

public class MemberLevel {
    public static String getMemberLevelName(String code) {
        if ("0".equals(code)) {
            return "永久会员";
        }
        if ("1".equals(code)) {
            return "月度会员";
        }
        if ("2".equals(code)) {
            return "季度会员";
        }
        if ("3".equals(code)) {
            return "6个月会员";
        }
        if ("4".equals(code)) {
            return "年度会员";
        }
        if ("5".equals(code)) {
            return "2年会员";
        }
        if ("6".equals(code)) {
            return "3年会员";
        }
        return "未开通会员";
    }

    /**
     * Maps back only two names: the name for code "0" gives "0" and the name for code "4" gives
     * "4". Every other name, and null or empty input, gives "1".
     */
    public static String getMemberLevelCode(String name) {
        if (TextUtils.isEmpty(name)) {
            return "1";
        }
        if (name.equals("永久会员")) {
            return "0";
        }
        if (name.equals("年度会员")) {
            return "4";
        }
        return "1";
    }
}
