/*
 * Browses remote storage in two levels: a partition overview and then one folder at a time, with
 * the folder list loaded page by page. It also runs create, rename, copy, move, delete, upload,
 * download and open actions on those files. Listing, partition, stream and task calls go through
 * FileManager with mHandler. Each reply comes back as a Message whose what code picks one Handler
 * method on the main thread. Those handlers share mCurrentPath, mFileNameList, fileOffset and
 * fileTaskId, and most of them end in doRefreshFileList. Server tasks keep their id in task_ID and
 * are polled on a delay until progress reads "100", while one bottom panel shows that progress or
 * a text file download.
 */
package com.fenvilin.smart.fileexplorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.activity.Loading;
import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.activity.TransportList;
import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.ImageDownloader;
import com.fenvilin.smart.common.LoadImgShake;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.PartionInfo;
import com.fenvilin.smart.entity.RouterFileInfo;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.http.message.FileListResponse;
import com.fenvilin.smart.http.message.GetStreamURLResponse;
import com.fenvilin.smart.http.message.InfoResponse;
import com.fenvilin.smart.http.message.MoveORCopyORDeleteResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.QueryTaskProgressResponse;
import com.fenvilin.smart.imageloader.DiskCache;
import com.fenvilin.smart.service.ThumbService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the HandlerLeak lint check raised by the anonymous inner Handler in mHandler.
 * onDestroy sets mHandler to null, and handleMessage and every send site in this class check for
 * null before using it.
 */
