package com.fenvilin.smart.fileexplorer;

import java.io.File;

public class FileSizeHelper {

    /**
     * Total bytes of the files under folder, its subfolders included. A plain file gives its own
     * length; a missing or unreadable folder gives 0.
     */
    public static long getFolderSize(File folder) {
        if (!folder.isDirectory()) {
            return folder.length();
        }
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }
}
