/*
 * Queues icon downloads keyed by URL and portrait downloads keyed by portrait ID. Each queue is
 * drained one item at a time by its own Timer thread. Submitting to an idle queue makes that item
 * current and schedules a task at once. Each finished download removes the current item, picks
 * another from the map, and recurses until the map is empty, then cancels and nulls its timer. A
 * success posts DOWNLOAD_ICON_MESSAGE to the shared handler set through setmHandler.
 */
package com.fenvilin.smart.service;

import android.os.Handler;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.IconDownloader;
import com.fenvilin.smart.common.PortraitDownload;
import com.fenvilin.smart.entity.IconDownloadItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadIconService implements DownloadProgressInterface {
	public static final int DOWNLOAD_ICON_MESSAGE = 10000;
	private static DownloadIconService mService;
	private Handler mHandler;
	private Map<String, IconDownloadItem> mTask;
	private String Tag = "DownloadIconService";
	private IconDownloadItem mDownloadingItem = null;
	private Map<String, IconDownloadItem> mPortraitTask;
	private IconDownloadItem mPortraitDownloadingItem = null;
	
	private Timer timer;
	private Timer portraitTimer;
	
	private DownloadIconService() {
		mTask = new HashMap<String, IconDownloadItem>();
		mPortraitTask = new HashMap<String, IconDownloadItem>();
	}
	
	public synchronized void submitTask(String url, String downloadPath, String iconName) {
		if(url ==null)
			return;
		IconDownloadItem tmp = new IconDownloadItem();
		tmp.setUrl(url);
		tmp.setIconName(iconName);
		tmp.setDownloadPath(downloadPath);
		
		// For duplicate URLs, the first queued item is kept.
		if(!mTask.containsKey(url))
			mTask.put(url, tmp);

		// A non-null timer means a drain is already running, and it will pick this item up from
		// the map.
		if (mTask.size() > 0 && timer == null) {
			mDownloadingItem = tmp;
			timer = new Timer();
			timer.schedule(new iconDownloadTask(), 0);
		}
	}
	
	public synchronized void submitPortraitTask(String account, String portraitID) {
		if(portraitID ==null)
			return;
		
		IconDownloadItem tmp = new IconDownloadItem();
		tmp.setAccount(account);
		tmp.setPortraitID(portraitID);
		// For duplicate portrait IDs, the first queued item is kept.
		if(!mPortraitTask.containsKey(portraitID))
			mPortraitTask.put(portraitID, tmp);
		
		if (mPortraitTask.size() > 0 && portraitTimer == null) {
			mPortraitDownloadingItem = tmp;
			portraitTimer = new Timer();
			portraitTimer.schedule(new portraitDownloadTask(), 0);
		}
	}
	
	public static DownloadIconService getInstance() {
		if(mService == null) {
			mService = new DownloadIconService();
		}
		return mService;
	}
	
	public class iconDownloadTask extends TimerTask {
		@Override
		public void run() {
			downloadRemoteFile(mDownloadingItem);
		}
	}
	
	public class portraitDownloadTask extends TimerTask {
		@Override
		public void run() {
			downloadPortraitFile(mPortraitDownloadingItem);
		}
	}	
	
	public void downloadRemoteFile(IconDownloadItem tmp) {
		Log.i(Tag, "url" + ":" + tmp.getUrl());
		if(tmp.getUrl() == null) {
			synchronized (this) {
				mTask.remove(mDownloadingItem.getUrl());
			}
			return;
		}
		
		String iconName = tmp.getIconName();
		String downloadPath = tmp.getDownloadPath();
		String token = DataCache.getInstance().getUserInfo().getToken();

		Log.i("intelligentrouter", "ImagePagerActivity DownloadImageThread");
		// If UTF-8 decoding throws, the empty string is passed to the downloader.
		String url = "";
		try {
			url = URLDecoder.decode(tmp.getUrl(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This object is passed as the progress listener.
		boolean success = IconDownloader.download(this, url, token, iconName, downloadPath);
		if(mHandler != null && success == true) {
			mHandler.sendEmptyMessage(DOWNLOAD_ICON_MESSAGE);
		}
		
		IconDownloadItem next = null;
		synchronized (this) {
			// mDownloadingItem still refers to the item just downloaded, so that is the item
			// removed.
			mTask.remove(mDownloadingItem.getUrl());
			
			if(mTask.size() != 0) {
				// HashMap iteration order, not submission order, decides which item runs next.
				Iterator<IconDownloadItem> it  = mTask.values().iterator();
				if(it.hasNext()) {
					mDownloadingItem = it.next();
				}
				next = mDownloadingItem;
			} else {
				// Once empty, the timer is nulled so that the next submit starts a new drain. The
				// handler is dropped too when no portrait is downloading, so callers must call
				// setmHandler again.
				if(timer != null) {
					if (portraitTimer == null) {
						mHandler = null;
					}
					mTask.clear();
					timer.cancel();
					timer = null;
				}
			}
		}
		if(next != null) {
			// Recursion keeps the next download on this timer thread, and each queued item adds a
			// stack frame.
			downloadRemoteFile(next);
		}
	}
	
	public void downloadPortraitFile(IconDownloadItem tmp) {
		Log.i(Tag, "account" + ":" + tmp.getAccount());
		boolean success = PortraitDownload.download(tmp.getAccount(),
					tmp.getPortraitID());

		if (mHandler != null && success == true) {
			mHandler.sendEmptyMessage(DOWNLOAD_ICON_MESSAGE);
		}

		IconDownloadItem next = null;
		synchronized (this) {
			// The portrait queue is keyed by portrait ID, so the current item's ID is the key
			// removed.
			mPortraitTask.remove(mPortraitDownloadingItem.getPortraitID());
			
			if (mPortraitTask.size() != 0) {
				Iterator<IconDownloadItem> it = mPortraitTask.values().iterator();
				if (it.hasNext()) {
					mPortraitDownloadingItem = it.next();
				}
				next = mPortraitDownloadingItem;
			} else {
				if (portraitTimer != null) {
					// mHandler is shared by both queues, so it is cleared only when no icon is
					// downloading either.
					if (timer == null) {
						mHandler = null;
					}
					mPortraitTask.clear();
					portraitTimer.cancel();
					portraitTimer = null;
				}
			}
		}
		if (next != null) {
			downloadPortraitFile(next);
		}
	}
	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public boolean updateProgress(long totalBytes, String user) {
		// Only the IconDownloader.SUCCESS value returns true; every other byte count returns
		// false.
		if(totalBytes == IconDownloader.SUCCESS) {
			return true;
		}
		return false;
	}
}
