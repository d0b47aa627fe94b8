/*
 * Classifies a file name by its extension against the extension sets held in Media.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class MediaHelper {

    // Lowercases the name and returns everything from the last dot, dot included: "Song.MP3" gives
    // ".mp3", "a.tar.gz" gives ".gz", and a name without a dot gives an empty string.
    private static String getFileExt(String str) {
        str = str.toLowerCase();
        int i = str.lastIndexOf(".");
        return i != -1 ? str.substring(i) : "";
    }

    public static boolean isImage(String str) {
        String ext = getFileExt(str);
        return Media.PICTURE_EXTENSIONS.contains(ext);
    }

    public static boolean isVideo(String str) {
        String ext = getFileExt(str);
        return Media.VIDEO_EXTENSIONS.contains(ext);
    }

    public static boolean isMusic(String str) {
        String ext = getFileExt(str);
        return Media.AUDIO_EXTENSIONS.contains(ext);
    }

    // Matches against DOCUMENT_EXTENSIONS using the same dotted, lowercased form.
    public static boolean isDocument(String str) {
        String ext = getFileExt(str);
        return Media.DOCUMENT_EXTENSIONS.contains(ext);
    }
}
