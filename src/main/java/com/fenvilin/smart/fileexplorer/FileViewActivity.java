/*
 * Lists files from the device's storage directories, lets the user pick files and folders, and
 * hands the picks to an upload service. onCreate wires the views, builds a FileViewInteractionHub
 * and a FileListAdapter that share mFileNameList, registers a media mount receiver, and gives the
 * hub the first storage directory. The hub calls back through the listener methods, which refill,
 * sort and look up entries in that shared list and notify the adapter. The upload button expands
 * chosen folders into their files, tags each with a random task id, and asks for confirmation
 * before starting the upload on a background thread. A stack of path and scroll positions lets
 * returning to a parent folder restore where the list was.
 */
package com.fenvilin.smart.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.FileUtil;
import com.fenvilin.smart.common.SearchEngine;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件浏览主页面
 */
public class FileViewActivity extends Activity implements LocalIFileInteractionListener {
	private static final String LOG_TAG = "FileViewActivity";
	private ArrayAdapter<FileInfo> mAdapter;
	private ListView mFileListView;
	/**
	 * Backing list for the adapter; refreshes clear and refill it in place, so the adapter always
	 * sees the same list object.
	 */
	private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
	private FileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIconHelper;
	private TextView title;
	private ImageButton returnBtn;
	private LinearLayout moreSDCardBtn;
	private RelativeLayout SDCardLayout;
	private LinearLayout SDCardContent;
	private Button upBtn;
	/**
	 * Set false before the confirm dialog opens and true only when confirmation starts an upload;
	 * sent back to the caller as the HasUpload extra.
	 */
	private boolean mHasUpload = false;
	/**
	 * Destination folder from the TargetFolder extra, passed unchanged to doSaveToCloud.
	 */
	private String mTargetFolder;
	private FileCategoryHelper mFileCagetoryHelper;
	/**
	 * Last path given to computeScrollPosition; while null, no scroll position is saved.
	 */
	private String mPreviousPath;
	// 每一级的某个path对应listview的一个 first visible position
	private class PathScrollPositionItem {
		String path;
		int pos;
		PathScrollPositionItem(String s, int p) {
			this.path = s;
			this.pos = p;
		}
	}
	/**
	 * Ancestor paths from outermost to innermost, each with the first visible row it had when the
	 * user went deeper.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		super.setContentView(R.layout.local_file);
		DataCache.getInstance().addActivity(this);
		Intent intent = getIntent();
		mTargetFolder = intent.getStringExtra("TargetFolder");
		//title
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.select_up_file);
		//return
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes through DataCache, where onCreate registered this activity.
				DataCache.getInstance().finishActivity(FileViewActivity.this);
			}
			
		});

		// more sdcard
		mFileCagetoryHelper = new FileCategoryHelper(this);
		moreSDCardBtn = (LinearLayout)findViewById(R.id.more_sdcard);
		moreSDCardBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener reads SDCardLayout at click time, after it is assigned below, so
				// the order of setup here is harmless.
				SDCardLayout.setVisibility(View.VISIBLE);
				
			}			
		});
		SDCardLayout = (RelativeLayout)findViewById(R.id.more_sdcard_layout);
		SDCardLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SDCardLayout.setVisibility(View.GONE);
				
			}						
		});
		SDCardContent = (LinearLayout)findViewById(R.id.sdcard_content);
		
		// list view
		mFileListView = (ListView) findViewById(R.id.disc_file_list);
		mFileIconHelper = new FileIconHelper(this);
		mFileViewInteractionHub = new FileViewInteractionHub(this,this);
		// The adapter gets the same mFileNameList, so every change made by the refresh methods
		// shows up after notifyDataSetChanged.
		mAdapter = new FileListAdapter(this,
				R.layout.router_file_list_item, mFileNameList,mFileViewInteractionHub, mFileIconHelper);
		mFileListView.setAdapter(mAdapter);
		//up to router
		upBtn = (Button)findViewById(R.id.up_btn);
		upBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ArrayList<FileInfo> fileInfoList = mFileViewInteractionHub.getSelectedFileList();
				// A null or empty selection only shows a hint and uploads nothing.
				if(fileInfoList == null||fileInfoList.size()==0){
					Toast.makeText(FileViewActivity.this,R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
					return ;
				}
				ArrayList<FileInfo> uploadList = new ArrayList<FileInfo>();
				AutoFilter filter=new AutoFilter(false, false, false, false, true);
				List<String>file_id_string=new ArrayList<String>();
				int tmpnum=0;
				int s_position=0;
				for(FileInfo info : fileInfoList){
					if(info.IsDir){
						String root_path=info.filePath;
						//遍历所有的文件
						file_id_string.clear();
						file_id_string.add(root_path);
						// s_position points just past the last slash, so a child path cut there
						// starts with the folder name: for /sdcard/Music it is 8, and
						// /sdcard/Music/a/b.mp3 gives Music/a/b.mp3.
						s_position=root_path.lastIndexOf("/");
						s_position++;
						// The filter keeps its collected files between calls, so it is emptied
						// before each folder to keep earlier folders' files out.
						filter.getAllFileList().clear();
						SearchEngine.searchFile(file_id_string, filter);
						// Math.random() in [0,1) times 9 plus 1 lies in [1,10); times 100000 and
						// truncated this gives a six-digit id from 100000 to 999999, shared by
						// every file of this folder.
						tmpnum=(int)((Math.random()*9+1)*100000);
						for(File file_s:filter.getAllFileList()){
							FileInfo tmp = FileTool.GetFileInfo(file_s);
							// Files with no FileInfo, unreadable files and zero-length files are
							// left out without notice.
							if ((tmp != null)&&(file_s.canRead())&&(file_s.length()>0)){
								tmp.task_id=String.valueOf(tmpnum);
								tmp.dir_name=info.fileName;
								if(file_s.getPath()!=null)
								  tmp.suffix_name = file_s.getPath().substring(s_position);
								uploadList.add(tmp);
							}
						}
						
					}else{
						// A chosen zero-size file is skipped; a file that is not readable is
						// skipped too, and each kept file gets its own random id.
						if(info.fileSize==0)  continue;
						if(info.canRead==true){
							tmpnum=(int)((Math.random()*9+1)*100000);
							info.task_id=String.valueOf(tmpnum);
				        	uploadList.add(info);
						}
					}
				}
				// Reached when every chosen item was filtered out, for example a folder holding
				// only empty files.
				if(uploadList.size() == 0){
					Toast.makeText(FileViewActivity.this,R.string.tips_upload_file_is_empty, Toast.LENGTH_SHORT).show();
					return ;
				}
				mHasUpload = false;
				Dialog uploadDialog = onCreateUploadDialog(uploadList);
				if(uploadDialog != null){
					uploadDialog.show();
				}
			}			
		});
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addDataScheme("file");
		this.registerReceiver(mReceiver, iFilter);

		
		updateUI();
		loadData();		
	}

	/**
	 * Builds the confirmation dialog; the message's literal token number is replaced by the count,
	 * so three files give 3 in its place. Touching outside does not close it.
	 */
	public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList){
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);		
		String messageString = getString(com.fenvilin.smart.activity.R.string.tips_upload_file_confirm);
		messageString = messageString.replace("number", ""+fileInfoList.size());
		builder.setTitle(R.string.transport_up)
		.setMessage(messageString)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				if(fileInfoList.size()>0){
					mHasUpload = true;
					// The upload runs on its own thread so the UI thread is not blocked;
					// DataCache.isRemote picks the remote or the local upload service.
					new Thread(new Runnable() {							
						@Override
						public void run() {
							if(!DataCache.getInstance().isRemote()){
								UploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList,false);	
							}else{
								RemoteUploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList,false);
							}								
						}
					}).start();				
				}
				// The result code is always RESULT_CANCELED, so the HasUpload extra is what tells
				// the caller whether an upload started; the activity closes while the upload
				// thread keeps running.
				Intent intent = new Intent();
				intent.putExtra("HasUpload", mHasUpload);	
				setResult(RESULT_CANCELED,intent);
				DataCache.getInstance().finishActivity(FileViewActivity.this);
			}
		});
		Dialog dialog = builder.create();		
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		mAdapter = null;
		setContentView(R.layout.view_null);
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(mReceiver);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the hub first; if it returns true, or the storage chooser overlay was open
		// and is now closed, false is returned without calling super. Otherwise the activity is
		// closed and the key still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFileViewInteractionHub.onKeyDown())
				return false;
			else if(SDCardLayout.getVisibility()==View.VISIBLE){
				SDCardLayout.setVisibility(View.GONE);
				return false;
			}else{
			    DataCache.getInstance().finishActivity(FileViewActivity.this);				
			}
		}			
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With two or more storage directories, one chooser entry per directory is added and labelled
	 * SD0, SD1 and so on; with one, the chooser button is hidden; with none, no first navigation
	 * is made and the list stays empty.
	 */
	public void loadData(){
		List<String> sdcardPath = FileUtil.findStorageDirectory(this);
		int count = sdcardPath.size();
		if(count > 1){
			mFileViewInteractionHub.setHaveMoreSDCard(true);
			for(int i=0;i<sdcardPath.size();i++){
				createSDCardLayout(sdcardPath.get(i), i);
			}
		}else{
			mFileViewInteractionHub.setHaveMoreSDCard(false);
			moreSDCardBtn.setVisibility(View.GONE);
		}
		if(count > 0)
			mFileViewInteractionHub.createFirstNavigation("SD0", sdcardPath.get(0));
	}
	
	/**
	 * The entry is labelled by index, not by directory name; a click navigates to the directory at
	 * the same index in a freshly fetched list and hides the chooser.
	 */
	public void createSDCardLayout(final String path,final int count){
		List<String> sdcardPath = FileUtil.findStorageDirectory(this);
		int mPos = path.lastIndexOf("/");
		String SDCardName = path.substring(mPos+1);
		View portalView = LayoutInflater.from(this).inflate(R.layout.local_file_sdcard, null);
		TextView name = (TextView)portalView.findViewById(R.id.sdcard_name);
		name.setText("SD"+count);
		portalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileViewInteractionHub.createFirstNavigation("SD"+count, sdcardPath.get(count));
				SDCardLayout.setVisibility(View.GONE);
			}
		});
		SDCardContent.addView(portalView);
	}
	
	/**
	 * Returns the row to scroll to for path. Going down saves the previous folder's first visible
	 * row and returns 0; going up returns the saved row of the deepest stored ancestor and drops
	 * that entry and everything after it.
	 */
	private int computeScrollPosition(String path) {
		int pos = 0;
		if (mPreviousPath != null) {
			// The prefix test is on characters, not path segments, so /sd/ab counts as below
			// /sd/a.
			if (path.startsWith(mPreviousPath)) {
				// down go into
				int p = mFileListView.getFirstVisiblePosition();
				if(mScrollPositionList.size() == 0 || !mPreviousPath.
						equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
					// new entry
					PathScrollPositionItem newItem = new PathScrollPositionItem(mPreviousPath, p);
					mScrollPositionList.add(newItem);
					Log.i(LOG_TAG, "computeScrollPosition: add item: " + mPreviousPath + " " + p + " stack count:" + mScrollPositionList.size());
				} else {
					// already have
					mScrollPositionList.get(mScrollPositionList.size() - 1).pos = p;
					Log.i(LOG_TAG, "computeScrollPosition: update item: " + mPreviousPath + " " + p + " stack count:" + mScrollPositionList.size());
					// Refreshing the same folder keeps the current scroll row.
					if (path.equals(mPreviousPath))
						pos = p;
				}
			} else {
				// up go back
				int i;
				// Stops at the first entry that is no longer an ancestor; entry i-1 is the deepest
				// one that still is. Example: stack [/sd:5, /sd/a:2], going from /sd/a/b to /sd/a
				// gives i=2, returns 2 and leaves [/sd:5].
				for (i = 0; i < mScrollPositionList.size(); i++) {
					if (path.startsWith(mScrollPositionList.get(i).path)) {
						continue;
					} else {
						break;
					}
				}
				// When i is 0 no ancestor is stored, pos stays 0, and the loop below clears the
				// whole stack because j stops at 0.
				if (i > 0)
					pos = mScrollPositionList.get(i - 1).pos;
				for (int j = mScrollPositionList.size() - 1; j >= i - 1 && j >= 0; j--) {
					mScrollPositionList.remove(j);
				}
			}
		}
		mPreviousPath = path;
		Log.i(LOG_TAG, "computeScrollPosition: result pos: " + path + " " + pos + " stack count:" + mScrollPositionList.size());
		return pos;
	}
	
	/**
	 * A missing or non-directory path leaves the list empty and the scroll stack untouched.
	 * sortCurrentList also notifies the adapter, and setSelection is posted so it runs after the
	 * list has taken the new data. Always returns true.
	 */
	@Override
	public boolean onRefreshFileList(String path, FileSortHelper sort, boolean forceRefresh) {		
		File file = new File(path);
		int pos = 0;
		mFileNameList.clear();
		if (file.exists() && file.isDirectory()) {
			pos = computeScrollPosition(path);
			// listFiles gives null when the directory cannot be read, hence the check below.
			File[] fs = file.listFiles(mFileCagetoryHelper.getFilter());
			if (fs!=null) {
				for (File f : fs) {
					String path_tmp=f.getAbsolutePath();
					if (!FileTool.isNormalFile(path_tmp)) {
					    continue;
				    }	
					if (!FileTool.shouldShowFile(path_tmp)) {
						continue;
					} 
					FileInfo lFileInfo = FileTool.GetFileInfo(f,mFileCagetoryHelper.getFilter(), Settings.instance().getShowDotAndHiddenFiles());					
					if (lFileInfo != null) {
						mFileNameList.add(lFileInfo);
					}
				}
			}
		}
		sortCurrentList(sort);
		showEmptyView(mFileNameList.size() == 0);
		final int position = pos;
		mFileListView.post(new Runnable() {
			public void run() {
				mFileListView.setSelection(position);
			}
		});
		
		onCheck();
		return true;
	}
	
	/**
	 * Uses the given files as they are: no scroll restore, no empty view update, and no
	 * isNormalFile or shouldShowFile checks.
	 */
	public boolean onRefreshFileList(String path, FileSortHelper sort, List<File> files) {
		File file = new File(path);
		mFileNameList.clear();
		
		if (file.exists() && file.isDirectory()) {
			for (File f : files) {
				FileInfo lFileInfo = FileTool.GetFileInfo(f, mFileCagetoryHelper.getFilter(), Settings.instance().getShowDotAndHiddenFiles());
				if (lFileInfo != null) {
					mFileNameList.add(lFileInfo);
				}
			}
		}
		sortCurrentList(sort);
		onCheck();
		return true;
	}
		
	/**
	 * Always hides the not-available page and shows the list, whatever the mount state.
	 */
	private void updateUI() {
		findViewById(R.id.sd_not_available_page).setVisibility(View.GONE);		
		mFileListView.setVisibility(View.VISIBLE);
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v(LOG_TAG, "received broadcast:" + intent.toString());
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// The UI changes are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						updateUI();
					}
				});
			}
		}
	};
		
	private void showEmptyView(boolean show) {
		View emptyView = findViewById(R.id.empty_view);
		// The layout may lack an empty view, in which case nothing is shown.
		if (emptyView != null) {
			emptyView.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public View getViewById(int id) {
		return findViewById(id);
	}

	public interface SelectFilesCallback {
		public void selected(ArrayList<FileInfo> files);
	}
	
	public void startSelectFiles(SelectFilesCallback callback) {
		mFileViewInteractionHub.startSelectFiles(callback);
	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}
	
	public boolean setPath(String path) {
		// Only paths that start with the hub's root path are accepted; anything else returns false
		// and leaves the current folder as it is.
		if (path.startsWith(mFileViewInteractionHub.getRootPath())) {
			mFileViewInteractionHub.setCurrentPath(path);
			mFileViewInteractionHub.refreshFileList();
			return true;
		}
		return false;
	}
	
	@Override
	public void onGetMediaURL(FileInfo file){
		
	}
	@Override
	public FileInfo getItem(int pos) {
		// Out-of-range positions give null; on an empty list size()-1 is -1, so every position
		// does.
		if (pos >= 0 && pos <= mFileNameList.size() - 1)
			return mFileNameList.get(pos);
		return null;
	}

	@Override
	public void sortCurrentList(FileSortHelper sort) {
		// Sorts the shared list in place, then notifies the adapter.
		Collections.sort(mFileNameList, sort.getComparator());
		onDataChanged();
	}

	@Override
	public ArrayList<FileInfo> getAllFiles() {
		// Returns the live list, not a copy, so changes by the caller reach the adapter's data.
		return mFileNameList;
	}

	@Override
	public void addSingleFile(FileInfo file) {
		// Appends without sorting.
		mFileNameList.add(file);
		onDataChanged();
	}

	@Override
	public int getItemCount() {
		return mFileNameList.size();
	}

	@Override
	public void onOperationCloud(Boolean isUp){
		
	}
	@Override
	public void onCheck() {
		return ;		
	}
	
	@Override
	public boolean shouldShowOperationPane() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public void onDataChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOperation(int id) {
		return false;
	}

	@Override
	public String getDisplayPath(String path) {
		return path;
	}

	@Override
	public String getRealPath(String fakePath) {
		return fakePath;
	}
}
