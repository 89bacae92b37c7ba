/*
 * Servlet cookie whose max age in seconds is set on construction; constants give zero and one
 * year.
 */
package com.galnetra.utils;

import javax.servlet.http.Cookie;

public class LivedCookie extends Cookie {
	// セッション時間:0
	public static final int AN_MOMENT = 0;

	// 1年
	public static final int SECONDS_PER_YEAR = 60*60*24*365;

	public LivedCookie(String name, String value, int age) {
		super(name, value);
		setMaxAge(age);
	}
}
