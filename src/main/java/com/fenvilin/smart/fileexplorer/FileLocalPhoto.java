/*
 * Lists the pictures of one folder, given by the "FileLocalAlbum" extra, in a three-column grid
 * and uploads the ones the user ticks to the "TargetFolder" folder. Each FileInfo's Selected field
 * holds the selection, and the header toggle and the picture taps both keep mIsSelectAll and the
 * label in step. Confirming starts the upload on a background thread, returns "HasUpload" to the
 * caller and closes the screen.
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
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLocalPhoto extends Activity implements FileIconLoader.IconLoadFinishListener {
	private ImageButton returnBtn;
	
	private TextView mTitle;
	private TextView mSelectAll;
	private LinearLayout mUpBtnLayout;
	private ImageView mUpBtn;
	
	private ChangeSize mChangeSize;
	
	private GridView mGridView;
	private LocalPhotoAdapter mAdapter;
	private FileIconLoader mIconLoader;
	
	/**
	 * Folder whose pictures are listed; its name becomes the title.
	 */
	private String path;
	
	private String mTargetFolder;
	
	private boolean mIsSelectAll = false;
	private boolean mHasUpload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.local_photo);
		DataCache.getInstance().addActivity(this);
		
		mTitle = (TextView) findViewById(android.support.coreui.R.id.title);
		
		path = getIntent().getStringExtra("FileLocalAlbum");
		mTargetFolder = getIntent().getStringExtra("TargetFolder");
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(FileLocalPhoto.this);
			}
		});
		
		mSelectAll = (TextView) findViewById(R.id.select_all);
		mSelectAll.setVisibility(View.VISIBLE);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				List<FileInfo> albumInfoList = mAdapter.getSelectList();
				for (FileInfo localAlbumInfo : albumInfoList) {
					// Unlike the album screen, each picture gets its own id in 100000..999999. The
					// id is written onto the adapter's own FileInfo objects, so it stays set even
					// if the dialog is cancelled, and a later attempt gives it a new id.
					int task_id = (int) ((Math.random() * 9 + 1) * 100000);
					localAlbumInfo.task_id = String.valueOf(task_id);
					fileInfoList.add(localAlbumInfo);
				}
				if (fileInfoList.size() == 0) {
					Toast.makeText(FileLocalPhoto.this, R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
				} else {
					onCreateUploadDialog(fileInfoList).show();
				}
			}
		});
		
		mChangeSize = new ChangeSize(this);
		mIconLoader = new FileIconLoader(this, this, 1);
		mAdapter = new LocalPhotoAdapter(this);
		
		/* GridView */
		mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setAdapter(mAdapter);
		
		LoadData();
	}
	
	/**
	 * Rebuilds the grid from the pictures AutoFilter collects in the folder, which it gathers
	 * during listFiles; the returned array is ignored.
	 */
	public void LoadData() {
		mAdapter.clear();
		AutoFilter filter = new AutoFilter(true, false, false, false, false);
        filter.setIsAcceptAlbum(false);
		File folder = new File(path);
		mTitle.setText(folder.getName());
		folder.listFiles(filter);
		List<File> fileList = filter.getPictureList();
		for (File file : fileList) {
			FileInfo fileInfo = FileTool.GetFileInfo(file);
			mAdapter.add(fileInfo);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same dialog flow as the album screen: "number" in the message becomes the count, Confirm
	 * starts the upload and finishes, and Cancel only dismisses.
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
					 // The thread keeps the upload off the UI thread, and the screen closes
					 // without waiting for it to end.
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
				// FileLocalAlbum reads this extra in onActivityResult and closes as well when it
				// is true.
				FileLocalPhoto.this.setResult(0, intent);
				DataCache.getInstance().finishActivity(FileLocalPhoto.this);
		     }
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		// Drops cached thumbnails and the view tree so their memory can be reclaimed once the
		// screen closes.
		mIconLoader.clearImgMemory();
		mIconLoader = null;
		mAdapter = null;
		mGridView = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back closes the screen through DataCache, and the key event still reaches super.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 DataCache.getInstance().finishActivity(this);
         }
         return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onIconLoadFinished(ImageView view) {
	}
	
	/**
	 * Selection lives in FileInfo.Selected, so it survives view recycling and is what
	 * getSelectList reads.
	 */
	private class LocalPhotoAdapter extends ArrayAdapter<FileInfo> {
	    private Context mContext;
		
		public LocalPhotoAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}
		
		private void setSelectAll(boolean select) {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).Selected = select;
			}
			notifyDataSetChanged();
		}
		
		private List<FileInfo> getSelectList() {
			List<FileInfo> list = new ArrayList<FileInfo>();
			for (int i = 0; i < getCount(); i++) {
				FileInfo item = getItem(i);
				if (item.Selected) {
					list.add(item);
				}
			}
			return list;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FileInfo fileInfo = getItem(position);
			ViewHolder holder;
			View result;
			if (convertView == null) {
				holder = new ViewHolder();
				result = LayoutInflater.from(mContext).inflate(R.layout.local_photo_item, null);
				holder.imgCheck = (ImageView) result.findViewById(R.id.check);
				// The check icon is sized once at inflation; recycled views keep that size.
				mChangeSize.changeView(holder.imgCheck, 40);
				holder.convertView = result;
				result.setTag(holder);
			} else {
				result = convertView;
				holder = (ViewHolder) result.getTag();
			}
			// The holder caches only the check view, so the thumbnail view is looked up again on
			// every bind.
			ImageView imgIcon = (ImageView) holder.convertView.findViewById(R.id.img);
			holder.imgCheck.setVisibility(View.VISIBLE);
			// Tile size is the screen width minus 28 density units of spacing, split three ways:
			// width 1080 at density 3 gives (1080-84)/3 = 332, used as the height.
			int width = (int) ((mChangeSize.getWidth() - 28 * mChangeSize.getDensity()) / 3.f);
			mChangeSize.changeViewHeight(imgIcon, width);
			FileCategoryHelper.FileCategory c = FileCategoryHelper.getCategoryFromPath(fileInfo.filePath);
			// Clears any picture left from a recycled view before the loader fills in this file's
			// thumbnail.
			imgIcon.setImageResource(R.color.album_default_color);
			mIconLoader.loadIcon(imgIcon, fileInfo.filePath, 0, c);
			imgIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					fileInfo.Selected = !fileInfo.Selected;
					notifyDataSetChanged();
					// Keeps the header toggle right when every picture has been ticked, or one
					// untticked, by hand.
					if (getSelectList().size() == getCount()) {
						mSelectAll.setText(R.string.select_all_cancel);
						mIsSelectAll = true;
					} else {
						mIsSelectAll = false;
						mSelectAll.setText(R.string.select_all);
					}
				}
			});
			if (fileInfo.Selected) {
				holder.imgCheck.setImageResource(R.mipmap.l_file_check_on);
			} else {
				holder.imgCheck.setImageResource(R.mipmap.l_file_check_off);
			}
			return result;
		}
		
		/**
		 * Holds the inflated row and its check icon so a recycled view can be rebound without
		 * inflating again.
		 */
		class ViewHolder {
			View convertView;
			ImageView imgCheck;
		}
		
	}
	
}
