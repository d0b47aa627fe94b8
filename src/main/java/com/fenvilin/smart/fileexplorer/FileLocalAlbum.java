/*
 * Shows a grid of photo folders, each with its picture count and up to four thumbnails, and lets
 * the user tick folders and upload every readable, non-empty picture in them to the folder given
 * by the "TargetFolder" extra. LoadData takes the folder paths stored under "photo" in Database
 * and scans each one with AutoFilter. Albums named "Camera" or containing "照片" come first, sorted
 * with Util.CompareCount, and the rest follow in database order. The header toggle and each row's
 * check handler keep mIsSelectAll and the header label in step. Tapping a folder opens
 * FileLocalPhoto, and an upload reported back from it closes this screen too.
 */
package com.fenvilin.smart.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.LocalAlbumInfo;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileLocalAlbum extends Activity implements FileIconLoader.IconLoadFinishListener {
	private ImageButton returnBtn;
	
	private TextView mTitle;
	private TextView mSelectAll;
	private LinearLayout mUpBtnLayout;
	private ImageView mUpBtn;
	
	private ChangeSize mChangeSize;
	
	private GridView mGridView;
	private LocalAlbumAdapter mAdapter;
	private FileIconLoader mIconLoader;
	
	/**
	 * Destination folder for the upload service, taken from the launching intent and forwarded to
	 * FileLocalPhoto.
	 */
	private String mTargetFolder;
	
	/**
	 * Mirrors the header label: true means the label currently offers to cancel the selection.
	 */
	private boolean mIsSelectAll = false;
	/**
	 * Set once an upload starts here or is reported by FileLocalPhoto, and sent back to the caller
	 * as the "HasUpload" extra.
	 */
	private boolean mHasUpload = false;
	/**
	 * Request code for FileLocalPhoto; onActivityResult reacts only to this code.
	 */
	private static final int ACTION_SAVE_TO_CLOUD = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.local_album);
		DataCache.getInstance().addActivity(this);
		
		mTargetFolder = getIntent().getStringExtra("TargetFolder");
		mTitle = (TextView) findViewById(android.support.coreui.R.id.title);
		mTitle.setText(R.string.upload_album);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(FileLocalAlbum.this);
			}
		});
		
		mSelectAll = (TextView) findViewById(R.id.select_all);
		mSelectAll.setVisibility(View.VISIBLE);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label is switched before the flag flips, so it shows what the next tap will
				// do.
				if (mIsSelectAll) {
					mSelectAll.setText(R.string.select_all);
				} else {
					mSelectAll.setText(R.string.select_all_cancel);
				}
				mIsSelectAll = !mIsSelectAll;
				mAdapter.setSelectAll(mIsSelectAll);
			}
		});
		mUpBtnLayout = (LinearLayout) findViewById(R.id.up_toolbar);
		mUpBtnLayout.setVisibility(View.VISIBLE);
		mUpBtn = (ImageView) findViewById(R.id.file_up);
		mUpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
				List<LocalAlbumInfo> albumInfoList = mAdapter.getSelectList();
				for (LocalAlbumInfo localAlbumInfo : albumInfoList) {
					// One id per album, shared by all of its files: Math.random() lies in [0,1),
					// so (r*9+1)*100000 lies in [100000,1000000) and truncates to 100000..999999.
					int task_id = (int) ((Math.random() * 9 + 1) * 100000);
					// Each child path starts with the album path, so cutting after the album
					// path's last slash leaves the path relative to the album's parent: for album
					// "/sdcard/DCIM/Camera", start_index is 13 and "/sdcard/DCIM/Camera/a.jpg"
					// becomes "Camera/a.jpg".
					int start_index = localAlbumInfo.getPath().lastIndexOf("/") + 1;
					for (File file : localAlbumInfo.getChildList()) {
						FileInfo fileInfo = FileTool.GetFileInfo(file);
						// Files without FileInfo, unreadable files and zero-length files are left
						// out of the upload.
						if (fileInfo != null && file.canRead() && file.length() > 0) {
							fileInfo.task_id = String.valueOf(task_id);
							fileInfo.dir_name = localAlbumInfo.getAlbumName();
							if (null != file.getPath()) {
								fileInfo.suffix_name = file.getPath().substring(start_index);
							}
							fileInfoList.add(fileInfo);
						}
					}
				}
				// Empty either because nothing is ticked or because every file in the ticked
				// albums was filtered out above.
				if (fileInfoList.size() == 0) {
					Toast.makeText(FileLocalAlbum.this, R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
				} else {
					onCreateUploadDialog(fileInfoList).show();
				}
			}
		});
		
		mChangeSize = new ChangeSize(this);
		mIconLoader = new FileIconLoader(this, this, 1);
		mAdapter = new LocalAlbumAdapter(this);
		/* GridView */
		mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setAdapter(mAdapter);
		
		LoadData();
	}
	
	/**
	 * Rebuilds the adapter from the stored photo folders; it runs on the UI thread and does file
	 * listing there.
	 */
	public void LoadData() {
		mAdapter.clear();
		List<String> localAlbum = Database.getInstance().getSearchFile("photo");
		
        List<LocalAlbumInfo> normalList = new ArrayList<LocalAlbumInfo>();
        List<LocalAlbumInfo> cameraList = new ArrayList<LocalAlbumInfo>();
        for (String path : localAlbum) {
        	// The filter gathers matches itself while listFiles calls it, and the returned array
        	// is ignored. A fresh filter for each folder keeps each album's picture list separate.
        	AutoFilter filter = new AutoFilter(true, false, false, false, false);
            filter.setIsAcceptAlbum(false);
			File folder = new File(path);
			// Stored paths may point to folders that no longer exist, so those are skipped without
			// an entry.
			if (!folder.exists()) {
				continue;
			}
			LocalAlbumInfo album = new LocalAlbumInfo();
			folder.listFiles(filter);
			album.setAlbumName(folder.getName());
			album.setPath(path);
			List<File> fileList = filter.getPictureList();
			album.setChildList(fileList);
			if (fileList.size() > 0) {
				album.setCount(fileList.size());
				// Keeps at most four thumbnail paths: 10 pictures give 4, and 2 give 2.
				int len = album.getCount() < 4 ? fileList.size() : 4;
				album.setChildPath(new String[len]);
				for (int i = 0; i < len; i++) {
					album.getChildPath()[i] = fileList.get(i).getPath();
				}
			} else {
				// An album with no pictures still gets a row, with an empty thumbnail array so
				// getView shows only default tiles.
				album.setChildPath(new String[0]);
			}
			if ("Camera".equals(album.getAlbumName()) || album.getAlbumName().contains("照片")) {
				cameraList.add(album);
			} else {
				normalList.add(album);
			}
		}
        // Only the camera group is sorted; the other albums keep the order the database returned.
        Collections.sort(cameraList, Util.CompareCount);
        for (LocalAlbumInfo localAlbumInfo : cameraList) {
        	mAdapter.add(localAlbumInfo);
		}
        for (LocalAlbumInfo localAlbumInfo : normalList) {
        	mAdapter.add(localAlbumInfo);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the confirm dialog; the literal "number" in the message string is replaced by the
	 * file count. Confirm starts the upload and closes the screen without waiting, and Cancel only
	 * dismisses.
	 */
	public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		String sizeStr = getString(R.string.tips_upload_file_confirm).replace("number", "" + fileInfoList.size());
		builder.setTitle(R.string.transport_up)
		.setMessage(sizeStr)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.dismiss();
		     }
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.dismiss();
		    	 if (fileInfoList.size() > 0) {
		    		 mHasUpload = true;
					 // The upload runs on its own thread; DataCache.isRemote picks the local or
					 // remote upload service at run time.
					 new Thread(new Runnable(){
					     public void run() {
					    	 if (!DataCache.getInstance().isRemote()) {
					    		 UploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
					    	 } else {
					    		 RemoteUploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
					    	 }
					    }
				     }).start();
		    	 }
		    	 Intent intent = new Intent();
				 intent.putExtra("HasUpload", mHasUpload);
				 // The result code is always 0; the caller reads the "HasUpload" extra instead.
				 FileLocalAlbum.this.setResult(0, intent);
				 DataCache.getInstance().finishActivity(FileLocalAlbum.this);
		     }
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_SAVE_TO_CLOUD:
			if (data != null) {
				mHasUpload = data.getBooleanExtra("HasUpload", false);
			}
			if (mHasUpload) {
				Intent intent = new Intent();
				intent.putExtra("HasUpload", mHasUpload);
				setResult(0, intent);
				DataCache.getInstance().finishActivity(FileLocalAlbum.this);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Frees cached thumbnails and swaps to an empty layout so the grid's views and bitmaps can
		// be collected.
		mIconLoader.clearImgMemory();
		mIconLoader = null;
		mAdapter = null;
		mGridView = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onIconLoadFinished(ImageView view) {
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back finishes through DataCache so it stays in step with its activity list, and the key
         // is still passed on to super.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 DataCache.getInstance().finishActivity(this);
         }
         return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Check state is stored on each LocalAlbumInfo rather than on the views, so it survives view
	 * recycling and select-all.
	 */
	private class LocalAlbumAdapter extends ArrayAdapter<LocalAlbumInfo> {
	    private Context mContext;
	    
	    class ViewHolder {
	    	TextView mAlbumName;
	    	ImageView[] mImg;
	    	ViewGroup mCheckLayout;
	    	ImageView mAlbumCheck;
	    }
		
		public LocalAlbumAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}
		
		private void setSelectAll(boolean select) {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).setCheck(select);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Returns the ticked albums in adapter order, which is camera albums first.
		 */
		private List<LocalAlbumInfo> getSelectList() {
			List<LocalAlbumInfo> list = new ArrayList<LocalAlbumInfo>();
			for (int i = 0; i < getCount(); i++) {
				LocalAlbumInfo item = getItem(i);
				if (item.isCheck()) {
					list.add(item);
				}
			}
			return list;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LocalAlbumInfo item = getItem(position);
			ViewHolder mHolder;
			View view;
			if (convertView == null) {
				mHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.local_album_item, null);
				mHolder.mAlbumName = (TextView) view.findViewById(R.id.album);
				mHolder.mCheckLayout = (ViewGroup) view.findViewById(R.id.layout_1);
				mHolder.mAlbumCheck = (ImageView) view.findViewById(R.id.album_check);
				
				mHolder.mImg = new ImageView[4];
				mHolder.mImg[0] = (ImageView) view.findViewById(R.id.img1); 
				mHolder.mImg[1] = (ImageView) view.findViewById(R.id.img2); 
				mHolder.mImg[2] = (ImageView) view.findViewById(R.id.img3); 
				mHolder.mImg[3] = (ImageView) view.findViewById(R.id.img4); 
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			
			mHolder.mAlbumName.setText(item.getAlbumName() + "(" + item.getCount() + ")");
			// Tile height is the screen width minus 27 density units of spacing, split four ways:
			// width 1080 at density 3 gives (1080-81)/4 = 249.
			int height = (int) ((mChangeSize.getWidth() - 27 * mChangeSize.getDensity()) / 4.f);
			for (int i = 0; i < 4; i++) {
				mChangeSize.changeViewHeight(mHolder.mImg[i], height);
				// A recycled view would still show the previous album's picture, so each tile is
				// reset before loading.
				mHolder.mImg[i].setImageResource(R.color.album_default_color);
				if (i < item.getChildPath().length) {
					FileCategoryHelper.FileCategory c = FileCategoryHelper.getCategoryFromPath(item.getChildPath()[i]);
					mIconLoader.loadIcon(mHolder.mImg[i], item.getChildPath()[i], 0, c);
				} else {
					mHolder.mImg[i].setImageResource(R.color.album_default_color);
				}
			}
			if (item.isCheck()) {
				mHolder.mAlbumCheck.setImageResource(R.mipmap.l_file_check_on);
			} else {
				mHolder.mAlbumCheck.setImageResource(R.mipmap.l_file_check_off);
			}
			// Listeners are set again on every call because recycled views must act on this
			// position's item.
			mHolder.mCheckLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					item.setCheck(!item.isCheck());
					notifyDataSetChanged();
					// Keeps the header toggle right when the user ticks or unticks the last album
					// by hand.
					if (getSelectList().size() == getCount()) {
						mSelectAll.setText(R.string.select_all_cancel);
						mIsSelectAll = true;
					} else {
						mIsSelectAll = false;
						mSelectAll.setText(R.string.select_all);
					}
				}
			});
			// Opening the folder passes its path and the destination; the result comes back
			// through onActivityResult.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(mContext, FileLocalPhoto.class);
					intent.putExtra("FileLocalAlbum", item.getPath());
					intent.putExtra("TargetFolder", mTargetFolder);
					startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
				}
			});
			return view;
		}
	}
	
}
