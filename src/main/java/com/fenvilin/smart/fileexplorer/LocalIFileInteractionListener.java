/*
 * Narrower host contract used by FileViewInteractionHub.
 */
package com.fenvilin.smart.fileexplorer;

import android.view.View;

import com.fenvilin.smart.entity.FileInfo;

import java.util.Collection;

public interface LocalIFileInteractionListener {
    /**
     * The hub checks the result for null and logs a missing row.
     */
    FileInfo getItem(int pos);
    String getDisplayPath(String path);

    boolean onOperation(int menu);

    void onCheck();

    boolean shouldShowOperationPane();

    boolean onRefreshFileList(String path, FileSortHelper sort, boolean requestFocus);//点击目录名称及返回上一级时重新启动文件列表

    void onDataChanged();

    FileIconHelper getFileIconHelper();

    /**
     * The hub looks up its navigation bar, scroll view and list view through this during
     * construction.
     */
    View getViewById(int id);

    Collection<FileInfo> getAllFiles();

    /**
     * Compared with the selection size to decide select-all.
     */
    int getItemCount();

    void onOperationCloud(Boolean isMenu);//云盘菜单

    void onGetMediaURL(FileInfo lFileInfo);

    void addSingleFile(FileInfo lFileInfo);

    String getRealPath(String path);

    void sortCurrentList(FileSortHelper sort);
}
