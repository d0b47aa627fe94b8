/*
 * Coordinates a local file browser screen: it keeps the current and root paths, the breadcrumb
 * navigation bar, the checked-file selection and the sort method, and pushes list reloads through
 * a LocalIFileInteractionListener. Clicks on list rows or breadcrumb items change mCurrentPath and
 * then go through refreshFileList, which clears the selection, appends a breadcrumb item when
 * needed and asks the listener to reload. createFirstNavigation seeds the root item and sets both
 * paths, so it should run before navigation or back handling. FileOperationHelper reports back
 * through onFinish and onFileChanged, and the latter triggers a media-scanner broadcast.
 */
package com.fenvilin.smart.fileexplorer;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the progress listener so the FileOperationHelper created in the constructor can call
 * onFinish and onFileChanged on this hub.
 */
public class FileViewInteractionHub implements FileOperationHelper.IOperationProgressListener{
    private static final String LOG_TAG = "FileViewInteractionHub";
    private LocalIFileInteractionListener mFileViewListener;
    private FileOperationHelper mFileOperationHelper;
    private Mode mCurrentMode;
    private String mRoot;
    private String mCurrentPath;
    private ViewGroup headerNavigation; //存放目录导航的父层
    private HorizontalScrollView mNavigationScrollview; //导航的父层的父层（用于横向滚动）
    private FileSortHelper mFileSortHelper;
    /**
     * The current multi-selection, shared with callers through getSelectedFileList; select-all,
     * clear and row toggles keep each entry's Selected flag in step with whether it is in this
     * list.
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();
    private ProgressDialog progressDialog;
    private ListView mFileListView;
    private FileViewActivity.SelectFilesCallback mSelectFilesCallback;
    private Context mContext;
    /**
     * -1 means no context-menu row is recorded; addContextMenuSelectedItem ignores it then.
     */
    private int mListViewContextMenuSelectedItem = -1;

    /**
     * Picks which separator images the breadcrumb items show and the root item's text background.
     */
    private boolean haveMoreSDCard;//判断是否有多张SDCard

    public enum Mode {
        View,
        Pick
    }
    /**
     * The listener must be assigned before setup(), because setup finds the navigation bar and the
     * list through it; setup does not use mContext.
     */
    public FileViewInteractionHub(LocalIFileInteractionListener fileViewListener,Context context) {
        mFileViewListener = fileViewListener;
        setup();
        mFileOperationHelper = new FileOperationHelper(this);
        mFileSortHelper = new FileSortHelper(FileSortHelper.SortMethod.name);
        mContext = context;
        haveMoreSDCard = false;
    }

    public FileSortHelper getSortHelper() {
        return mFileSortHelper;
    }

    public void sortCurrentList() {
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    /**
     * Adds the context-menu row only when nothing is checked yet, so a menu action on a single row
     * works with the same list as a multi-selection.
     */
    public void addContextMenuSelectedItem() {
        if(mCheckedFileNameList.size() == 0) {
            if (mListViewContextMenuSelectedItem != -1) {
                FileInfo f = mFileViewListener.getItem(mListViewContextMenuSelectedItem);
                if (f != null) {
                    mCheckedFileNameList.add(f);
                }
            }
        }
    }

    public ArrayList<FileInfo> getSelectedFileList() {
        return mCheckedFileNameList;
    }

    public boolean canPaste() {
        return mFileOperationHelper.canPaste();
    }

    /**
     * Dismisses and refreshes only if a progress dialog is held; with none, the list is not
     * reloaded here.
     */
    @Override
    public void onFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            refreshFileList();
        }
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    public boolean isInSelection() {
        return mCheckedFileNameList.size() > 0;
    }


    /**
     * True while the helper is in move state or still holds something to paste.
     */
    public boolean isMoveState() {
        return mFileOperationHelper.isMoveState() || mFileOperationHelper.canPaste();
    }

    private void setup() {
        setupNaivgationBar();
        setupFileListView();
    }


    //初始化导航栏
    private void setupNaivgationBar() {
        headerNavigation = (ViewGroup) mFileViewListener.getViewById(R.id.dir_navigation);
        headerNavigation.removeAllViews();
        mNavigationScrollview = (HorizontalScrollView) mFileViewListener.getViewById(R.id.dir_navigation_scrollview);
    }

