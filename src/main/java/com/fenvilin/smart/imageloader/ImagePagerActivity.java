/*
 * Full-screen image viewer that pages through a list of image paths passed in the launching
 * intent, with a thumbnail strip and buttons for zooming and rotating. Each pager page registers
 * its full-size view, thumbnail view and spinner in static maps keyed by path. A short-lived
 * thread then either decodes a size-checked disk cache file or asks the file manager for a stream
 * URL. Stream URL replies arrive on mHandler, which queues them on one static DownloadImageThread;
 * that thread downloads and decodes the image and posts the bitmap back to mHandler, which
 * displays it through doDisplayImage and wakes the thread again. onDestroy stops the thread,
 * recycles bitmaps and nulls mHandler so that late messages and posts are dropped.
 */
package com.fenvilin.smart.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.polites.android.GestureImageView;
import com.polites.android.ImageViewCompleteTouchListener;
import com.fenvilin.smart.activity.HeaderGallery;
import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.BitMapUtil;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.ImageDownloader;
import com.fenvilin.smart.common.ThumBitmapCut;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.http.message.GetStreamURLResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@SuppressLint("HandlerLeak")
public class ImagePagerActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	
	
	/**
	 * imageUrls and imageSizes are parallel arrays from the intent extras, so one index describes
	 * one image. The size string is compared with the cached file's length, and it is also
	 * appended to the path to key cloud thumbnails.
	 */
	private String[] imageUrls;							//图片文件路径
	private String[] imageSizes;						//文件的实际大小
	private DiskCache diskCache;

	/**
	 * These maps are static so the static doDisplayImage can reach them. They are rebuilt in each
	 * onCreate, filled by instantiateItem and pruned by destroyItem, and all are keyed by the
	 * image path string.
	 */
	private static Map<String, ImageView> imageViews = null;			//显示大图
	private static Map<String, ImageView> imageViewsThumb = null;   //显示预览小图
	private static Map<String, ProgressBar> progressMap = null; 
	/**
	 * Zoom and rotation of the visible image, shared by the buttons, the page changes and
	 * doDisplayImage. A page change or a new bitmap resets them to 1.0 and 0 before the view's own
	 * begin scale is applied.
	 */
	private static int currentRotate = 0;								//当前图片的旋转角度
	private static float currentScale = 1.0f;							//当前图片的缩放比例
	private static ChangeSize changeSize;
	private int currentPosition;										//当前显示图片的位置
	private HeaderGallery gallery;
	private ImagePagerAdapter mAdapter;
	private MenuImageAdapter maAdapter;
	private ViewPager pager;
	private FileManager mFileManager;
	
	/**
	 * The what code for a finished decode. Both the page display threads and the download worker
	 * post it, and mHandler routes it to doDisplayImage.
	 */
	private final static int MessageBitmapOnLoadingCompleted = 11111;
	/**
	 * One worker shared across instances. It is created only when this field is null, and
	 * onDestroy nulls it, so an activity created after a destroy starts a fresh worker.
	 */
	private static DownloadImageThread imageThread = null;				//下载大图线程
	
	private LinearLayout mToolBar;  									//操作图片边上工具栏
	private ImageButton zoomBigBtn;
	private ImageButton zoomSmallBtn;
	private ImageButton revolveLeftBtn;
	private ImageButton revolveRightBtn;
	/**
	 * Cap on queued download tasks. pushTask drops the oldest entries beyond this count.
	 */
	private static int MAX_DOWNLOAD_COUNT = 4;
	/**
	 * Current ScacleType step, which getScaleValue turns back into a scale. markScaleState moves
	 * it by one, and setScaleState snaps a free scale onto it.
	 */
	private int scaleState = ScacleType.Zero;
	private ImageView[] menuImg;
	private String auth = null;
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity. Case 123 expects
	 * a GetStreamURLResponse and turns it into a download task. The completion case shows the
	 * bitmap and then wakes the worker. The null check drops any message that arrives after
	 * onDestroy has cleared the field.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	if(mHandler==null){
        		return;
        	}
        	switch (msg.what) {
			case 123:
				// A missing response queues nothing, so that page keeps its spinner until another
				// load reaches it.
				if(msg.obj==null) return;
				GetStreamURLResponse respond = (GetStreamURLResponse)msg.obj;
				ImageInfo info = new ImageInfo();
				info.size = respond.getSize();
				info.downloadUrl = respond.getUrl();
				info.filePath = respond.getFilePath();
				imageThread.pushTask(info);
				break;
			case ImagePagerActivity.MessageBitmapOnLoadingCompleted:
				Log.i("ImagePagerActivity", "MessageBitmapOnLoadingCompleted");
				LoadingBitmapHelper helper = (LoadingBitmapHelper)msg.obj;
				ImagePagerActivity.doDisplayImage(helper);
				// The worker calls wait before every pop. A task pushed while it was busy
				// downloading is therefore only picked up after a later notify, such as this one.
				ImagePagerActivity.imageThread.notifyRun();
				break;
			default:
				break;
			}
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.photo_list_view);
		
		DataCache.getInstance().addActivity(this);
    	
		// The disk cache is read by both the page display threads and the download worker.
		diskCache = new DiskCache();
		
		// The download thread is held statically and is started only when none exists. onDestroy
		// stops it and clears the reference.
		if (ImagePagerActivity.imageThread == null) {
			ImagePagerActivity.imageThread = new DownloadImageThread();
			new Thread(ImagePagerActivity.imageThread).start();
		}
		// The extras must hold the path array. The sizes array may be absent, and the lookup code
		// then leaves each size unset.
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("com.fenvilin.smart.imageloader.IMAGES");
		imageSizes = bundle.getStringArray("com.fenvilin.smart.imageloader.size");

		// Fresh maps replace any left by a previous instance before the pager adapter starts
		// filling them.
		imageViews = new HashMap<String, ImageView>();
		imageViewsThumb = new HashMap<String, ImageView>();
        progressMap = new HashMap<String, ProgressBar>();
		changeSize = new ChangeSize(this);

		mToolBar = (LinearLayout) findViewById(R.id.photo_view_topbar);
		
        zoomBigBtn = (ImageButton) findViewById(R.id.photo_zoom_big_btn);
        zoomBigBtn.setOnClickListener(new onClickZoomBigListener());
        zoomSmallBtn = (ImageButton) findViewById(R.id.photo_zoom_small_btn);
        zoomSmallBtn.setOnClickListener(new onClickZoomSmallListener());
        revolveLeftBtn = (ImageButton) findViewById(R.id.photo_revolve_left_btn);
        revolveLeftBtn.setOnClickListener(new onClickRotateLeftListener());
        revolveRightBtn = (ImageButton) findViewById(R.id.photo_revolve_right_btn);
        revolveRightBtn.setOnClickListener(new onClickRotateRightListener());

		currentPosition = bundle.getInt("com.fenvilin.smart.imageloader.IMAGE_POSITION", 0);

		gallery = (HeaderGallery) findViewById(R.id.gallery);
		// Must come after imageUrls is read, because the adapter's constructor sizes its arrays
		// from it.
		maAdapter = new MenuImageAdapter(this);
		
		// A missing token becomes an empty string before it is handed to the downloader's static
		// token setter at the end of onCreate.
		auth = bundle.getString("Auth");
		if(auth==null) auth="";
		
		// A saved pager position overrides the starting position from the intent, and it is used
		// by setCurrentItem below.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		// 构造图片文件管理对象
		mFileManager = new FileManager();

		pager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(imageUrls);
		pager.setAdapter(mAdapter);
		pager.setCurrentItem(currentPosition);
        // Keeps one page on each side instantiated. This limits how many pages have views
        // registered in the maps and display threads started.
        pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(new MyOnPageChangeListener(mAdapter));
		HttpClientImageDownloader.setAuthToken(auth);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Prefers the full-size view once its bitmap is loaded, and falls back to the thumbnail view
	 * if that one is loaded. It returns null when neither is loaded or the path isn't registered,
	 * and the zoom and rotate handlers then leave the view alone.
	 */
	private GestureImageView getImageView(String url) {
		// 根据图片url，获得相应的已加载图片的ImageView
		GestureImageView imageView = null;
		if (imageViews.containsKey(url)) {
			imageView =(GestureImageView) imageViews.get(url);
			if (!imageView.hasLoadImage()) {
				imageView = null;
			} 
		}
		if (imageViewsThumb.containsKey(url) && imageView==null) {
			imageView =(GestureImageView) imageViewsThumb.get(url);
			if (!imageView.hasLoadImage()) {
				imageView = null;
			}
		}
		return imageView;
	}
	
	/**
	 * Moves the step by exactly one with no bounds. The zoom handlers check the EightBig or
	 * EightSmall limit first, which keeps the step inside the range getScaleValue maps.
	 */
	private int markScaleState(boolean forward){
		if(forward){
			scaleState = scaleState+1;
		}else{
			scaleState = scaleState-1;
		}
		return scaleState;
	}
	
	/**
	 * Snaps a free scale to the nearest step at or below it, from -8 to 8. Steps above 0 rise by
	 * 0.5, and steps below 0 fall by 0.1. Scales from 1.0 up to below 1.5 map to step 0, so a
	 * scale such as 1.2 maps to 0.
	 */
	public void setScaleState(float scale){
		if(scale==1.0f){
			scaleState = ScacleType.Zero;
		}else if(5.0f<=scale){
			scaleState = ScacleType.EightBig;
		}else if(4.5f<=scale){
			scaleState = ScacleType.SevenBig;
		}else if(4.0f<=scale){
			scaleState = ScacleType.SixBig;
		}else if(3.5f<=scale){
			scaleState = ScacleType.FiveBig;
		}else if(3.0f<=scale){
			scaleState = ScacleType.FourBig;
		}else if(2.5f<=scale){
			scaleState = ScacleType.ThreeBig;
		}else if(2.0f<=scale){
			scaleState = ScacleType.TwoBig;
		}else if(1.5f<=scale){
			scaleState = ScacleType.OneBig;
		}else if(1.0f<=scale){
			scaleState = ScacleType.Zero;
		}else if(0.9f<=scale){
			scaleState = ScacleType.OneSmall;
		}else if(0.8f<=scale){
			scaleState = ScacleType.TwoSmall;
		}else if(0.7f<=scale){
			scaleState = ScacleType.ThreeSmall;
		}else if(0.6f<=scale){
			scaleState = ScacleType.FourSmall;
		}else if(0.5f<=scale){
			scaleState = ScacleType.FiveSmall;
		}else if(0.4f<=scale){
			scaleState = ScacleType.SixSmall;
		}else if(0.3f<=scale){
			scaleState = ScacleType.SevenSmall;
		}else{
			scaleState = ScacleType.EightSmall;
		}
	}
	
	/**
	 * Inverse of setScaleState's steps. For example, a pinch scale of 1.7 snaps to OneBig, which
	 * maps back to 1.5. A step matching no case leaves the result at 0.
	 */
	public float getScaleValue(){
		float scaleValue = 0;
		switch(scaleState){
		case ScacleType.Zero: scaleValue = 1.0f; break;
		case ScacleType.OneBig: scaleValue = 1.5f; break;
		case ScacleType.TwoBig: scaleValue = 2.0f; break;
		case ScacleType.ThreeBig: scaleValue = 2.5f; break;
		case ScacleType.FourBig: scaleValue = 3.0f; break;
		case ScacleType.FiveBig: scaleValue = 3.5f; break;
		case ScacleType.SixBig: scaleValue = 4.0f; break;
		case ScacleType.SevenBig: scaleValue = 4.5f; break;
		case ScacleType.EightBig: scaleValue = 5.0f; break;
		case ScacleType.OneSmall: scaleValue = 0.9f; break;
		case ScacleType.TwoSmall: scaleValue = 0.8f; break;
		case ScacleType.ThreeSmall: scaleValue = 0.7f; break;
		case ScacleType.FourSmall: scaleValue = 0.6f; break;
		case ScacleType.FiveSmall: scaleValue = 0.5f; break;
		case ScacleType.SixSmall: scaleValue = 0.4f; break;
		case ScacleType.SevenSmall: scaleValue = 0.3f; break;
		case ScacleType.EightSmall: scaleValue = 0.2f; break;
		}
		return scaleValue;
	}
	
	/**
	 * Toggles the top toolbar and the thumbnail gallery in the same branch, so they change
	 * visibility together.
	 */
	public void showToolBar() {
		// 当前ViewPager里选择的图片控件，显示或隐藏topbar
		if (mToolBar.getVisibility() == View.VISIBLE) {
			mToolBar.setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
		}
		else {
			mToolBar.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.VISIBLE);
		}
	}
	
	//显示大图的Handle
	private static void doDisplayImage(LoadingBitmapHelper helper)
	{
		// Runs on mHandler's thread. A result whose page was destroyed is dropped, because its
		// path is no longer in imageViews. A thumbnail result shows the thumb view, and a full
		// result shows the full view. The bitmap is set only on a view that has none yet; later
		// results reuse the view's stored begin scale.
		if (ImagePagerActivity.imageViews.containsKey(helper.imageURL)) {	
			Log.i("GatewayMobile", "doDisplayImage setImageBitmap");
			if (helper.imageBmp != null) {
				Log.i("GatewayMobile", "doDisplayImage image width:"+helper.imageBmp.getWidth() + " " + "height:"+helper.imageBmp.getHeight());
			}			
			currentScale = 1.0f;
			currentRotate = 0;
			GestureImageView gestureImageView = null;
			
			if (helper.isThumb) {
				imageViews.get(helper.imageURL).setVisibility(View.GONE);
				imageViewsThumb.get(helper.imageURL).setVisibility(View.VISIBLE);
				gestureImageView = (GestureImageView) imageViewsThumb.get(helper.imageURL);
			} else {
				imageViews.get(helper.imageURL).setVisibility(View.VISIBLE);
				imageViewsThumb.get(helper.imageURL).setVisibility(View.GONE);
				gestureImageView = (GestureImageView) imageViews.get(helper.imageURL);
			}
			if (gestureImageView != null) {
				boolean hasLoadImage = gestureImageView.hasLoadImage();
				// Fit-to-screen scale: each axis gets box divided by image only when the image is
				// larger on that axis, and the smaller of the two wins. For example, a 2000x1000
				// bitmap in a 1080x1920 box gives scaleW 0.54 and scaleH 0, so the scale is 0.54.
				// A bitmap smaller on both axes keeps 1.0.
				if (helper.imageBmp != null && !hasLoadImage) {
					gestureImageView.setImageBitmap(helper.imageBmp);
		
					float scaleW = 0;
					float scaleH = 0;
					float imW = helper.imageBmp.getWidth();
					float boxW= changeSize.getWidth();
					
					float imH = helper.imageBmp.getHeight();
					float boxH= changeSize.getHeight();
					
					if (imW > boxW){
						scaleW = boxW/imW;
					}
					
					if (imH > boxH) {
						scaleH = boxH/imH;
					} 

					if (scaleW > 0 && scaleH > 0){
						currentScale = Math.min(scaleW, scaleH);
					} else if (scaleW > 0){
						currentScale = scaleW;
					} else if (scaleH > 0)
					{
						currentScale = scaleH;
					}
					
					gestureImageView.setBeginScacle(currentScale);
					gestureImageView.setHasLoadImage(true);
				} else {
					currentScale = gestureImageView.getBeginScale();
				}
				gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
			}
			// The spinner is hidden on every completion for a registered path, including one with
			// a null bitmap.
			progressMap.get(helper.imageURL).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the pager position is stored. onCreate reads it back over the starting position
		// from the intent.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Carries one decode result from a background thread to mHandler. isThumb marks that the cloud
	 * thumbnail was used because no full bitmap could be decoded.
	 */
	private class LoadingBitmapHelper {
    	public Bitmap imageBmp;
    	public String imageURL;
    	public boolean isThumb;
    }

	
	/**
	 * Reached from page selection and from the gesture view's scroll completion. Out-of-range
	 * positions return before anything changes. The scale and rotation are reset before the path
	 * checks, and a path with no registered page returns before the gallery is synced.
	 */
	private void onPageScroll(int position){
		if(position < 0) return;
		
		if(position >= imageUrls.length) return;
		
		currentPosition = position;
		// 当滚动到新的图片时，把所缩放的比例和旋转角度置零，否则新显示到图片的scale和rotate不正确
		currentScale = 1.0f;
		currentRotate = 0;
		scaleState = ScacleType.Zero;
		
		Log.i("GatewayMobile", "onPageSelected:"+position);
		
		String url = imageUrls[currentPosition]; 
		
		if(url==null || url.isEmpty()) return;
		
		if (!imageViews.containsKey(url)) return;
		
		GestureImageView gestureImageView = null;
		if (imageViews.containsKey(url)) {
			gestureImageView = (GestureImageView)imageViews.get(url);
		}
		
		// If the full view is already loaded, it is shown at its stored begin scale. Otherwise the
		// thumbnail view is shown, even without an image yet, until doDisplayImage supplies one.
		if (gestureImageView != null && gestureImageView.hasLoadImage()) {				
			imageViews.get(url).setVisibility(View.VISIBLE);
			imageViewsThumb.get(url).setVisibility(View.GONE);
			
			currentScale = gestureImageView.getBeginScale();
			gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
		} else {
			imageViews.get(url).setVisibility(View.GONE);
			imageViewsThumb.get(url).setVisibility(View.VISIBLE);
			
			gestureImageView = (GestureImageView)imageViewsThumb.get(url);			
			currentScale = gestureImageView.getBeginScale();

			gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
		}
		// Keeps the thumbnail strip's selection and highlight on the same index as the pager.
		gallery.setSelection(currentPosition);
		maAdapter.setFocus(currentPosition);
	}
	
	
	/**
	 * Builds the pager pages and answers the gesture view's callbacks. Touch completion snaps the
	 * scale, and scroll completion syncs the page just like a page selection.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements ImageViewCompleteTouchListener {
		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {			
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			// Entries are removed only while the map still points at this page's own image view.
			// If another page with the same path registered its views since, its entries stay.
			String url = images[position];
			if (imageViews.get(url) == ((View) object).findViewById(R.id.image)) {
				imageViews.remove(url);
				imageViewsThumb.remove(url);
				progressMap.remove(url);
			}
		}
		
		@Override
		public void finishUpdate(View arg0) {			
		}

		@Override
		public int getCount() {
			return images.length;
		}
	
		public void display(int position,ImageView imageView ,ProgressBar spinner)
		{
			// The spinner is shown before the background load starts, and doDisplayImage hides it
			// when a result arrives.
			spinner.setVisibility(View.VISIBLE);
			showLocalBitamp lb = new showLocalBitamp(position);
			lb.start();
		}
		
		
		/**
		 * One thread per instantiated page. It checks the disk cache first. On a miss it asks
		 * mFileManager for a stream URL, whose reply to mHandler feeds the download worker. On a
		 * hit it decodes the cached file within the screen size and posts the result directly.
		 */
		public class showLocalBitamp extends Thread {
			private int position;
			public showLocalBitamp(int position){
				this.position = position;
			}
			
			@Override
			public  void run(){
				ImageInfo info = new ImageInfo();
				info.filePath = images[position];
				// The catch covers a sizes array shorter than the paths array, and the size is
				// then left unset.
				if (imageSizes != null) {
					try {
						info.size = imageSizes[position];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				//handle cache image
				String cacheImagePath = hasCacheRemoteServerImage(info);
				if (cacheImagePath == null) {
					mFileManager.GetStreamURL(mHandler, info.filePath, info.size);
					Log.i("intelligentrouter", "display load remote image :" + info.filePath);	
				} 
				else {				
					Log.i("intelligentrouter", "display remote image had cached in the local:" + info.filePath);	
					LoadingBitmapHelper helper = new LoadingBitmapHelper();
					helper.isThumb = false;
					Bitmap bitmap = BitMapUtil.getBitmap(cacheImagePath, changeSize.getWidth(), changeSize.getHeight());
					
					// A cached file that fails to decode falls back to the stored cloud thumbnail,
					// keyed by path plus size. For example, path "/a.jpg" with size "20480" gives
					// the key "/a.jpg20480".
					if (null == bitmap) { 
						bitmap = Database.getInstance().getCloudThumb(info.filePath + info.size);
						helper.isThumb = true;
					}
					helper.imageURL = info.filePath;
					helper.imageBmp = bitmap;
					Message msg = new Message();
					msg.what = MessageBitmapOnLoadingCompleted;
					msg.obj = helper;
					// The handler is read into a local once, so onDestroy nulling the field can't
					// slip in between the check and the send.
					Handler handler = mHandler;
					if(handler==null){
						return;
					}
					handler.sendMessage(msg);
					this.interrupt();
				}
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The views are registered in the maps before display() runs, because doDisplayImage
			// drops any result whose path isn't in imageViews. The gesture view gets this adapter
			// as its touch listener together with its page position.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView gestureImageView = (ImageView) imageLayout.findViewById(R.id.image);
			ImageView thumbImageView = (ImageView) imageLayout.findViewById(R.id.thumb_image);
			ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			((GestureImageView)gestureImageView).setImageViewCompleteTouchListener(this, position);
			String url = images[position];
			
			imageViews.put(url, gestureImageView);
			imageViewsThumb.put(url, thumbImageView);
			progressMap.put(url, spinner);
			
			// A tap on the full view, the thumbnail view or the page background toggles the
			// toolbar.
			gestureImageView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					showToolBar();
				}
			});
			thumbImageView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					showToolBar();
				}
			});
			imageLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					showToolBar();
				}
			});
			Log.i("intelligentrouter", "instantiateItem:" + position);
			display(position, gestureImageView, spinner);			
	
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches by equality with the layout returned from instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {			
		}

		@Override
		public void onCompleteTouch(int screenOrientation, float x, float y,
				float offsetX, float offsetY, float imageWidth,
				float imageheight, float scale) {
			// Snaps the gesture's free scale to a step and stores that step's value as the current
			// scale, so the zoom buttons continue from there. Both are stored before the zero-size
			// check. The touch position relative to the scaled image is computed only for logging.
			setScaleState(scale);
			currentScale = getScaleValue();
			float realWidth  = imageWidth*scale;
			float rearHeight = imageheight*scale;
			if(realWidth==0 || rearHeight==0) return;
			Log.i("intelligentrouter", "onCompleteTouch,"+"CenterX:"+x + ",CenterY :" + y);
			float currentWidth = x - offsetX;
			float currentHeigt = y - offsetY;
			currentWidth = currentWidth/realWidth;
			currentHeigt = currentHeigt/rearHeight;
			Log.i("intelligentrouter", "onCompleteTouch,"+"scale:"+scale + ",x :" + currentWidth +",y"+currentHeigt);
		}
		
		@Override
		public int getCurrentPosition() {
			return currentPosition;
		}
		
		@Override
		public int getMaxPosition() {
			// Last valid page index, which bounds the gesture view's own paging.
			return images.length - 1;
		}

		@Override
		public void setGalleryFocus(int position) {
			// Moves the strip highlight and the current index without turning the pager.
			currentPosition = position;
			maAdapter.setFocus(currentPosition);
		}

		@Override
		public void onDoubleClick() {
			
		}

		@Override
		public void onCompleteScroll(int position) {	
			//当滑动完成后，将预览图变成高清大图
			onPageScroll(position);	
		}
	}
	
	/**
	 * 当前显示大图，检查本地Cache是否有该对应缓存图片
	 * @param info
	 */
	private String hasCacheRemoteServerImage(ImageInfo info)
	{
		// Returns the cached path only when the file's length, written as a decimal string, equals
		// info.size. A mismatch, or a null size, deletes the file and returns null. For example,
		// size "20480" with a 10240-byte file deletes the file and forces a remote fetch.
		String cacheImagePath = diskCache.downloadFileExist(info.filePath, String.valueOf(info.size));
		
		if (cacheImagePath != null){
			File file = new File(cacheImagePath);
			String fileSize = String.valueOf(file.length());
				if (!fileSize.equals(info.size)) {
					file.delete();
					cacheImagePath = null;
				}
			}
		return cacheImagePath;
	}
	
	/**
	 * For each view, recycles the bitmap behind a BitmapDrawable, clears the image and detaches
	 * the drawable callback, then empties the map. This suits only views that will not draw again,
	 * as in onDestroy.
	 */
	private void clearImgMemory(Map<String, ImageView> viewMap){
		if(viewMap!=null){
			Collection<ImageView> imgViews = viewMap.values();
	        for (ImageView imgView : imgViews){
	            if (imgView instanceof ImageView){
	            	Drawable drawable = imgView.getDrawable();
	            	if(drawable!=null){
	            		 if(drawable!=null && drawable instanceof BitmapDrawable){
	            			 BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
	            			 Bitmap bmp = bmpDraw.getBitmap();
	            			 if(bmp!=null){
	            				 if(!bmp.isRecycled()){
	            					 bmp.recycle();
	            				 }
	            			 }
	            		 }
	            	}
					imgView.setImageBitmap(null);
	                if(drawable!=null) drawable.setCallback(null);	               
	            }
	        }
	        viewMap.clear();
		}
	}
	
	/**
	 * Same release for the thumbnail strip array. The array itself is not cleared; onDestroy nulls
	 * the field afterwards.
	 */
	private void clearImgMemory(ImageView[] imgViews){
		if(imgViews!=null){
	        for (ImageView imgView : imgViews){
	            if (imgView instanceof ImageView){
	            	Drawable drawable = imgView.getDrawable();
	            	if(drawable!=null){
	            		 if(drawable!=null && drawable instanceof BitmapDrawable){
	            			 BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
	            			 Bitmap bmp = bmpDraw.getBitmap();
	            			 if(bmp!=null){
	            				 if(!bmp.isRecycled()){
	            					 bmp.recycle();
	            				 }
	            			 }
	            		 }
	            	}
					imgView.setImageBitmap(null);
	                if(drawable!=null) drawable.setCallback(null);	               
	            }
	        }
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Bitmaps are released first. The worker is then stopped and dropped, so the next onCreate
		// starts a new one. Nulling mHandler makes the handler and the background posts discard
		// late results through their null checks. Swapping in an empty layout detaches the
		// released views.
		clearImgMemory(imageViews);
		clearImgMemory(imageViewsThumb);
		clearImgMemory(menuImg);
		BitMapUtil.clearCache();
		
		if (imageThread != null) {
			imageThread.stopRun();
		}
		imageThread = null;
		mAdapter = null;
		maAdapter = null;
		pager = null;
		progressMap.clear();
		gallery = null;
		mToolBar = null;
		mFileManager = null;
		imageUrls = null;
		imageSizes = null;
		mHandler = null;
		menuImg = null;
		
		setContentView(R.layout.view_null);
		System.gc();
		
		super.onDestroy();
	}

	/**
	 * Adapter for the thumbnail strip. Its views are built in loadThumb, and thumbnails are
	 * decoded lazily from getItemId.
	 */
	private class MenuImageAdapter extends BaseAdapter {
		private Context context;
		private Handler mLoadHandler;
		
		private boolean[] mThumbLoad;
		public MenuImageAdapter(Context context) {
			this.context = context;
			mLoadHandler = new Handler();
		    menuImg = new ImageView[imageUrls.length];
		    mThumbLoad = new boolean[imageUrls.length];
		    
		    for (int value = 0; value < mThumbLoad.length; value++) {
		    	mThumbLoad[value] = false;
		    	Log.i("mThumbLoad", "mThumbLoad[value]: " + mThumbLoad[value]);
		    }
		    
		    // Posted rather than called, so loadThumb runs after the constructor returns and
		    // maAdapter has been assigned, because loadThumb hands maAdapter to the gallery.
		    mLoadHandler.post(new Runnable() {
				
				public void run() {
					loadThumb();
					
				}
			});
		}
		
		private void loadThumb() {
	     	for (int value = 0; value < imageUrls.length; value++) {
		    	menuImg[value] = new ImageView(this.context);
		    	// An unselected cell's side is a fifth of the width minus twice the density. For
		    	// example, width 1080 and density 3 give 216 - 6 = 210 px, and setFocus enlarges
		    	// the selected cell to 216 + 15 = 231.
		    	menuImg[value].setLayoutParams(new Gallery.LayoutParams(changeSize.getWidth()/5-((int)(changeSize.getDensity() * 2)),changeSize.getWidth()/5-((int)(changeSize.getDensity() * 2))));
		    	menuImg[value].setAdjustViewBounds(false);
		    	menuImg[value].setPadding(3, 3, 3, 3);
		    	menuImg[value].setScaleType(ImageView.ScaleType.FIT_XY);
		    }
		     
		    gallery.setAdapter(maAdapter);
			maAdapter.setFocus(currentPosition);
			gallery.setSelection(currentPosition);
			

			// A tap on a thumbnail turns the pager, and the page listener then resets zoom and
			// syncs the highlight.
			gallery.setOnItemClickListener(new HeaderGallery.IOnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					currentPosition = position;
					pager.setCurrentItem(currentPosition);
				}
			});
		}
		
		/**
		 * The cloud thumbnail is keyed by path plus size and cut by ThumBitmapCut. A null result
		 * hides the cell.
		 */
		private void doLoadThumb(int position) {
			Bitmap bitmap = Database.getInstance().getCloudThumb(imageUrls[position] + imageSizes[position]);
     		bitmap = ThumBitmapCut.photoViewThumBitmap(bitmap);
			menuImg[position].setImageBitmap(bitmap);
			if (bitmap == null) {
				menuImg[position].setVisibility(View.GONE);
			}
		}

		public int getCount() {
			return menuImg.length;
		}
		
		public Object getItem(int position) {
			return menuImg[position];
		}

		/**
		 * Also serves as the lazy-load trigger. Each call decodes any not-yet-loaded thumbnail
		 * from position-5 to position+4 and marks it in mThumbLoad, so each is loaded once. For
		 * example, position 2 loads indices 0 to 6.
		 */
		public long getItemId(int position) {
			
			for (int value = -5; value < 5; value++ ) {
				int index = position + value;
				if (index >= 0 && index < menuImg.length) {
					Log.i("mThumbLoad", "mThumbLoad[value]: " + mThumbLoad[index]);
					if (!mThumbLoad[index]) {
						doLoadThumb(index);
						mThumbLoad[index] = true;
					}
				}
				
			}
			return menuImg[position].getId();
		}

		/**
		 * Hands out the prebuilt ImageView for the position, unless the gallery passes a view to
		 * reuse, which is returned unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = menuImg[position];
			} else {
				convertView = (ImageView) convertView;
			}
			return convertView;
		}
		
		/**
		 * Returns early until loadThumb has built the views. Every other cell goes back to the
		 * small size with no background, and the chosen one is enlarged and highlighted.
		 */
		public void setFocus(int position) {
			if (menuImg == null || menuImg[position] == null)
				return;

			for (int i = 0; i < menuImg.length; i++) {
				if (i != position) {
					menuImg[i].setBackgroundResource(0);
					menuImg[i].setLayoutParams(new Gallery.LayoutParams(changeSize.getWidth()/5-((int)(changeSize.getDensity() * 2)),changeSize.getWidth()/5-((int)(changeSize.getDensity() * 2))));
				}
			}
			
			menuImg[position].setBackgroundResource(R.mipmap.l_img_select_on_bg);
			menuImg[position].setLayoutParams(new Gallery.LayoutParams(changeSize.getWidth()/5+((int)(changeSize.getDensity() * 5)),changeSize.getWidth()/5+((int)(changeSize.getDensity() * 5))));
			menuImg[position].setAdjustViewBounds(false);
			menuImg[position].setPadding(3, 3, 3, 3);
			menuImg[position].setScaleType(ImageView.ScaleType.FIT_XY);

		}
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Writes the given adapter into the activity's field, which onCreate has already set to
		 * the same object.
		 */
		public MyOnPageChangeListener(ImagePagerAdapter mAdapter) {
			ImagePagerActivity.this.mAdapter = mAdapter;
		}

		@Override
		public void onPageSelected(int arg0) {
			onPageScroll(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

	}

	/**
	 * First snaps the view's actual scale to a step, so a pinched 1.7 counts as the 1.5 step. It
	 * then adds one to the step and draws at that step's value. At EightBig it does nothing.
	 */
	private class onClickZoomBigListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String url = imageUrls[currentPosition];
			GestureImageView gestureImageView = getImageView(url);
			if(gestureImageView!=null){
				float customScale = gestureImageView.getScale();
				setScaleState(customScale);
				if(scaleState==ScacleType.EightBig){
					return;
				}
				scaleState = markScaleState(true);
				currentScale = getScaleValue();
				gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
			}
	    } 
	}
	
	/**
	 * Mirror of zoom in: the current scale is snapped, for example 0.85 to the 0.8 step, and one
	 * is then subtracted from the step. At EightSmall it does nothing.
	 */
	private class onClickZoomSmallListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String url = imageUrls[currentPosition];
			GestureImageView gestureImageView = getImageView(url);
			if(gestureImageView!=null){
				float customScale = gestureImageView.getScale();
				setScaleState(customScale);
				if(scaleState==ScacleType.EightSmall){
					return;
				}
				scaleState = markScaleState(false);
				currentScale = getScaleValue();
				gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
			}
	    }
	}
	
	private class onClickRotateLeftListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The angle steps by -90 even when no loaded view exists, but the wrap to 0 at -360
			// happens only when one does. The scale is re-snapped from the view, so rotating keeps
			// the zoom step.
			currentRotate = currentRotate - 90;	
			String url = imageUrls[currentPosition];
			GestureImageView gestureImageView = getImageView(url);
			if(gestureImageView!=null){
				if(currentRotate == -360)
					currentRotate = 0;
				float customScale = gestureImageView.getScale();
				setScaleState(customScale);
				currentScale = getScaleValue();
				gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
			}
	    } 
	}
	
	private class onClickRotateRightListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Mirror of rotate left with +90 steps, wrapping to 0 at 360 when a loaded view
			// exists.
			currentRotate = currentRotate + 90;
			String url = imageUrls[currentPosition];
			GestureImageView gestureImageView = getImageView(url);
			if(gestureImageView!=null){
				if(currentRotate == 360)
					currentRotate = 0;
				float customScale = gestureImageView.getScale();
				setScaleState(customScale);
				currentScale = getScaleValue();
				gestureImageView.reLayoutAndDraw(currentScale, currentRotate);
			}
	    } 
	}
	
	//下载大图线程
	private class DownloadImageThread implements Runnable, DownloadProgressInterface {
		/**
		 * A stack, so the most recently requested image is popped first. All access is guarded by
		 * mSyncObject.
		 */
		private Stack<ImageInfo>mTaskQueue = new Stack<ImageInfo>();	
		private Object mSyncObject = new Object();
		private volatile boolean mStopped = false;
		public DownloadImageThread(){
			super();
		}
		
		/**
		 * Sets the flag and then wakes the worker. A waiting worker sees mStopped, loops and exits
		 * at the top check; a worker in the middle of a download finishes it first.
		 */
		public void stopRun()
		{
			mStopped = true;
			notifyRun();
		}
		
		/**
		 * pushTask trims from the bottom of the stack. For example, with the cap of 4, a fifth
		 * push drops the oldest task.
		 */
		public void pushTask(ImageInfo info)
		{		
			synchronized (mSyncObject) {
				mTaskQueue.push(info);
				
				while (mTaskQueue.size() > MAX_DOWNLOAD_COUNT)
				{
					ImageInfo tmp = mTaskQueue.firstElement();
					mTaskQueue.remove(tmp);
				}
			}
			notifyRun();		
		}
		
		public void notifyRun()
		{
			synchronized (mSyncObject) {
				mSyncObject.notify();
			}
		}
		

		/**
		 * A task without a download URL is skipped without posting anything. On a cache miss, the
		 * cache is checked again after ImageDownloader.download returns, and only a file found
		 * there is decoded. The bitmap is bounded by the screen size, and the cloud thumbnail is
		 * the fallback.
		 */
		private void downloadRemoteImage(ImageInfo info) {
			Log.i("intelligentrouter", "DownloadImageThread run url:" + info.filePath);						
			LoadingBitmapHelper helper = new LoadingBitmapHelper();
			helper.isThumb = false;
			
			if (info.downloadUrl == null) {
				return;
			}
			
			// check if cache file exist
			String downloadFileName = diskCache.downloadFileExist(info.filePath, String.valueOf(info.size));
			Bitmap bitmap = null;
			if (downloadFileName != null) {
				//file exist, read the file to memory
				bitmap = BitMapUtil.getBitmap(downloadFileName, changeSize.getWidth(), changeSize.getHeight());
			} else {
				downloadFileName = diskCache.getDownloadFileName(info.filePath, String.valueOf(info.size));
				String savePath = DataCache.getInstance().getConfig().getCachePath();
				String token = DataCache.getInstance().getUserInfo().getToken();	
				Log.i("intelligentrouter", "ImagePagerActivity DownloadImageThread start download");
				int size = Util.getInteger(info.size);
				String originUrl = "";
				try {
					// The download URL is percent-decoded as UTF-8 and stays empty if decoding
					// throws.
					originUrl = URLDecoder.decode(info.downloadUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ImageDownloader.download(this, originUrl, token, downloadFileName, size, savePath, 0);			
				downloadFileName = diskCache.downloadFileExist(info.filePath, String.valueOf(info.size));
				if (downloadFileName != null) {
					bitmap = BitMapUtil.getBitmap(downloadFileName, changeSize.getWidth(), changeSize.getHeight());
				} 
			}
			
			if (null == bitmap) {
				bitmap = Database.getInstance().getCloudThumb(info.filePath + info.size);
				helper.isThumb = true;
			}
			helper.imageURL = info.filePath;
			helper.imageBmp = bitmap;
			Message msg = new Message();
			msg.what = MessageBitmapOnLoadingCompleted;
			msg.obj = helper;
			Handler handler = mHandler;
			if(handler==null){
				return;
			}
			handler.sendMessage(msg);
		}
		
		
		@Override
		public void run() {
			ImageInfo info = null;
			while (true) {
				synchronized (mSyncObject) {
					try {
						if (mStopped) {
							break;
						}
						mSyncObject.wait();
						if (mStopped || mTaskQueue.isEmpty()) {
							continue;
						}

						info = mTaskQueue.pop();
						if (info == null) {
							continue;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
								
				downloadRemoteImage(info);
				
				//下载当前显示大图，如果没有下载下来，重新下载当前显示图片
				info = getCurrentImageInfo();
				// Here info.size is passed as it is, while the other lookups pass String.valueOf
				// of it.
				if (info != null && diskCache.downloadFileExist(info.filePath, info.size) == null)
				{
					downloadRemoteImage(info);
				}				
			}
			
		}
		@Override
		public boolean updateProgress(long total, String filePath) {
			return false;
		}
	}
	
	/**
	 * Builds a task for the pager's current index with only the path and size filled. It returns
	 * null once onDestroy has cleared imageUrls.
	 */
	private ImageInfo getCurrentImageInfo(){
		ImageInfo info = new ImageInfo();
		if (imageUrls == null){
			return null;
		}
			
		info.filePath = imageUrls[currentPosition];
		if (imageSizes != null) {
			try {
				info.size = imageSizes[currentPosition];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks DataCache to finish this activity, and the event still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			DataCache.getInstance().finishActivity(this);
		}
			
		return super.onKeyDown(keyCode, event);
	}


}
