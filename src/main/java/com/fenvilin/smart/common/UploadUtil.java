/*
 * Uploads one block of a local file per call with an HTTP POST, starting at a given byte offset.
 * uploadFile and uploadFileToCloud check the file and URL, then delegate to toUploadFile or
 * toUploadFileCloud. Each of those streams the block in READ_BYTE pieces and reports progress
 * through the callback, which returns a cancel flag. It then reads the response and returns the
 * block length, or -1. The first variant prefixes the body with a length-tagged JSON record that
 * carries the block's MD5 from getFileBlockMd5. Both variants write the shared static requestTime,
 * which getRequestTime reads.
 */
package com.fenvilin.smart.common;

import android.util.Log;

import com.google.gson.Gson;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.ResponseMessage;
import com.fenvilin.smart.http.message.UploadMetaRequest;
import com.fenvilin.smart.http.message.UploadMetaResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 类名: UploadUtil<br>
 * 功能: 使用POST分块上传文件的类<br>
 */
public class UploadUtil {
	private static final String TAG = "UploadFile";
	/**
	 * Generated once when the class loads, so every request in the process shares the same value.
	 * Only toUploadFile puts it into a header.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
	private static final String CONTENT_TYPE = "application/octet-stream"; // 内容类型
	
	/**
	 * Read size for the MD5 loop and for both upload loops. It is a public, non-final static, so
	 * changing it affects all later calls.
	 */
	public static int READ_BYTE = 8192;
	
	/**
	 * 256 KiB cap on a non-thumbnail block in toUploadFile. Thumbnail uploads send the whole
	 * remainder of the file.
	 */
	public static int MAX_BLOCK_SIZE = 262144;
	
	private static int readTimeOut = 10 * 1000; // 读取超时
	private static int connectTimeout = 10 * 1000; // 超时时间
	/**
	 * Seconds from request start to response code. It is reset to 0 when each upload starts and
	 * set again only once a response code arrives.
	 */
	private static int requestTime = 0; // 请求使用多长时间
	
	/**
	 * Longer limits used only by the cloud variant.
	 */
	private static int readTimeOut_30 = 30 * 1000; // 读取超时
	private static int connectTimeout_60 = 60 * 1000; // 超时时间