    /**
     * Linear search over the breadcrumb children; callers treat a result equal to the child count
     * as a view no longer in the bar and ignore the click.
     */
    private int navigationIsCurrentClicker(View view) {
        int currentid =0;
        for (currentid = 0; currentid < headerNavigation.getChildCount(); currentid++) {
            if (headerNavigation.getChildAt(currentid) == view) {
                return currentid;
            }
        }
        return currentid;//未找到时返回导航项数量
    }

    /**
     * Children are collected first and removed afterwards, because removing inside the index loop
     * would shift later children down and skip every other one.
     */
    private void navaigationDeleteAfterCurrent(int current) {
        List<View> allView = new ArrayList<View>();
        for (int i = current + 1; i < headerNavigation.getChildCount(); i++) {
            allView.add(headerNavigation.getChildAt(i));
        }
        for (View temp : allView) {
            headerNavigation.removeView(temp);
        }

    }

    private void removeAllNavigationItem() {
        headerNavigation.removeAllViews();
        
    }
    /**
     * Resets the bar to a single root item and makes absolutePath both the root and the current
     * path, then loads it directly without clearing any selection.
     */
    public void createFirstNavigation(String name,String absolutePath){
        removeAllNavigationItem();
        final String itemName = name;
        final String itemPath = absolutePath;
        View view = LayoutInflater.from(mContext).inflate(R.layout.router_dir_navigation_layout, null);
        view.setTag(itemPath);
        mRoot = absolutePath;
        mCurrentPath = absolutePath;
        final ImageView img =(ImageView)view.findViewById(R.id.header_img);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root item is normally child 0, so a click truncates the bar back to just the
                // root.
                int position = navigationIsCurrentClicker(view);
                if (position == headerNavigation.getChildCount()) {
                    return;
                }
                navaigationDeleteAfterCurrent(position);
                if(haveMoreSDCard){
                    img.setImageResource(R.mipmap.file_splite3);
                }
                else{
                    img.setImageResource(R.mipmap.file_splite0);
                }
                // A null tag falls back to mRoot so the path is never left null.
                String path = (String) view.getTag();
                if (path == null) {
                    mCurrentPath = mRoot;
                } else {
                    mCurrentPath = path;
                }
                refreshFileList();
            }
        });
        TextView txtView = (TextView) view.findViewById(R.id.file_header_txt);
        txtView.setPadding(20,0,20,0);
        txtView.setText(itemName);
        if(haveMoreSDCard){
            img.setImageResource(R.mipmap.file_splite3);
            txtView.setBackgroundResource(R.color.white);
        }
        else{
            img.setImageResource(R.mipmap.file_splite0);
            txtView.setBackgroundResource(R.color.file_navigation_root);
        }
        headerNavigation.addView(view);
        // Calls the listener directly instead of refreshFileList, so createHeaderNavigation does
        // not run and no second item is added for the same path.
        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper, true);
    }
    //创建导航项

    private void doCreateNavaigationItem(String absolutePath){
        final String itemPath = absolutePath;
        View view = LayoutInflater.from(mContext).inflate(R.layout.router_dir_navigation_layout, null);
        /*进行相关设置*/
        view.setTag(itemPath);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = navigationIsCurrentClicker(view);
                if (pos == headerNavigation.getChildCount()) {
                    return;
                }
                // After truncation the clicked item is the last child, and its separator is reset
                // because nothing follows it any more.
                navaigationDeleteAfterCurrent(pos);
                ViewGroup viewp = (ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
                ImageView img = (ImageView) viewp.getChildAt(1);
                img.setImageResource(R.mipmap.file_splite3);
                String path = (String) view.getTag();
                if (path == null) {
                    mCurrentPath = mRoot;
                } else mCurrentPath = path;
                // refreshFileList reaches createHeaderNavigation, which sees that the last tag
                // already equals mCurrentPath and adds nothing.
                refreshFileList();
            }
        });
        TextView txtView = (TextView) view.findViewById(R.id.file_header_txt);
        // The label is the last path segment, e.g. "/mnt/sdcard" gives "sdcard".
        String itemName = itemPath.substring(itemPath.lastIndexOf("/")+1);
        // With exactly one item (the root) present, the root's separator switches to an image
        // chosen by haveMoreSDCard before the new item is appended.
        if(headerNavigation.getChildCount() == 1){//如果导航数为1的话
            if(haveMoreSDCard) {
                ViewGroup viewp = (ViewGroup) headerNavigation.getChildAt(0);
                ImageView img = (ImageView) viewp.getChildAt(1);
                img.setImageResource(R.mipmap.file_splite2);//2是实线
            }
            else {
                ViewGroup viewp = (ViewGroup) headerNavigation.getChildAt(0);
                ImageView img = (ImageView) viewp.getChildAt(1);
                img.setImageResource(R.mipmap.file_splite1);//1是虚线
            }
        }
        if (headerNavigation.getChildCount() >= 2) {//如果导航超过2
            //设置当前分隔符
            ViewGroup viewp = (ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
            ImageView img = (ImageView) viewp.getChildAt(1);
            img.setImageResource(R.mipmap.file_splite2);//2是实线
        }
        txtView.setText(itemName);
        headerNavigation.addView(view);
        // Posted so the scroll runs after the new child has been laid out; scrolling immediately
        // would not yet see the extra width.
        mNavigationScrollview.post(new Runnable() {

            @Override
            public void run() {
                mNavigationScrollview.fullScroll(View.FOCUS_RIGHT);
                mNavigationScrollview.invalidate();
            }
        });
    }
    //返回要打开的路径的路径分割列表
    private List<String> getPathList(String absolutePath){
        List<String> pathList = new ArrayList<String>();
        int pos = absolutePath.lastIndexOf(File.separator);
        String tempPath = absolutePath;
        // The loop stops when the last separator is at index 0, leaving the top-level segment such
        // as "/mnt", which is added after the loop, followed by the root separator.
        while(pos != -1 && pos != 0){
            pathList.add(tempPath);
            tempPath = tempPath.substring(0,pos);
            pos = tempPath.lastIndexOf(File.separator);
        }
        pathList.add(tempPath);
        pathList.add(File.separator);
        return pathList;
    }
    //创建目录导航选项
    private void createHeaderNavigation(String absolutePath) {
        //通过判断最后的导航Tag是否等于当前路径判断是否消除该命令。
        if (headerNavigation.getChildCount() > 0) {
            if (absolutePath.equals((String) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1).getTag())) {
                return;
            }
        }
        //获取分割列表长度，创造出所有的路径项
        if(headerNavigation.getChildCount() == 0 && !absolutePath.equals(File.separator)) {
            List<String> pathList = getPathList(absolutePath);
            int i = pathList.size();
            while(--i >= 0){
                doCreateNavaigationItem(pathList.get(i));
            }
        }
        else{
            doCreateNavaigationItem(absolutePath);
        }
    }

    /**
     * Selects all when not everything is checked, otherwise clears, so one control toggles both
     * ways.
     */
    public void onOperationSelectAllOrCancel() {
        if(!isSelectedAll()) {
            onOperationSelectAll(); //全选所有文件显示复选框                
        } else{
            clearSelection();//取消选择
        }

    }

    public void onOperationSelectAll() {
        // Clearing first stops entries from being added twice when some were already checked.
        mCheckedFileNameList.clear();
        Collection<FileInfo> files = mFileViewListener.getAllFiles();
        for (FileInfo f : files) {
            f.Selected = true;
            mCheckedFileNameList.add(f);
        }
        mFileViewListener.onDataChanged();
    }

    public void onSortChanged(FileSortHelper.SortMethod s) {
        // Re-sorts only when the method actually changes.
        if (mFileSortHelper.getSortMethod() != s) {
            mFileSortHelper.setSortMethog(s);
            sortCurrentList();
        }
    }
    public void clearNavigationItem(){
        headerNavigation.removeAllViews();
    }

    /**
     * Order matters: the selection is cleared and the breadcrumb updated for mCurrentPath before
     * the listener reloads that directory.
     */
    public void refreshFileList() {//刷新当前目录中的文件
        //清除选择
        clearSelection();

        //先初始化导航栏
        updateNavigationPane();
        //再获取最新的文件列表
        String path = this.mCurrentPath;
        mFileViewListener.onRefreshFileList(path, mFileSortHelper, true);//启动当前目录文件
    }

    private void updateNavigationPane() {
        createHeaderNavigation(mCurrentPath);
    }

    /**
     * A directory change asks the platform media scanner receiver to rescan all of external
     * storage; a file change requests a scan of just that file. A SecurityException from sending
     * is logged and swallowed.
     */
    private void notifyFileSystemChanged(String path) {
        if (path == null) {
            return;
        }
        Intent intent = null;

        File f = new File(path);
        if (f.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            Log.v(LOG_TAG, "directory changed, send broadcast:" + intent.toString());
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            Log.v(LOG_TAG, "file changed, send broadcast:" + intent.toString());
        }
        try {
            mContext.sendBroadcast(intent);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "fail to send broadcast: " + e.toString());
        }
    }

    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.disc_file_list);
        mFileListView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onListItemClick(parent, view, position, id);
                    }
                }
        );
    }

    /**
     * Asks the copy/move helper, not mCheckedFileNameList, whether the path is selected.
     */
    public boolean isFileSelected(String path) {
        if(mFileOperationHelper.isFileSelected(path))
            return true;
        else
            return false;
    }

    public void setMode(Mode mode) {
        mCurrentMode = mode;
    }

    public Mode getMode() {
        return mCurrentMode;
    }

    /**
     * While a selection exists, a tap toggles that row's check; otherwise a file is opened (unless
     * in Pick mode) and a directory is entered.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {//list点击单击监听
        FileInfo lFileInfo = mFileViewListener.getItem(position);
        if (lFileInfo == null) {
            Log.e(LOG_TAG, "file does not exist on position:" + position);
            return;
        }
        if (isInSelection()) {
            boolean selected = lFileInfo.Selected;//已经被选中的子项就要去掉选中
            ImageView isChecked = (ImageView) view.findViewById(R.id.file_checkbox);
            if (selected) {
                mCheckedFileNameList.remove(lFileInfo);
                isChecked.setImageResource(R.mipmap.l_file_check_off);
            }
            else{
                mCheckedFileNameList.add(lFileInfo);
                isChecked.setImageResource(R.mipmap.l_file_check_on);
            }
            lFileInfo.Selected = !selected;
            mFileViewListener.onCheck();
            // The action-mode title shows the new selection count.
            FileTool.updateActionModeTitle(mContext, mCheckedFileNameList.size());
            return;
        } else {
            if (!lFileInfo.IsDir) {
                // In Pick mode, tapping a file does nothing here.
                if (mCurrentMode != Mode.Pick) {
                    viewFile(lFileInfo);
                }
                return;
            } else {
                //判断当前所选的路径是上级目录还是下级目录
                String absolutePath = FileTool.getPathFromFilepath(lFileInfo.filePath);

                // If the path FileTool derives from the entry differs from the current path, the
                // bar is emptied and the entry's full path is used, so refreshFileList rebuilds
                // the whole chain; otherwise the name is appended to the current path.
                if (!absolutePath.equals(mCurrentPath)) {
                    removeAllNavigationItem();
                    mCurrentPath = lFileInfo.filePath;
                }
                else {
                    mCurrentPath = getAbsoluteName(mCurrentPath, lFileInfo.fileName);
                }
                refreshFileList();
            }
        }

    }

    /**
     * A missing viewer application is logged, not thrown.
     */
    private void viewFile(FileInfo lFileInfo) {
        try {
            IntentBuilder.viewFile(mContext, lFileInfo.filePath);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "fail to view file: " + e.toString());
        }
    }

    public void setRootPath(String rootPath) {
        mRoot = rootPath;
    }

    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    /**
     * Avoids a double slash at the root: ("/", "mnt") gives "/mnt", ("/mnt", "sdcard") gives
     * "/mnt/sdcard".
     */
    private String getAbsoluteName(String path, String name) {
        return path.equals("/") ? path + name : path + File.separator + name;
    }

    /**
     * Expects the caller to have already set f.Selected and mirrors it into the list. Directories
     * are refused with false while a select-files callback is set.
     */
    public boolean onCheckItem(final FileInfo f, View view) {
        if (isSelectingFiles() && f.IsDir) {
            return false;
        }

        if (f.Selected)
            mCheckedFileNameList.add(f);
        else
            mCheckedFileNameList.remove(f);

        mFileViewListener.onCheck();
        return true;
    }

    /**
     * True once startSelectFiles has been given a non-null callback.
     */
    private boolean isSelectingFiles() {
        return mSelectFilesCallback != null;
    }

    /**
     * 判断是否全选
     */
    public boolean isSelectedAll() {
        // An empty list counts as not all selected, so the toggle tries select-all rather than
        // clear.
        if(mFileViewListener.getItemCount() == 0){
            return false;
        }
        else if (mCheckedFileNameList.size() == mFileViewListener.getItemCount()){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * 判断当前状态是否还在选中
     */
    public boolean isSelected(){
        if(mCheckedFileNameList.size() == 0){
            return false;
        }
        return true;
    }
    /**
     * 清除选择
     */
    public void clearSelection() {
        // Notifies the listener only when something was selected, and skips null entries while
        // resetting flags.
        if (mCheckedFileNameList.size() > 0) {
            for (FileInfo info : mCheckedFileNameList) {
                if (info == null)
                    continue;
                info.Selected = false;
            }
            mCheckedFileNameList.clear();
            mFileViewListener.onDataChanged();
        }
    }

    @Override
    public void onFileChanged(String path) {
        notifyFileSystemChanged(path);
    }

    public void startSelectFiles(FileViewActivity.SelectFilesCallback callback) {
        mSelectFilesCallback = callback;
    }

    /**
     * Keeps selected entries whose file exists, for which AutoFilter.canAccept returns a non-null
     * extension that acceptPicture accepts.
     */
    public ArrayList<File> getSelectedPicture() {
        ArrayList<File> pictureFiles = new ArrayList<File>();
        ArrayList<FileInfo> selectedFiles = getSelectedFileList();
        for (FileInfo info: selectedFiles) {
            File f = new File(info.filePath);
            String extFromFilename = AutoFilter.canAccept(f);
            if(extFromFilename != null
                    && f.exists()
                    && AutoFilter.acceptPicture(extFromFilename))
                pictureFiles.add(f);
        }
        return pictureFiles;
    }

    public boolean isHaveMoreSDCard() {
        return haveMoreSDCard;
    }

    public void setHaveMoreSDCard(boolean haveMoreSDCard) {
        this.haveMoreSDCard = haveMoreSDCard;
    }

    /**
     * Returns false at the root so the caller can handle back itself. Otherwise it drops the last
     * segment, e.g. "/mnt/sdcard" to "/mnt", and "/mnt" to "/" because lastSlash is 0.
     */
    public boolean onKeyDown() {//返回上级页面
        if(mCurrentPath.equals(mRoot)){
            return false;
        }
        int lastSlash = mCurrentPath.lastIndexOf("/");
        mCurrentPath = lastSlash > 0 ? mCurrentPath.substring(0,lastSlash) : "/";
        // Removes the breadcrumb item for the directory just left, then resets the new last item's
        // separator by whether only the root remains.
        headerNavigation.removeViewAt(headerNavigation.getChildCount() - 1);
        if(headerNavigation.getChildCount() == 1){
            if(haveMoreSDCard){
                ViewGroup viewp =(ViewGroup)headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
                ImageView img =(ImageView)viewp.getChildAt(1);
                img.setImageResource(R.mipmap.file_splite3);
            }
            else{
                ViewGroup viewp =(ViewGroup)headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
                ImageView img =(ImageView)viewp.getChildAt(1);
                img.setImageResource(R.mipmap.file_splite0);
            }
        }
        else {
            ViewGroup viewp = (ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
            ImageView img = (ImageView) viewp.getChildAt(1);
            img.setImageResource(R.mipmap.file_splite3);
        }
        // Reloads through the listener directly, so the selection is kept and no breadcrumb item
        // is added.
        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper, true);
        return true;
    }

    public void onOperationSearch() {

    }
    
}
