/*
 * Fetches the router picture for the cached router model over HTTP and saves it at the path
 * DataCache gives. download builds the request from the configured server address plus the model
 * name, gets a connection from createConnection with one retry, and on a 200 response writes the
 * body over any earlier file; the other outcomes return false.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class RouterIconDownload {
	private static int connectTimeout = 10000;
	private static int readTimeOut = 10000;
	/**
	 * Built once when the class loads, so later changes to the server address are not seen; the
	 * model name is appended as the type value.
	 */
	private static final String defaultUrl =DataCache.getInstance().getConfig().getSkyHomeHttp() +"/ucloud/router/download_routerpic.do?type=";

	/**
	 * Returns null for a malformed URL or if opening or connect() throws.
	 */
	public static HttpURLConnection createConnection(String url) {

		URL mUrl = null;
		HttpURLConnection connection = null;
		try {
			mUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mUrl != null) {
			// Connect and read each time out after 10 seconds; connect() runs here, so callers get
			// an already opened connection.
			try {
				connection = (HttpURLConnection) mUrl.openConnection();
				connection.setDoInput(true);
				connection.setReadTimeout(readTimeOut);
				connection.setConnectTimeout(connectTimeout);
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				connection.connect();
			} catch (Exception e) {
				e.printStackTrace();
				connection = null;
			}
		}
		return connection;
	}
		public static boolean download() {
			String desPath=DataCache.getInstance().routerIocnPath();
			// An empty target path means nowhere to save, so nothing is requested.
			if(desPath.equals("")){
				return false;
			}
			// Parent directory of the target, created before writing if missing.
			File desDir = new File(desPath.substring(0, desPath.lastIndexOf(File.separator)));
			HttpURLConnection connection = null;
			try {
			connection = createConnection(defaultUrl + DataCache.getInstance().getmRouterStatus().getModel());
			if (connection == null) {
				// One retry when the first attempt returned null.
				connection = createConnection(defaultUrl + DataCache.getInstance().getmRouterStatus().getModel());
			}
			if (connection != null) {
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					DataInputStream input = new DataInputStream(connection.getInputStream());
					RandomAccessFile downloadFile = null;
					try {
					byte[] buffer = new byte[8192];
					int count = 0;
					if (!desDir.exists()) {
						desDir.mkdirs();
					}
					// Mode rws writes content and metadata synchronously; seek and setLength(0)
					// drop any older, longer image before the new bytes go in.
					downloadFile = new RandomAccessFile(desPath, "rws");
					downloadFile.seek(0);
					downloadFile.setLength(0);
					// Copies in 8 KB chunks until read reports the end of the stream.
					while ((count = input.read(buffer, 0, buffer.length)) > 0) {
						downloadFile.write(buffer, 0, count);
					}
					} finally {
						if (downloadFile != null) {
							downloadFile.close();
						}
						input.close();
					}
					Log.i("RIconDownload success", "response code: " + responseCode);
					connection.disconnect();
					return true;
				} else {
					connection.disconnect();
					Log.i("RouterIconDownload", "response code: " + responseCode);
					return false;
				}
			}

			} catch (Exception e) {
			Log.i("RouterIconDownload", "download File fail,url:" + defaultUrl);
			e.printStackTrace();
			return false;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return false;
		}
}
