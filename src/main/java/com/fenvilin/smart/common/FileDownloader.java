/*
 * Fetches one block of a remote file over HTTP into a local file at a given byte offset. download
 * POSTs a JSON request built from the offset and local path through createConnection, reads a
 * length-prefixed JSON header naming the block size and its MD5, then copies that many body bytes
 * into the file. downloadFormCloud GETs through createConnection2 and copies a block size it
 * computes itself. Both try to connect twice, report progress through DownloadProgressInterface
 * about once per percent, stop when the callback returns true, and return the block length on
 * success or -1 on failure.
 */
package com.fenvilin.smart.common;

import android.util.Log;

import com.google.gson.Gson;
import com.fenvilin.smart.http.message.DownLoadRequest;
import com.fenvilin.smart.http.message.DownLoadResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileDownloader {
	/**
	 * Timeouts in milliseconds: the POST connection uses 10 s for both connect and read, the GET
	 * connection 10 s connect and 60 s read.
	 */
	private static int connectTimeout_10 = 10000;
	private static int readTimeOut_60 = 60000;
	private static int connectTimeout = 10000;
	private static int readTimeOut = 10000;
	/**
	 * Size of the copy buffer, and so the most bytes taken from the stream per read.
	 */
	public static int READ_BYTE = 8192;

	/**
	 * Returns null on a malformed URL or a failed open or connect, which the callers answer with
	 * one retry.
	 */
	public static HttpURLConnection createConnection(String path, String token,
			int requestLength) {
		URL url = null;
		try {
			url = new URL(path);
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
				conn.setDoInput(true); // 允许输入流

				conn.setDoOutput(true); // 允许输出流

				conn.setUseCaches(false); // 不允许使用缓存

				conn.setRequestMethod("POST"); // 请求方式
				conn.setRequestProperty("connection", "keep-alive"); // 维持长连接
				conn.setRequestProperty("access_token", token);
				
				conn.setRequestProperty("method", "download");
				conn.setRequestProperty("Connection", "Close");
				Log.i("GatewayMobile", "createConnection download");
				
				// Must equal the number of bytes later written to the output stream; download
				// passes the encoded JSON length.
				conn.setRequestProperty("Content-Length",
						String.valueOf(requestLength));
				conn.connect();
			} catch (Exception e) {

				e.printStackTrace();
				conn = null;
			}
		}

		return conn;
	}

	public static int download(DownloadProgressInterface dpi, String serverPath, String localPath,
			String token,String fileName, long file_size, String dir, long offset) {
		String path = dir + File.separator + fileName;
		// Parent folder up to the last slash, created below before the file is opened.
		String s = path.substring(0, path.lastIndexOf("/"));
		HttpURLConnection conn = null;
		int bytereads = -1;
		File file = new File(s);
		DataInputStream dis = null;
		RandomAccessFile raf = null;
		// Stays null if the algorithm lookup fails, and each later digest step checks for that.
		MessageDigest md = null;
		DecimalFormat df = new DecimalFormat("0.000");
		byte[] myByte = null;
		DownLoadRequest r = new DownLoadRequest();
		r.setOffset(String.valueOf(offset));
		r.setPath(localPath);
		Gson gson = new Gson();
		try {
			md = MessageDigest.getInstance("");
		} catch (NoSuchAlgorithmException e2) {

			e2.printStackTrace();
		}

		try {
			
			myByte =gson.toJson(r).getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		try {
			// On a null connection it retries once, then returns -1.
			conn = createConnection(serverPath, token,
					myByte.length);

			if (conn == null) {
				conn = createConnection(serverPath, token,
						myByte.length);
			}

			if (conn == null){
				return -1;
			}
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(myByte);
			dos.flush();
			
			
			int retCode = conn.getResponseCode();
			if (retCode != HttpURLConnection.HTTP_OK){
				conn.disconnect();
				Log.i("intelligentrouter", "download fail,response is: "+retCode);
				return -1;
			}
			dis = new DataInputStream(conn.getInputStream());
			byte[] bytes = new byte[READ_BYTE];
			if (!file.exists()) {
				file.mkdirs();
			}

			// rws mode writes content and metadata through to storage on each write, and seek lets
			// a resumed block land at its offset.
			raf = new RandomAccessFile(path, "rws");
			raf.seek(offset);
			
			// the response starts with a length-prefixed JSON header
			int len = dis.readInt();
			if (len < 0) {
				Log.i("intelligentrouter", "download fail,invalid header length: " + len);
				raf.close();
				dis.close();
				conn.disconnect();
				return -1;
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			int headerRemaining = len;
			// Reads exactly len header bytes, which may arrive over several reads; a closed stream
			// ends the loop early and leaves the JSON short.
			while (headerRemaining > 0) {
				int n = dis.read(bytes, 0, Math.min(bytes.length, headerRemaining));
				if (n <= 0)
					break;
				header.write(bytes, 0, n);
				headerRemaining -= n;
			}
			String data = new String(header.toByteArray(), "UTF-8");
			DownLoadResponse response = gson.fromJson(data, DownLoadResponse.class);

			bytereads = Util.getInteger(response.getBlock_size());
			int hasReceived = bytereads;
			double progress = 0;
			double lastProgress = 0;
			boolean interrupt = false;
			// Copies block_size bytes in buffer-sized pieces: a 20000-byte block is read as 8192,
			// 8192 and 3616 when each read fills its request.
			while (hasReceived > 0) {

				int curSize = (bytes.length > hasReceived ? hasReceived
						: bytes.length);
				int size = dis.read(bytes, 0, curSize);
				if (size <= 0)
					break;

				raf.write(bytes, 0, size);
				hasReceived -= size;
				
				offset += (long) size;
				if (md != null)
					md.update(bytes, 0, size);

				progress = offset / ((double) file_size) * 100;
				
				// The callback fires once progress has moved a full point since the last report;
				// lastProgress starts at 0, so a resumed download whose offset is at or above 1%
				// of file_size reports on its first read.
				if(progress - lastProgress >= 1.0){
					if(dpi!=null){
						interrupt = dpi.updateProgress(offset,"");
					}
					  Log.i("intelligentrouter", "download File percent:"
					  + df.format(progress) + "block size:" + bytereads);
					  lastProgress = progress;
				}
				
				// A stop request leaves hasReceived above zero, so the call returns -1 below
				// unless it came on the final piece.
				if(interrupt){
					   Log.i("intelligentrouter","download cancle FileDownloader ");
					   break;
				}

			}

			raf.close();
			dis.close();
			if (hasReceived != 0) {
				System.out.println("read error");
				conn.disconnect();
				return -1;
			}

			// The digest is only logged beside the server's block_md5; it does not affect the
			// returned count.
			if (md != null) {
				String calculatedDigestResult = MD5Tool.toHexString(md.digest());

				Log.i("intelligentrouter","download,compute md5: "+calculatedDigestResult+" download md5:"+response.getBlock_md5());

			}
			conn.disconnect();
		} catch (Exception e) {
			Log.i("intelligentrouter", "download File fail,url:"+serverPath);
			e.printStackTrace();
			// Any exception makes the result -1 after the file and stream are closed.
			bytereads = -1;
			Util.closeQuietly(raf);
			Util.closeQuietly(dis);
			if (conn != null)
				conn.disconnect();
		}
		return bytereads;
	}
	public static HttpURLConnection createConnection2(String path, String token,
			int requestLength) {
		URL url = null;
		try {
			url = new URL(path);
		} catch (Exception e) {

			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		if (url != null) {
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(readTimeOut_60);
				conn.setConnectTimeout(connectTimeout_10);

				conn.setDoInput(true); // 允许输入流

				conn.setDoOutput(false);

				conn.setUseCaches(false); // 不允许使用缓存

				conn.setRequestMethod("GET"); // 请求方式
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("access_token", token);

				conn.connect();
			} catch (Exception e) {

				e.printStackTrace();
				conn = null;
			}
		}

		return conn;
	}
	public  static int downloadFormCloud(DownloadProgressInterface dpi, String url, String token,String  fileName, long file_size, String dir, long offset) {
		Log.i("tag downloadFormCloud","name:"+fileName+",url"+url);
		String path = dir + File.separator + fileName;
		String s = path.substring(0, path.lastIndexOf("/"));
		HttpURLConnection conn = null;
		int bytereads = -1;
		File file = new File(s);
		DataInputStream dis = null;
		RandomAccessFile raf = null;
		DecimalFormat df = new DecimalFormat("0.000");
		// Bytes still missing from the file; the block is the smaller of this and
		// Util.getBlockSize(file_size), so the last block is cut to fit. Example: file_size
		// 5,000,000 at offset 4,500,000 leaves 500,000, which is used whenever the block size is
		// larger.
		long lenght = file_size-offset;
		long block_size = Util.getBlockSize(file_size);
		int blockSize = (int)(lenght>block_size?block_size:lenght);
		try {
			conn = createConnection2(url, token, blockSize);
			if (conn == null) {
				conn = createConnection2(url, token, blockSize);
			}

			if (conn == null){
				return -1;
			}

			dis = new DataInputStream(conn.getInputStream());
			byte[] bytes = new byte[READ_BYTE];
			if (!file.exists()) {
				file.mkdirs();
			}

			raf = new RandomAccessFile(path, "rws");
			raf.seek(offset);
			


			int hasReceived =blockSize;
			double progress = 0;
			double lastProgress = 0;
			boolean interrupt = false;
			while (hasReceived > 0) {

				int curSize = (bytes.length > hasReceived ? hasReceived
						: bytes.length);
				int size = dis.read(bytes, 0, curSize);
				if (size <= 0)
					break;

				raf.write(bytes, 0, size);
				hasReceived -= size;
				
				offset += (long) size;
				

				progress = offset / ((double) file_size) * 100;
				
				if(progress - lastProgress >= 1.0){
					if(dpi!=null){
						interrupt = dpi.updateProgress(offset,"");
					}
					 Log.i("downloadFormCloud", "downloadFormCloud File percent:" + df.format(progress) + "block size:" + blockSize);
					  lastProgress = progress;
				}
				
				if(interrupt){
					   Log.i("downloadFormCloud","downloadFormCloud cancle FileDownloader ");
					   break;
				}

			}

			raf.close();
			dis.close();
			if (hasReceived != 0) {
				Log.i("downloadFormCloud", "downloadFormCloud download File fail,url:"+url);
				conn.disconnect();
				return -1;
			}
			// Unlike download, the status code is checked only after the body has been copied.
			int retCode = conn.getResponseCode();
			if (retCode != HttpURLConnection.HTTP_OK){
				conn.disconnect();
				Log.i("tag downloadFormCloud", "downloadFormCloud download fail,response is: "+retCode);
				return -1;
			}
			
			conn.disconnect();
			// Success returns the computed block length, which equals the bytes written because
			// hasReceived reached 0.
			bytereads = blockSize;
		} catch (Exception e) {
			Log.i("tag downloadFormCloud", "downloadFormCloud download File fail,url:"+url);
			e.printStackTrace();
			Util.closeQuietly(raf);
			Util.closeQuietly(dis);
			conn.disconnect();

		}
		return bytereads;
	}

}
