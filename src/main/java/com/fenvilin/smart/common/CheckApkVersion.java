/*
 * Asks the cloud server with an HTTP GET for the newest app version in the phone's language. It
 * reads the whole reply into memory, parses it with Util.xmlParseCheckVersion and stores the
 * result in DataCache, marked with the language it asked for. A non-200 code, an unparsable reply
 * or any exception yields 0, and DataCache is then left as it was.
 */
package com.fenvilin.smart.common;

import android.util.Log;

import com.fenvilin.smart.entity.ApkVersionItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CheckApkVersion {

	/**
	 * The connect and each read wait up to 10 000 ms, so a slow server can block the caller for a
	 * long time.
	 */
	private static int connectTimeout = 10 * 1000;
	private static int readTimeOut = 10 * 1000;

	/**
	 * Fetches the phone app's latest version description (XML with version, url, level, size,
	 * time, desc) for the phone's language from the cloud, and stores it in DataCache. Blocking.
	 * Returns 1 on success, 0 otherwise.
	 */
	public static int toCheckApkVersion() {
		String language = Locale.getDefault().getLanguage();
		String urlPath = DataCache.getInstance().getConfig().getSkyHomeHttp()
				+ "/ucloud/apk/check_version.do?language=" + Util.UrlToUTF8(language);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urlPath).openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeOut);
			con.setRequestMethod("GET");
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.i("CheckApkVersion", "response code: " + code);
				con.disconnect();
				return 0;
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream in = null;
			try {
				in = con.getInputStream();
				byte[] buffer = new byte[8192];
				int len;
				// The loop stops at end of stream, where read returns -1.
				while ((len = in.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
			} finally {
				// The nested finally disconnects the connection even if closing the stream throws.
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					con.disconnect();
				}
			}

			ApkVersionItem item = Util.xmlParseCheckVersion(output.toString("UTF-8"));
			if (item == null) {
				return 0;
			}
			// The language stored here is the one that was sent in the request.
			item.language = language;
			DataCache.getInstance().setmApkVersionItem(item);
			return 1;
		} catch (Exception e) {
			Log.i("CheckApkVersion", "check version fail,url:" + urlPath);
			e.printStackTrace();
		}
		return 0;
	}
}
