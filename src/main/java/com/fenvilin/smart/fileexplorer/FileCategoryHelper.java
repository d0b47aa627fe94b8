package com.fenvilin.smart.fileexplorer;

import android.content.Context;

import com.fenvilin.smart.common.MediaHelper;

import java.io.FilenameFilter;

/**
 * Sorts files into categories by extension (the sets in common.Media) and gives the filter the
 * phone file browser lists folders with.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        Picture, Video, Music, Doc, Other
    }

    public FileCategoryHelper(Context context) {
    }

    public static FileCategory getCategoryFromPath(String path) {
        if (MediaHelper.isImage(path)) {
            return FileCategory.Picture;
        }
        if (MediaHelper.isVideo(path)) {
            return FileCategory.Video;
        }
        if (MediaHelper.isMusic(path)) {
            return FileCategory.Music;
        }
        if (MediaHelper.isDocument(path)) {
            return FileCategory.Doc;
        }
        return FileCategory.Other;
    }

    /**
     * The browser offers files of every category for upload, so no filter narrows the listing:
     * null, which File.listFiles takes as "accept all".
     */
    public FilenameFilter getFilter() {
        return null;
    }
}
