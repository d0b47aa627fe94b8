package com.fenvilin.smart.fileexplorer;

import com.fenvilin.smart.entity.FileInfo;

import java.util.ArrayList;

/**
 * Holds the phone files picked for a copy or move until they are pasted. The listener hears when
 * an operation ends and which path it changed.
 */
public class FileOperationHelper {

    public interface IOperationProgressListener {
        void onFinish();

        void onFileChanged(String path);
    }

    private IOperationProgressListener mOperationListener;

    private ArrayList<FileInfo> mCurFileNameList = new ArrayList<FileInfo>();

    private boolean mMoving;

    public FileOperationHelper(IOperationProgressListener listener) {
        mOperationListener = listener;
    }

    public boolean canPaste() {
        return mCurFileNameList.size() != 0;
    }

    public boolean isMoveState() {
        return mMoving;
    }

    /**
     * True when path is one of the files held for pasting.
     */
    public boolean isFileSelected(String path) {
        for (FileInfo f : mCurFileNameList) {
            if (f.filePath.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }
}
