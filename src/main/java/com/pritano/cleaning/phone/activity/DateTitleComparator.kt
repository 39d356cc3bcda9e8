/*
 * Reversing natural string order puts zero-padded year-month-day titles newest first.
 */
package com.pritano.cleaning.phone.activity

import java.util.Comparator

// 日期标题比较器（格式：yyyy-MM-dd），降序（最新日期在前）
class DateTitleComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        return o2.compareTo(o1) // 直接字符串比较（yyyy-MM-dd 格式可直接比较）
    }
}
