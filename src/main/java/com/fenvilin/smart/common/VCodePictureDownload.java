/*
 * Fetches an image over HTTP GET for a given code id and decodes it into a Bitmap. getCodeBitmap
 * appends the id to a fixed base address, gets an already-connected HttpURLConnection from
 * createConnection (trying once more if the first attempt returns null), and reads the body into
 * memory in 8 KB chunks before decoding. Any non-200 status, I/O error or undecodable body yields
 * null.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class VCodePictureDownload {

    /**
     * Both timeouts are in milliseconds (10 s each) and apply to every connection made here.
     */
    private static int                	connectTimeout          = 10 * 1000;
    private static int                	readTimeOut             = 10 * 1000;
    /**
     * Computed once when the class is first loaded, so DataCache must already hold its config by
     * then.
     */
    private static final String 		defaultUrl = DataCache.getInstance().getConfig().getSkyHomeHttp()+"/ucloud/randImage/code.do" ;

	/**
	 * Returns null when the URL cannot be parsed or opened, or connect() fails.
	 */
	public static HttpURLConnection createConnection(String urlStr){
		HttpURLConnection con = null;
		URL url = null;
		try {
			url = new URL(urlStr);
		}catch (Exception e){
			e.printStackTrace();
		}
		// A URL that failed to parse leaves url null, and the method returns null without opening
		// anything.
		if(url != null){
			try {
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setReadTimeout(readTimeOut);
				con.setConnectTimeout(connectTimeout);
				con.setDoInput(true);
				con.setDoOutput(false);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				// Connecting here makes connection failures show up as a null return instead of
				// surfacing later at getResponseCode.
				con.connect();
			}catch (Exception e){
				e.printStackTrace();
				con = null;
			}

		}
		return con;
	}    
    
    public static Bitmap getCodeBitmap(String codeId){

		Bitmap bitmap = null;

    	String urlPath = defaultUrl + "?codeId=" + codeId;
        try {
			HttpURLConnection con = createConnection(urlPath);
			if (con == null){
				con = createConnection(urlPath);
			}
			if (con != null){
				int code = con.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					con.disconnect();
					Log.i("VCodePictureDownload"  ,  "response code: "+code);
					return null;
				} else {
					DataInputStream in = new DataInputStream(con.getInputStream());
					byte[] buffer = new byte[8192];
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					try {
						while (true) {
							int len = in.read(buffer, 0, buffer.length);
							if (len <= 0) break;
							output.write(buffer, 0, len);
						}
					} finally {
						in.close();
						con.disconnect();
					}
					output.close();
		        	Log.i("VCodePictureDownload success"  ,  "response code: "+code);

					// BitmapFactory returns null when the bytes are not a decodable image, so
					// callers get null in that case too.
					bitmap = BitmapFactory.decodeByteArray( output.toByteArray(), 0, output.toByteArray().length);

					return bitmap ;
				}
			}

        } catch (Exception e) {
			Log.i("VCodePictureDownload"  ,  "download File fail,url:"+urlPath);
            e.printStackTrace();
        }

		return null;
	}
}
