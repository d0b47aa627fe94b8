/*
 * Downloads one file over HTTP GET with an access_token header and writes it to a local path, all
 * in one pass. createConnection opens and connects the request, and download retries it once
 * before reading. The result goes to a DownloadProgressInterface: SUCCESS with the file name or
 * FAIL with an empty name. These codes are negative, so they cannot be mistaken for a percentage.
 */
package com.fenvilin.smart.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class IconDownloader {
	private static int readTimeOut = 10*1000;
	private static int connectTimeout = 10*1000;
	public static final int FAIL = -2;
	public static final int	SUCCESS = -1;
	
	/**
	 * Exceptions are logged, not thrown. A bad URL or a failed connect gives null.
	 */
	public static HttpURLConnection createConnection(String urlStr,String token) {
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		if (url != null) {
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(readTimeOut);
				conn.setConnectTimeout(connectTimeout);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("access_token", token);
				conn.setRequestProperty(
						"Connection", "Close");
				conn.setRequestProperty("Content-Length",
						String.valueOf(0));
				Log.i("intelligentrouter", "createConnection download");
				// The connection comes back already connected, so callers can read from it
				// straight away.
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
				conn = null;
			}

		}
		return conn;
	}
	
	/**
	 * Saves the response body to path/fileName and creates the directory if needed. An existing
	 * file is truncated to zero first. Returns true after reporting SUCCESS. A null connection
	 * after both attempts, or any exception, reports FAIL and returns false.
	 */
	public static boolean download(DownloadProgressInterface dpi, String url,String token,String fileName,String path)
	{
		String savefilePath = path + File.separator + fileName;
		File fileDir = new File(path);
	
		
		try {
			HttpURLConnection 	conn = createConnection(url,token);
			if (conn == null)
			{
				conn = createConnection(url, token);
			}
			if (conn!=null)
			{
			
			DataInputStream dis = null;
			RandomAccessFile raf = null;
			int responseCode;
			try {
			dis = new DataInputStream(conn.getInputStream());
			byte[] buffer = new byte[8192];
			if (!fileDir.exists())
				fileDir.mkdirs();
			
			// "rws" mode writes content and metadata to storage on every write.
			raf = new RandomAccessFile(savefilePath, "rws");
			raf.setLength(0);
			raf.seek(0);
		 
			int perLen;

			while ( (perLen = dis.read(buffer,0,buffer.length)) > 0) {
				raf.write(buffer, 0, perLen);
			}
			responseCode = conn.getResponseCode();
			} finally {
				// The nested finally blocks close the file and the stream and disconnect, even if
				// an earlier close throws.
				try {
					if (raf != null)
						raf.close();
				} finally {
					try {
						if (dis != null)
							dis.close();
					} finally {
						conn.disconnect();
					}
				}
			}
			
			Log.e("Smart Router",  "response code:"+responseCode);
			dpi.updateProgress(SUCCESS,fileName);
			return true;
			}

		} catch (Exception e) {
			Log.i("intelligentrouter", "download File fail,url:" + url+"\nerrorMsg:"+e.getMessage());
			e.printStackTrace();
		}
		dpi.updateProgress(FAIL,"");
		return false;
	}  
	
	
}
