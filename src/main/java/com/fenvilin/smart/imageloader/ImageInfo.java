/*
 * Holds four public string fields for one image and has no methods.
 */
package com.fenvilin.smart.imageloader;

class ImageInfo
{
	public String downloadUrl; 
	public String fileName;
	public  String size;
	public String filePath;
}
