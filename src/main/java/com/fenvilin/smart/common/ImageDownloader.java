/*
 * Downloads a file of known size over HTTP GET and can resume at a byte offset within an existing
 * local file. createConnection opens the request, and download retries it once and then writes
 * only the remaining bytes. Progress goes to a DownloadProgressInterface as whole percentages.
 * Ending codes are the negative SUCCESS and FAIL, so they stay apart from percentages. The
 * callback's return value can cancel the transfer.
 */
package com.fenvilin.smart.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ImageDownloader {
	private static int readTimeOut = 10*1000;
	private static int connectTimeout = 10*1000;
  
	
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
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
				conn = null;
			}

		}
		return conn;
	}
	
	public static final int FAIL = -2;
	public static final int SUCCESS = -1;
	
	
	/**
	 * Writes bytes from reposeOffset up to fileSize into path/fileName. For fileSize 1000 and
	 * offset 400, 600 bytes are read, in chunks of at most 24,576 bytes. Returns true only when
	 * exactly that remainder arrives. A short stream or a cancel reports FAIL and returns false.
	 */
	public static boolean download(DownloadProgressInterface dpi, String url,String token,String fileName,int fileSize,String path,Integer reposeOffset)
	{
		 

		String savefilePath = path+File.separator+fileName;
		File fileDir = new File(path);
		double percent;
		double lasePer =0;
		int length = fileSize;
		HttpURLConnection 	conn = null;
		DataInputStream dis = null;
		RandomAccessFile raf = null;
		try {
			conn = createConnection(url,token);
			
			if (conn == null)
				conn = createConnection(url, token);
			if (conn==null)
			{
				dpi.updateProgress(FAIL,"");
				return false;
			}
			
			dis = new DataInputStream(conn.getInputStream());
			byte[] buffer = new byte[12*1024*2];
			if (!fileDir.exists())
				fileDir.mkdirs();
			NumberFormat df = new DecimalFormat("0.000");

			int readSize  =0;
			int  downloadSize = length - reposeOffset;
			raf = new RandomAccessFile(savefilePath, "rws");
			// Seeks rather than truncating, so bytes already saved before the offset are kept.
			raf.seek(reposeOffset);
	        boolean isCancle=false;
			// never read past the remaining size
			while (downloadSize>0 && (readSize = dis.read(buffer,0,Math.min(buffer.length, downloadSize))) > 0) {
				raf.write(buffer, 0, readSize);
				downloadSize -= readSize;

				// Holds the total bytes now on disk. Integer is immutable, so this value stays
				// local to the method.
				reposeOffset = Integer.valueOf(length-downloadSize);
				percent =  (double)reposeOffset/(double)length*100;
				
				// The callback runs only after at least one more percent since the last report,
				// e.g. at 1%, 2% and so on, not after each chunk.
				if (percent - lasePer >=1)
				{
					isCancle =  dpi.updateProgress((int)percent,fileName);
					Log.i("intelligentrouter", "File percent:" + df.format(percent));
					lasePer = percent;
				}
				
				if (isCancle)
				{
				
					Log.i("intelligentrouter",  "cancle FileDownloader ");
					break;
				}
		
			}
			raf.close();
			dis.close();
			// A cancel or an early end of the stream leaves bytes unread, and both count as
			// failure.
			if (downloadSize!=0)
			{
				System.out.println("read error");
				conn.disconnect();
				dpi.updateProgress(FAIL,"");
				return false;
			}
			
			int responseCode = conn.getResponseCode();
			conn.disconnect();
			Log.e("intelligentrouter",  "response code:"+responseCode);
			dpi.updateProgress(SUCCESS,fileName);
			return true;

		} catch (Exception e) {
			Log.i("intelligentrouter", "download File fail,url:" + url);
			e.printStackTrace();
			// After an exception the file, stream and connection are released quietly before FAIL
			// is reported.
			Util.closeQuietly(raf);
			Util.closeQuietly(dis);
			if (conn != null) conn.disconnect();
		}
		dpi.updateProgress(FAIL,"");
		return false;
	}  

}
