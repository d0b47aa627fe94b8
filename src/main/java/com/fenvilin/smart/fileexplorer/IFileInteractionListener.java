/*
 * Contract a host screen implements so file-operation code can read list items and views and drive
 * refreshes, selection updates, loading indicators, partition lists, search visibility and
 * deletion.
 */
package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.view.View;

import com.fenvilin.smart.entity.FileInfo;

import java.util.ArrayList;
import java.util.Collection;

public interface IFileInteractionListener {
    Context getContext();
    FileInfo getItem(int pos);
    String getDisplayPath(String path);
    boolean shouldHideMenu(int menu);

    boolean onOperation(int menu);

    void onCheck();

    boolean shouldShowOperationPane();

    /**
     * Takes the directory, the sort settings to apply and whether the list should request focus.
     */
    boolean onRefreshFileList(String path, FileSortHelper sort, boolean requestFocus);//点击目录名称及返回上一级时重新启动文件列表

    void onDataChanged();
    
    void onPick(FileInfo f);

    FileIconHelper getFileIconHelper();

    View getViewById(int id);

    void stopLoadImg();

    void startLoadingView();

    /**
     * Returns every item currently listed, which a select-all loop needs.
     */
    Collection<FileInfo> getAllFiles();

    void setPartion(String str);

    void onRefreshPartionList();

    int getItemCount();

    void onOperationCloud(Boolean isMenu);//云盘菜单
    
    void onGetMediaURL(FileInfo lFileInfo, String url);
    
    /**
     * An overload of startLoadingView that takes an int tag.
     */
    void startLoadingView(int tag);

    void addSingleFile(FileInfo lFileInfo);
    
    String getRealPath(String path);
    
    void stopLoadingView();
    
    void goneSearch();

    void startLoadImg(boolean boo);

    void showPartionList(boolean boo);

    void deleteFile(ArrayList<FileInfo> lFileInfo);

    void sortCurrentList(FileSortHelper sort);
}
