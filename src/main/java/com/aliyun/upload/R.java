package com.aliyun.upload;

/**
 * Wrapper class for application resources.
 */
public final class R {
	public static final class string {
		public static int app_name = com.aliyun.snap.snap_core.R.string.app_name;
	}
}
