/*
 * Routes the file browser's user actions (list clicks, menu ids, breadcrumb taps, back key,
 * confirm-bar buttons) to a FileManager that sends mkdir, rename, copy, move and delete requests
 * with the shared Handler. The UI is reached only through IFileInteractionListener, which supplies
 * views, list items, loading views and refreshes. Methods share mCurrentPath, the checked-file
 * list, the pending copy/move list, the isMove flag and the navigation bar, whose child views
 * carry their directory paths as tags. Copy and move take two calls: a menu action stashes the
 * selection and shows the confirm bar, then the confirm button pastes into whatever directory is
 * current. Files are opened in an image pager or handed back to the listener with a MIME type, and
 * downloads go to a local or remote download service.
 */
package com.fenvilin.smart.fileexplorer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.MediaHelper;
import com.fenvilin.smart.common.StorageUtil;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.MoveORCopyParam;
import com.fenvilin.smart.entity.Path;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.imageloader.ImagePagerActivity;
import com.fenvilin.smart.service.DownloadService;
import com.fenvilin.smart.service.FileListGetService;
import com.fenvilin.smart.service.RemoteDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 *         file interaction hub, it response user interaction, deal the interaction
 *         when user interact with the file, treat it as an mvc mode
 */
@SuppressLint("NewApi")
public class RouterFileViewInteractionHub implements FileOperationHelper.IOperationProgressListener {

    private static final String LOG_TAG = "RouterFileViewInteractionHub";

    /**
     * used to sort file list
     */
    private FileSortHelper mFileSortHelper;

    /**
     * UI container
     */
    private IFileInteractionListener mFileViewListener;

    /**
     * files as checked user selected
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();

    /**
     * performs the file operations
     */
    private FileManager mFileManager;

    private Context mContext;

    private ListView mFileListView;

    private ViewGroup headerNavigation;

    private View currentClickHeaderView;
    private Handler mHandler;
    private int mListViewContextMenuSelectedItem;
    /**
     * Files waiting to be pasted; filled by onOperationCopyORMove and emptied by the confirm or
     * cancel button.
     */
    private ArrayList<FileInfo> copyFileNameList = new ArrayList<FileInfo>();

    /**
     * Directory now listed; "/" stands for the partition list level, where pasting is refused and
     * the back key stops.
     */
    private String mCurrentPath;

    /**
     * Path whose breadcrumb, when tapped, returns to the partition list instead of reloading a
     * directory.
     */
    private String mRoot;

    /**
     * Writability of the last directory entered from the list, passed on to every refresh of that
     * directory.
     */
    private boolean mFileWrite;
    /**
     * Also written by rename and delete, so it holds the result of whichever of the three ran
     * last.
     */
    private boolean mIsSuccessOperation = false; // 创建文件或创建文件夹是否成功标志
    /**
     * Set by doMunuItemClick just before the selection is stashed; onOperationButtonConfirm reads
     * it to choose Move or Copy.
     */
    private boolean isMove = false;
    /**
     * Set when a non-root breadcrumb is tapped, so updateNavigationPane first trims the crumbs
     * after it; cleared again once the pane is rebuilt.
     */
    private boolean isClickRefresh = false;
    /**
     * Shared listener for both confirm-bar buttons; cancel also drops the pending list, which
     * onOperationButtonCancel does not do.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_moving_confirm:
                    RouterFileViewInteractionHub.this.onOperationButtonConfirm();
                    break;
                case R.id.button_moving_cancel:
                    RouterFileViewInteractionHub.this.onOperationButtonCancel();
                    copyFileNameList.clear();
                    break;
            }
        }
    };

    /**
     * scroll view holding the directory navigation bar
     */
    private HorizontalScrollView mNavigationScrollview;

    /**
     * View opens a clicked file; Pick hands it to the listener's onPick instead.
     */
    public enum Mode {
        View, Pick
    }

    /**
     * setup() runs before mFileSortHelper and mContext are assigned, so the setup methods may only
     * use mFileViewListener and must not touch either field.
     */
    public RouterFileViewInteractionHub(IFileInteractionListener fileViewListener, Handler handler, FileSortHelper sort) {
        this.mFileViewListener = fileViewListener;
        this.mHandler = handler;
        mFileManager = new FileManager();
        this.setup();
        mFileSortHelper = sort;
        mContext = mFileViewListener.getContext();
    }

    /**
     * Emptying the bar makes the next crumb the first one, which gets the single-crumb icon and no
     * separators.
     */
    public void setPartion(String path) {
    	mFileViewListener.setPartion(path);
    	headerNavigation.removeAllViews();
    }
    