	/**
	 * 
	 * 上传文件的一块
	 * 
	 * @param localFilePath
	 *            需要上传的本地文件
	 * @param uploadUrl
	 *            请求的url
	 * @return 上传的块大小，失败时为-1
	 */
	public static long uploadFile(DownloadProgressInterface downloadProgressInterface, String localFilePath, String uploadUrl , String token,String path,
			long offset,String isThumb) {
		// Returns -1 for a missing file or a null URL. Any exception thrown by the upload,
		// including a NullPointerException from a null isThumb, is caught and also yields -1.
		File file = new File(localFilePath);
		//判断指定的本地文件是否存在
		if (file.getPath()==null||!file.exists()) {
			Log.i("intelligentrouter", "文件不存在");
			return -1L;
		}
		
		if (uploadUrl == null) {
			Log.i("GatewayMobile", "url 是空的:");
			return -1L;
		}
		
		long size = -1L;
		try {
			Log.i(TAG, "请求的URL=" + uploadUrl);
			Log.i(TAG, "请求的fileName=" + file.getName());
			Log.i(TAG, "请求的offset=" + offset);
			size = toUploadFile(downloadProgressInterface, file, uploadUrl, token, path, offset, isThumb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return size;
	}
	
	
	/**
	 * 
	 * 上传文件的一块  到智能云
	 * 
	 * @param localFilePath
	 *            需要上传的本地文件
	 * @param uploadUrl
	 *            请求的url
	 * @return 上传的块大小，失败时为-1
	 */
	public static long uploadFileToCloud(DownloadProgressInterface downloadProgressInterface, String localFilePath, String uploadUrl , String token,String path,
			long offset,String isThumb) {
		// Same checks and error handling as uploadFile, but the upload is delegated to the variant
		// that sends raw bytes with no metadata prefix.
		File file = new File(localFilePath);
		//判断指定的本地文件是否存在
		if (file.getPath()==null||!file.exists()) {
			Log.i("intelligentrouter", "文件不存在");
			return -1L;
		}
		
		if (uploadUrl == null) {
			Log.i("intelligentrouter", "url 是空的:");
			return -1L;
		}
		
		long size = -1L;
		try {
			Log.i(TAG, "请求的URL=" + uploadUrl);
			Log.i(TAG, "请求的fileName=" + file.getName());
			Log.i(TAG, "请求的offset=" + offset);
			size = toUploadFileCloud(downloadProgressInterface, file, uploadUrl, token, path, offset, isThumb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return size;
	}

	/**
	 * 
	 * 把int转化成byte[],并放入一个byte[]里
	 * 
	 * @param out
	 *            要转的int
	 * @param bt
	 *            byte[]
	 * @param offset
	 *            存放到byte[]开始的位置
	 */
	private static void intToBytes(int out, byte[] bt, int offset)
	{
		// Writes the value big-endian into four bytes. For example, 300 becomes 00 00 01 2C
		// starting at bt[offset].
		bt[offset + 3] = (byte) (out & 0xFF);
		bt[offset + 2] = (byte) (out >> 8 & 0xFF);
		bt[offset + 1] = (byte) (out >> 16 & 0xFF);
		bt[offset + 0] = (byte) (out >> 24 & 0xFF);
	}

	/**
	 * 
	 * 计算文件的某一块的md5码
	 * 
	 * @param file
	 *            源文件
	 * @param blockSize
	 *            块大小
	 * @param offset
	 *            此块的起始位置
	 * @return 本block 的md5
	 */
	public static String getFileBlockMd5(File file, long blockSize, long offset)
	{
		// Fixed placeholder that is returned unchanged if opening, seeking or hashing throws.
		String result = "abcdefghijklmnopqrstuvw";
		long currPos = offset;
		int len = UploadUtil.READ_BYTE;
		long depLen = blockSize;// 剩余长度.
		RandomAccessFile raf;
		try
		{
			raf = new RandomAccessFile(file, "r");
			raf.seek(offset);
			byte[] buf = new byte[UploadUtil.READ_BYTE];
			// Limits the first read to the block. For a 20000-byte block the reads are 8192, 8192
			// and then 3616 bytes.
			if (depLen < UploadUtil.READ_BYTE)
			{
				len = (int) depLen;
			}

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			int read;
			while ((read = raf.read(buf, 0, len)) != -1)
			{// 每次读取READ_BYTE个字节.
				currPos = currPos + read;

				// Bytes still owed to this block, used to size the next read so the loop never
				// reads past the block end.
				depLen = offset + blockSize - currPos;
				if (depLen < UploadUtil.READ_BYTE)
				{
					len = (int) depLen;
				}
				else
				{
					len = UploadUtil.READ_BYTE;
				}

				if (messageDigest != null)
				{
					messageDigest.update(buf, 0, read);
				}

				// Stops at the end of the block or the end of the file. A zero-length block ends
				// after one zero-byte read, giving the MD5 of empty input.
				if (currPos >= file.length() || currPos >= offset + blockSize)
				{
					break;
				}
			}
			raf.close();

			if (messageDigest != null)
			{
				result = MD5Tool.toHexString(messageDigest.digest());
				Log.i("intelligentrouter", "file upload,getFileBlockMd5: " + result);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * 上传文件的一块到服务器
	 * 
	 * @param file
	 *            要上传的文件
	 * @return 上传的块大小，失败或取消时为-1
	 */
	private static long toUploadFile(DownloadProgressInterface downloadProgressInterface, File file, String uploadUrl, String token, String path, long offset,
			String isThumb)
	{
		long ret = -1L;
		// Clears the shared duration, so a failed or cancelled upload leaves it at 0.
		requestTime = 0;
		Log.i("tag targetPath", path);
		Log.i("tag file.length()", file.length() + "");
		Log.i("tag offset", offset + "");

		// This local timestamp hides the static field of the same name, so the static field is
		// updated through the class name further down.
		long requestTime = System.currentTimeMillis();
		long responseTime = 0;
		RandomAccessFile raf = null;
		HttpURLConnection con = null;
		try
		{
			URL url = new URL(uploadUrl);
			con = (HttpURLConnection) url.openConnection();
			// Chunked streaming sends the body in 128 KiB chunks, so the block is not buffered in
			// memory before sending.
			con.setChunkedStreamingMode(131072);
			con.setReadTimeout(UploadUtil.readTimeOut);
			con.setConnectTimeout(UploadUtil.connectTimeout);
			/* 允许输入输出流 */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 请求方式 */
			con.setRequestMethod("POST");
			/* 设置访问令牌 */
			con.setRequestProperty("access_token", token);
			/* 设置维持长连接 */
			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("access_token", token);
			con.setRequestProperty("method", "upload_meta");

			raf = new RandomAccessFile(file, "r");
			raf.seek(offset);
			byte[] buf = new byte[UploadUtil.READ_BYTE];
			long len = UploadUtil.READ_BYTE;

			DecimalFormat dfNum = new DecimalFormat("0.000");
			double percentage = 0.0;

			// The block runs from offset to the end of the file, capped for non-thumbnails.
			// Example: a 600000-byte file at offset 524288 leaves 75712 bytes, under the cap, so
			// the block is 75712.
			long blockSize = file.length() - offset;
			if(isThumb.equals(String.valueOf(Constants.UPLOAD_FILE)) ) {//非缩略图时限制块大小
				 if (blockSize > UploadUtil.MAX_BLOCK_SIZE) {
					 blockSize = UploadUtil.MAX_BLOCK_SIZE;
				}
			}
			long depLen = blockSize;// 块大小 或剩余长度.
			   
			if (depLen < UploadUtil.READ_BYTE)
			{
				len = (int) depLen;
			}

			UploadMetaRequest uploadMetaRequest = new UploadMetaRequest();

			// The MD5 covers exactly the bytes this method will stream, because it uses the same
			// offset and blockSize.
			uploadMetaRequest.setBlock_md5(getFileBlockMd5(file, blockSize, offset));

			uploadMetaRequest.setBlock_size(String.valueOf(blockSize));

			uploadMetaRequest.setFile_size(String.valueOf(file.length()));

			uploadMetaRequest.setOffset(String.valueOf(offset));

			uploadMetaRequest.setOndup("newcopy");

			uploadMetaRequest.setIs_thumb(isThumb);

			uploadMetaRequest.setPath(path);

			String uploadMetaRequestJson = new Gson().toJson(uploadMetaRequest);

			byte[] infobuf = uploadMetaRequestJson.getBytes("UTF-8");


			con.setRequestProperty("Content-Length", String.valueOf(infobuf.length + 4));
			con.setRequestProperty("Content-Type", "application/octet-stream;boundary=" + UploadUtil.BOUNDARY);
			con.connect();
			DataOutputStream outStream = new DataOutputStream(con.getOutputStream());

			// 先写4字节的元数据长度，再写元数据
			byte[] b = new byte[4];
			// The body layout is a 4-byte big-endian length of the UTF-8 JSON, then the JSON
			// itself, then the raw block bytes.
			intToBytes(infobuf.length, b, 0);
			outStream.write(b);
			outStream.write(infobuf);
			outStream.flush(); // 清空缓冲区, 发送数据

			double percentageOld = 0.0;
			boolean isCancle = false;
			long currPos = offset;
			// Each iteration sends one piece. len is reset after every write to the smaller of
			// READ_BYTE and what remains in the block.
			while ((len = raf.read(buf, 0, (int) len)) != -1)
			{// 每次读取READ_BYTE个字节.
				currPos = currPos + len;

				percentage = (double) currPos / file.length() * 100;
				// Percentage is measured against the whole file, not the block. The callback fires
				// only after at least one more percentage point, and its return value is taken as
				// the cancel request.
				if (percentage - percentageOld >= 1.0){
					//调用回调接口，更新进度
					isCancle = downloadProgressInterface.updateProgress(currPos, "");
					Log.i("intelligentrouter", "upload percent:" + dfNum.format(percentage));
					percentageOld = percentage;
				}

				outStream.write(buf, 0, (int) len);
				outStream.flush(); // 清空缓冲区, 发送数据

				depLen = offset + blockSize - currPos;
				if (depLen < UploadUtil.READ_BYTE)
				{
					len = (int) depLen;
				}
				else
				{
					len = UploadUtil.READ_BYTE;
				}

				// Cancel is honored only for non-thumbnail uploads. A thumbnail upload keeps
				// streaming even when the callback asks to stop.
				if (isCancle && isThumb.equals(String.valueOf(Constants.UPLOAD_FILE)) )//点击取消之后，停止上传
               {
					Log.i("intelligentrouter", "upload complete");
                   break;
			   }
				else
				{
					// Either the file end or the block end finishes the piece loop. With a capped
					// block the block end is reached first.
					if (currPos >= file.length())
					{
						Log.i("intelligentrouter", "upload complete");
						break;
					}
					else if (currPos >= offset + blockSize)
					{
						Log.i("intelligentrouter", "upload complete");
						break;
					}
				}

			}
			raf.close();

			// 已取消上传
			if (isCancle&& isThumb.equals(String.valueOf(Constants.UPLOAD_FILE)) )
			{
				// After a cancel the connection is dropped without reading a response, so the
				// caller gets -1.
				con.disconnect();
				return ret;
			}
			
			// Reading the response code completes the request, so the duration is measured up to
			// this point.
			int res = con.getResponseCode();
			responseTime = System.currentTimeMillis();
			
			UploadUtil.requestTime = (int) ((responseTime - requestTime) / 1000);
			Log.i(TAG, "response code:" + res);
			if (res == 200)
			{
				Log.i(TAG, "request success");
				InputStream input = con.getInputStream();

				byte[] buffer = new byte[1024];

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int readBytes;
				while ((readBytes = input.read(buffer)) != -1)
				{
					bos.write(buffer, 0, readBytes);
				}
				input.close();

				String result = new String(bos.toByteArray(), "UTF-8"); 

				UploadMetaResponse uploadMetaResponse = new Gson().fromJson(result, UploadMetaResponse.class);

				// A position of 0 with the server-returned filename signals completion to the
				// callback. The filename is null if the body parsed to nothing.
				result = uploadMetaResponse != null ? uploadMetaResponse.getFilename() : null;
				
				//调用回调接口，更新进度，这步也要调用，因为通知客户端
				downloadProgressInterface.updateProgress(0, result);
				
				Log.i(TAG, "result : " + result);

				// Success is judged by HTTP 200 alone. The returned length equals the bytes
				// covered from offset.
				ret = blockSize;
			}
			else
			{
				Log.i(TAG, "request error,code:" + res);
			}
			con.disconnect();
		}
		catch (MalformedURLException e)
		{
			Log.i(TAG, "request error,error:" + e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the early cancel return, so the file handle is closed
			// and the connection dropped even after an exception.
			Util.closeQuietly(raf);
			if (con != null)
			{
				con.disconnect();
			}
		}

		return ret;
	}
	
	
	/**
	 * 
	 * 上传文件的一块到智能云
	 * 
	 * @param file
	 *            要上传的文件
	 * @return 上传的块大小，失败或取消时为-1
	 */
	private static long toUploadFileCloud(DownloadProgressInterface downloadProgressInterface, File file, String uploadUrl, String token, String path, long offset,
			String isThumb)
	{
		long ret = -1L;
		requestTime = 0;
		Log.i("tag_targetPath", path);
		Log.i("tag_file.length()", file.length() + "");
		Log.i("tag_offset", offset + "");

		long requestTime = System.currentTimeMillis();
		long responseTime = 0;
		RandomAccessFile raf = null;
		HttpURLConnection con = null;
		try
		{
			URL url = new URL(uploadUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setChunkedStreamingMode(131072);
			// Uses the 30-second read and 60-second connect limits instead of the 10-second ones.
			con.setReadTimeout(UploadUtil.readTimeOut_30);
			con.setConnectTimeout(UploadUtil.connectTimeout_60);
			/* 允许输入输出流 */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 请求方式 */
			con.setRequestMethod("POST");
			/* 设置访问令牌 */
			con.setRequestProperty("access_token", token);
			/* 设置维持长连接 */
			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("access_token", token);

			raf = new RandomAccessFile(file, "r");
			raf.seek(offset);
			byte[] buf = new byte[UploadUtil.READ_BYTE];
			long len = UploadUtil.READ_BYTE;

			DecimalFormat dfNum = new DecimalFormat("0.000");
			double percentage = 0.0;

			// The cap comes from Util.getBlockSize for the file's total length. It applies only to
			// non-thumbnail uploads, as in the check just below.
			long blockSize =   Util.getBlockSize(file.length()); 
			long depLen = file.length() - offset;//剩余长度
			if(isThumb.equals(String.valueOf(Constants.UPLOAD_FILE)) ) {//非缩略图时限制块大小
				 if (depLen > blockSize) {
					 depLen = blockSize;// 块大小 或剩余长度.
				}
			}
			// From here on, blockSize is the actual length sent: either the remainder of the file
			// or the cap, whichever is smaller.
			blockSize = depLen;
			   
			if (depLen < UploadUtil.READ_BYTE)
			{
				len = (int) depLen;
			}

		
			// The body is the raw block with no metadata prefix, so its length is declared as
			// exactly depLen.
			con.setRequestProperty("Content-Length", String.valueOf(depLen));
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.connect();
			DataOutputStream outStream = new DataOutputStream(con.getOutputStream());

			double percentageOld = 0.0;
			boolean isCancle = false;
			long currPos = offset;
			while ((len = raf.read(buf, 0, (int) len)) != -1)
			{// 每次读取READ_BYTE个字节.
				currPos = currPos + len;

				percentage = (double) currPos / file.length() * 100;
				if (percentage - percentageOld >= 1.0){
					//调用回调接口，更新进度
					isCancle = downloadProgressInterface.updateProgress(currPos, "");
					Log.i("intelligentrouter", "upload percent:" + dfNum.format(percentage));
					percentageOld = percentage;
				}

				outStream.write(buf, 0, (int) len);
				outStream.flush(); // 清空缓冲区, 发送数据

				depLen = offset + blockSize - currPos;
				if (depLen < UploadUtil.READ_BYTE)
				{
					len = (int) depLen;
				}
				else
				{
					len = UploadUtil.READ_BYTE;
				}

				if (isCancle && isThumb.equals(String.valueOf(Constants.UPLOAD_FILE)) )//点击取消之后，停止上传
               {
					Log.i("intelligentrouter", "upload cancel");
                   break;
			   }
				else
				{
					if (currPos >= file.length())
					{
						Log.i("intelligentrouter", "upload complete");
						break;
					}
					else if (currPos >= offset + blockSize)
					{
						Log.i("intelligentrouter", "upload complete");
						break;
					}
				}

			}
			raf.close();

			// 已取消上传
			if (isCancle&& isThumb.equals(String.valueOf(Constants.UPLOAD_FILE)) )
			{
				con.disconnect();
				return ret;
			}
			
			int res = con.getResponseCode();
			responseTime = System.currentTimeMillis();
			
			UploadUtil.requestTime = (int) ((responseTime - requestTime) / 1000);
			Log.e(TAG, "toUploadFileCloud response code:" + res);
			if (res == 200)
			{
				Log.e(TAG, "request success");
				InputStream input = con.getInputStream();

				byte[] buffer = new byte[1024];

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int readBytes;
				while ((readBytes = input.read(buffer)) != -1)
				{
					bos.write(buffer, 0, readBytes);
				}
				input.close();

				String result = new String(bos.toByteArray(), "UTF-8"); 

				// The parsed error code and message are only logged. They do not change the return
				// value.
				ResponseMessage uploadMetaResponse = new Gson().fromJson(result, ResponseMessage.class);
				
				//调用回调接口，更新进度，这步也要调用，因为通知客户端
				downloadProgressInterface.updateProgress(0, null);
				
				if (uploadMetaResponse != null)
				{
					Log.e(TAG, "error_code : " + uploadMetaResponse.getError_code() + " error_msg:" + uploadMetaResponse.getError_msg());
				}

				// Any HTTP 200 counts as success here, even if the body carries an error code.
				ret = blockSize;
			}
			else
			{
				Log.e(TAG, "request error,code:" + res);
			}
			con.disconnect();
		}
		catch (MalformedURLException e)
		{
			Log.e(TAG, "request error,error:" + e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Util.closeQuietly(raf);
			if (con != null)
			{
				con.disconnect();
			}
		}

		return ret;
	}

	/**
	 * Instance method that reads the static duration, so it reports the last completed request
	 * from either variant, whichever instance it is called on.
	 */
	public int getRequestTime()
	{
		return UploadUtil.requestTime;
	}
}
