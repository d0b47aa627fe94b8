/*
 * Shows the installed app version beside the latest one held in DataCache, with the update's size
 * and description, and lets the user re-check or download and install it. Worker threads running
 * downloadApk either query the latest version or fetch the package. They report only by posting to
 * mHandler, which updates the views on the main thread. During a download the worker writes
 * loadProgress and reads isCancel, while the main thread reads the first and sets the second.
 * onDestroy nulls mHandler so that later results are dropped.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.ApkDownloader;
import com.fenvilin.smart.common.CheckApkVersion;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.ApkVersionItem;
import com.fenvilin.smart.entity.Constants;

import java.io.File;

@SuppressLint("HandlerLeak")
public class RouterAppUpdate extends Activity {

	/**
	 * Codes that worker threads post to mHandler: download progress, then success or failure of
	 * the version check.
	 */
	private static final int REFRESH_APK_UPGRADE_PROGRESS = 1000;
	private static final int GET_APP_INFO_SUCCESS = 1001;
	private static final int GET_APP_INFO_FAIL = 1002;

	private ApkVersionItem mApkVersionItem;

	private TextView currentVersion, newVersion, newSize, newFunc;
	private TextView loadProgressTxt, loadCancelBtn;

	// 管理应用动画
	private AnimationController aController;
	private ImageButton mainReturnBtn, returnBtn;
	private Button routerOperate;
	private View logView, apkUpgrade_layout;
	private Loading mLoading;

	/**
	 * Returned to ApkDownloader on every updateProgress call. The cancel button sets it; showing
	 * the confirm dialog and the back key clear it.
	 */
	private boolean isCancel = false;
	/**
	 * Read from the intent extra "upgrade" only once a newer version is seen; while it is true the
	 * back key is ignored.
	 */
	private boolean upgrade;
	/**
	 * Holds either a percentage or one of the ApkDownloader SUCCESS, FAIL or NOT_ENOUGH_SPACE
	 * values. The worker writes it and refreshLoad reads it. It is reset to 0 after a terminal
	 * value and whenever the progress view hides.
	 */
	private long loadProgress;

	private RelativeLayout newVLayout;
	private ImageView turnRightImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_app_upgrade);
		DataCache.getInstance().addActivity(this);

		mLoading = new Loading(this, R.id.loading);

		mApkVersionItem = DataCache.getInstance().getmApkVersionItem();

		mainReturnBtn = (ImageButton) this.findViewById(R.id.main_return_btn);
		mainReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterAppUpdate.this);
			}
		});

		returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeLogViewLayout();
			}
		});

		routerOperate = (Button) this.findViewById(R.id.router_operate_btn);
		routerOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens without a working network. A positive comparison means the
				// server version is ahead, so the user confirms before downloading. Otherwise the
				// version check reruns under the spinner, and its result is shown through
				// reloadAppVersion(true).
				if (DataCache.getInstance().getmRouterStatus().isIs_network_status_ok()) {
					if (Util.CompareApkVersion.compare(mApkVersionItem.version,
							DataCache.getInstance().getVersionName()) > 0) {
						isCancel = false;
						onHintDialog().show();
					} else {
						new Thread(new downloadApk(false)).start();
						mLoading.start();
					}
				} else {
					Toast.makeText(RouterAppUpdate.this, R.string.tips_network_is_ok, Toast.LENGTH_SHORT).show();
				}
			}
		});

		currentVersion = (TextView) this.findViewById(R.id.current_version);
		newVersion = (TextView) this.findViewById(R.id.new_version);
		newSize = (TextView) this.findViewById(R.id.new_v_size);
		newFunc = (TextView) this.findViewById(R.id.new_function);

		aController = new AnimationController(this);

		// 下载进度
		apkUpgrade_layout = this.findViewById(R.id.app_download_progress_view);
		loadProgressTxt = (TextView) this.findViewById(R.id.progress);
		loadCancelBtn = (TextView) this.findViewById(R.id.load_cancel);
		loadCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the flag makes the next updateProgress return true to the downloader,
				// and the partly written file is removed at once.
				isCancel = true;
				hideLoadView();
				deleteDownloadApk();
			}
		});

		logView = this.findViewById(R.id.log_view);

		newVLayout = (RelativeLayout) this.findViewById(R.id.router_new_version_layout);
		newVLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The arrow is visible only when the update has a description, so an empty
				// description never opens the log view.
				if (turnRightImg.getVisibility() == View.VISIBLE) {
					openLogViewLayout();
				}
			}
		});
		// Assigned after the listener above, which works because the listener reads the field only
		// when clicked.
		turnRightImg = (ImageView) this.findViewById(R.id.turn_right_img);

		// 获取更新详情以及版本信息
		new Thread(new downloadApk(false)).start();
		// 填充版本信息
		reloadAppVersion(false);

	}

	/**
	 * Fills the version views and picks the button's role. checkUpgrade is false for the first
	 * fill in onCreate and true after a successful version check. Only the first fill may
	 * auto-start a forced download, and only the re-check reports error code 31056 when no newer
	 * version exists.
	 */
	private void reloadAppVersion(boolean checkUpgrade) {
		mApkVersionItem = DataCache.getInstance().getmApkVersionItem();

		currentVersion
				.setText(getString(R.string.router_current_version) + " " + DataCache.getInstance().getVersionName());

		try {
			// The size string is parsed as a byte count; any exception while reading or parsing it
			// leaves "0MB".
			newSize.setText(FileTool.convertStorage(Long.valueOf(mApkVersionItem.size).longValue()));
		} catch (Exception e) {
			newSize.setText("0MB");
		}

		newFunc.setText(mApkVersionItem.desc);

		if (Util.CompareApkVersion.compare(DataCache.getInstance().getmApkVersionItem().version,
				DataCache.getInstance().getVersionName()) <= 0) {
			routerOperate.setText(R.string.check_update);
			routerOperate.setBackgroundResource(R.mipmap.white_btn_bg);
			routerOperate.setTextColor(getResources().getColor(R.color.router_app_update_txtColor));
			if (checkUpgrade)
				Constants.showErrowCode(RouterAppUpdate.this, "31056");
			newVersion.setText(DataCache.getInstance().getVersionName());
		} else {
			newVersion.setText(mApkVersionItem.version);
			routerOperate.setText(R.string.tips_go_to_upgrade);
			routerOperate.setBackgroundResource(R.drawable.green_btn_press);
			routerOperate.setTextColor(getResources().getColor(R.color.white));
			turnRightImg.setVisibility(View.VISIBLE);

			upgrade = this.getIntent().getBooleanExtra("upgrade", false);
			// With the extra set and a newer version present, the download starts immediately and
			// both the return and cancel buttons are hidden, so the user can neither leave nor
			// stop it.
			if (upgrade && !checkUpgrade) {
				startDownloadApk();
				mainReturnBtn.setVisibility(View.GONE);
				loadCancelBtn.setVisibility(View.GONE);
			}
		}
		// Arrow visibility ends up decided by the description alone, whichever branch ran above.
		if ("".equals(mApkVersionItem.desc)) {
			turnRightImg.setVisibility(View.INVISIBLE);
		} else {
			turnRightImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除已经的下载的文件
	 */
	public void deleteDownloadApk() {
		String fileName = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator
				+ "SkyWiFiClient.apk";
		File f = new File(fileName);
		if (f.exists())
			f.delete();
	}

	/** 刷新下载进度会更新安装包 */
	private void refreshLoad() {
		// Runs on the main thread for each progress message. Terminal values reset loadProgress so
		// that a later message does not repeat the install or the error. Any other value is shown
		// as a percentage: 42 becomes the downloading label followed by ":42%".
		if (loadProgress == ApkDownloader.SUCCESS) {
			installApk();
			hideLoadView();
			loadProgress = 0;
		} else if (loadProgress == ApkDownloader.FAIL) {
			loadProgress = 0;
			loadProgressTxt.setText(R.string.tips_upgrade_fail);
		} else if (loadProgress == ApkDownloader.NOT_ENOUGH_SPACE) {
			loadProgress = 0;
			loadProgressTxt.setText(R.string.out_of_disk_space);
		} else {
			loadProgressTxt.setText(getString(R.string.apk_downloading) + ":" + loadProgress + "%");
		}
	}

	public void openLogViewLayout() {
		logView.clearAnimation();
		aController.setSlide_right_in();
		logView.startAnimation(aController.getSlide_right_in());
		logView.setVisibility(View.VISIBLE);
	}

	public void closeLogViewLayout() {
		logView.clearAnimation();
		aController.setSlide_right_out();
		logView.startAnimation(aController.getSlide_right_out());
		logView.setVisibility(View.GONE);
	}

	private void showLoadView() {
		apkUpgrade_layout.clearAnimation();
		aController.setPush_up_in();
		apkUpgrade_layout.startAnimation(aController.getPush_up_in());
		loadProgressTxt.setText(getString(R.string.apk_downloading) + ":0%");
		apkUpgrade_layout.setVisibility(View.VISIBLE);
	}

	private void hideLoadView() {
		loadProgress = 0;
		apkUpgrade_layout.clearAnimation();
		aController.setPush_down_out();
		apkUpgrade_layout.startAnimation(aController.getPush_down_out());
		apkUpgrade_layout.setVisibility(View.GONE);
	}

	// 系统弹出确认对话框
	public Dialog onHintDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(RouterAppUpdate.this);
		builder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.tips_app_upgrade_confirm)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.tips_go_to_upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownloadApk();
					}
				});
		return builder.create();
	}

	public void startDownloadApk() {
		// The old package is deleted first so installApk can only find the file this download
		// writes; the progress view then opens at 0%.
		deleteDownloadApk();
		new Thread(new downloadApk(true)).start();
		showLoadView();
	}

	/** 安装apk */
	private void installApk() {
		String fileName = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator
				+ "SkyWiFiClient.apk";
		File file = new File(fileName);
		// The install is launched only if the file exists, as a view intent with the
		// package-archive MIME type on a file Uri, with NEW_TASK added.
		if (file.exists()) {
			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/** 下载apk */
	private class downloadApk implements Runnable, DownloadProgressInterface {

		boolean isDownload = false;

		public downloadApk(boolean isDownload) {
			this.isDownload = isDownload;
		}

		@Override
		public void run() {
			// The size string is parsed as an int here; a non-numeric value throws and ends the
			// thread without posting any message.
			if (isDownload) {
				// 下载安装包
				ApkDownloader.download(this, mApkVersionItem.url, Integer.parseInt(mApkVersionItem.size), 0,
						"SkyWiFiClient.apk");
			} else {
				// 获取应用版本详情
				if (CheckApkVersion.toCheckApkVersion() == 1) {
					// The worker may finish after onDestroy has cleared the handler, so each post
					// checks for null first.
					if (mHandler != null)
						mHandler.sendEmptyMessage(GET_APP_INFO_SUCCESS);
				} else {
					if (mHandler != null)
						mHandler.sendEmptyMessage(GET_APP_INFO_FAIL);
				}

			}
		}

		@Override
		public boolean updateProgress(long progress, String md5) {
			// Called by ApkDownloader on the worker thread. The md5 argument is not read, and the
			// returned flag tells the downloader whether to stop.
			loadProgress = progress;
			if (mHandler != null)
				mHandler.sendEmptyMessage(REFRESH_APK_UPGRADE_PROGRESS);
			return isCancel;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
			case REFRESH_APK_UPGRADE_PROGRESS:
				refreshLoad();
				break;
			case GET_APP_INFO_SUCCESS:
				// Ends the spinner that the re-check button starts, then refreshes with
				// checkUpgrade true, so no auto-download happens here.
				mLoading.end();
				reloadAppVersion(true);
				break;

			case GET_APP_INFO_FAIL:
				mLoading.end();
				Toast.makeText(RouterAppUpdate.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back handling from running, so
		// each branch that returns false stays on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (upgrade)
				return false;
			else if (apkUpgrade_layout.getVisibility() == View.VISIBLE) {
				// A level of "0" keeps the user on the progress view. Any other level hides the
				// view but leaves isCancel false, so the download carries on and still installs
				// when it succeeds.
				if ("0".equals(DataCache.getInstance().getmApkVersionItem().level)) {
					return false;
				} else {
					isCancel = false;
					hideLoadView();
					return false;
				}
			} else if (logView.getVisibility() == View.VISIBLE) {
				closeLogViewLayout();
				return false;
			} else {
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mHandler = null;
		this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
