/*
 * Fetches the user's portrait image from the server and writes it to a local file. download builds
 * a JSON body holding the portrait id, opens a connection through createConnection with one retry,
 * sends the body, and on HTTP 200 streams the reply into the path DataCache derives from url. All
 * settings and the token come from the DataCache singleton.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilin.smart.http.message.DownloadPortraitRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class PortraitDownload {
	private static int connectTimeout = 10 * 1000;// 超时设置
	private static int readTimeOut = 10 * 1000;// 读取时间

	/**
	 * Built once when the class is first loaded, so DataCache's config must already hold the
	 * server address by then.
	 */
	private static final String defaultUrl = DataCache.getInstance().getConfig().getSkyHomeHttp()  
			+ "/ucloud/user/portrait/download_portrait.do";

	/**
	 * Returns null if the URL is malformed or opening, setup or connect fails; errors are printed.
	 */
	public static HttpURLConnection createConnection(String url, String token,
			int length) {
		URL realUrl = null;
		try {
			realUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		if (realUrl != null) {
			try {
				conn = (HttpURLConnection) realUrl.openConnection();

				conn.setDoInput(true);
				conn.setReadTimeout(readTimeOut);
				conn.setConnectTimeout(connectTimeout);

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");// 长连接
				conn.setRequestProperty("access_token", token);

				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Content-Length", String.valueOf(length));
				conn.setRequestProperty("Content-Type",
						"application/json;charset=UTF-8");
				Log.i("intelligentrouter", "createConnection download");

				// Connecting here means callers get a live connection and only write the body and
				// read the reply.
				conn.connect();

			} catch (Exception e) {
				e.printStackTrace();
				conn = null;
			}
		}

		return conn;
	}

	/**
	 * Returns true only after a 200 reply has been fully written to disk; url only picks the local
	 * file, while the request always goes to defaultUrl.
	 */
	public static boolean download(String url, String portraitId) {
		if (url == null) {
			return false;
		}
		// A null id becomes empty so the split below still works and sends an empty id.
		if (portraitId == null) {
			portraitId = "";
		}
		String fileStr = DataCache.getInstance().portraitPath(url);
		if (DataCache.getInstance().getConfig().getIconsPath() == null) {
			return false;
		}
		File csvFile = new File(DataCache.getInstance().getConfig()
				.getIconsPath());
		
		String token = DataCache.getInstance().getUserInfo().getToken();

		DownloadPortraitRequest request = new DownloadPortraitRequest();
		// Only the part before the first underscore is sent: "abc_12" sends "abc".
		request.setPortrait_id(portraitId.split("_")[0]);
		
		Gson gson = new Gson();

		byte[] body = null;
		try {
			body = gson.toJson(request).getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		DataInputStream is = null;
		RandomAccessFile raf = null;
		try {
			// A null connection is tried once more before giving up.
			conn = createConnection(defaultUrl, token, body.length);
			if (conn == null) {
				conn = createConnection(defaultUrl, token, body.length);
			}
			if (conn == null) {
				return false;
			}	
			dos = new DataOutputStream(conn.getOutputStream());
			dos.write(body);
			dos.flush();

			// 得到服务端的返回码是否成功
			int code = -1;

			code = conn.getResponseCode();
			if (code != 200) {
				conn.disconnect();
				Log.i("PortraitDownload", "response code: " + code);
				return false;
			}
			is = new DataInputStream(conn.getInputStream());

			int bytesRead = -1;
			int size = 8 * 1024;
			byte[] buffdata = new byte[size];

			// The icons directory is created if missing before the file is opened.
			if (!csvFile.exists()) {
				csvFile.mkdirs();
			}
			// "rws" writes each change through to storage, and setLength(0) drops any older,
			// longer image before the new bytes go in.
			raf = new RandomAccessFile(fileStr, "rws");
			raf.setLength(0);
			raf.seek(0);
			while ((bytesRead = is.read(buffdata, 0, buffdata.length)) > 0) {
				raf.write(buffdata, 0, bytesRead);
			}
			raf.close();
			is.close();
			Log.i("PortraitDownload success", "response code: " + code);
			conn.disconnect();
			return true;

		} catch (Exception e) {
			Log.i("PortraitDownload", "download File fail,url:" + defaultUrl);
			e.printStackTrace();
			return false;
		} finally {
			Util.closeQuietly(raf);
			Util.closeQuietly(is);
			Util.closeQuietly(dos);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
