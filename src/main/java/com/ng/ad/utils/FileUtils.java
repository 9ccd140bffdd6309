/*
 * Returns the download folder under the cache root, first creating it and any missing parents.
 */
package com.ng.ad.utils;

import java.io.File;

public class FileUtils {

	/** APK下载目录（缓存根目录下的download）。 */
	public static File getDownloadDir() {
		File dir = new File(CommonUtils.getCacheRootPath(), "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