@SuppressLint("HandlerLeak")
public class RouterFileViewActivity extends Activity
        implements IFileInteractionListener, DownloadProgressInterface,android.widget.AbsListView.OnScrollListener {
    private static final String LOG_TAG = "RouterFileViewActivity";
    /**
     * Request code shared by the three upload pickers; onActivityResult matches it to start the
     * upload indicator and to cancel the hub's pending operation.
     */
    public static final int ACTION_SAVE_TO_CLOUD = 2;

    /**
     * What code used by updateProgress to carry download progress to the main thread: arg2 holds
     * the position or a marker, and obj holds the file path.
     */
    public static final int MessageFileDownload = 1111;
    /**
     * Failed progress queries tolerated before a task is dropped. The check is count > max and the
     * count rises after it, so counts 0 to 3 retry and the fifth failure in a row (count 4) gives
     * up.
     */
    private static int queryProgressFailedMaxCount = 3;
    private HorizontalScrollView dirNavigation;
    private TextView title;
    private ImageButton returnBtn;

    private ImageButton refreshBtn;
    private TextView selectAll;

    private View diskLayout;
    private LinearLayout inDiskLayout;
    private LinearLayout externalDiskLayout;
    private ImageView externalDiskUninstall;
    private LinearLayout externalDisk;
    private RelativeLayout privateLayout;
    private RelativeLayout publicLayout;
    //存放盘符信息
    private List<PartionInfo> partionList = new ArrayList<PartionInfo>();
    private TextView inDiskSpace;
    private TextView externalDiskSpace;
    /**
     * Reset to 0 in refreshDiskLayout and raised before each createExternalDisk call, so the first
     * external disk gets label suffix 1, the second suffix 2.
     */
    private int externalDiskCount;
    /**
     * Localized name of the operation in progress. The handler sets it before passing a reply on,
     * and the progress and success texts read it. onRefreshFileList() clears it.
     */
    private String operate = "";

    /**
     * Remote path being shown. "/" means the partition overview rather than a folder, and the
     * refresh button, doRefreshFileList and onActivityResult branch on that value.
     */
    private String mCurrentPath = "/";
    /**
     * Backing list of the adapter. Pages are appended to it, so it is cleared only when a first
     * page (fileOffset 0) or an empty reply arrives.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    private ListView mFileListView;
    private ArrayAdapter<FileInfo> mAdapter;
    private FileIconHelper mFileIconHelper;

    private FileManager mFileManager;
    private RouterFileViewInteractionHub mFileViewInteractionHub;
    private FileSortHelper mSortHelper;
    /**
     * Path from the last computeScrollPosition call, used to tell going deeper from going back.
     */
    private String mPreviousPath;
    /**
     * Reload flag saved from onRefreshFileList(path, sort, reload) and passed back when the
     * refresh button reloads the folder.
     */
    private boolean mFileWrite;

    /**
     * Stack of folders that were left by going deeper, each with its first visible row, so
     * returning to one of them restores its scroll position.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList =
                new ArrayList<PathScrollPositionItem>();

    private LoadImgShake loadImgShake;
    private Loading mLoading;

    private LinearLayout toolBarLayout;
    private RelativeLayout moreLayout;

    private RelativeLayout upBtn;
    private RelativeLayout downBtn;
    private RelativeLayout createBtn;
    private RelativeLayout moreBtn;
    private RelativeLayout transportBtn;
    private RelativeLayout copyBtn;
    private RelativeLayout renameBtn;
    private RelativeLayout moveBtn;
    private RelativeLayout deleteBtn;
    private RelativeLayout attributeBtn;

    private Button fileDownloadCancel;
    private TextView fileDownloadProgress;
    private View fileDownloadView;
    private Timer fileDownloadtimer;
    private Button uploadCancelBtn;
    private View uploadFileDialog;

    private View mPictureUpload;
    private View mVideoUpload;
    private View mOtherUpload;
    private DiskCache diskCache;
    /**
     * Gate for the progress panel. While false, fileDownload and showTaskProgress ignore updates,
     * so a cancelled download or task does not reopen the panel. It is set true when a task or a
     * text download starts.
     */
    private boolean canfileDownload = true;

    /**
     * Optional path from the LongPath extra. When it is non-empty, onCreate passes it to the hub
     * instead of loading partitions.
     */
    private String mLongCurrentPath;

    private AnimationController aController;

    /**
     * MIME type given to onGetMediaURL. HandlerGetStreamURLRes reads it to choose how the returned
     * URL is opened, so it must be set before the stream request goes out.
     */
    private String getStreamURLType;

    private View mLoadMoreView;
    private TextView loadMoreTxt;
    private ProgressBar loadMorePogreBar;

    /**
     * Id of the server task being polled. Null means no task, and the delayed QUERY_TASK_PROGRESS
     * message then skips its query.
     */
    private String task_ID = null;
    /**
     * Consecutive failed progress queries. It is reset by a successful reply and when a new task
     * starts.
     */
    private int queryProgressFailedCount = 0;

    /**
     * Page size sent with every list request. onScrollStateChanged also uses it as the threshold
     * below which paging restarts from offset 0.
     */
    private static final int Get_FileList_Count = 500;
    /**
     * Offset of the next page as the server last returned it. With a null fileTaskId, 0 means the
     * next request starts a fresh listing, and that reply replaces the list.
     */
    private int fileOffset;
    /**
     * Listing task id returned with each page. onScrollStateChanged requests more pages only while
     * it is non-null.
     */
    private String fileTaskId;
    /**
     * Position just past the last visible row, counting the footer; onScroll updates it.
     */
    private int lastItem;
    /**
     * The lastItem value that last triggered a page load, so resting at the same bottom position
     * does not request twice. HandlerFilelistRes resets it to 0.
     */
    private int previousItem;

    /**
     * Main-thread handler for replies from FileManager and ThumbService, for the download callback
     * and for its own delayed messages. Each what code goes to one handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so any message delivered after that is dropped
            // here.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case 101:
                    HandlerInfoRes(msg);
                    break;
                case 109:
                    HandlerFilelistRes(msg);
                    break;
                case 107:
                    // The operation name is set before the reply is handled because
                    // HandleNobodyRes and sendMessageSuccess build their texts from operate.
                    operate = getString(R.string.tips_create);
                    HandleNobodyRes(msg);
                    break;
                case 117:
                    operate = getString(R.string.operation_rename);
                    HandleNobodyRes(msg);
                    break;
                case 113:
                    // Copy, move and delete replies share one handler; only the operation name
                    // differs.
                    operate = getString(R.string.operation_copy);
                    HandlerFileOperateRes(msg);
                    break;
                case 111:
                    operate = getString(R.string.operation_move);
                    HandlerFileOperateRes(msg);
                    break;
                case 115:
                    operate = getString(R.string.operation_delete);
                    HandlerFileOperateRes(msg);
                    break;
                case 123:
                    HandlerGetStreamURLRes(msg);
                    break;
                case 126:
                    HandlerQueryTaskProgressRes(msg);
                    break;
                case 128:
                    HandlerCancelTaskRes(msg);
                    break;
                case 124:
                    HandlerUninstallDiskRes(msg);
                    break;
                case Constants.THUMB_DOWNLOAD_COMPLETE:
                    refreshThumb();
                    break;
                // Posted by sendMessageSuccess after an operation succeeds, so the folder reloads
                // without the loading overlay.
                case 5000:
                    onRefreshFileListNoLoading();
                    break;
                case 351:
                    if (loadImgShake != null) {
                        loadImgShake.end();
                    }
                    break;
                // Delayed poll posted by queryTaskProgress. It queries nothing once a cancel or a
                // give-up has cleared task_ID.
                case QUERY_TASK_PROGRESS:
                    if (task_ID != null) {
                        mFileManager.QueryTaskProgress(mHandler, task_ID);
                    }
                    break;
                case MessageFileDownload:
                    fileDownload(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.router_file);
        // Registers the activity with DataCache, which finishRouterFile later uses to finish it.
        DataCache.getInstance().addActivity(this);

        title=(TextView)findViewById(android.support.coreui.R.id.title);
        title.setText(R.string.file_manager);

        mLoading = new Loading(this, R.id.loading);
        // LoadImgShake is given mHandler; message 351 ends it.
        loadImgShake = new LoadImgShake(this, mHandler);
        mFileManager = new FileManager();
        mLongCurrentPath = getIntent().getStringExtra("LongPath");

        mSortHelper = new FileSortHelper();

        dirNavigation = (HorizontalScrollView)findViewById(R.id.dir_navigation_scrollview);
        // The hub shares mHandler and mSortHelper with the activity. It must exist before
        // setFileList, because the adapter is built with it.
        mFileViewInteractionHub = new RouterFileViewInteractionHub(this, mHandler,mSortHelper);
        mFileViewInteractionHub.setRootPath("/");
        mFileViewInteractionHub.setCurrentPath("/");
        // The icon helper is also handed to the adapter, so it too must be built before
        // setFileList.
        mFileIconHelper = new FileIconHelper(this);

        setFileList();

        diskCache = new DiskCache();

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRouterFile();
            }
        });
        selectAll = (TextView) findViewById(R.id.select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全选
                mFileViewInteractionHub.doMunuItemClick(GlobalConsts.MENU_SELECTALL);
            }
        });

        refreshBtn = (ImageButton) findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root the refresh re-reads partitions; in a folder it re-lists that folder
                // with the saved sort helper and reload flag.
                if (mCurrentPath.equals("/")) {
                    onRefreshPartionList();
                } else {
                    onRefreshFileList(mCurrentPath, mSortHelper, mFileWrite);
                }
            }
        });

        initDiskLayout();
        // initToolBar must run before any list reply arrives, since showPartionList and onCheck
        // use the toolbar views it finds.
        initToolBar();

        fileDownloadView = findViewById(R.id.file_downloading);
        fileDownloadProgress = (TextView) findViewById(R.id.progress);
        fileDownloadCancel = (Button) findViewById(R.id.load_cancel);

        // With a LongPath extra the hub is pointed at that path. Otherwise partitions are
        // requested and the reply arrives as message 101.
        if (mLongCurrentPath != null && !mLongCurrentPath.equals("")) {
            mFileViewInteractionHub.setLongPath(mLongCurrentPath);
        } else {
            onRefreshPartionList();
        }

    }

    /**
     * Builds the adapter over mFileNameList and adds the load-more footer before setAdapter; on
     * older platform versions addFooterView after setAdapter throws. The footer is not part of the
     * adapter's count, which is why onScrollStateChanged compares lastItem with getCount() + 1.
     */
    private void setFileList() {
        mAdapter = new RouterFileListAdapter(this, R.layout.router_file_list_item,
                mFileNameList, mFileViewInteractionHub, mFileIconHelper, true);
        mFileListView = (ListView) findViewById(R.id.disc_file_list);
        mLoadMoreView = getLayoutInflater().inflate(R.layout.feedback_foot_load, null);
        loadMoreTxt = (TextView)mLoadMoreView.findViewById(R.id.load_more_txt);
        loadMorePogreBar = (ProgressBar)mLoadMoreView.findViewById(R.id.progressBarLoading);
        mFileListView.addFooterView(mLoadMoreView);
        mFileListView.setAdapter(mAdapter);
        mFileListView.setOnScrollListener(this);
    }

    public void finishRouterFile() {
        // Finishes through DataCache rather than finish(), the same cache that registered the
        // activity in onCreate.
        DataCache.getInstance().finishActivity(this);
    }

    /**
     * Scroll stack entry: a folder path and its first visible row when it was left.
     */
    private class PathScrollPositionItem {
        PathScrollPositionItem(String _path, int _pos) {
            path = _path;
            pos = _pos;
        }
        String path;
        int pos;
    }

    /**
     * Finds the partition views and wires the public and private entries. Their target paths are
     * view tags that refreshDiskLayout sets later, so a click before partitions load finds a null
     * tag and does nothing.
     */
    public void initDiskLayout() {
        diskLayout = findViewById(R.id.partion_layout);
        inDiskLayout = (LinearLayout) findViewById(R.id.in_disk_layout);

        externalDiskLayout = (LinearLayout) findViewById(R.id.external_disk_layout);
        externalDiskUninstall = (ImageView) findViewById(R.id.uninstall_disk);
        externalDisk = (LinearLayout) findViewById(R.id.external_disk);

        privateLayout = (RelativeLayout) findViewById(R.id.private_layout);
        privateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the partition name stored by refreshDiskLayout, and it becomes the
                // folder path that is listed.
                mCurrentPath = (String) privateLayout.getTag();
                if(mCurrentPath != null && !mCurrentPath.equals("")){
                    onRefreshFileList();
                } else {
                    return;
                }
            }
        });

        publicLayout = (RelativeLayout) findViewById(R.id.public_layout);
        publicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCurrentPath = (String) publicLayout.getTag();
                if(mCurrentPath != null && !mCurrentPath.equals("")){
                    onRefreshFileList();
                } else {
                    return;
                }

            }
        });

        inDiskSpace = (TextView) findViewById(R.id.in_disk_space);
        externalDiskSpace = (TextView) findViewById(R.id.external_disk_space);
    }

    /**
     * Handles the partition info reply. The list is cleared first, so a null reply returns with an
     * empty list and no redraw. A non-200 reply redraws with no partitions and shows the empty
     * view.
     */
    private void HandlerInfoRes(Message msg) {
        mLoading.end();
        partionList.clear();
        if (msg.obj == null) {
            return;
        }
        InfoResponse response = (InfoResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            if (response.getList() != null) {
                partionList = response.getList();
            }
        }
        refreshDiskLayout();

        showPartionList(true);
    }

    /**
     * Rebuilds the partition screen from partionList: type "0" feeds publicLayout, "-1" feeds
     * privateLayout and each "1" adds an external disk row. Sizes go through Long.parseLong, so a
     * non-numeric size throws NumberFormatException. Both internal types write the same two
     * totals, so when both exist the entry later in the list sets the shown internal space.
     */
    public void refreshDiskLayout() {
        diskLayout.setVisibility(View.VISIBLE);
        // Old external rows are removed first, because createExternalDisk appends a new row for
        // each external partition on every redraw.
        externalDisk.removeAllViews();

        externalDiskCount = 0;

        long inDiskUserd = 0;
        long inDiskTotal = 0;
        long externaldiskUserd = 0;
        long externaldiskTotal = 0;
        PartionInfo internalPartion = null, privatePartion = null, externalPartion = null;


        for (PartionInfo item : partionList) {
            if (item.getPartion_type().equals("0")) {
                internalPartion = item;
                publicLayout.setTag(item.getPartion_name());
                inDiskUserd = Long.parseLong(item.getPartion_used());
                inDiskTotal = Long.parseLong(item.getPartion_size());
            } else if (item.getPartion_type().equals("-1")) {
                privatePartion = item;
                privateLayout.setTag(item.getPartion_name());
                inDiskUserd = Long.parseLong(item.getPartion_used());
                inDiskTotal = Long.parseLong(item.getPartion_size());
            } else if (item.getPartion_type().equals("1")) {
                externalPartion = item;
                // External sizes add up. For example, 1000 used of 4000 and 500 used of 2000 show
                // 1500 used and 6000 total through FileTool.convertStorage.
                externaldiskUserd += Long.parseLong(item.getPartion_used());
                externaldiskTotal += Long.parseLong(item.getPartion_size());
                externalDiskCount +=1;
                createExternalDisk(item);
            }
        }

        inDiskSpace.setText(getString(R.string.tips_used) + FileTool.convertStorage(inDiskUserd) + "/"
                + getString(R.string.tips_total) + FileTool.convertStorage(inDiskTotal));
        externalDiskSpace.setText(getString(R.string.tips_used) + FileTool.convertStorage(externaldiskUserd) + "/"
                + getString(R.string.tips_total) + FileTool.convertStorage(externaldiskTotal));

        if (internalPartion == null) {
            publicLayout.setVisibility(View.GONE);
        } else {
            publicLayout.setVisibility(View.VISIBLE);
        }

        if (privatePartion == null) {
            privateLayout.setVisibility(View.GONE);
        } else {
            privateLayout.setVisibility(View.VISIBLE);
        }

        if (internalPartion == null && privatePartion == null) {
            inDiskLayout.setVisibility(View.GONE);
        } else {
            inDiskLayout.setVisibility(View.VISIBLE);
        }

        if (externalPartion == null) {
            externalDiskLayout.setVisibility(View.GONE);
        } else {
            externalDiskLayout.setVisibility(View.VISIBLE);
            // The uninstall listener is set only when at least one external partition exists. The
            // dialog sends a single uninstall request that names no partition.
            externalDiskUninstall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UninstallDiskDialog().show();;
                }
            });
        }
    }

    /**
     * Inflates one external disk row labelled with the current externalDiskCount. Its click
     * listener captures this partition's name as the folder to list.
     */
    public void createExternalDisk(final PartionInfo partion) {
        View root = LayoutInflater.from(RouterFileViewActivity.this).inflate(R.layout.router_partion_item, null);
        ((TextView) root.findViewById(R.id.external_disk_name)).setText("skywifi_usb" + externalDiskCount);
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentPath = partion.getPartion_name();
                if(mCurrentPath != null && !mCurrentPath.equals("")){
                    onRefreshFileList();
                } else {
                    return;
                }
            }
        });
        externalDisk.addView(root);
    }

    /**
     * Builds the uninstall confirmation. On confirm, a request that was sent shows the loading
     * overlay and its reply arrives as message 124; a request that could not be sent shows a
     * network error toast. Both buttons dismiss the dialog.
     */
    public Dialog UninstallDiskDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.tips_uninstall_external_disk)
               .setMessage(R.string.tips_uninstall_external_disk_confirm)
               .setNegativeButton(R.string.cancel,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(
                                              DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                      }
                                  })
               .setPositiveButton(R.string.confirm,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(
                                              DialogInterface dialog, int which) {
                                          if(mFileManager.uninstallDisk(mHandler)){
                                              mLoading.start(R.string.loading_txt_uninstall_external_disk);
                                          }else {
                                              Toast.makeText(RouterFileViewActivity.this,
                                                      R.string.error_network_error, Toast.LENGTH_SHORT).show();
                                          }

                                          dialog.dismiss();
                                      }
                                  });

        return builder.create();
    }

    @Override
    public void onRefreshPartionList() {
        if(mFileManager.info(mHandler)){
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        }else {
            Toast.makeText(RouterFileViewActivity.this,
                    R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }

        mCurrentPath = "/";
    }

    @Override
    public void showPartionList(boolean isShow) {
        if (isShow) {
            diskLayout.setVisibility(View.VISIBLE);
            mFileListView.setVisibility(View.GONE);
            toolBarLayout.setVisibility(View.GONE);
            dirNavigation.setVisibility(View.GONE);

            showEmptyView(partionList.size() == 0);
        } else {
            diskLayout.setVisibility(View.GONE);
            mFileListView.setVisibility(View.VISIBLE);
            toolBarLayout.setVisibility(View.VISIBLE);
            dirNavigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads mCurrentPath from its first page. Offset and task id are reset so the server starts
     * a new listing. If the request cannot be sent, doRefreshFileList(null) takes the path back
     * from the hub.
     */
    public boolean onRefreshFileList() {
        mFileViewInteractionHub.clearSelection();
        fileOffset = 0;
        fileTaskId = null;
        if(mFileManager.Filelist(mHandler,mCurrentPath,fileTaskId,""+fileOffset,null,null,""+Get_FileList_Count)){
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        }else {
            Toast.makeText(RouterFileViewActivity.this,R.string.error_network_error,Toast.LENGTH_SHORT).show();
            doRefreshFileList(null);
        }
        operate = "";
        return true;
    }

    /**
     * Merges a list reply into the view. A null response means failure: the hub reapplies its path
     * and mCurrentPath is copied back from it. A non-empty first page (offset 0) replaces the list
     * and later pages are appended. An empty reply clears the list.
     */
    private void doRefreshFileList(FileListResponse response){
        int pos = -1;
        // Scroll restore is computed only for a first page, since later pages are appended below
        // the rows already in view.
        if(fileOffset == 0){
            pos = computeScrollPosition(mCurrentPath);
        }

        ArrayList<FileInfo> sortFileNameList = new ArrayList<FileInfo>();

        if(response == null){
            mFileViewInteractionHub.setmCurrentPath();
            mCurrentPath = mFileViewInteractionHub.getCurrentPath();
        }else if(response != null && response.getList() != null && response.getList().size() != 0) {
            if(fileOffset == 0){
                mFileNameList.clear();
            }
            mFileViewInteractionHub.setCurrentPath(mCurrentPath);
            fileTaskId = response.getTask_id();

            // The reply's offset becomes the next request offset; for example "500" makes the next
            // scroll load ask for offset 500 with the returned task id. A missing or empty offset
            // resets to 0 with no task id, which onScrollStateChanged reads as no more pages.
            if (response.getOffset() != null && !"".equals(response.getOffset())) {
                fileOffset = Integer.valueOf(response.getOffset());
            } else {
                fileOffset = 0;
                fileTaskId = null;
            }

            for (RouterFileInfo item : response.getList()) {
                FileInfo file = FileTool.GetFileInfo(item);
                if (file != null) {
                    sortFileNameList.add(file);
                }
            }
            // Thumbnails for this page are fetched separately. Their completion arrives as
            // THUMB_DOWNLOAD_COMPLETE and triggers refreshThumb.
            ThumbService.getInstance().downloadFileThumb(mHandler, response.getList());
        } else {
            mFileNameList.clear();
            mFileViewInteractionHub.setCurrentPath(mCurrentPath);
        }

        // Only the new page is sorted before it is appended, so across pages the list is ordered
        // page by page, not as a whole, until refreshThumb re-sorts all of it.
        sortCurrentPageList(mSortHelper,sortFileNameList);

        for (FileInfo item : sortFileNameList) {
            mFileNameList.add(item);
        }

        onDataChanged();
        // At the root the partition panel stays in place, and the folder views and empty view are
        // left unchanged.
        if (!mCurrentPath.equals("/")) {
            showPartionList(false);
            showEmptyView(mFileNameList.size() == 0);
        }

        if(pos != -1){
            final int _pos = pos;
            // setSelection is posted so that it runs after the list has laid out the new data.
            mFileListView.post(new Runnable() {
                @Override
                public void run() {
                    mFileListView.setSelection(_pos);
                }
            });
        }

        // The toolbar follows the selection, which callers cleared before the request.
        onCheck();
    }

    /**
     * Handles a list reply. The footer is hidden and previousItem reset, so the next scroll to the
     * bottom may request again. A null or non-200 reply takes the same fallback path as a failed
     * send.
     */
    private void HandlerFilelistRes(Message msg) {
        mLoading.end();
        previousItem = 0;
        mLoadMoreView.setVisibility(View.GONE);
         if (msg.obj == null) {
            Toast.makeText(RouterFileViewActivity.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            doRefreshFileList(null);
            return;
        }

        FileListResponse response = (FileListResponse) msg.obj;
        if(response.getStatusCode() == 200){
            doRefreshFileList(response);
        }else {
            Constants.showErrowCode(this, response.getError_code());
            doRefreshFileList(null);
        }

    }

    /**
     * Looks the empty view up on each call and does nothing if the layout has none.
     */
    private void showEmptyView(boolean show) {
        View emptyView = findViewById(R.id.empty_view);
        if (emptyView != null)
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles copy, move and delete replies. Success only starts a server task, so the gate
     * reopens, the failure count resets, task_ID is stored and the first progress query is sent at
     * once. Later queries are delayed by queryTaskProgress.
     */
    private void HandlerFileOperateRes(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            doRefreshFileList(null);
            Toast.makeText(RouterFileViewActivity.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        MoveORCopyORDeleteResponse movecopydeleteresponse = (MoveORCopyORDeleteResponse) msg.obj;
        if (movecopydeleteresponse.getStatusCode() == 200) {
            canfileDownload = true;
            queryProgressFailedCount = 0;
            task_ID = movecopydeleteresponse.getTask_id();
            mFileManager.QueryTaskProgress(mHandler, movecopydeleteresponse.getTask_id());
        } else {
            Constants.showErrowCode(this, movecopydeleteresponse.getError_code());
            onRefreshFileList();
        }
    }

    private void HandlerGetStreamURLRes(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(RouterFileViewActivity.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // getStreamURLType is read as it stands, so onGetMediaURL must have set it before this
        // reply arrives.
        GetStreamURLResponse res = (GetStreamURLResponse) msg.obj;
        if (res.getStatusCode() == 200) {
            String url = "";
            try {
                url = URLDecoder.decode(res.getUrl(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The URL stays "" if decoding fails. Images open with ACTION_VIEW; plain text is
            // first downloaded on a timer thread and opened from fileDownload when it completes.
            if(getStreamURLType.equals("image/*")){
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), getStreamURLType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else  if(getStreamURLType.equals("text/plain")){
                canfileDownload = true;
                fileDownloadtimer = new Timer();
                // A delay of 0 runs the task at once on the Timer's own thread. Progress comes
                // back through updateProgress, which posts it to the handler.
                fileDownloadtimer.schedule(new fileDownloadTask(res), 0);
            } else {
                // .qsv files are offered to the first of the two player packages found installed.
                // Otherwise a view intent is sent with the data and type.
                if(res.getFilePath() != null && !res.getFilePath().equals("") && res.getFilePath().endsWith(".qsv")){
                    if(isInstallByread("com.qiyi.video")) {
                        playIqiyiVideo(false,url,res.getFilePath());
                        return;
                    } else  if(isInstallByread("tv.pps.mobile")) {
                        playIqiyiVideo(true,url,res.getFilePath());
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), getStreamURLType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Constants.showErrowCode(this, res.getError_code());
        }
    }

    /**
     * Launches a player package through a custom URI. The two branches differ only in action and
     * target package. The query always carries the same fixed identifier and source values, the
     * file's base name, and the stream URL with .qsv appended, both Uri-encoded.
     */
    public void playIqiyiVideo(boolean pps,String url,String filePath) {
        Intent intent = new Intent();
        String name;
        String action = "", identifier = "", from_type = "", from_sub_type = "";
        if(pps) {
            action = "qiyimobile://self/tv_pps_mobile/res.made";
            identifier = "qymobile";
            from_type = "27";
            from_sub_type = "117";
        } else {
            action = "qiyimobile://self/com_qiyi_video/res.made";
            identifier = "qymobile";
            from_type = "27";
            from_sub_type = "117";
        }

        // The base name is the text between the last slash and the last dot, so
        // /usb/movies/clip.qsv gives clip. For /a.b/clip the dot comes before the slash, and the
        // name is empty.
        int start = filePath.lastIndexOf("/");
        int end = filePath.lastIndexOf(".");
        if (start < end) {
            name = filePath.substring(start + 1, end);
        } else {
            name = filePath.substring(end, end);
        }
        String uri = new StringBuilder(32)
                   .append(action)
                   .append("?").append("identifier").append("=")
                   .append(identifier)
                   .append("&").append("to").append("=")
                   .append("1")
                   .append("&").append("from_type").append("=")
                   .append(from_type)
                   .append("&").append("from_sub_type").append("=")
                   .append(from_sub_type)
                   .append("&").append("progress").append("=")
                   .append("0")
                   .append("&").append("rotation").append("=")
                   .append("0")
                   .append("&").append("down").append("=")
                   .append("0")
                   .append("&").append("offline_text").append("=").append(Uri.encode(name))
                   .append("&").append("offline_local_url").append("=")
                   .append(Uri.encode(url + ".qsv"))
                   .append("&").append("feedback_broadCast").append("=").append("feedback_play_history_to_third_partner").toString();
        intent.setData(Uri.parse(uri));
        intent.setAction("android.intent.action.qiyivideo.player");
        if(pps) {
            intent.setPackage("tv.pps.mobile");
        } else {
            intent.setPackage("com.qiyi.video");
        }
        startActivity(intent);
    }

    /**
     * Tests whether a package is present by checking that its data folder exists under /data/data;
     * the package manager is not asked.
     */
    private boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /** 开始下载远程文件，目前用于txt格式的下载 */
    public void downloadRemoteFile(String path, String size, String url) {
        Log.i("intelligentrouter", "DownloadFileThread url:" + path);
        // Returns before any work when the stream reply had no URL.
        if (url == null) {
            return;
        }

        // 直接通过DiskCache转化
        String cacheFile = diskCache.getDownloadFileName(path,String.valueOf(size));
        String path1 = DataCache.getInstance().getConfig().getCachePath();
        String token = DataCache.getInstance().getUserInfo().getToken();
        Log.i("intelligentrouter", "ImagePagerActivity DownloadImageThread");
        // The size string is parsed by Util.getInteger and passed as the expected length, together
        // with the cache folder and the user token.
        int fileLen = Util.getInteger(size);

        String mediaUrl = "";
        try {
            mediaUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Runs on the Timer thread. This activity is passed in, and its updateProgress turns
        // progress calls into MessageFileDownload messages.
        ImageDownloader.download(this, mediaUrl, token, cacheFile, fileLen, path1, 0);
    }

    // 文件下载进度条
    public void fileDownload(Message msg) {
        if (!canfileDownload) {
            return;
        }
        // arg2 holds a percentage or one of the ImageDownloader SUCCESS and FAIL markers; SUCCESS
        // is shown as 100%.
        int progress = msg.arg2;
        final String filePath = (String) msg.obj;
        if (fileDownloadView.getVisibility() == View.GONE) {
            openUpLayout(fileDownloadView);
        }
        if (progress != ImageDownloader.FAIL) {
            if (progress == ImageDownloader.SUCCESS) {
                progress = 100;
            }
            fileDownloadProgress.setText(getString(R.string.loadint_txt_ready_to_open) + progress + "%");
        }
        // The cancel listener is replaced on every update with one that captures this file path,
        // so cancelling also deletes the partial cache file.
        fileDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canfileDownload = false;
                closeDownLayout(fileDownloadView);
                if (fileDownloadtimer != null) {
                    fileDownloadtimer.cancel();
                }
                String absolutePath = diskCache.downloadFileExist(filePath);
                if (absolutePath == null) {
                    return;
                }
                File file = new File(absolutePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
        if (progress == ImageDownloader.FAIL) {
            closeDownLayout(fileDownloadView);
            if (fileDownloadtimer != null) {
                fileDownloadtimer.cancel();
            }
            Toast.makeText(RouterFileViewActivity.this, R.string.tips_open_file_fail, Toast.LENGTH_SHORT).show();
        }
        // Tests msg.arg2 rather than progress, because progress was already rewritten to 100 for
        // SUCCESS above.
        if (msg.arg2 == ImageDownloader.SUCCESS) {
            closeDownLayout(fileDownloadView);
            String absolutePath = diskCache.downloadFileExist(filePath);
            if (fileDownloadtimer != null) {
                fileDownloadtimer.cancel();
            }
            if (absolutePath != null) {
                IntentBuilder.viewFile(this, absolutePath);
            }
        }
    }

    /**
     * Handles create and rename replies. Success shows the message and posts a quiet reload.
     * Failure reloads with the overlay and shows the error code. No reply only takes the path back
     * from the hub.
     */
    private void HandleNobodyRes(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            doRefreshFileList(null);
            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            sendMessageSuccess();
        } else {
            onRefreshFileList();
            Constants.showErrowCode(this, response.getError_code());
            return;
        }
    }

    /**
     * After thumbnails arrive, re-sorts and redraws the whole list, then restores the first
     * visible row captured before sorting so the view does not jump.
     */
    private void refreshThumb() {
        final int pos = mFileListView.getFirstVisiblePosition();

        ArrayList<FileInfo> fileList = mFileNameList;
        sortCurrentList(mSortHelper);
        showEmptyView(fileList.size() == 0);
        mFileListView.post(new Runnable() {
            @Override
            public void run() {
                if (mFileListView == null){
                    return;
                }
                mFileListView.setSelection(pos);
            }
        });
    }

    /**
     * Returns the row to scroll to for path and keeps mScrollPositionList as a stack of folders
     * that were left by going deeper. The first call only records the path and returns 0.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath != null) {
            // The new path equals or lies under the previous one. The previous path's row is
            // updated in place if it is already on top of the stack, and that row is returned
            // when the path is unchanged; otherwise it is pushed and 0 is returned.
            if (path.startsWith(mPreviousPath)) {
                int firstVisiblePosition = mFileListView.getFirstVisiblePosition();
                if (mScrollPositionList.size() != 0
                        && mPreviousPath.equals(
                                mScrollPositionList.get(
                                        mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.get(mScrollPositionList.size()- 1).pos = firstVisiblePosition;
                    Log.i(LOG_TAG, "computeScrollPosition: update item: "
                        + mPreviousPath + " " + firstVisiblePosition + " stack count:" +
                        mScrollPositionList.size());
                    if (path.equals(mPreviousPath)) {
                        pos = firstVisiblePosition;
                    }
                } else {
                    mScrollPositionList.add(new PathScrollPositionItem(
                            mPreviousPath, firstVisiblePosition));
                    Log.i(LOG_TAG, "computeScrollPosition: add item: "
                        + mPreviousPath + " " + firstVisiblePosition + " stack count:" +
                        mScrollPositionList.size());
                }
            } else {
                // Going elsewhere: n counts the leading stack entries that are prefixes of path;
                // the deepest of them gives the row, and it and everything above it are popped.
                // For example, with stack [/a row 7, /a/b row 3] and path /a/b, n is 2, the result
                // is 3 and [/a] remains.
                int n = 0;
                for (; n < mScrollPositionList.size(); ++n) {
                    if (path.startsWith(mScrollPositionList.get(n).path)) {
                        continue;
                    }
                    break;
                }
                if (n > 0) {
                    pos = mScrollPositionList.get(n - 1).pos;
                }

                for (int i = mScrollPositionList.size() - 1; i >= n - 1 && i >= 0;
                        --i) {
                    mScrollPositionList.remove(i);
                }
            }
        }
        Log.i(LOG_TAG, "computeScrollPosition: result pos: "
            + path + " " + pos + " stack count:" + mScrollPositionList.size());
        mPreviousPath = path;
        return pos;
    }

    /**
     * The same first-page reload as onRefreshFileList(), but with no overlay and no toast. It runs
     * through message 5000 after a successful operation and leaves operate unchanged.
     */
    public boolean onRefreshFileListNoLoading() {
        mFileViewInteractionHub.clearSelection();

        fileOffset = 0;
        fileTaskId = null;
        if(!mFileManager.Filelist(mHandler,mCurrentPath,fileTaskId,""+fileOffset,null,null,""+Get_FileList_Count)){
            doRefreshFileList(null);
        }

        return true;
    }

    /**
     * What code of the self-posted delayed progress poll.
     */
    public static final int QUERY_TASK_PROGRESS = 1000;

    /**
     * Schedules the next poll 3 seconds ahead, or 10 seconds when DataCache reports remote access.
     */
    public void queryTaskProgress() {
        Message msg = new Message();
        msg.what = QUERY_TASK_PROGRESS;
        int delayedTime = 3000;
        if (DataCache.getInstance().isRemote()) {
            delayedTime = 10000;
        }
        if (mHandler == null) {
            return;
        }
        mHandler.sendMessageDelayed(msg, delayedTime);
    }

    /**
     * A null reply and a non-200 reply are handled alike. The query is retried at once until the
     * failure count passes queryProgressFailedMaxCount. Then the panel closes, the task is dropped
     * and the folder reloads.
     */
    private void HandlerQueryTaskProgressRes(Message msg) {
        if (msg.obj == null) {
            if(queryProgressFailedCount > queryProgressFailedMaxCount){
                canfileDownload = false;
                closeDownLayout(fileDownloadView);
                task_ID = null;
                Toast.makeText(RouterFileViewActivity.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                onRefreshFileList();
            }else{
                mFileManager.QueryTaskProgress(mHandler, task_ID);
            }
            queryProgressFailedCount++;
            Log.i("tag queryProgressFailedCount", "" + queryProgressFailedCount);
            return;
        }

        QueryTaskProgressResponse queryTaskProgressResponse = (QueryTaskProgressResponse) msg.obj;
        if (queryTaskProgressResponse.getStatusCode() == 200) {
            queryProgressFailedCount = 0;
            showTaskProgress(queryTaskProgressResponse);
            Log.i("tag queryProgressFailedCount", "" + queryProgressFailedCount);
        } else {
            if(queryProgressFailedCount > queryProgressFailedMaxCount){
                canfileDownload = false;
                closeDownLayout(fileDownloadView);
                task_ID = null;
                Constants.showErrowCode(this, queryTaskProgressResponse.getError_code());
                onRefreshFileList();
            } else {
                mFileManager.QueryTaskProgress(mHandler, task_ID);
            }
            queryProgressFailedCount++;
            Log.i("tag queryProgressFailedCount", "" + queryProgressFailedCount);
        }
    }

    /**
     * The reply to a cancel request; only a non-200 status is shown.
     */
    private void HandlerCancelTaskRes(Message msg) {
        if (msg.obj == null) {
            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() != 200) {
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    /**
     * Updates the panel from a poll reply. Any progress other than "100" schedules the next
     * delayed poll. "100" ends the task with the success message and a quiet reload.
     */
    public void showTaskProgress(QueryTaskProgressResponse response) {
        if (!canfileDownload) {
            return;
        }
        String progress = response.getProgress();
        if (fileDownloadView.getVisibility() == View.GONE) {
            openUpLayout(fileDownloadView);
        }
        if (!progress.equals("100")) {
            queryTaskProgress();
        }
        // The text joins the operation name, a fixed literal, the completed and total sizes from
        // FileTool.KBconvertStorage, and the percentage.
        fileDownloadProgress.setText(
                    getString(R.string.tips_doing) + operate +
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(" + FileTool.KBconvertStorage(response.getComplete_size()) +
                    "/" + FileTool.KBconvertStorage(response.getSize()) + ")" +
                    progress + "%");
        // Cancel asks the server to stop the task, closes the gate and reloads the folder. The
        // cancel reply comes back as message 128.
        fileDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canfileDownload = false;
                mFileManager.CancelTask(mHandler, task_ID);
                task_ID = null;
                closeDownLayout(fileDownloadView);
                onRefreshFileList();
            }
        });
        if (progress.equals("100")) {
            sendMessageSuccess();
            if (fileDownloadView.getVisibility() == View.VISIBLE) {
                closeDownLayout(fileDownloadView);
                task_ID = null;
            }
        } else {
            return;
        }
    }

    /**
     * Shows the operation name with the success text on the loading view, then posts message 5000
     * so the folder reloads without the overlay.
     */
    public void sendMessageSuccess() {
        mLoading.setSuccess(operate + " " + getString(R.string.tips_success));
        Message msg = new Message();
        msg.what = 5000;
        if (mHandler == null) {
            return;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * On success, re-reads partitions so the removed disk's row disappears.
     */
    private void HandlerUninstallDiskRes(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            onRefreshPartionList();
        } else {
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    /**
     * Finds the toolbar, the more menu and the upload chooser, and attaches a separate
     * OnToolbarClick to each button. Tapping moreLayout itself closes it.
     */
    public void initToolBar() {
        aController = new AnimationController(this);
        toolBarLayout = (LinearLayout) findViewById(R.id.edit_toolbar);
        moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
        upBtn = (RelativeLayout) findViewById(R.id.file_up);
        downBtn = (RelativeLayout) findViewById(R.id.file_down);
        createBtn = (RelativeLayout) findViewById(R.id.file_add);
        moreBtn = (RelativeLayout) findViewById(R.id.file_more);
        transportBtn = (RelativeLayout) findViewById(R.id.file_transport);

        copyBtn = (RelativeLayout) findViewById(R.id.copy_layout);
        renameBtn = (RelativeLayout) findViewById(R.id.rename_layout);
        moveBtn = (RelativeLayout) findViewById(R.id.move_layout);
        deleteBtn = (RelativeLayout) findViewById(R.id.delete_layout);
        attributeBtn = (RelativeLayout) findViewById(R.id.attribute_layout);

        uploadFileDialog = findViewById(R.id.select_upload_file_layout);
        mPictureUpload = findViewById(R.id.upload_file_picture);
        mVideoUpload = findViewById(R.id.upload_file_video);
        mOtherUpload = findViewById(R.id.upload_file_other);
        uploadCancelBtn = (Button) findViewById(R.id.upload_file_cancel_button);

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDownLayout(moreLayout);
            }
        });
        upBtn.setOnClickListener(new OnToolbarClick());
        mPictureUpload.setOnClickListener(new OnToolbarClick());
        mVideoUpload.setOnClickListener(new OnToolbarClick());
        mOtherUpload.setOnClickListener(new OnToolbarClick());
        uploadCancelBtn.setOnClickListener(new OnToolbarClick());

        downBtn.setOnClickListener(new OnToolbarClick());
        createBtn.setOnClickListener(new OnToolbarClick());
        moreBtn.setOnClickListener(new OnToolbarClick());
        transportBtn.setOnClickListener(new OnToolbarClick());

        copyBtn.setOnClickListener(new OnToolbarClick());
        renameBtn.setOnClickListener(new OnToolbarClick());
        moveBtn.setOnClickListener(new OnToolbarClick());
        deleteBtn.setOnClickListener(new OnToolbarClick());
        attributeBtn.setOnClickListener(new OnToolbarClick());
    }

    /**
     * Plays the push-up animation and sets the view visible at once, so later getVisibility checks
     * see the new state right away. closeDownLayout mirrors it.
     */
    public void openUpLayout(View upLayout) {
        upLayout.clearAnimation();
        aController.setPush_up_in();
        upLayout.startAnimation(aController.getPush_up_in());
        upLayout.setVisibility(View.VISIBLE);
    }

    public void closeDownLayout(View downLayout) {
        downLayout.clearAnimation();
        aController.setPush_down_out();
        downLayout.startAnimation(aController.getPush_down_out());
        downLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches by view id. Edit actions go to the hub's menu handler and close the more menu.
     * Upload choices start a picker for ACTION_SAVE_TO_CLOUD with a TargetFolder extra.
     */
    public class OnToolbarClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Taken from the hub rather than mCurrentPath, so uploads go to the folder the hub
            // last set.
            String mTargetFolder = mFileViewInteractionHub.getCurrentPath();

            switch (v.getId()) {
            case R.id.file_up:
                openUpLayout(uploadFileDialog);
                break;

            case R.id.file_down:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_DOWN_TO_LOCAL);
                break;

            case R.id.file_add:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_NEW_FOLDER);
                break;

            case R.id.file_more:
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    closeDownLayout(moreLayout);
                } else {
                    openUpLayout(moreLayout);
                }
                break;

            case R.id.file_transport:
                intent.setClass(RouterFileViewActivity.this,
                        TransportList.class);
                startActivity(intent);
                break;

            case R.id.copy_layout:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_COPY);
                closeDownLayout(moreLayout);
                break;

            case R.id.rename_layout:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_RENAME);
                closeDownLayout(moreLayout);
                break;

            case R.id.move_layout:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_MOVE);
                closeDownLayout(moreLayout);
                break;

            case R.id.delete_layout:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_DELETE);
                closeDownLayout(moreLayout);
                break;

            case R.id.attribute_layout:
                mFileViewInteractionHub
                        .doMunuItemClick(GlobalConsts.MENU_INFO);
                closeDownLayout(moreLayout);
                break;

            case R.id.upload_file_picture:
                intent.setClass(RouterFileViewActivity.this, FileLocalAlbum.class);
                intent.putExtra("TargetFolder", mTargetFolder);
                startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
                closeDownLayout(uploadFileDialog);
                break;

            case R.id.upload_file_video:
                intent.setClass(RouterFileViewActivity.this,
                        FileLocalVideo.class);
                intent.putExtra("TargetFolder", mTargetFolder);
                startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
                closeDownLayout(uploadFileDialog);
                break;

            case R.id.upload_file_other:
                intent.putExtra("TargetFolder", mTargetFolder);
                intent.setClass(RouterFileViewActivity.this,
                        FileViewActivity.class);
                startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
                closeDownLayout(uploadFileDialog);
                break;

            case R.id.upload_file_cancel_button:
                closeDownLayout(uploadFileDialog);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reload entry used by the hub. It stores the path, sort and reload flag, then starts a
     * first-page request and returns whether it was sent. A null path returns false and changes
     * nothing.
     */
    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort, boolean reload) {
        if (path == null) {
            return false;
        }
        mSortHelper = sort;
        mCurrentPath = path;
        mFileWrite = reload;

        fileOffset = 0;
        fileTaskId = null;
        boolean queryStarted = mFileManager.Filelist(mHandler,mCurrentPath,fileTaskId,""+fileOffset,null,null,""+Get_FileList_Count);
        if(queryStarted){
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        }else {
            doRefreshFileList(null);
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }

        // The selection is cleared after the request is sent, so the toolbar shows no selection
        // while the list loads.
        mFileViewInteractionHub.clearSelection();
        onCheck();
        return queryStarted;
    }

    @Override
    public void onDataChanged() {
        if(mAdapter == null) return;
        mAdapter.notifyDataSetChanged();
        onCheck();
    }

    /**
     * Paths are shown and resolved unchanged.
     */
    @Override
    public String getDisplayPath(String path) {
        return path;
    }

    @Override
    public String getRealPath(String fileRelativePath) {
        return fileRelativePath;
    }

    /**
     * Partition, pick, search and cloud callbacks are empty in this screen, and the hub's menus
     * are never hidden.
     */
    @Override
    public void setPartion(String partion) {
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        return false;
    }

    @Override
    public void onPick(FileInfo f) {
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    @Override
    public boolean shouldShowOperationPane() {
        return true;
    }

    @Override
    public boolean onOperation(int id) {
        return false;
    }

    @Override
    public FileInfo getItem(int pos) {
        // Out-of-range positions give null; for example pos 3 with 3 items.
        if ((pos < 0) || (pos > mFileNameList.size() - 1))
            return null;
        return mFileNameList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mFileNameList.size();
    }

    /**
     * Selection mode: upload and create hide, download and more show, and rename hides when more
     * than one file is selected.
     */
    public void enableButton() {
        upBtn.setVisibility(View.GONE);
        createBtn.setVisibility(View.GONE);
        downBtn.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);

        renameBtn.setVisibility(View.VISIBLE);

        if (mFileViewInteractionHub.getSelectedFileList().size() > 1) {
            renameBtn.setVisibility(View.GONE);
        }

        selectAll.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);
    }

    public void unEnableButton() {
        upBtn.setVisibility(View.VISIBLE);
        createBtn.setVisibility(View.VISIBLE);
        downBtn.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);

        selectAll.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the toolbar mode from the hub's selection and flips the select-all label when
     * everything is selected.
     */
    @Override
    public void onCheck() {
        if (mFileViewInteractionHub.getSelectedFileList().size() > 0) {
            enableButton();
        } else {
            unEnableButton();
        }
        if (mFileViewInteractionHub.isSelectedAll()) {
           selectAll.setText(R.string.select_all_cancel);
        } else {
           selectAll.setText(R.string.select_all);
        }
    }

    @Override
    protected void onDestroy() {
        // mHandler is nulled first so that replies still in flight are dropped by handleMessage. A
        // blank layout is then set before the platform teardown.
        mHandler = null;
        diskLayout = null;
        partionList = null;
        mFileListView = null;
        mFileManager = null;
        mFileViewInteractionHub = null;
        mFileIconHelper = null;
        mFileNameList = null;
        mSortHelper = null;
        mScrollPositionList = null;
        loadImgShake = null;
        toolBarLayout = null;
        moreLayout = null;
        dirNavigation = null;
        fileDownloadView = null;
        diskCache = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void startLoadingView() {
        mLoading.start();
    }

    @Override
    public void startLoadingView(int viewId) {
        mLoading.start(viewId);
    }

    @Override
    public void stopLoadingView() {
        mLoading.end();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost layer in this order: loading overlay, more menu, upload chooser,
        // the hub's own back handling, then the progress panel, which also cancels the timer and
        // any server task. Only when none applies does the activity finish; the event then also
        // goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            } else if (moreLayout.getVisibility() == View.VISIBLE) {
                closeDownLayout(moreLayout);
                return false;
            } else if (uploadFileDialog.getVisibility() == View.VISIBLE) {
                closeDownLayout(uploadFileDialog);
                return false;
            } else if (mFileViewInteractionHub.onKeyDown()) {
                return false;
            } else if (fileDownloadView.getVisibility() == View.VISIBLE) {
                canfileDownload = false;
                if (fileDownloadtimer != null) {
                    fileDownloadtimer.cancel();
                }
                if (task_ID != null) {
                    mFileManager.CancelTask(mHandler, task_ID);
                    onRefreshFileList();
                }
                task_ID = null;
                closeDownLayout(fileDownloadView);
                return false;
            } else {
                finishRouterFile();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the HasUpload extra. Missing data or a missing extra counts as nothing uploaded.
     */
    public boolean doSaveToCloud(int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("HasUpload")) {
            return data.getBooleanExtra("HasUpload", false);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an upload picker returns, the indicator starts only if something was uploaded, and
        // the hub's pending operation is cancelled either way.
        if (requestCode == ACTION_SAVE_TO_CLOUD) {
            if (doSaveToCloud(requestCode, resultCode, data)){
                loadImgShake.start(true);
            }
            mFileViewInteractionHub.onOperationButtonCancel();
        } else if (requestCode == 5000) {
            if (!mCurrentPath.equals("/")) {
                onRefreshFileList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain text is opened from the disk cache when a copy with the same path and size exists. A
     * zero-size text file instead gets an empty cache file and nothing opens. Every other case
     * requests a stream URL, handled by message 123.
     */
    @Override
    public void onGetMediaURL(FileInfo f, String type) {
        String filePath = f.filePath;
        getStreamURLType = type;
        if(getStreamURLType.equals("text/plain")){
            String absolutePath = diskCache.downloadFileExist(f.filePath,String.valueOf(f.fileSize));
            if(absolutePath != null ){
                IntentBuilder.viewFile(this,absolutePath);
                return;
            }

            if(f.fileSize == 0){
                String cacheFile = diskCache.getDownloadFileName(f.filePath,String.valueOf(f.fileSize));
                // Same folder and name that downloadRemoteFile gives to ImageDownloader, so later
                // checks of the disk cache find this empty file.
                String localPath = DataCache.getInstance().getConfig().getCachePath() + File.separator + cacheFile;
                File file = new File(localPath);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        if(mFileManager.GetStreamURL(mHandler,filePath,String.valueOf(f.fileSize))){
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        }else {
            Toast.makeText(this,R.string.error_network_error,Toast.LENGTH_SHORT).show();
            doRefreshFileList(null);
        }
    }

    // 下载远程文件的定时任务
    public class fileDownloadTask extends TimerTask {
        /**
         * Reply whose path, size and URL are handed to downloadRemoteFile off the main thread.
         */
        private GetStreamURLResponse stream;
        public fileDownloadTask(GetStreamURLResponse stream ) {
            this.stream = stream;
        }

        @Override
        public void run() {
            downloadRemoteFile(stream.getFilePath(), stream.getSize(), stream.getUrl());
        }
    }

    @Override
    public void startLoadImg(boolean doDelay) {
        loadImgShake.start(doDelay);
    }

    @Override
    public void stopLoadImg() {
        loadImgShake.end();
    }

    /**
     * Moves download progress to the main thread as MessageFileDownload. The long position is cast
     * to int, and both paths return false.
     */
    @Override
    public boolean updateProgress(long position, String filePath) {
        Message msg = new Message();
        msg.what = MessageFileDownload;
        msg.arg2 = (int)position;
        msg.obj = filePath;

        if(mHandler == null){
            return false;
        }

        mHandler.sendMessage(msg);
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
         // Counts rows including the footer; for example, first visible 490 with 11 visible gives
         // 501, which is 500 items plus the footer.
         lastItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Loads the next page when scrolling stops with the footer in view and this bottom position
     * has not already triggered a load. Paging goes on only while fileTaskId is set; otherwise the
     * footer shows the end text.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mLoadMoreView.setVisibility(View.VISIBLE);
        if(lastItem != previousItem && lastItem == mAdapter.getCount() +1
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            previousItem = lastItem;
            mLoadMoreView.setVisibility(View.VISIBLE);

            if(fileOffset != -1 && fileTaskId != null){
                loadMoreTxt.setText(R.string.feedback_load);
                loadMorePogreBar.setVisibility(View.VISIBLE);
                // An offset below the page size restarts from 0 with no task id. For example,
                // offset 120 makes the reply replace the list rather than append to it.
                if(fileOffset < Get_FileList_Count){
                    fileOffset = 0;
                    fileTaskId = null;
                }
                if(!mFileManager.Filelist(mHandler,mCurrentPath,fileTaskId,""+fileOffset,null,null,""+Get_FileList_Count)){
                    Toast.makeText(RouterFileViewActivity.this,R.string.error_network_error,Toast.LENGTH_SHORT).show();
                }
            }else {
               loadMoreEnd();
            }
        }
    }

    public void loadMoreEnd() {
        loadMoreTxt.setText(R.string.feedback_load_end);
        loadMorePogreBar.setVisibility(View.GONE);
    }

    @Override
    public Collection<FileInfo> getAllFiles() {
        // Returns the backing list itself, so a caller's changes reach the adapter on the next
        // onDataChanged.
        return mFileNameList;
    }

    /**
     * Removes entries by FileInfo.equals and redraws; a null or empty list does nothing.
     */
    @Override
    public void deleteFile(ArrayList<FileInfo> fList) {
        if (fList == null || fList.size() == 0) {
            return;
        }

        for (FileInfo f: fList) {
            mFileNameList.remove(f);
        }

        onDataChanged();
    }

    @Override
    public void addSingleFile(FileInfo f) {
        mFileNameList.add(f);
        onDataChanged();
    }

    /**
     * Sorts the whole list and always notifies the adapter, even when nothing was sorted.
     */
    @Override
    public void sortCurrentList(FileSortHelper sort) {
        if (sort != null && mFileNameList != null && mFileNameList.size() > 0) {
            Collections.sort(mFileNameList, sort.getComparator());
        }
        onDataChanged();
    }

    /**
     * Sorts only the given detached page and does not notify the adapter; the parameter hides the
     * field of the same name.
     */
    private void sortCurrentPageList(FileSortHelper sort,ArrayList<FileInfo> mFileNameList) {
        if (sort != null && mFileNameList != null && mFileNameList.size() > 0) {
            Collections.sort(mFileNameList, sort.getComparator());
        }
    }

    @Override
    public void goneSearch() {
    }

    @Override
    public void onOperationCloud(Boolean copy) {
    }
}
