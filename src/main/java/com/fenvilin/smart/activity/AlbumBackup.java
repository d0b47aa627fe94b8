/*
 * Shows and controls automatic album backup to the router: the screen displays the backup target
 * folder, the chosen local album folders and a progress line, and a switch turns backup on or off.
 * On creation it sizes the header image, starts a background scan of the default path for pictures
 * and videos, then fills the path, range and status views. Status refreshes are driven by
 * mHandler, which re-posts MessageAlbumBackup every 500 ms while backup is pending or running, and
 * steps a five-dot animation through refreshCount. Returning from the two picker activities
 * refreshes the matching views.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.SearchEngine;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.UploadItem;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.fileexplorer.RouterFileViewActivity;
import com.fenvilin.smart.http.message.QueryAlbumPathResponse;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import java.io.File;
import java.util.Stack;

@SuppressLint("HandlerLeak")
public class AlbumBackup extends Activity {

	private TextView mBackStatus;
	private TextView mBackupPath;
	private TextView mBackupRange;
	private MySwitch mBackupSwitch;
	/**
	 * Step counter for the dot animation; its value modulo 6 picks the step, and it is reset to 5
	 * when backup is finished or paused so the next running step starts by hiding all dots.
	 */
	private int refreshCount = 5;
	private RelativeLayout mLookAlbumLayout;
	private RelativeLayout mSelectAlbumLayout;
	private ChangeSize mChangeSize;
	private ImageButton returnBtn;
	private RelativeLayout imgBg;

	/**
	 * Message code mHandler treats as a request to refresh the status line.
	 */
	private static final int MessageAlbumBackup = 1000;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int LocalAlbumResultCode = 1;
	private static final int RouterFileActiviyResultCode = 0;
	/**
	 * Delay in milliseconds between status refreshes while polling.
	 */
	private static final int AlbumBackupRefreshTime = 500;

	private ImageView mPoint1;
	private ImageView mPoint2;
	private ImageView mPoint3;
	private ImageView mPoint4;
	private ImageView mPoint5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.album_backup_page);
		DataCache.getInstance().addActivity(this);
		mChangeSize = new ChangeSize(AlbumBackup.this);
		imgBg = (RelativeLayout) findViewById(R.id.img_bg);
		int pic_W = 720;
		int pic_H = 628;

		// Keeps the header at the 720x628 ratio of its picture: a 1080-pixel-wide screen gives
		// 1080*628/720 = 942 pixels high, with integer division.
		int height = mChangeSize.getWidth() * pic_H / pic_W;
		mChangeSize.changeViewHeight(imgBg, height);

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAlbumBackup();
			}
		});

		mPoint1 = (ImageView) findViewById(R.id.point1);
		mPoint2 = (ImageView) findViewById(R.id.point2);
		mPoint3 = (ImageView) findViewById(R.id.point3);
		mPoint4 = (ImageView) findViewById(R.id.point4);
		mPoint5 = (ImageView) findViewById(R.id.point5);

		mBackupSwitch = (MySwitch) findViewById(R.id.wifi_connect_wifi);
		mLookAlbumLayout = (RelativeLayout) findViewById(R.id.look_baceup_album_layout);
		mSelectAlbumLayout = (RelativeLayout) findViewById(R.id.backup_range_layout);
		mBackStatus = (TextView) findViewById(R.id.backup_status);
		mBackupPath = (TextView) findViewById(R.id.album_storage_path);
		mBackupRange = (TextView) findViewById(R.id.backup_range_path);
		mLookAlbumLayout.setOnClickListener(new onClickImpl());
		mSelectAlbumLayout.setOnClickListener(new onClickImpl());
		mBackupSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myBackupSwitchClick();
			}
		});

		mBackupSwitch.setMySwitchImpl(new MySwitchImpl() {
			@Override
			public void switchClick(View view) {
				myBackupSwitchClick();
			}
		});
		// 搜索相册图片、视频，页面进入时就需要获取到
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The scan starts from the default path as its only root and runs off the UI
				// thread; its results are not used in this class.
				Stack<File> photoViewPageSphoneAlbumDirs = new Stack<File>();
				photoViewPageSphoneAlbumDirs.add(new File(DataCache.getInstance()
						.getConfig().getDefaultPath()));
				SearchEngine.searchPictureAndVideo(photoViewPageSphoneAlbumDirs);
			}
		}).start();
		// Path and range are filled first; the status call may post the first refresh.
		setBackupPath();
		setmBackupRange();
		setBackStatus();
	}

	/**
	 * With no directories counted yet, only the advertisement text is shown, and a refresh is
	 * posted if the switch is on and both the target path and album list are set. Otherwise a
	 * path-change flag takes over the text. Status 5 means finished, while 3 or a switch that is
	 * off means paused; both show all dots. Any other status counts as running: it posts the next
	 * refresh and steps the dots, so polling repeats until the status leaves running or the
	 * messages are removed.
	 */
	public void setBackStatus() {
		mBackupSwitch.setChecked(DataCache.getInstance().getConfig().isAutoAlbumBackup());
		UploadItem uploadItem = Database.getInstance().getAlbumBackupRecord();
		if (uploadItem.getDirTotalCount() == 0) {
			String needBackupdir = DataCache.getInstance().getConfig()
					.getNeedBackupAlbum();
			String albumPath = DataCache.getInstance().getAlbumBackupPath();
			if (mBackupSwitch.isChecked() && !albumPath.equals("")
					&& !needBackupdir.equals("")) {
				mHandler.sendEmptyMessageDelayed(MessageAlbumBackup, AlbumBackupRefreshTime);
			}
			mBackStatus.setText(R.string.album_backup_Advertisement);
		} else {
			if (DataCache.getInstance().getmRouterStatus().isAlbum_backup_path_change()) {
				mBackStatus.setText(R.string.album_backup_path_changed);
			} else {
				String status;
				if (uploadItem.getStatus() == 5) {
					status = getString(R.string.album_backup_finish);
					mPoint1.setVisibility(View.VISIBLE);
					mPoint2.setVisibility(View.VISIBLE);
					mPoint3.setVisibility(View.VISIBLE);
					mPoint4.setVisibility(View.VISIBLE);
					mPoint5.setVisibility(View.VISIBLE);
					refreshCount = 5;
				} else if (uploadItem.getStatus() == 3 || !mBackupSwitch.isChecked()) {
					status = getString(R.string.album_backup_pause);
					mPoint1.setVisibility(View.VISIBLE);
					mPoint2.setVisibility(View.VISIBLE);
					mPoint3.setVisibility(View.VISIBLE);
					mPoint4.setVisibility(View.VISIBLE);
					mPoint5.setVisibility(View.VISIBLE);
					refreshCount = 5;
				} else {
					status = getString(R.string.album_backuping);
					mHandler.sendEmptyMessageDelayed(MessageAlbumBackup, AlbumBackupRefreshTime);
					// Trace from the reset value: 5 hides all, 6 shows dot 1, 7 dot 2, through 10
					// showing dot 5, then 11 hides all again, one step per 500 ms.
					if (refreshCount % 6 == 0) {
						mPoint1.setVisibility(View.VISIBLE);
					} else if (refreshCount % 6 == 1) {
						mPoint2.setVisibility(View.VISIBLE);
					} else if (refreshCount % 6 == 2) {
						mPoint3.setVisibility(View.VISIBLE);
					} else if (refreshCount % 6 == 3) {
						mPoint4.setVisibility(View.VISIBLE);
					} else if (refreshCount % 6 == 4) {
						mPoint5.setVisibility(View.VISIBLE);
					} else if (refreshCount % 6 == 5) {
						mPoint1.setVisibility(View.INVISIBLE);
						mPoint2.setVisibility(View.INVISIBLE);
						mPoint3.setVisibility(View.INVISIBLE);
						mPoint4.setVisibility(View.INVISIBLE);
						mPoint5.setVisibility(View.INVISIBLE);
					}
					refreshCount++;
				}

				// Status text, four spaces, then completed/total directory counts, for example
				// "... 3/10".
				String backupStatus = status + "    "
						+ uploadItem.getDirCompleteCount() + "/"
						+ uploadItem.getDirTotalCount();
				mBackStatus.setText(backupStatus);
			}
		}
	}

	public void setBackupPath() {
		// With an empty target path, the label is followed by the "none" text.
		if (DataCache.getInstance().getAlbumBackupPath().equals("")) {
			mBackupPath.setText(getString(R.string.album_storage_path) + getString(R.string.none));
		} else {
			mBackupPath.setText(getString(R.string.album_storage_path)
					+ Util.getRouterFilePath(DataCache.getInstance().getAlbumBackupPath(), this));
		}
	}

	public void setmBackupRange() {
		String needBackupAlbum = DataCache.getInstance().getConfig().getNeedBackupAlbum();
		if (needBackupAlbum.equals("")) {
			mBackupRange.setText(R.string.none);
		} else {
			// The saved range is a comma-separated list of folder paths, and only each folder's
			// own name is shown. For example "/sdcard/DCIM/Camera,/sdcard/Pictures" becomes
			// "Camera,Pictures". Empty entries from doubled or trailing commas are skipped, and
			// the final comma is cut off below.
			String[] dirPaths = needBackupAlbum.split(",");
			String dirname = "";
			for (String dirPath : dirPaths) {
				if (!dirPath.equals("")) {
					File file = new File(dirPath);
					dirname = dirname + file.getName() + ",";
				}
			}
			if (dirname.equals("")) {
				mBackupRange.setText(R.string.none);
			} else {
				mBackupRange.setText(dirname.substring(0,
						dirname.length() - 1));
			}
		}
	}

	// android手机 返回键监听处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also removes pending refreshes through finishAlbumBackup, and the key event still
		// goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAlbumBackup();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class onClickImpl implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.look_baceup_album_layout:
					// mHandler is passed so that the reply can be handled as message 84.
					new FileManager().queryAlbumPath(mHandler);
					String ablumPath = DataCache.getInstance().getAlbumBackupPath();
					String longpath = "";
					if (!ablumPath.equals("")) {
						longpath = ablumPath;
						// Builds a comma list of the backup path and each of its parents, stopping
						// at three parts or at four parts ending in Share; the leading slash
						// yields an empty first part. For example, "/mnt/disk/Share/a/b" gives
						// "/mnt/disk/Share/a/b,/mnt/disk/Share/a,/mnt/disk/Share".
						while (true) {
							String[] strings = ablumPath.split("/");
							if ((strings.length == 4 && strings[3].equals("Share"))
									|| strings.length == 3) {
								break;
							}
							ablumPath = ablumPath.substring(0,
									ablumPath.lastIndexOf("/"));
							longpath = longpath + "," + ablumPath;
						}
					}
					Intent intent1 = new Intent(AlbumBackup.this, RouterFileViewActivity.class);
					intent1.putExtra("LongPath", longpath);
					startActivityForResult(intent1, RouterFileActiviyResultCode);
					break;
				case R.id.backup_range_layout:
					Intent intent = new Intent(AlbumBackup.this, LocalAlbum.class);
					startActivityForResult(intent, LocalAlbumResultCode);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Removing queued refreshes first keeps setBackStatus from running after the activity is
	 * finished.
	 */
	public void finishAlbumBackup() {
		mHandler.removeMessages(MessageAlbumBackup);
		DataCache.getInstance().finishActivity(this);
	}

	/**
	 * When isMyChecked is false, backup is paused: the record gets status 3, which setBackStatus
	 * shows as paused, and auto backup is saved as off. When it is true, a pending path change
	 * first asks for confirmation; otherwise backup starts at once.
	 */
	public void myBackupSwitchClick() {
		if (!mBackupSwitch.isMyChecked()) {
			// 暂停自动备份
			Database.getInstance().updateAlbumBackup(3);
			DataCache.getInstance().getConfig().saveAutoAlbumBackup(false);
			setBackStatus();
		} else {
			if (DataCache.getInstance().getmRouterStatus()
					.isAlbum_backup_path_change()) {
				AlbumPathChargeDialog().show();
			} else {
				startBackup();
			}
		}
	}

	/**
	 * The setting is saved and the record marked 2 before the refresh runs, so setBackStatus sees
	 * the switch on and a status that is not paused, and begins polling.
	 */
	public void startBackup() {
		DataCache.getInstance().getConfig().saveAutoAlbumBackup(true);
		Database.getInstance().updateAlbumBackup(2);
		new Thread(new doBackupAlbum()).start();
		setBackStatus();
	}

	/**
	 * Picks the remote or the local upload service according to DataCache.isRemote; callers run it
	 * on a new thread.
	 */
	private class doBackupAlbum implements Runnable {
		@Override
		public void run() {
			if (DataCache.getInstance().isRemote()) {
				RemoteUploadService.getInstance().doAlbumBackup();
			} else {
				UploadService.getInstance().doAlbumBackup();
			}
		}
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so messages still queued after that are dropped
			// here.
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
				// reply to queryAlbumPath
				case 84:
					handleQueryAlbumResponse(msg);
					break;
				case MessageAlbumBackup:
					setBackStatus();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Nulling the handler lets handleMessage ignore late refreshes, and the empty layout
		// replaces the page's views.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case LocalAlbumResultCode:
				// After new album folders are chosen, backup is run again over the new range if
				// the switch is on.
				if (mBackupSwitch.isChecked()) {
					new Thread(new doBackupAlbum()).start();
				}
				setBackStatus();
				// Any refresh already pending is replaced by a single refresh after one second.
				mHandler.removeMessages(MessageAlbumBackup);
				mHandler.sendEmptyMessageDelayed(MessageAlbumBackup, 1000);
				setmBackupRange();
				break;
			case RouterFileActiviyResultCode:
				setBackupPath();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirming clears the path-change flag and starts backup. Cancelling only turns the switch
	 * back off, without saving the setting.
	 */
	public Dialog AlbumPathChargeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.album_backup_path_change_tips)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// Cleared before startBackup, so the status refresh inside that
								// call shows progress and starts polling.
								DataCache.getInstance().getmRouterStatus().setAlbum_backup_path_change(false);
								startBackup();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								mBackupSwitch.setChecked(false);
							}
						});
		return builder.create();
	}

	/**
	 * A null reply is ignored, and any status code other than 200 shows the response's error code;
	 * a success needs nothing more here.
	 */
	private void handleQueryAlbumResponse(Message msg) {
		if (msg.obj == null) {
			return;
		}
		QueryAlbumPathResponse queryAlbumPathResponse = (QueryAlbumPathResponse) msg.obj;
		if (queryAlbumPathResponse.getStatusCode() != 200) {
			Constants.showErrowCode(this, queryAlbumPathResponse.getError_code());
		}
	}
}
