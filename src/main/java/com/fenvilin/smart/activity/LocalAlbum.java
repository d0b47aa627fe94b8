/*
 * Shows a grid of local photo folders and lets the user tick which ones should be backed up.
 * LoadData builds one LocalAlbumInfo per folder path returned by the database search, marks it
 * checked if its path is in the saved comma-separated selection, and keeps up to four preview
 * paths. LocalAlbumAdapter draws each folder with those previews through the shared
 * FileIconLoader. Ticking a folder rewrites the saved selection, and tapping it opens LocalPhoto
 * with the folder path.
 */
package com.fenvilin.smart.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.LocalAlbumInfo;
import com.fenvilin.smart.fileexplorer.FileCategoryHelper;
import com.fenvilin.smart.fileexplorer.FileIconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalAlbum extends Activity implements FileIconLoader.IconLoadFinishListener {
	
	private LocalAlbumAdapter mAdapter;
	private GridView mGridView;
	
	private TextView mTitle;
	private ImageButton returnBtn;
	
	private FileIconLoader mIconLoader;
	
	private ChangeSize mChangeSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.local_album);
		// Registers with the shared DataCache, the same object the return button and back key
		// later ask to finish this activity.
		DataCache.getInstance().addActivity(this);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.select_backup_album);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(LocalAlbum.this);
			}
		});
		
		mChangeSize = new ChangeSize(this);
		
		// The activity serves as both the context and the load listener for the loader.
		mIconLoader = new FileIconLoader(this, this, 1);
		mAdapter = new LocalAlbumAdapter(this);
		mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setAdapter(mAdapter);
		LoadData();	
	}
	
	
	/**
	 * Clearing first means a repeated call rebuilds the grid instead of appending duplicates.
	 */
	public void LoadData(){
		mAdapter.clear();
		String s = DataCache.getInstance().getConfig().getNeedBackupAlbum();
		// The saved value ends with a comma, and split drops trailing empty strings, so "/a,/b,"
		// gives the two entries "/a" and "/b".
		String[] need_backup_album = s.split(",");
		List<String> camerList = Database.getInstance().getSearchFile("photo");
		List<LocalAlbumInfo> otherAlbum = new ArrayList<LocalAlbumInfo>();
		List<LocalAlbumInfo> cameraAlbum = new ArrayList<LocalAlbumInfo>();
		for(String path:camerList){
			// A fresh filter per folder keeps each album's picture list apart, because the
			// pictures are read back from the filter, not from the return value of listFiles.
			AutoFilter filter = new AutoFilter(true, false, false, false, false);
			filter.setIsAcceptAlbum(false);
			File f = new File(path);
			// Paths still stored in the database whose folder no longer exists are skipped.
			if(!f.exists()){
				continue;
			}
			LocalAlbumInfo info = new LocalAlbumInfo();
			for(String album:need_backup_album){
				// Only an exact string match counts, so a path saved in a different form stays
				// unticked.
				if(album.equals(path)){
					info.setCheck(true);
				}
			}
			f.listFiles(filter);
			info.setAlbumName(f.getName());
			info.setPath(path);
			List<File> fl = filter.getPictureList();
			if(fl.size()>0){
				info.setCount(fl.size());
				// At most four previews are kept: 10 pictures give count 10 and four child paths,
				// while 2 pictures give two paths and leave two placeholder tiles.
				int count = 4;
				if(info.getCount()<4){count = fl.size();}
				info.setChildPath(new String[count]);
				for(int j=0;j<count;j++){
					info.getChildPath()[j] = fl.get(j).getPath();
				}
			}else{
				// An empty array rather than null lets getView's length check fall through to the
				// placeholder for every tile.
				info.setChildPath(new String[0]);
			}
			
			// Albums named "Camera", or whose name contains the literal, are listed first.
			if("Camera".equals(info.getAlbumName()) || info.getAlbumName().contains("照片")){
				cameraAlbum.add(info);
			}else{
				otherAlbum.add(info);
			}
		}
		// Only the camera group is sorted with Util.CompareCount; the other folders keep the
		// database order and are added after it.
		Collections.sort(cameraAlbum, Util.CompareCount);
		for(int i=0;i<cameraAlbum.size();i++){
			LocalAlbumInfo info = cameraAlbum.get(i);
			mAdapter.add(info);
		}
		for(LocalAlbumInfo i:otherAlbum){
			mAdapter.add(i);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class LocalAlbumAdapter extends ArrayAdapter<LocalAlbumInfo> {
		private Context mContext;
		
		public LocalAlbumAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}
		
		/**
		 * Joins the paths of all ticked items, each followed by a comma, e.g. "/a,/b,", the form
		 * LoadData splits when it reads the setting back.
		 */
		private String getSelectPath(){
			String s = "";
			for(int i=0;i<getCount();i++){
				LocalAlbumInfo info = getItem(i);
				if(info.isCheck()){
					s += info.getPath()+",";
				}
			}
			return s;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			final LocalAlbumInfo item = getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.local_album_item, null);

				viewHolder.mAlbumName = (TextView) view.findViewById(R.id.album);
				viewHolder.mCheckLayout = (ViewGroup) view.findViewById(R.id.layout_1);
				viewHolder.mAlbumCheck = (ImageView) view.findViewById(R.id.album_check);
				viewHolder.mImg = new ImageView[4];
				viewHolder.mImg[0] = (ImageView) view.findViewById(R.id.img1);
				viewHolder.mImg[1] = (ImageView) view.findViewById(R.id.img2);
				viewHolder.mImg[2] = (ImageView) view.findViewById(R.id.img3);
				viewHolder.mImg[3] = (ImageView) view.findViewById(R.id.img4);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.mAlbumName.setText(item.getAlbumName()+"("+item.getCount()+")");
			// Splits the reported width, minus 27 density-scaled units, over four tiles: width
			// 1080 at density 3 gives (1080 - 81) / 4 = 249.
			int width = (int) ((mChangeSize.getWidth()-27*mChangeSize.getDensity())/4);
			for(int i=0;i<4;i++){
				mChangeSize.changeViewHeight(viewHolder.mImg[i], width);
				// Resetting to the placeholder first keeps a recycled view from showing the
				// previous album's pictures until the loader fills the tile.
				viewHolder.mImg[i].setImageResource(R.color.album_default_color);
				if(i<item.getChildPath().length){
					FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(item.getChildPath()[i]);
					mIconLoader.loadIcon(viewHolder.mImg[i], item.getChildPath()[i], 0l, fc);
				}else{
					viewHolder.mImg[i].setImageResource(R.color.album_default_color);
				}
			}
			viewHolder.mAlbumCheck.setImageResource(item.isCheck()?R.mipmap.l_file_check_on:R.mipmap.l_file_check_off);
			// Listeners are set on every bind so a recycled view acts on its current item; a
			// toggle redraws the grid and saves the full selection.
			viewHolder.mCheckLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					item.setCheck(!item.isCheck());
					notifyDataSetChanged();
					DataCache.getInstance().getConfig().saveNeedBackupAlbum(getSelectPath());
				}
			});
			view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(mContext,LocalPhoto.class);
					// LocalPhoto reads this same "LocalAlbum" key to find the folder to show.
					intent.putExtra("LocalAlbum", item.getPath());
					startActivity(intent);
				}
			});
			return view;
		}

		class ViewHolder {
			ImageView mAlbumCheck;
			ViewGroup mCheckLayout;
			TextView mAlbumName;
			ImageView[] mImg;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the loader's cached images, then drops the references and swaps in an empty
		// layout, detaching the grid before the activity is destroyed.
		mIconLoader.clearImgMemory();
		
		mIconLoader = null;
		mGridView = null;
		mAdapter = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key event is still passed on to the default handling after DataCache is asked to
			// finish this activity.
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
		
	}
}
