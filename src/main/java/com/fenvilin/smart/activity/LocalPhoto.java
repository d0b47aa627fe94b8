/*
 * Lists every picture in one folder, whose path arrives in the "LocalAlbum" intent extra, as a
 * three-column grid of thumbnails. LoadData scans the folder once with AutoFilter and fills
 * LocalPhotoAdapter with the picture paths. The folder name becomes the title, and each cell's
 * image is loaded through FileIconLoader.
 */
package com.fenvilin.smart.activity;

import android.app.Activity;
import android.content.Context;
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
import com.fenvilin.smart.fileexplorer.FileCategoryHelper;
import com.fenvilin.smart.fileexplorer.FileIconLoader;

import java.io.File;
import java.util.List;

public class LocalPhoto extends Activity implements FileIconLoader.IconLoadFinishListener{
	
	private LocalPhotoAdapter mAdapter;
	private GridView mGridView;
	
	private TextView mTitle;
	private ImageButton returnBtn;
	
	private FileIconLoader mIconLoader;
	
	private ChangeSize mChangeSize;
	
	/**
	 * Folder path taken from the intent in onCreate, read later by LoadData.
	 */
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.local_photo);
		DataCache.getInstance().addActivity(this);
		
		mTitle = (TextView) findViewById(R.id.title);
		path = getIntent().getStringExtra("LocalAlbum");
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(LocalPhoto.this);
			}
		});
		
		mChangeSize = new ChangeSize(this);
		
		mIconLoader = new FileIconLoader(this, this, 1);
		// The resource id 0 is never inflated, because getView is overridden and inflates its own
		// layout.
		mAdapter = new LocalPhotoAdapter(this);
		mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setAdapter(mAdapter);
		LoadData();	
	}
	
	
	/**
	 * Pictures come from the filter's list after listFiles runs; the array listFiles returns is
	 * not used.
	 */
	public void LoadData(){
		mAdapter.clear();
		AutoFilter filter = new AutoFilter(true, false, false, false, false);
		filter.setIsAcceptAlbum(false);
		File f = new File(path);
		// The title is the last segment of the path, e.g. "/sdcard/DCIM/Camera" shows "Camera".
		mTitle.setText(f.getName());
		f.listFiles(filter);
		List<File> fl = filter.getPictureList();
		for(File photo:fl){
			mAdapter.add(photo.getPath());
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class LocalPhotoAdapter extends ArrayAdapter<String> {
		private Context mContext;
		
		public LocalPhotoAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			// This local shadows the field: here it is one picture's path, not the folder.
			String path = getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.local_photo_item, null);
				// The holder keeps only the inflated root, so the image view is looked up again on
				// every bind.
				viewHolder.convertView = view;
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			ImageView img = (ImageView) viewHolder.convertView.findViewById(R.id.img);
			// Three tiles share the reported width minus 28 density-scaled units: width 1080 at
			// density 3 gives (1080 - 84) / 3 = 332.
			int width = (int) ((mChangeSize.getWidth()-28*mChangeSize.getDensity())/3);
			mChangeSize.changeViewHeight(img, width);
			FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(path);
			// The placeholder hides a recycled cell's old picture until the loader sets the new
			// one.
			img.setImageResource(R.color.album_default_color);
			mIconLoader.loadIcon(img, path, 0l, fc);
			return view;
		}

		class ViewHolder {
			View convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the loader's cached images before dropping references and detaching the grid with
		// an empty layout.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After DataCache is asked to finish this activity, the event still goes to the
			// default key handling.
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
		
	}
}
