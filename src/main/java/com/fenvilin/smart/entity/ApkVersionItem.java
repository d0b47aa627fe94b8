/*
 * Plain holder for one app version entry, with string fields that all have defaults.
 */
package com.fenvilin.smart.entity;

public class ApkVersionItem {
	public String version = "";
	public String url = "";
	public String level = "";
	public String size = "0";
	public String time = "";
	public String desc = "";
	public String language = "en";
}
