package com.fenvilin.smart.fileexplorer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;

/**
 * Accepts folders and the files whose extension is one of exts (compared without case and
 * without the dot).
 */
public class FilenameExtFilter implements FilenameFilter {

    private HashSet<String> mExts = new HashSet<String>();

    /**
     * exts may be null: FilenameOtherExtFilter passes null and answers contains() itself.
     */
    public FilenameExtFilter(String[] exts) {
        if (exts != null) {
            for (String ext : exts) {
                mExts.add(ext.toLowerCase());
            }
        }
    }

    public boolean contains(String ext) {
        return mExts.contains(ext.toLowerCase());
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (new File(dir, filename).isDirectory()) {
            return true;
        }

        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            String ext = filename.substring(dotPosition + 1);
            return contains(ext);
        }

        return false;
    }
}
