/*
 * Tells whether a path names an existing regular file; ImageDownloadTask checks this before
 * decoding.
 */
package com.ng.ad.utils;

import java.io.File;

/**
 * 文件检查
 *
 */
public class FileChecker {
	/**
	 * 是否存在这个文件
	 * @param str 文件路径
	 * @return 存在且是文件时为true
	 */
	public static boolean isExistingFile(String str) {
		boolean bool = false;
		// A path that StringUtils.isEmpty rejects returns false before any File is built.
		if ((!StringUtils.isEmpty(str)) && (new File(str).exists())
				&& (new File(str).isFile())) {
			bool = true;
		}
		return bool;
	}

}
