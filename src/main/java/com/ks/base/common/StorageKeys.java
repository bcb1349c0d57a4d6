/*
 * Cache key names for the installed version and two server-supplied app ids.
 */
package com.ks.base.common;

public class StorageKeys {

	public static String INSTALL_VERSION_KEY = "APP_INSTALL_VERSION";

	public static String GDT_APP_ID_KEY = "gdt_appId_from_webserver";
	public static String CSJ_APP_ID_KEY = "csj_appId_from_webserver";
}
