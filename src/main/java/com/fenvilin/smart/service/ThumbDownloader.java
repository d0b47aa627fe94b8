/*
 * Fetches thumbnails for a batch of files in one POST request and stores each decoded image in the
 * local database cache. download builds a JSON body listing the file paths through
 * getThumbRequest, sends it with the access token in a header, then parses a binary reply: a
 * count, one skipped byte, and for each entry an index into the input list, a length and that many
 * image bytes. Each decoded image goes to saveThumb, keyed by path plus size, and download returns
 * the indexes of the entries it read and decoded.
 */
package com.fenvilin.smart.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.http.message.GenerateListRequest;
import com.fenvilin.smart.http.message.GenerateRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ThumbDownloader {

    private static int connectTimeout = 10 * 1000; // 超时时间
    private static int readTimeOut = 10 * 1000;
    /**
     * The key is the path followed by the decimal size, so "/a.jpg" with 2048 bytes gives
     * "/a.jpg2048". ThumbService builds the same key when it checks existCloudThumb to skip files
     * that are already cached.
     */
    private static void saveThumb(Bitmap bitmap, FileInfo fileInfo) {
        String key;
        key = fileInfo.filePath + String.valueOf(fileInfo.fileSize);

        Database.getInstance().setCloudThumb(key, bitmap);

    }

    /**
     * Each file becomes one GenerateRequest that carries only its path, in input order, so a
     * file's position in the list is the index the reply refers back to. Null or empty input gives
     * a request with an empty list rather than null.
     */
    private static GenerateListRequest getThumbRequest(List<FileInfo> fileInfos) {
        GenerateListRequest request = new GenerateListRequest();
        List<GenerateRequest> list = new ArrayList<GenerateRequest>();
        request.setList(list);
        if (fileInfos == null || fileInfos.size() == 0) {
            return request;
        }
        for (FileInfo fileInfo : fileInfos) {
            GenerateRequest item = new GenerateRequest();
            item.setPath(fileInfo.filePath);
            list.add(item);
        }
        return request;
    }

    /**
     * 功能：根据url下载图片
     */
    public static List<Integer> download(String urlPath, String token, List<FileInfo> fileInfos) {
        List<Integer> result = new ArrayList<Integer>();
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        DataInputStream in = null;
        try {

            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();


            GenerateListRequest request = getThumbRequest(fileInfos);
            Gson gson = new Gson();
            // The body is encoded as UTF-8 before sending, so Content-Length below is its byte
            // count, not its character count.
            byte[] bytes = gson.toJson(request).getBytes("utf-8");
            conn.setDoInput(true);
            conn.setReadTimeout(readTimeOut);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 默认值为：GET
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("access_token", token);
            conn.setRequestProperty("method", "generate_list");
            conn.setRequestProperty("Connection", "Close");
            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            conn.connect();
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(bytes);
            dos.flush();
            int response = conn.getResponseCode();
            // Any status other than 200 returns an empty list; the finally block still runs.
            if (response != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                Log.i("intelligentrouter", "thumbdownloader download fail,response is: " + response);
                return result;
            }
            in = new DataInputStream(conn.getInputStream());

            byte[] buf = new byte[8192];
            // DataInputStream reads big-endian, so the reply starts with a four-byte count
            // followed by one byte that is read and ignored.
            int count = in.readInt();
            in.readByte();
            Bitmap bitmap = null;
            for (int k = 0; k < count; k++) {
                int index = in.readInt();
                int thumbSize = in.readInt();
                // A zero length means the server has no thumbnail for this index; the entry is
                // skipped and not reported back.
                if (thumbSize == 0) {
                    continue;
                }
                // A negative length stops parsing, but the indexes collected so far are still
                // returned.
                if (thumbSize < 0) {
                    Log.e("GatewayMobile", "read error,invalid thumb size: " + thumbSize);
                    break;
                }
                System.out.printf("downloading thumb list index=%d, thumb SIZE=%d\n", index, thumbSize);
                ByteArrayOutputStream gifStream = new ByteArrayOutputStream(Math.min(thumbSize, buf.length));
                int size = thumbSize;
                // Copies in chunks of at most 8192 bytes, so a 20000-byte thumbnail reads as 8192,
                // 8192 and 3616 when each read fills its request. Short reads just repeat the
                // loop.
                while (size > 0) {
                    int readCount = buf.length;
                    if (readCount > size) {
                        readCount = size;
                    }
                    int ret = in.read(buf, 0, readCount);
                    if (ret <= 0) {
                        break;
                    }
                    gifStream.write(buf, 0, ret);
                    size -= ret;
                }
                // The stream ended before the whole thumbnail arrived, so later entries cannot be
                // located and parsing stops.
                if (size != 0) {

                    Log.e("GatewayMobile", "read error,remain size: " + size);
                    break;
                }
                byte[] gifdata = gifStream.toByteArray();
                // Running out of memory while decoding skips only this entry, which is then left
                // out of the result.
                try {
                    bitmap = BitmapFactory.decodeByteArray(gifdata, 0, gifdata.length);
                } catch (OutOfMemoryError error) {
                    continue;
                }
                // The index comes from the server, so it is range-checked before the list lookup;
                // it is added to the result either way.
                if (index >= 0 && index < fileInfos.size()) {
                    saveThumb(bitmap, fileInfos.get(index));
                }
                result.add(index);
            }
            in.close();
            dos.close();
            conn.disconnect();
            return result;

        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (IOException e) {
            Log.i("GatewayMobile", "download image fail,url:" + urlPath);
            e.printStackTrace();
        } finally {
            Util.closeQuietly(in);
            Util.closeQuietly(dos);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;

    }
}
