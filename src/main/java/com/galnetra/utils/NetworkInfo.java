/*
 * Maps each network interface of this machine that reports a hardware address to the interface's
 * name. The key is that address written as upper-case hex byte pairs joined by hyphens.
 */
package com.galnetra.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * サーバーのネットワーク情報
 */
public class NetworkInfo {

	/**
	 * このサーバーのハードウェア(MAC)アドレスをキー、インターフェース名を値とするMapを返す。
	 * キーは "00-1A-2B-3C-4D-5E" の形式。ハードウェアアドレスのないインターフェースは含めない。
	 */
	public static Map getMacAddressMap() throws SocketException {
		Map map = new HashMap();
		Enumeration en = NetworkInterface.getNetworkInterfaces();
		// A null or empty enumeration ends the loop at once, so the caller gets an empty map
		// rather than an exception.
		while (en != null && en.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) en.nextElement();
			byte[] mac = ni.getHardwareAddress();
			if (mac == null || mac.length == 0) {
				continue;
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mac.length; i++) {
				if (i > 0) {
					sb.append("-");
				}
				sb.append(Utilitys.byte2HexString(mac[i]).toUpperCase());
			}
			// If two interfaces report the same address, the HashMap keeps only the name of the
			// one enumerated last.
			map.put(sb.toString(), ni.getName());
		}
		return map;
	}
}
