/*
 * Maps numeric ad-type codes to showType names; any unlisted code, such as 1 or 2, gives an empty
 * string.
 */
package com.ng.ad.utils;

/**
 * 广告类型代码与服务端showType名称的对应。
 */
public class AdType {

	public static String getAdName(int type) {
		switch (type) {
		case 0:
			return "banner";
		case 3:
			return "focus";
		case 4:
			return "openScreen";
		case 5:
			return "native";
		case 6:
			return "kakari";
		case 9:
			return "spot";
		case 11:
			return "video";
		default:
			return "";
		}
	}
}
