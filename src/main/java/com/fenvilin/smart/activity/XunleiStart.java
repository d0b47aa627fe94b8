/*
 * Shows a download page for one app chosen by the "app_id" extra, downloads its APK on a worker
 * thread and hands the file to the system installer when the download finishes. The download
 * button starts a downloadApk runnable that drives ApkDownloader.download. Each progress callback
 * stores its value in the volatile loadProgress and posts a message to mHandler, whose
 * handleMessage runs on the UI thread and calls refreshLoad. The cancel button sets the volatile
 * isCancel, which the worker sees as the return value of its next updateProgress call. The APK
 * path is the configured download directory plus the app's APK name, built the same way in three
 * methods.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.ApkDownloader;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.Constants;

import java.io.File;

@SuppressLint("HandlerLeak")
public class XunleiStart extends Activity {

	private ChangeSize mChangeSize;
	private ImageButton returnBtn;
	private Button downloadBtn;
	private RelativeLayout imgBg;
	private String app_id;
	
	/**
	 * Runs on the main thread, so every view update from the download worker passes through here.
	 * The null check drops messages still queued after onDestroy has cleared mHandler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) { 
			
			if(mHandler == null){
				return;
			}
			
			switch (msg.what) {

			case REFRESH_APK_UPGRADE_PROGRESS:
				String fileName = (String)msg.obj;
				refreshLoad(fileName);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		app_id = getIntent().getStringExtra("app_id");
		
		// A missing or empty extra falls back to a fixed id, so the layout, URL and file-name
		// lookups in Constants always receive an id.
		if(app_id == null || app_id.equals("")){
			app_id = "thunder-rd";
		}
		super.setContentView(Constants.getAppXml(app_id));
		// Registering with DataCache is what lets the finishActivity calls from the return button
		// and the back key close this screen.
		DataCache.getInstance().addActivity(this);
		
		mChangeSize = new ChangeSize(XunleiStart.this);
		
		imgBg = (RelativeLayout)findViewById(R.id.img_bg);
		
		// Sizes the background at a 720:628 ratio of the screen width. For example, a width of
		// 1080 gives 1080*628/720 = 942.
		int height = mChangeSize.getWidth() * 628 / 720;
		
		mChangeSize.changeViewHeight(imgBg, height);
		
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				DataCache.getInstance().finishActivity(XunleiStart.this);
			}
		});
		
		downloadBtn = (Button)findViewById(R.id.download_btn);
		
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Taps are ignored while an earlier download thread is still alive, so two workers
				// never write the same file.
				if(downloadThread != null && downloadThread.isAlive()){
					return;
				}
				
				// Any earlier file is removed first. ApkDownloader opens the file with
				// RandomAccessFile, which does not truncate, so old bytes past the end of the new
				// data would otherwise remain.
				deleteDownloadApk();
				
				// When DataCache reports the router network as down, only a toast is shown and no
				// thread starts.
				if(!DataCache.getInstance().getmRouterStatus().isIs_network_status_ok()){
					
					Toast.makeText(XunleiStart.this,R.string.tips_network_is_ok, Toast.LENGTH_SHORT).show();
				}else{
					
					// Reset before the thread starts, so a cancel from a previous run does not
					// stop this one at its first callback.
					isCancel = false;
					downloadThread = new Thread(new downloadApk());
					downloadThread.start();
					showLoadView();
				}
			}
		});
		
		apkUpgrade_layout = (View)findViewById(R.id.apk_upgrade_layout);
		loadProgressTxt = (TextView)findViewById(R.id.load_progress_txt);
		loadProgressBar = (ProgressBar)findViewById(R.id.load_progress);
		loadTxt = (TextView)findViewById(R.id.up_load_txt);
		loadTxt.setText(R.string.apk_downloading);
		loadCancelBtn = (TextView)findViewById(R.id.cancel_btn);
		loadCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The worker sees this flag only through the return value of its next
				// updateProgress call.
				isCancel = true;
				hideLoadView();
				deleteDownloadApk();
			}
		});
	}
	
	// 删除文件
	public void deleteDownloadApk() {
		
		String savePath = DataCache.getInstance().getConfig().getDefaultDownloadPath()
											+ File.separator
											+ Constants.getAppApkName(app_id);
		
		File file = new File(savePath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	private void showLoadView(){
		
		loadProgressTxt.setText("0%");
		loadProgressBar.setProgress(0);
		apkUpgrade_layout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadView(){
		
		apkUpgrade_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Reads loadProgress. The negative ApkDownloader codes SUCCESS, FAIL and NOT_ENOUGH_SPACE end
	 * the run, and any other value is progress. When fileName matches the APK name the value is a
	 * percent, so 42 shows "42%". With the "size" tag no usable length was known, so the value is
	 * a byte count shown through FileTool.convertStorage, and the bar is hidden.
	 */
	private void refreshLoad(String fileName){
		
		if(loadProgress == ApkDownloader.SUCCESS){
			
			installApk();
			hideLoadView();
			
		}else if(loadProgress == ApkDownloader.FAIL){
			
			loadProgressTxt.setText(R.string.tips_download_fail);
		}else if(loadProgress == ApkDownloader.NOT_ENOUGH_SPACE){
			
			loadProgressTxt.setText(R.string.out_of_disk_space);
		}else{
			
			if(Constants.getAppApkName(app_id).equals(fileName)){
			
				loadProgressTxt.setText(loadProgress+"%");
				loadProgressBar.setVisibility(View.VISIBLE);
				loadProgressBar.setProgress((int)loadProgress);
			}else{
			
				loadProgressTxt.setText(FileTool.convertStorage(loadProgress));
				loadProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Posts a notification that opens the system installer on the downloaded APK when tapped. It
	 * does nothing if the file is absent, and the fixed id 0 makes each call replace the previous
	 * notification.
	 */
	public void notifyMessage() {
		
		String savePath = DataCache.getInstance().getConfig().getDefaultDownloadPath()
											+ File.separator
											+ Constants.getAppApkName(app_id);
		File file = new File(savePath);
		if (!file.exists()) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.mipmap.ic_launcher, "通知",
				System.currentTimeMillis());
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager.notify(0, notification);
	}
	
	/**
	 * 安装apk
	 */
	private void installApk() {
		
		// Passes the file to the package installer through an ACTION_VIEW intent with the APK MIME
		// type. It returns silently if the download left no file.
		String savePath = DataCache.getInstance().getConfig().getDefaultDownloadPath()
											+ File.separator
											+ Constants.getAppApkName(app_id);
		File file = new File(savePath);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	protected void onDestroy() {
		
		// Cleared first, so the worker's updateProgress stops posting to this activity once it is
		// being destroyed.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();

	};
	private final static int REFRESH_APK_UPGRADE_PROGRESS = 1000;
	/**
	 * Shared between the UI thread and the download worker, which is why both are volatile. The
	 * cancel button writes isCancel and the worker reads it; the worker writes loadProgress and
	 * the handler reads it.
	 */
	private volatile boolean isCancel;
	private volatile long loadProgress;
	private Thread downloadThread;
	private View apkUpgrade_layout;
	private TextView loadProgressTxt;
	private TextView loadTxt;
	private TextView loadCancelBtn;
	private ProgressBar loadProgressBar;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(XunleiStart.this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs the download on the worker thread and also serves as its progress sink, bridging
	 * ApkDownloader to this activity.
	 */
	private class downloadApk implements Runnable,DownloadProgressInterface{

		@Override
		public void run() {
			
			ApkDownloader.download(downloadApk.this,
										Constants.getAppDownloadUrl(app_id),
											0, 
												0,
														Constants.getAppApkName(app_id));
		}

		@Override
		public boolean updateProgress(long offset, String fileName) {
			
			// The handler reads whatever loadProgress holds when the message runs. That value can
			// be newer than this callback's value if several callbacks arrive quickly.
			loadProgress = offset;
			
			Message msg = new Message();
			msg.what = REFRESH_APK_UPGRADE_PROGRESS;
			msg.obj = fileName;
			
			// Copied to a local, so an onDestroy that nulls the field cannot take effect between
			// the null check and the send.
			Handler handler = mHandler;
			if(handler == null){
				return isCancel;
			}
			
			handler.sendMessage(msg);
			return isCancel;
		}
	}
}
