/*
 * String helpers for file names and byte counts.
 */
package com.ng.custom.util;

import java.util.Locale;

public class FileExtensionUtil {

	/** The extension of the file a URL or path names, without the dot; "" when it has none. */
	public static String getExtension(String url) {
		if (url == null) {
			return "";
		}
		// Cuts from the first ? or # onward, then keeps what follows the last slash.
		// "a/b.tar.gz?x=1" gives "gz"; "a.b/c" gives "" because its dot is in a directory name.
		String path = url.replaceFirst("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** A byte count as text: 512B, 12.3KB, 4.5MB, 1.2GB. */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		String[] units = {"KB", "MB", "GB"};
		double size = bytes / 1024.0;
		int unit = 0;
		// Divides until the size is under 1024 or the unit is GB. For example, 1536 bytes gives
		// 1.5KB, and 5 TiB prints as 5120.0GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", size, units[unit]);
	}
}
