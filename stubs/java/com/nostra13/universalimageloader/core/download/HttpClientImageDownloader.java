/*
 * Stand-in for outside code that can't be had: HttpClientImageDownloader of Universal Image
 * Loader (com.nostra13.universalimageloader), the image downloader that fetches pictures over
 * HTTP. Its only caller, imageloader/ImagePagerActivity, gives it the picture viewer's "Auth"
 * intent extra ("" when absent) as the token to authorise picture downloads. The viewer fetches
 * its pictures through the app's own ImageDownloader, which sends the user's token itself, so
 * this stand-in only keeps the token.
 */
package com.nostra13.universalimageloader.core.download;

public class HttpClientImageDownloader {

	private static String authToken;

	public static void setAuthToken(String token) {
		authToken = token;
	}
}