    public void sortCurrentList() {
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    /**
     * the check box can not be shown while the move/copy confirm bar is visible.
     */
    public boolean canShowCheckBox() {
        return mConfirmOperationBar.getVisibility() != View.VISIBLE;
    }

    private void showConfirmOperationBar(boolean show) {
        mConfirmOperationBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Check the item in selected pane
     *
     */
    public void addContextMenuSelectedItem() {
        // Only fills an empty selection, so a context action on one row works on that row without
        // disturbing a selection the user built by hand.
        if (mCheckedFileNameList.size() == 0 && mListViewContextMenuSelectedItem != ListView.INVALID_POSITION) {
            FileInfo fileInfo = mFileViewListener.getItem(mListViewContextMenuSelectedItem);
            if (fileInfo != null) {
                mCheckedFileNameList.add(fileInfo);
            }
        }
    }

    public ArrayList<FileInfo> getSelectedFileList() {
        return mCheckedFileNameList;
    }

    /**
     * Called by FileOperationHelper when an operation ends; the list is reloaded for the current
     * path with the selection dropped.
     */
    @Override
    public void onFinish() {
        // refresh all file list view
        clearSelection();
        refreshFileList();
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    public boolean isInSelection() {
        return mCheckedFileNameList.size() > 0;
    }

    /**
     * Finds the navigation bar, list view and confirm bar through the listener and wires their
     * click handlers.
     */
    public void setup() {
        setupNaivgationBar();
        setupFileListView();

        setupOperationPane();
    }

    /**
     * bar with the confirm and cancel buttons of a move or copy operation
     */
    private View mConfirmOperationBar;

    private void setupNaivgationBar() {
        headerNavigation = (ViewGroup) mFileViewListener.getViewById(R.id.dir_navigation);
        headerNavigation.removeAllViews();
        mNavigationScrollview = (HorizontalScrollView) mFileViewListener
                .getViewById(R.id.dir_navigation_scrollview);
    }

    /**
     * appends a navigation item for the current path; each item holds a text
     * view and an image view.
     */
    public void createHeaderNavigation(String path) {

        // A crumb already at the end with the same path makes this a no-op, so refreshing the same
        // directory twice does not grow the bar.
        if (headerNavigation.getChildCount() > 0) {
            if (path.equals((String) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1).getTag())) {
                return;
            }
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.router_dir_navigation_layout, null);
        TextView fileHeaderTxt = (TextView) view.findViewById(R.id.file_header_txt);
        ImageView headerImg = (ImageView) view.findViewById(R.id.header_img);
        view.setTag(path);
        // The click records its view for headerNavigationClick; the root crumb trims the bar at
        // once and reloads partitions, while any other crumb refreshes first and leaves trimming
        // to updateNavigationPane.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentClickHeaderView = v;
                String path = (String) v.getTag();
                if (path == null) {
                    mCurrentPath = mRoot;
                } else {
                    mCurrentPath = path;
                }

                if (path.equals(mRoot)) {
                    headerNavigationClick();
                    mFileViewListener.onRefreshPartionList();
                    clearSelection();
                } else {
                    isClickRefresh = true;
                    refreshFileList();
                }
            }
        });

