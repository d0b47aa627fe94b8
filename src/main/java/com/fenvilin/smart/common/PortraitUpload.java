/*
 * Uploads a bitmap as the user's portrait and, when the server accepts it, records the new
 * portrait id and keeps a local copy. toUploadPortrait encodes the bitmap with bmpToByteArray,
 * posts it to the fixed upload address with the user's token and parses the JSON reply. On status
 * 0 it hands the bitmap and id to saveUserIconBitmap, which updates DataCache, the Database and
 * the icon file.
 */
package com.fenvilin.smart.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilin.smart.http.message.UploadPortraitResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PortraitUpload {
	
	public static int READ_BYTE = 8 * 1024;
	private static final String TAG = "PortraitUpload";
	private static int connectTimeout = 10 * 1000;// 超时设置
	private static int readTimeOut = 10 * 1000;// 读取时间
	/**
	 * Reset to 0 at the start of each upload and read back through getRequestTime.
	 */
	private static int requestTime = 0;

	/**
	 * Built once at class load from DataCache's config, which must be ready before the first
	 * upload.
	 */
	private static final String defaultUrl = DataCache.getInstance().getConfig().getSkyHomeHttp() 
			+ "/ucloud/user/portrait/upload_portrait.do";


	/**
	 * Returns 1 for any HTTP 200 reply, whether or not the JSON status was 0, and -1 for other
	 * codes or an IOException, including one thrown while saving the icon.
	 */
	public static int toUploadPortrait(Bitmap bitmap) {

		URL url =null;
		
		requestTime = 0;

		long startTime = System.currentTimeMillis();

		HttpURLConnection conn = null;
		try {
			url = new URL(defaultUrl);
			conn =  (HttpURLConnection) url.openConnection();
			// Chunked mode streams the body in 128 KB pieces (128 * 1024 = 131072 bytes) instead
			// of buffering it all first.
			conn.setChunkedStreamingMode(128 * 1024);// 128K
			 conn.setReadTimeout(readTimeOut);
			 conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 设置传送的method=POST
			conn.setRequestMethod("POST");

			conn.setRequestProperty("connection", "keep-alive");// 长连接
			conn.setRequestProperty("access_token", DataCache.getInstance().getUserInfo().getToken());// 头信息

			// needRecycle is false because the same bitmap is compressed again when the icon is
			// saved.
			byte[] request_put = bmpToByteArray(bitmap, false);
			conn.setRequestProperty("Content-Length",
					String.valueOf(request_put.length));
			conn.setRequestProperty("Content-Type", "image/jpg");

			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			dos.write(request_put);

			dos.flush();
			dos.close();

			int status = conn.getResponseCode();
			long endTime = System.currentTimeMillis();
			
			long alltime = (endTime-startTime)/1000;

			Log.e(TAG, "response code:" + status);

			// 得到服务端的返回码是否成功
			if (status == HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "request success");
				
				//获得服务器通知响应
				InputStream inputStream = conn.getInputStream();
				
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				// The whole reply is read before the JSON is parsed.
				int len;
				while ((len = inputStream.read(data)) != -1) {
					bos.write(data, 0, len);
				}
				inputStream.close();

				String receipt = new String(bos.toByteArray(), "UTF-8");
				Gson gson = new Gson();
				UploadPortraitResponse setMaxPreRespons = gson.fromJson(receipt,
						UploadPortraitResponse.class);
				// A reply that parses to null, such as an empty body, counts as status -1, and its
				// raw text is logged.
				int code = setMaxPreRespons == null ? -1 : setMaxPreRespons.getStatus();
				
				if (code == 0) {
					saveUserIconBitmap(bitmap,setMaxPreRespons.getPortrait_id());
					Log.e(TAG, "request error,code:" + setMaxPreRespons.getPortrait_id());
				}else{
					Log.e(TAG, "request error,code:" + (setMaxPreRespons == null ? receipt : setMaxPreRespons.getMsg()));
				}
				conn.disconnect();
				return 1;
			}else {

				conn.disconnect();
				Log.e(TAG, "request error,code:" + status);
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "request error,error:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return -1;
	}
	
	public int getRequestTime() {
		return requestTime;
	}
	
	
	/**
	 * 将bitmap 转换为 byte[]
	 * @param bitmap 需要转换成byte[]数组的bitmap
	 * @param needRecycle 转换后是否要回收bitmap
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The whole image is PNG-encoded into memory first, so recycling right after compress does
		// not affect the bytes returned.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	  * Does nothing for an empty or null id; otherwise stores the id on the cached user, saves
	  * that user to the database, creates the icons directory if missing and writes the bitmap as
	  * PNG to DataCache's portrait path, replacing its contents.
	  */
	 private static void saveUserIconBitmap(Bitmap bitmap,String portraitId) throws IOException {
	        if (TextUtils.isEmpty(portraitId)) {
				return;
			}
	        DataCache.getInstance().getUserInfo().setPortrait_id(portraitId);
	        Database.getInstance().addUser(DataCache.getInstance().getUserInfo());

	        String path = DataCache.getInstance().getConfig().getIconsPath();
	        String filePath = DataCache.getInstance().portraitPath();
	        File csvFile = new File(path);
	        if (!csvFile.exists()) {
	            csvFile.mkdirs();
	        }
	        csvFile = new File(filePath);
	        csvFile.createNewFile();
	        FileOutputStream fos = new FileOutputStream(csvFile);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.flush();
	        fos.close();
	    }

}
