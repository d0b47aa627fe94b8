/*
 * Downloads a file over HTTP GET into the configured download directory. It reports progress
 * through a DownloadProgressInterface callback whose boolean return value asks for cancellation.
 * createConnection opens and connects the request and returns null on any failure. download tries
 * the connection up to twice, checks free space, then copies the stream in 8 KB chunks. Progress
 * values passed to the callback are non-negative while running, and each run ends with one of the
 * negative codes SUCCESS, FAIL or NOT_ENOUGH_SPACE.
 */
package com.fenvilin.smart.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class ApkDownloader {
	
	/**
	 * These codes are negative so they cannot be mistaken for a percent or a byte count in the
	 * same callback parameter.
	 */
	public static final int SUCCESS = -1;
	public static final int FAIL = -2;
	public static final int NOT_ENOUGH_SPACE = -3;
	private static int readTimeOut = 10 * 1000; // 读取超时
	private static int connectTimeout = 10 * 1000; // 超时响应时间
	
	/**
	 * Returns a connected HttpURLConnection, or null when the URL is malformed or opening or
	 * connecting throws. Exceptions are only printed.
	 */
	public static HttpURLConnection createConnection(String urlStr) {
		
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
				// 设置一些固定的属性
				conn.setDoInput(true);
				conn.setReadTimeout(readTimeOut);
				conn.setConnectTimeout(connectTimeout);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Content-Length", String.valueOf(0));
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
				conn = null;
			}
		}
		return conn;
	}
	
	public static boolean download(DownloadProgressInterface di,
			String urlString, int fileSize, int startPosition, String fileName) {
		
		String saveFlie = DataCache.getInstance().getConfig().getDefaultDownloadPath() 
															+ File.separator + fileName;
		
		double lastpercent = 0.0;
		DecimalFormat df = new DecimalFormat("0.000");
		HttpURLConnection conn = null;
		DataInputStream input = null;
		RandomAccessFile oSavedFile = null;
		try {

			// A null connection gets one retry. A second null is reported as FAIL with an empty
			// file name.
			conn = createConnection(urlString);

			if (conn == null) {
				conn = createConnection(urlString);
			}

			if (conn == null) {
				di.updateProgress(ApkDownloader.FAIL, "");
				return false;
			}

			// A fileSize of 0 means the size is taken from the server's Content-Length.
			// getContentLength returns -1 when none is sent. The next check turns that, or any
			// size under 1024 bytes, into 0, which selects the unknown-size loop.
			if (fileSize == 0) {
				fileSize = conn.getContentLength();
			}

			if (fileSize < 1024) {
				fileSize = 0;
			}

			if (fileSize > StorageUtil.getCurrentPathMemorySize()) {
				di.updateProgress(NOT_ENOUGH_SPACE, fileName);
				return false;
			}

			input = new DataInputStream(
					conn.getInputStream());
			byte[] buffer = new byte[8192];
			int length;
			int offset = 0;
			int actualSize = 0;
			boolean isCancel = false;

			File storePath = new File(DataCache.getInstance().
					getConfig().getDefaultDownloadPath());

			if (!storePath.exists()) {
				storePath.mkdirs();
			}

			// Mode "rws" writes content and metadata synchronously. seek and skipBytes keep the
			// file position and the stream position aligned at startPosition.
			oSavedFile = new RandomAccessFile(saveFlie, "rws");
			oSavedFile.seek(startPosition);
			input.skipBytes(startPosition);
			
			int buffersize = buffer.length;
			
			if (fileSize == 0) {
				// For an unknown size, the loop reads until the end of the stream and reports the
				// running byte count tagged "size". That tag makes the caller show bytes instead
				// of a percent.
				while (!isCancel && (length = input.read(buffer, offset, buffer.length)) > 0) {
					oSavedFile.write(buffer, 0, length);
					actualSize += length;
					
					isCancel = di.updateProgress(actualSize, "size");
				}
				
				if (!isCancel) {
					isCancel = di.updateProgress(ApkDownloader.SUCCESS, "size");
					// 大小未知时读到流结束即算完整
					actualSize = 0;
				}
			} else {
				// For a known size, the loop counts the remaining bytes down and caps each read,
				// so at most fileSize minus startPosition bytes are written.
				actualSize = fileSize - startPosition;
				while (actualSize > 0) {
					
					if(isCancel){
						
						Log.i("ApkDownloader", "cancle ApkDownloader ");
						break;
					}
					
					if (buffersize > actualSize) {
						buffersize = actualSize;
					}
					
					length = input.read(buffer, offset, buffersize);
					if (length > 0) {
						oSavedFile.write(buffer, 0, length);
						actualSize -= length;
						
						// 更改进度
						double percent = (double)(fileSize - actualSize) / (double)fileSize * 100;
						
						if((percent - lastpercent) >= 1 )
						{
							lastpercent = percent;
							isCancel = di.updateProgress((int)percent, fileName);
							Log.i("ApkDownloader", "File percent:"+df.format(percent));
						}
						
					} else {
						break;
					}
					
				}
			}
			oSavedFile.close();
			input.close();
			// An actualSize of 0 means all expected bytes arrived, or the unknown-size loop
			// finished without a cancel. Anything left over, including after a cancel, is reported
			// as FAIL.
			if (actualSize == 0) {
				int rc = conn.getResponseCode();
				conn.disconnect();
				Log.e("ApkDownloader", "response code:" + rc);
				
				isCancel = di.updateProgress(ApkDownloader.SUCCESS, fileName);
				return true;
				
			} else {
				System.out.println("read error");
				conn.disconnect();
				
				isCancel = di.updateProgress(ApkDownloader.FAIL, "");
				return false;
			}
		} catch (Exception e) {

			Log.i("ApkDownloader", "download File fail,url:"+urlString);
			e.printStackTrace();
			Util.closeQuietly(oSavedFile);
			Util.closeQuietly(input);
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		// Reached only after an exception, once the file, stream and connection have been closed.
		di.updateProgress(ApkDownloader.FAIL, "");
		return false;
	}
}