        // The label comes from mCurrentPath, not from the path argument, so callers must set
        // mCurrentPath first; "/mnt/sda1/Music" gives "Music", while "/" ends with the separator
        // and is shown whole.
        String pathName = "";
        if (mCurrentPath.endsWith(File.separator)) {
            pathName = mCurrentPath;
        } else {
            pathName = mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1);
        }

        // The root crumb gets 28 pixels of horizontal padding and its own background colour.
        if (pathName.equals("/")) {
            fileHeaderTxt.setPadding(28, 0, 28, 0);
            fileHeaderTxt.setBackgroundColor(mContext.getResources().getColor(R.color.file_navigation_root));
        }

        // Child 1 of every crumb is taken to be its ImageView; the lone first crumb gets splite0,
        // and once others exist the first one switches to splite1.
        if (headerNavigation.getChildCount() == 0) {
            headerImg.setImageResource(R.mipmap.file_splite0);
        } else {
            ((ImageView) ((ViewGroup) headerNavigation.getChildAt(0)).getChildAt(1)).setImageResource(R.mipmap.file_splite1);
        }

        // With two or more crumbs already present, the one that was last gets splite2 before the
        // new one is appended after it.
        if (headerNavigation.getChildCount() >= 2) {
            ((ImageView) ((ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1))
                    .setImageResource(R.mipmap.file_splite2);
        }

        fileHeaderTxt.setText(pathName);
        headerNavigation.addView(view);

        // Posted so the scroll runs after the new crumb is laid out, keeping the newest crumb
        // visible at the right edge.
        mNavigationScrollview.post(new Runnable() {
            public void run() {
                mNavigationScrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                mNavigationScrollview.invalidate();
            }
        });
    }

    /**
     * Keeps the tapped crumb and everything before it. If the tapped view is no longer in the bar,
     * remove ends equal to count and nothing is removed.
     */
    public void headerNavigationClick() {
        if (currentClickHeaderView == null) {
            return;
        }
        int count = headerNavigation.getChildCount();
        int remove = 0;
        for (; remove < count; remove++) {
            if (headerNavigation.getChildAt(remove) == currentClickHeaderView) {
                break;
            }
        }

        // Views are gathered first because removing by index inside the loop would shift the
        // positions still to be read.
        List<View> deleteViews = new ArrayList<View>();
        for (int i = remove + 1; i < count; i++) {
            deleteViews.add(headerNavigation.getChildAt(i));
        }

        for (View view : deleteViews) {
            headerNavigation.removeView(view);
        }

        // The new last crumb gets splite0 when it stands alone and splite3 otherwise.
        if (headerNavigation.getChildCount() == 1) {
            ImageView headerImg = (ImageView) ((ViewGroup) headerNavigation
                    .getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1);
            headerImg.setImageResource(R.mipmap.file_splite0);
        } else {
            ImageView headerImg = (ImageView) ((ViewGroup) headerNavigation
                    .getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1);
            headerImg.setImageResource(R.mipmap.file_splite3);
        }
    }

    private void setupOperationPane() {
        mConfirmOperationBar = mFileViewListener.getViewById(R.id.moving_operation_bar);
        setupClick(mConfirmOperationBar, R.id.button_moving_confirm);
        setupClick(mConfirmOperationBar, R.id.button_moving_cancel);
    }

    /**
     * With a container the button is looked up inside it, otherwise across the whole UI; a missing
     * button is silently left without a listener.
     */
    private void setupClick(View v, int id) {
        View button = null;
        if (v != null) {
            button = v.findViewById(id);
        } else {
            button = mFileViewListener.getViewById(id);
        }

        if (button != null) {
            button.setOnClickListener(buttonClick);
        }
    }

    private void onOperationReferesh() {
        refreshFileList();
    }

    /**
     * Uses the context-menu row's path when one is recorded, otherwise the current directory.
     */
    private void onOperationFavorite() {
        String path = mCurrentPath;
        if (mListViewContextMenuSelectedItem != ListView.INVALID_POSITION) {
            FileInfo lFileInfo = mFileViewListener.getItem(mListViewContextMenuSelectedItem);
            if (lFileInfo != null) {
                path = lFileInfo.filePath;
            }
        }

        onOperationFavorite(path);
    }

    private void onOperationSetting() {
        Intent intent = new Intent(mContext, FileExplorerPreferenceActivity.class);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "fail to start setting: " + e.toString());
        }
    }

    /**
     * Toggles: when every row is checked the selection is cleared, otherwise every row is checked.
     */
    public void onOperationSelectAllOrCancel() {
        if (!isSelectedAll()) {
            onOperationSelectAll();
        } else {
            clearSelection();
        }
    }

    /**
     * The list is cleared first so rows checked earlier are not added twice.
     */
    public void onOperationSelectAll() {
        mCheckedFileNameList.clear();
        for (FileInfo f : mFileViewListener.getAllFiles()) {
            f.Selected = true;
            mCheckedFileNameList.add(f);
        }
        mFileViewListener.onDataChanged();
    }

    // 创建文件夹 
    public void onOperationCreateFolder() {
        // The dialog's finish callback returns doCreateFolder's result and also stores it in
        // mIsSuccessOperation.
        TextInputDialog dialog = new TextInputDialog(mContext, mContext.getString(R.string.operation_create_folder), mContext
                .getString(R.string.operation_create_folder_message), null, new TextInputDialog.OnFinishListener() {
            public boolean onFinish(String text) {
                mIsSuccessOperation = doCreateFolder(text);
                return mIsSuccessOperation;
            }
        });
        dialog.create().show();
        dialog.setFileCreateEditText(R.string.tips_folder);
    }

    /**
     * Trims one space from each end, then one more trailing space; input "  a  " becomes " a " and
     * then " a", giving mCurrentPath + "/ a".
     */
    private boolean doCreateFolder(String text) {

        String filename = inputSpaceLimit(text);

        if (TextUtils.isEmpty(filename)) {
            Toast toast = Toast.makeText(mContext, R.string.tips_input_folder_name, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        if (filename.endsWith(" ") && filename.length() > 0) {
            filename = filename.substring(0, filename.length() - 1);
        }

        String path = mCurrentPath + "/" + filename;
        // A true result shows the creating loading view; a false one opens a warning dialog with a
        // single confirm button.
        mIsSuccessOperation = mFileManager.Mkdir(mHandler, path);
        if (!mIsSuccessOperation) {
            new CustomDialog.Builder(mContext).setTitle(R.string.tips_warm_prompt).setMessage(R.string.fail_to_create_folder)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
        } else {
            mFileViewListener.startLoadingView(R.string.loading_txt_create);
        }

        return mIsSuccessOperation;
    }

    /**
     * Re-sorts only when the method actually changes, so choosing the current sort again does no
     * work.
     */
    public void onSortChanged(FileSortHelper.SortMethod method) {
        if (mFileSortHelper.getSortMethod() != method) {
            mFileSortHelper.setSortMethog(method);
            sortCurrentList();
        }
    }

    // 复制或移动 上面的save 先保存 再赋值给 copyFileNameList 然后  清理
    public boolean onOperationCopyORMove() {
        return onOperationCopyORMove(getSelectedFileList());
    }

    /**
     * Needs a non-empty selection; it returns false on both paths, so the menu result for copy and
     * move is always false.
     */
    public boolean onOperationCopyORMove(ArrayList<FileInfo> files) {
        if (!canOperate()) {
            return false;
        }
        // Copied before clearSelection because that call empties the checked list; the FileInfo
        // objects survive in copyFileNameList with their Selected flags reset.
        copyFileNameList.addAll(getSelectedFileList());
        clearSelection();
        showConfirmOperationBar(true);
        return false;
    }

    /**
     * Pastes every pending file into mCurrentPath with one Move or Copy request, refusing at "/"
     * and doing nothing when no files are pending.
     */
    public void onOperationButtonConfirm() {

        if (mCurrentPath.equals("/")) {
            Toast.makeText(mContext, R.string.tips_not_allowe_to_paste_at_root, Toast.LENGTH_SHORT).show();
            return;
        }
        if (copyFileNameList == null || copyFileNameList.size() == 0) {
            return;
        }

        boolean ret = false;
        int stringId = isMove ? R.string.operation_moving : R.string.loading_txt_coping;
        List<MoveORCopyParam> params = new ArrayList<MoveORCopyParam>();
        for (FileInfo fileInfo : copyFileNameList) {
            MoveORCopyParam moveORCopyParam = new MoveORCopyParam();
            moveORCopyParam.setFrom(fileInfo.filePath);
            moveORCopyParam.setTo(mCurrentPath);
            params.add(moveORCopyParam);
        }
        //当目录名为21,目标目录为212这种情况，源目录2是包含在目标目录名中的
        //当目录名为21,目标目录为21/212这种情况，要用源目录和目标目录比较，如果开头为目标目录，则不允许操作
        boolean isEquel = false;
        // A trailing separator is added to both sides so only whole directory names match: from
        // "/a/21" to "/a/212" compares "/a/21/" with "/a/212" and passes, but to "/a/21/212"
        // starts with "/a/21/" and is refused; one match blocks the whole batch.
        for (MoveORCopyParam param : params) {
            String to = param.getTo() + File.separator;
            String from = param.getFrom() + File.separator;
            if (to.equals(from)) {
                isEquel = true;
            } else if (to.length() >= from.length()
                    && from.equals(to.substring(0,
                    from.length()))) {
                isEquel = true;
            }
        }
        if (isMove) {
            if (isEquel) {
                Toast.makeText(mContext, R.string.tips_not_allowe_to_move,
                        Toast.LENGTH_LONG).show();
                ret = false;
            } else {
                ret = mFileManager.Move(mHandler, params);
            }
        } else {
            if (isEquel) {
                Toast.makeText(mContext, R.string.tips_not_allowe_to_copy,
                        Toast.LENGTH_LONG).show();
                ret = false;
            } else {
                ret = mFileManager.Copy(mHandler, params);
            }
        }
        // The loading view or network-error toast appears only when a request was actually sent;
        // the bar is hidden and the pending list cleared even after a refusal, so the user must
        // select again.
        if (!isEquel) {
            if (ret) {
                mFileViewListener.startLoadingView(stringId);
            } else {
                Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        }
        showConfirmOperationBar(false);
        copyFileNameList.clear();
    }

    public void refreshFileList() {
        clearSelection();
        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper, mFileWrite);
    }

    /**
     * Example: crumbs for "/", "/a", "/a/b" and a tap on "/a" leave "/" and "/a", and
     * createHeaderNavigation then sees "/a" already last and adds nothing.
     */
    public void updateNavigationPane() {
        if (isClickRefresh) {
            headerNavigationClick();
        }
        createHeaderNavigation(mCurrentPath);
        isClickRefresh = false;
    }

    /**
     * Shows the nothing-selected toast when false is returned.
     */
    public boolean canOperate() {
        if (getSelectedFileList() == null || getSelectedFileList().size() == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.fail_to_no_select), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Renames the first checked file, which requires both a recorded context-menu row and a
     * non-empty selection. The selection is cleared before the dialog opens, but the file is held
     * in a final local. The return is the flag as it stands when the dialog opens; the rename's
     * own result comes later from doRename.
     */
    public boolean onOperationRename() {
        if (mListViewContextMenuSelectedItem == ListView.INVALID_POSITION) {
            return false;
        }

        if (!canOperate()) {
            return false;
        }

        final FileInfo file = getSelectedFileList().get(0);
        clearSelection();
        TextInputDialog dialog = new TextInputDialog(mContext, mContext.getString(R.string.operation_rename_message), mContext
                .getString(R.string.operation_rename_message), file.fileName, new TextInputDialog.OnFinishListener() {
            public boolean onFinish(String text) {
                return doRename(file, text);
            }
        });
        dialog.create().show();

        // The dialog's hint text depends on whether the target is a folder or a file.
        if (file.IsDir) {
            dialog.setFileCreateEditText(R.string.tips_folder);
        } else {
            dialog.setFileCreateEditText(R.string.tips_file);
        }

        return mIsSuccessOperation;
    }

    /**
     *  the inputSpaceLimit method. Removes one space from each end of the input.
     */
    public String inputSpaceLimit(String inputStr) {
        // Only one space per end is removed: "  x" becomes " x", and " " becomes the empty string.
        String limitStr = inputStr;

        if (limitStr.endsWith(" ") && limitStr.length() > 0) {
            limitStr = limitStr.substring(0, limitStr.length() - 1);
        }
        if (limitStr.startsWith(" ") && limitStr.length() > 0) {
            limitStr = limitStr.substring(1, limitStr.length());
        }
        return limitStr;
    }

    /**
     * Builds the new path in the current directory; for example "old.txt" renamed to "new.txt" in
     * "/mnt/a" goes from "/mnt/a/old.txt" to "/mnt/a/new.txt". An unchanged path returns true
     * without sending a request.
     */
    private boolean doRename(FileInfo mFileInfo, String name) {
        String newName = inputSpaceLimit(name);

        if (TextUtils.isEmpty(newName)) {
            Toast toast = Toast.makeText(mContext, R.string.tips_rename_is_null, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        String oldPath = mFileInfo.filePath;
        String newPath = mCurrentPath + File.separator + newName;
        if (oldPath.equals(newPath)) {
            return true;
        }

        mIsSuccessOperation = mFileManager.Rename(mHandler, oldPath, newPath);
        if (mIsSuccessOperation) {
            mFileViewListener.startLoadingView(R.string.loading_txt_rename);
        } else {
            Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }

        return mIsSuccessOperation;
    }

    /**
     * A null path is ignored. A path that is not an existing directory, including one already
     * deleted, takes the single-file scan branch.
     */
    private void notifyFileSystemChanged(String path) {
        if (path == null) {
            return;
        }
        Intent intent;

        final File f = new File(path);
        if (f.isDirectory()) {
            // For a directory, a media-mounted broadcast addressed to the media provider's scanner
            // receiver asks for a rescan of the whole external storage root.
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            Log.v(LOG_TAG, "directory changed, send broadcast:" + intent.toString());
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            Log.v(LOG_TAG, "file changed, send broadcast:" + intent.toString());
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * remote download files
     */
    public boolean onSaveToLocal() {
        if (!canOperate()) {
            return false;
        }
        ArrayList<FileInfo> sourceList = getSelectedFileList();
        ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        ArrayList<String> pathList = new ArrayList<String>();
        long totalFileSize = 0L;
        // Folder sizes count toward the total too; a total larger than StorageUtil's free-space
        // figure stops the download before anything is submitted.
        for (FileInfo fileInfo : sourceList) {
            totalFileSize += fileInfo.fileSize;
            if (!fileInfo.IsDir) {
                fileInfoList.add(fileInfo);
            } else {
                pathList.add(fileInfo.filePath);
            }
        }
        long freeSpaceSize = StorageUtil.getCurrentPathMemorySize();
        if (totalFileSize > freeSpaceSize) {
            Toast.makeText(mContext, R.string.out_of_disk_space, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (fileInfoList.size() == 0 && pathList.size() == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.fail_to_no_select_file), Toast.LENGTH_SHORT).show();
            return false;
        }

        //check remote and local
        boolean isRemote = DataCache.getInstance().isRemote();
        //remote download dir
        FileListGetService.getInstance().downloadDir(pathList);
        int maxTimes = 10;
        int minTimes = 1;
        for (FileInfo info : fileInfoList) {
        	// random task id in the range 100000 - 1000000
        	double random = (Math.random() * (maxTimes - minTimes) + minTimes);
        	// random lies in [1, 10), so num lies in [100000, 1000000); for example 3.5 gives
        	// 350000.
        	int num = (int)(random * 100000);
        	info.task_id =  String.valueOf(num);
        }

        // DataCache's remote flag picks which download service receives the file tasks.
        if (!isRemote) {
            //download file list
            DownloadService.getInstance().submitFileListTask(fileInfoList);
        } else {
            RemoteDownloadService.getInstance().submitFileListTask(fileInfoList);
        }
        clearSelection();
        mFileViewListener.startLoadImg(false);
        // The toast names the configured default download directory.
        String downloadPath = mContext.getString(R.string.tips_download_catalogue) + DataCache.getInstance().getConfig().getDefaultDownloadPath();
        Toast.makeText(mContext, downloadPath, Toast.LENGTH_LONG).show();
        return true;
    }

    public boolean onOperationDelete() {
        return doOperationDelete(getSelectedFileList());
    }

    /**
     * Deletes the single row at position regardless of the current selection; an empty row returns
     * false.
     */
    public boolean onOperationDelete(int position) {
        FileInfo fileInfo = mFileViewListener.getItem(position);
        if (fileInfo == null) {
            return false;
        }

        ArrayList<FileInfo> arrayList = new ArrayList<FileInfo>();
        arrayList.add(fileInfo);
        return doOperationDelete(arrayList);
    }

    /**
     * The dialog answers asynchronously, so the value returned is the false set at the start; the
     * real delete result lands in mIsSuccessOperation when confirm is pressed.
     */
    private boolean doOperationDelete(final ArrayList<FileInfo> selectedFileList) {

        mIsSuccessOperation = false;
        // This proceeds only when the list passed in is non-empty.
        if (selectedFileList == null || selectedFileList.size() == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.fail_to_no_select), Toast.LENGTH_SHORT).show();
            return mIsSuccessOperation;
        }
        new CustomDialog.Builder(mContext).setTitle(R.string.delete)
                .setMessage(R.string.operation_delete_confirm_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {


                // Paths are collected only on confirm, from the list captured when the dialog was
                // built.
                List<Path> param = new ArrayList<Path>();
                for (FileInfo info : selectedFileList) {
                    Path p = new Path();
                    p.setPath(info.filePath);
                    param.add(p);
                }

                mIsSuccessOperation = mFileManager.Delete(mHandler, param);
                if (mIsSuccessOperation) {
                    mFileViewListener.startLoadingView(R.string.operation_deleting);
                } else {
                    Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }

                // Both buttons clear the selection, so a cancelled delete also unchecks every row.
                clearSelection();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                clearSelection();
                dialog.dismiss();
            }
        }).create().show();
        return mIsSuccessOperation;
    }

    /**
     * With several files checked, a summary FileInfo is shown instead of one file's details.
     */
    public void onOperationInfo() {
        if (getSelectedFileList().size() == 0)
            return;
        FileInfo lFileInfo = null;
        if (getSelectedFileList().size() > 1) {
            lFileInfo = new FileInfo();
            for (FileInfo f : getSelectedFileList()) {
                // Path and modified date end up as those of the last file in the list, and the
                // name is the attribute label.
                lFileInfo.filePath = FileTool.getPathFromFilepath(f.filePath);
                // Sums sizes while skipping negatives once the total is positive: 100, -1, 50
                // gives 150; -1, 30 gives 30, because a non-positive total is replaced outright.
                if (lFileInfo.fileSize <= 0) {
                    lFileInfo.fileSize = f.fileSize;
                } else if (f.fileSize >= 0) {
                    lFileInfo.fileSize += f.fileSize;
                }
                lFileInfo.ModifiedDate = f.ModifiedDate;
                lFileInfo.Count = lFileInfo.Count;
                lFileInfo.fileName = mContext.getString(R.string.operation_attribute);
            }
        } else {
            lFileInfo = getSelectedFileList().get(0);
        }
        if (lFileInfo == null)
            return;
        (new InformationDialog(mContext, lFileInfo, mFileViewListener.getFileIconHelper())).create().show();
        clearSelection();
    }

    /**
     * Pending files are dropped by buttonClick after this call, not here.
     */
    public void onOperationButtonCancel() {
        clearSelection();
        showConfirmOperationBar(false);
    }

    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.disc_file_list);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Only copy, move, delete and save-to-local report a result; any other known id returns false,
     * as does an unknown one.
     */
    public boolean doMunuItemClick(int id) {
        boolean ret = false;
        switch (id) {

            // setting
            case GlobalConsts.MENU_SETTING:
                onOperationSetting();
                break;

            // refresh
            case GlobalConsts.MENU_REFRESH:
                onOperationReferesh();
                break;

            // sort by name
            case GlobalConsts.MENU_SORT_NAME:
                onSortChanged(FileSortHelper.SortMethod.name);
                break;

            // sort by size
            case GlobalConsts.MENU_SORT_SIZE:
                onSortChanged(FileSortHelper.SortMethod.size);
                break;

            // sort by date
            case GlobalConsts.MENU_SORT_DATE:
                onSortChanged(FileSortHelper.SortMethod.date);
                break;

            // sort by type
            case GlobalConsts.MENU_SORT_TYPE:
                onSortChanged(FileSortHelper.SortMethod.type);
                break;

            // create folder
            case GlobalConsts.MENU_NEW_FOLDER:
                onOperationCreateFolder();
                break;

            // copy
            case GlobalConsts.MENU_COPY:
                isMove = false;
                ret = onOperationCopyORMove();
                break;

            // move
            case GlobalConsts.MENU_MOVE:
                isMove = true;
                ret = onOperationCopyORMove();
                break;

            // delete
            case GlobalConsts.MENU_DELETE:
                ret = onOperationDelete();
                break;

            // select all
            case GlobalConsts.MENU_SELECTALL:
                onOperationSelectAllOrCancel();
                break;

            // search
            case GlobalConsts.MENU_SEARCH:
                onOperationSearch();
                break;

            // info
            case GlobalConsts.MENU_INFO:
                onOperationInfo();
                break;

            // rename
            case GlobalConsts.MENU_RENAME:
                onOperationRename();
                break;

            // favorite
            case GlobalConsts.MENU_FAVORITE:
                onOperationFavorite();
                break;

            //File to local
            case GlobalConsts.MENU_DOWN_TO_LOCAL:
                ret = onSaveToLocal();
                break;
            default:
                return false;
        }
        return ret;
    }

    public void onOperationSearch() {
    }

    private void onOperationFavorite(String path) {
    }

    /**
     * Null until setMode is called; only Pick is tested, so null acts like View.
     */
    private Mode mCurrentMode;

    public void setMode(Mode mode) {
        mCurrentMode = mode;
    }

    public Mode getMode() {
        return mCurrentMode;
    }

    /**
     * In selection mode a tap toggles the row's check and icon; otherwise a file is picked or
     * opened, and a directory is entered and the list reloaded.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        FileInfo lFileInfo = mFileViewListener.getItem(position);

        if (lFileInfo == null) {
            Log.e(LOG_TAG, "file does not exist on position:" + position);
            return;
        }
        if (isInSelection()) {// SELECTION MODE
            boolean selected = lFileInfo.Selected;

            final ImageView lFileCheckImageView = (ImageView) view.findViewById(R.id.file_checkbox);
            if (selected) {
                mCheckedFileNameList.remove(lFileInfo);
                lFileCheckImageView.setImageResource(R.mipmap.l_file_check_off);
            } else {
                mCheckedFileNameList.add(lFileInfo);
                lFileCheckImageView.setImageResource(R.mipmap.l_file_check_on);
            }
            lFileInfo.Selected = !selected;
            // The action-mode title is then updated with the new checked count.
            mFileViewListener.onCheck();
            // update action bar title
            FileTool.updateActionModeTitle(mContext, mCheckedFileNameList.size());
            return;
        }

        if (!lFileInfo.IsDir) {// not in selection mode, click on file will
            // trigger open file event
            if (mCurrentMode == Mode.Pick) {
                mFileViewListener.onPick(lFileInfo);
            } else {
                viewFile(lFileInfo);
            }
            return;
        }

        // Entering a directory records its writability for later refreshes; for example "/mnt"
        // plus "sda1" gives "/mnt/sda1".
        mFileWrite = lFileInfo.canWrite;
        mCurrentPath = getAbsoluteName(mCurrentPath, lFileInfo.fileName);

        refreshFileList();

    }

    public void setRootPath(String path) {
        mRoot = path;
    }

    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String path) {
        mCurrentPath = path;

        updateNavigationPane();
    }

    /**
     * Elements run deepest-first and are applied last to first; "/a/b,/a,/" adds crumbs for "/",
     * "/a" and "/a/b", leaving "/a/b" current. Empty elements are skipped.
     */
    public void setLongPath(String path) {
        if (path == null)
            return;

        String[] name = path.split(",");
        for (int i = name.length - 1; i >= 0; i--) {
            if (name[i].equals("")) {
                continue;
            }
            setCurrentPath(name[i]);
        }
        refreshFileList();
    }

    /**
     * Restores mCurrentPath from the last crumb's tag, falling back to "/" when the bar is empty
     * or the tag is null.
     */
    public void setmCurrentPath() {
        isClickRefresh = false;
        if (headerNavigation.getChildCount() == 0) {
            mCurrentPath = "/";
            return;
        }
        View view = headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
        if (view == null) {
            mCurrentPath = "/";
            return;
        }
        String path = (String) view.getTag();
        if (path == null) {
            path = "/";
        }
        mCurrentPath = path;
    }

    /**
     * Avoids a double slash at the root: "/" plus "mnt" gives "/mnt", while "/mnt" plus "sda1"
     * gives "/mnt/sda1".
     */
    private String getAbsoluteName(String prefix, String name) {
        String result = prefix;
        if (prefix.equals("/")) {
            result = prefix + name;
        } else {
            result += File.separator + name;
        }

        return result;
    }

    /**
     * Reads the Selected flag as the caller has already set it and mirrors it into the checked
     * list.
     */
    public boolean onCheckItem(FileInfo f, View v) {
        // add or remove from selected list
        if (f.Selected) {
            mCheckedFileNameList.add(f);
        } else {
            mCheckedFileNameList.remove(f);
        }

        mFileViewListener.onCheck();
        return true;
    }

    /**
     * check all list items
     */
    public boolean isSelectedAll() {
        // Compares counts only; an empty listing never counts as all selected.
        return ((mFileViewListener.getItemCount() != 0) && (mCheckedFileNameList.size() == mFileViewListener.getItemCount()));
    }

    /**
     * Whether have checked any items.
     */
    public boolean isSelected() {
        return !(mCheckedFileNameList.size() == 0);
    }

    /**
     * The listener is told of a change only when something was actually unchecked.
     */
    public void clearSelection() {
        if (mCheckedFileNameList.size() > 0) {
            for (FileInfo info : mCheckedFileNameList) {
                if (info == null) {
                    continue;
                }
                info.Selected = false;
            }
            mCheckedFileNameList.clear();
            mFileViewListener.onDataChanged();
        }
    }

    /**
     * In remote mode nothing is opened, and a file that is not a known media type is ignored. A
     * missing viewer activity is logged.
     */
    private void viewFile(FileInfo file) {
        try {
            if (DataCache.getInstance().isRemote()) {
                return;
            }
            if (viewMedia(file)) {
                return;
            }
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "fail to view file: " + e.toString());
        }
    }

    /**
     * The pager receives every image in the current listing, not just the clicked one, together
     * with its sizes. Position is the clicked file's index, or 0 if its path is not found among
     * them; with no images nothing starts.
     */
    private void startImagePagerActivity(FileInfo file) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        Collection<FileInfo> allFiles = mFileViewListener.getAllFiles();
        ArrayList<FileInfo> imageFile = new ArrayList<FileInfo>();
        for (FileInfo f : allFiles) {
            if (!f.IsDir) {
                if (MediaHelper.isImage(f.filePath)) {
                    imageFile.add(f);
                }
            }
        }
        if (imageFile.size() == 0) {
            return;
        }
        String[] images = new String[imageFile.size()];
        String[] sizes = new String[imageFile.size()];
        int temp = 0;
        int position = 0;
        for (FileInfo f : imageFile) {
            images[temp] = f.filePath;
            sizes[temp] = String.valueOf(f.fileSize);
            if (f.filePath.equals(file.filePath)) {
                position = temp;
            }
            temp++;
        }
        intent.putExtra("com.fenvilin.smart.imageloader.IMAGES", images);
        intent.putExtra("com.fenvilin.smart.imageloader.IMAGE_POSITION", position);
        intent.putExtra("com.fenvilin.smart.imageloader.size", sizes);
        mContext.startActivity(intent);
    }

    /**
     *
     * handle the media class
     */
    private boolean viewMedia(final FileInfo file) {
        if (MediaHelper.isImage(file.filePath)) {
            startImagePagerActivity(file);
            return true;
        }
        if (MediaHelper.isMusic(file.filePath)) {
            mFileViewListener.onGetMediaURL(file, "audio/*");
            return true;
        }
        if (MediaHelper.isVideo(file.filePath)) {
            mFileViewListener.onGetMediaURL(file, "video/*");
            return true;
        }

        if (MediaHelper.isDocument(file.filePath)) {
            mFileViewListener.onGetMediaURL(file, "text/plain");
            return true;
        }
        return false;
    }

    /**
     * Tells the media scanner about a path changed by an operation.
     */
    @Override
    public void onFileChanged(String path) {
        notifyFileSystemChanged(path);
    }

    /**
     * Handles the back key: with one crumb left it returns false so the caller handles back.
     * Otherwise the last path component and crumb are dropped; for example "/mnt/sda1/Music"
     * becomes "/mnt/sda1". Reaching one crumb resets to "/" and shows the partition list.
     */
    public boolean onKeyDown() {
        if (headerNavigation.getChildCount() == 1) {
            return false;
        } else {
            mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
            headerNavigation.removeViewAt(headerNavigation.getChildCount() - 1);
            if (headerNavigation.getChildCount() == 1) {
                ((ImageView) ((ViewGroup) headerNavigation.getChildAt(0)).getChildAt(1)).setImageResource(R.mipmap.file_splite0);
                mCurrentPath = "/";
                mFileViewListener.onRefreshPartionList();
                mFileViewListener.showPartionList(true);
                clearSelection();
                return true;
            }
            ImageView headerImg = (ImageView) ((ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1);
            headerImg.setImageResource(R.mipmap.file_splite3);
            // The parent is reloaded as writable, without using the recorded mFileWrite.
            mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper, true);
        }
        return true;
    }
}
