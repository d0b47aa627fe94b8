package com.fenvilin.smart.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.fenvilin.smart.entity.Constants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File kinds by extension, and the thumbnails made of pictures and videos before upload.
 * Extensions are lower case with their leading dot (".jpg"), as MediaHelper and AutoFilter look
 * them up.
 */
public class Media {

    public static final Set<String> PICTURE_EXTENSIONS = new HashSet<String>(Arrays.asList(
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"));

    // ".qsv" is the video format the router file list hands to the iQiyi player.
    public static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            ".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rm", ".rmvb", ".mpg",
            ".mpeg", ".ts", ".m4v", ".qsv"));

    public static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            ".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac", ".wma", ".amr", ".ape", ".mid"));

    /**
     * The document extensions that AutoFilter collects and the router file list downloads and
     * opens as documents.
     */
    public static final Set<String> DOCUMENT_EXTENSIONS = new HashSet<String>(Arrays.asList(
            ".txt", ".log", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"));

    /**
     * Lower-cased full folder paths that the media scans do not enter: the apps' private data
     * and the file-system repair folder of the phone's storage.
     */
    public static final Set<String> FOLDER_BLACKLIST = new HashSet<String>(Arrays.asList(
            Environment.getExternalStorageDirectory().getPath().toLowerCase() + "/android",
            Environment.getExternalStorageDirectory().getPath().toLowerCase() + "/lost.dir"));

    /**
     * Decodes the picture at path scaled to size pixels high, keeping its aspect ratio. Null when
     * the file is not a picture that can be decoded.
     */
    public static Bitmap createThumb(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Halve while the picture stays at least twice the thumb height, so a large photo is never
        // decoded at full size.
        int sampleSize = 1;
        while (options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return scaleToHeight(bitmap, size);
    }

    /**
     * A frame of the video at path, scaled to size pixels high. The frame is taken
     * VIDEO_THUMB_MINPOS into the video, or from the middle of a video shorter than
     * VIDEO_THUMB_POSRANGE. Null when no frame can be read.
     */
    public static Bitmap createVideoThumb(String path, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(path);
            long duration = Util.getLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long position = Constants.VIDEO_THUMB_MINPOS;
            if (duration < Constants.VIDEO_THUMB_POSRANGE) {
                position = duration / 2;
            }
            // The retriever takes microseconds.
            frame = retriever.getFrameAtTime(position * 1000);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scaleToHeight(frame, size);
    }

    /**
     * Writes bitmap to path as PNG. False when the file cannot be written.
     */
    public static boolean createThumbFile(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        if (bitmap == null || bitmap.getHeight() == height) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
