/*
 * Runs remote file downloads one at a time on a worker thread, with a second looper thread that
 * receives the router's replies. Submitted items are saved to the database, keyed by resid in
 * mTaskMap and put on mTaskQueue. The worker either asks the router for a download address or,
 * once an item can download, fetches it block by block. Replies pass from the handler thread
 * through mResponseQueue, and the worker drains that queue before taking new tasks. Failed items
 * are requeued until their redownload count passes six, then moved to mTaskMapRetry for a limited
 * number of resubmissions.
 */
package com.fenvilin.smart.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileDownloader;
import com.fenvilin.smart.common.TimeUtil;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.DownloadItem;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteDownloadService implements Runnable, DownloadProgressInterface {
	/**
	 * Created lazily by getInstance without locking; start relies on it being set.
	 */
	private static RemoteDownloadService mService;
	private String Tag = "DownloadService";
	/**
	 * Read by the worker loop once per pass, so a stop takes effect only after the current pass
	 * ends.
	 */
	private volatile boolean isStop = false;
	/**
	 * Monitor used by waitEvent and notifyRun so that new tasks or replies can cut a timed wait
	 * short.
	 */
	private Object mSyncObject = new Object();
	private BlockingQueue<DownloadItem> mTaskQueue = new LinkedBlockingQueue<DownloadItem>();
	/**
	 * Holds every task that is still wanted, keyed by resid; once an entry is removed,
	 * updateProgress returns true for that download.
	 */
	private Map<String, DownloadItem> mTaskMap = new ConcurrentHashMap<String, DownloadItem>();
	/**
	 * Plain HashMap, reached only through methods that run on the worker thread.
	 */
	private Map<String, DownloadItem> mTaskMapRetry = new HashMap<String, DownloadItem>();
	/**
	 * Both timeouts are in milliseconds: 15 s after a failed download, 18 s while idle or waiting
	 * for a router reply.
	 */
	private static int TIME_OUT = 15000;
	private static int TIME_OUT_18 = 18000;
	/**
	 * Serves both as the number of immediate attempts in run and as the redownload limit in
	 * checkCacheTask, which drops an item once its count exceeds it (at 7).
	 */
	private static final int RESUME_COUNT = 6;
	private static final int RETRY_COUNT = 5;
	private DownloadItem mDownloadingItem = null;
	/**
	 * Filled by MessageSenderThread and drained by the worker only.
	 */
	private BlockingQueue<Message> mResponseQueue = new LinkedBlockingQueue<Message>();
	private static MessageSenderThread mMessageSenderThread;

	public static RemoteDownloadService getInstance() {
		if (mService == null) {
			mService = new RemoteDownloadService();
		}
		return mService;
	}

	private RemoteDownloadService() {
		mMessageSenderThread = new MessageSenderThread();
	}

	/**
	 * Starts the reply thread and the worker thread; calling it again starts a second pair.
	 */
	public void start() {
		new Thread(mMessageSenderThread).start();
		new Thread(mService).start();
	}

	public int getRemoteDownloadCount() {
		return mTaskMap.size();
	}

	/**
	 * 保存下载历史
	 */
	private void saveToDB(DownloadItem item) {
		item.setIsRemote(1);
		Database.getInstance().addDownloadRecord(item);
	}

	/**
	 * 删除缓存
	 */
	public void clearCache(DownloadItem item) {
		// The lookup is by resid, so the stored instance is the one removed from the queue.
		// Dropping it from the map also makes updateProgress return true for it.
		DownloadItem mItem = mTaskMap.get(item.getResid());
		if (mItem == null) {
			return;
		}
		mTaskQueue.remove(mItem);
		mTaskMap.remove(mItem.getResid());
	}

	private void updateStatueToDB(DownloadItem item) {
		Database.getInstance().updateDownloadStatus(item.getResid(),
				item.getStatus(), item.getProgress());
	}

	/**
	 * Skips entries without a name. Empty files and empty folders are created locally and recorded
	 * as complete without being queued; all others get a save name and are submitted together as
	 * one batch.
	 */
	public void submitFileListTask(List<FileInfo> mFileList) {
		List<DownloadItem> mList = new ArrayList<DownloadItem>();
		for (FileInfo fileInfo : mFileList) {
			DownloadItem item = new DownloadItem(DownloadItem.FILE_TYPE_FILE, DownloadItem.STATUS_DOWNLOAD_WAITING);
			if (fileInfo.fileName == null || fileInfo.fileName.length() == 0) {
				continue;
			}
			// index > 0 keeps a leading-dot name such as ".profile" whole with no extension;
			// "a.tar.gz" splits into "a.tar" and "gz".
			int index = fileInfo.fileName.lastIndexOf(".");
			String name = null;
			String extension = "";
			if (index > 0) {
				name = fileInfo.fileName.substring(0, index);
				extension = fileInfo.fileName.substring(index + 1);
			} else {
				name = fileInfo.fileName;
			}
			item.setFile_size(String.valueOf(fileInfo.fileSize));
			item.setFilename(name);
			item.setDirName(fileInfo.dir_name);
			item.setTaskID(fileInfo.task_id);
			item.setDownloadURL(fileInfo.filePath);
			item.setFormat(extension);

			// Empty files and empty folders are created locally and marked finished
			if (fileInfo.fileSize == 0
					|| (fileInfo.IsDir == true && fileInfo.Count == 0)) {
				String defaultPath = DataCache.getInstance().getConfig()
						.getDefaultDownloadPath()
						+ File.separator;

				String downloadname = null;

				if (item.getDirName() != null) {
					// Cuts filePath at the position of dir_name's last slash, so the last folder
					// level is kept: dir_name "/x/y" and filePath "/x/y/z.txt" give "y/z.txt".
					int idx = fileInfo.dir_name.lastIndexOf("/");
					downloadname = defaultPath
							+ getFileName(fileInfo.filePath.substring(idx + 1));

					String absPathStr = downloadname.substring(0, downloadname.lastIndexOf("/"));
					File f = new File(absPathStr);
					if (!f.exists()) {
						// All missing folder levels are made here.
						f.mkdirs();
					}
				} else {
					downloadname = defaultPath + getFileName(fileInfo.fileName);
				}

				File file = new File(downloadname);
				// If an IOException occurs, the item is skipped without a database record.
				try {
					if (fileInfo.IsDir) {
						file.mkdir();
					} else {
						file.createNewFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}

				item.setStatus(DownloadItem.STATUS_COMPLETE);
				saveToDB(item);
				continue;
			}

			// Resolved now so the name is fixed before queueing; downloadFile computes one only
			// when it is still null.
			setDownloadSaveName(item);
			mList.add(item);
		}
		submitTask(mList);
	}

	/**
	 * Zero-size items are ignored, and a resid already in the map is only logged. Otherwise the
	 * item is saved, mapped and queued, and the worker is woken. The queue is unbounded, so put
	 * does not block.
	 */
	public void submitTask(DownloadItem item) {
		long size = Util.getLong(item.getFile_size());
		if (size == 0) {
			return;
		}
		if (mTaskMap.containsKey(item.getResid())) {
			Log.i(Tag, "submitTask task exist,mTaskMap pid:" + item.getResid()
					+ " Name:" + item.getFilename());
		} else {
			saveToDB(item);
			mTaskMap.put(item.getResid(), item);
			try {
				mTaskQueue.put(item);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			notifyRun();
		}

	}

	public void submitTask(List<DownloadItem> list) {
		Log.i(Tag, "submitTask enter!");
		// Despite its name, the flag means at least one new task was added, so the worker is woken
		// only once per batch and only when needed.
		boolean exist = false;
		for (DownloadItem item : list) {
			long size = Util.getLong(item.getFile_size());
			if (size == 0) {
				continue;
			}
			if (mTaskMap.containsKey(item.getResid())) {
				Log.i(Tag, "submitTask task exist,mTaskMap pid:"
						+ item.getResid() + " Name:" + item.getFilename());
			} else {
				exist = true;
				saveToDB(item);
				mTaskMap.put(item.getResid(), item);
				try {
					mTaskQueue.put(item);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (exist) {
			notifyRun();
		}

	}

	public void setStop() {
		isStop = true;
	}

	/**
	 * Builds "filename.format" and falls back to the resid when there is no filename. When the URL
	 * is longer than the folder name, the URL's tail from the folder's last slash replaces that
	 * name, keeping the folder level. getFileName then confines and de-duplicates the result.
	 */
	public void setDownloadSaveName(DownloadItem item) {
		String downloadName = null;
		if (item.getFormat() != null && item.getFormat().length() != 0) {
			if (item.getFilename() != null && item.getFilename().length() > 0) {
				downloadName = item.getFilename() + "." + item.getFormat();
			} else {
				downloadName = item.getResid() + "." + item.getFormat();
			}
		} else {
			if (item.getFilename() != null && item.getFilename().length() > 0) {
				downloadName = item.getFilename();
			} else {
				downloadName = item.getResid();
			}
		}

		if (item.getDirName() != null && item.getDownloadURL() != null) {
			if (item.getDownloadURL().length() > item.getDirName().length()) {
				int idx = item.getDirName().lastIndexOf("/");
				downloadName = item.getDownloadURL().substring(idx + 1);
			}
		}

		item.setDownloadSaveName(getFileName(downloadName));
	}

	/**
	 * Returns "" for a null or empty name. A name that resolves outside the default folder, such
	 * as "../x", is cut to its last component, and "", "." or ".." then give "".
	 */
	private String getFileName(String downloadName) {
		if (downloadName == null || downloadName.length() == 0) {
			return "";
		}
		String defaultPath = DataCache.getInstance().getConfig()
				.getDefaultDownloadPath()
				+ File.separator;
		if (!isInsideFolder(defaultPath, defaultPath + downloadName)) {
			downloadName = new File(downloadName).getName();
			if (downloadName.length() == 0 || downloadName.equals(".")
					|| downloadName.equals("..")) {
				return "";
			}
		}
		String absPath = defaultPath + downloadName;
		String name = downloadName;
		String extension = "";
		int index = downloadName.lastIndexOf(".");

		if (index > 0) {
			name = downloadName.substring(0, index);
			// Unlike submitFileListTask, the extension here keeps its dot, so the suffix is
			// inserted before it.
			extension = downloadName.substring(index);
		} else {
			name = downloadName;
		}

		// Append "_N" until the name does not clash with an existing file
		int i = 0;
		File f = new File(absPath);
		while (f.exists()) {
			downloadName = name + "_" + i + extension;
			++i;
			absPath = defaultPath + downloadName;
			f = new File(absPath);
		}
		return downloadName;
	}

	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops "/dl" from matching "/dl2/x". An IOException counts as
			// outside, which strips the name to its last component.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns -1 when not logged in, not remote, or a fetch failed; 2 when no download IP is known
	 * yet; 1 when the database shows the item paused or gone; and 0 when complete.
	 */
	private int downloadFile() {
		Log.i("intelligentrouter",
				"RemoteDownloadService downloadFile enter!");
		if (!DataCache.getInstance().isLogin()) {
			return -1;
		}

		if (!DataCache.getInstance().isRemote()) {
			return -1;
		}

		String token = DataCache.getInstance().getUserInfo().getToken();
		String download_ip = mDownloadingItem.getDownload_ip();
		if(download_ip == null || download_ip.equals("")){
			return 2;
		}
		String url = "http://" + download_ip;
		String path = DataCache.getInstance().getConfig()
				.getDefaultDownloadPath();

		long remoteSize = Util.getLong(mDownloadingItem.getFile_size());
		long resume = Util.getLong(mDownloadingItem.getProgress());
		// A stored progress of -1 means nothing has been downloaded yet.
		if (resume == -1) {
			resume = 0;
		}
		if(mDownloadingItem.getDownloadSaveName() == null){
			setDownloadSaveName(mDownloadingItem);
		}
		String fileName = mDownloadingItem.getDownloadSaveName();
		long block_size = Util.getBlockSize(remoteSize);
		// sq is a 1-based block index: with a block size of 1000 and resume at 2500, sq is 3.
		int sq = (int) (resume / block_size + 1);
		String urlString = url + "/filesys/res/download.do?from=skywifiuser&resid="
				+ mDownloadingItem.getResid() + "&sq=" + sq;
		int state = 0;
		while (true) {
			// Each call gives -1 on failure; otherwise the result is added to resume as bytes
			// fetched.
			state = FileDownloader.downloadFormCloud(this, urlString, token,
					fileName, remoteSize, path, resume);
			if (state == -1) {
				break;
			}
			// Checked after every block so that a pause or deletion made elsewhere stops the loop
			// and drops the task from both maps.
			int status = Database.getInstance().getDownloadItemStatus(mDownloadingItem.getResid());
			if (status == -1 || status == DownloadItem.STATUS_PAUSE) {
				mTaskMap.remove(mDownloadingItem.getResid());
				mTaskMapRetry.remove(mDownloadingItem.getResid());
				return 1;
			}

			DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());
			// The entry may already have been cleared; then only the database update is skipped
			// and fetching continues.
			if (item != null) {
				item.setProgress(String.valueOf(resume + state));
				item.setStatus(DownloadItem.STATUS_DOWNLOADING);
				updateStatueToDB(item);
			}
			resume += state;
			if (remoteSize <= resume) {
				break;
			}
			sq = (int) (resume / block_size + 1);
			urlString = url + "/filesys/res/download.do?from=skywifiuser&resid="
					+ mDownloadingItem.getResid() + "&sq=" + sq;
		}

		if (state == -1) {
			Log.i("intelligentrouter",
					"RemoteDownloadService run downloadFile  fail,name:"
							+ fileName);
			return -1;
		} else {
			Log.i("intelligentrouter",
					"RemoteDownloadService run downloadFile  success,name:"
							+ fileName);
			return 0;
		}
	}

	private void handleDownloadSuccess() {
		// Progress is set to the full size rather than to the last offset reached.
		mTaskMap.remove(mDownloadingItem.getResid());
		mTaskMapRetry.remove(mDownloadingItem.getResid());
		long size = 0;
		try {
			if (mDownloadingItem.getFile_size() != null) {
				size = Util.getLong(mDownloadingItem.getFile_size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDownloadingItem.setProgress(String.valueOf(size));
		mDownloadingItem.setStatus(DownloadItem.STATUS_COMPLETE);
		updateStatueToDB(mDownloadingItem);
	}

	private void handleDownloadFail() {
		// The item stays in mTaskMap, so checkCacheTask will requeue it until its redownload count
		// exceeds RESUME_COUNT.
		if (mTaskMap.containsKey(mDownloadingItem.getResid())) {
			DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());
			item.setStatus(DownloadItem.STATUS_FAIL);
			item.setRedowncount(item.getRedowncount() + 1);
		}
	}

	/**
	 * Runs when the task queue is empty. Failed, downloading and waiting items are requeued as
	 * downloading; paused or complete ones are left alone. Items over the limit are removed only
	 * after the scan, marked failed in the database, and moved to the retry map with their counts
	 * reset unless they are already there.
	 */
	private void checkCacheTask() {
		List<String> mList = new ArrayList<String>();
		mList.clear();
		for (DownloadItem item : mTaskMap.values()) {
			if (item.getRedowncount() > RESUME_COUNT) {
				mList.add(item.getResid());
			} else {
				if (item.getStatus() == DownloadItem.STATUS_FAIL
						|| item.getStatus() == DownloadItem.STATUS_DOWNLOADING
						|| item.getStatus() == DownloadItem.STATUS_DOWNLOAD_WAITING) {
					try {
						item.setStatus(DownloadItem.STATUS_DOWNLOADING);
						mTaskQueue.put(item);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		for (String resid : mList) {
			DownloadItem item = mTaskMap.get(resid);
			item.setStatus(DownloadItem.STATUS_FAIL);
			updateStatueToDB(item);
			mTaskMap.remove(resid);
			if (!mTaskMapRetry.containsKey(item.getResid())) {
				item.setRedowncount(0);
				item.setRetrycount(0);
				mTaskMapRetry.put(item.getResid(), item);
			}
			Log.i("intelligentrouter",
					"download count had reached 6 ,remove the download file:"
							+ resid);
		}
	}

	/**
	 * Each item at or below the limit gets its retry count raised and is resubmitted through
	 * submitTask, which skips resids still in mTaskMap. Counts go from 0 to 6, giving up to six
	 * resubmissions before the item is removed after the scan.
	 */
	private void checkCacheTaskRetry() {
		List<String> mList = new ArrayList<String>();
		for (DownloadItem item : mTaskMapRetry.values()) {
			if (item.getRetrycount() > RETRY_COUNT) {
				mList.add(item.getResid());
			} else {
				item.setRetrycount(item.getRetrycount() + 1);
				item.setRedowncount(0);
				submitTask(item);
			}
		}
		for (String resid : mList) {
			mTaskMapRetry.remove(resid);
		}
	}

	public void notifyRun() {
		synchronized (mSyncObject) {
			// Only the worker waits on this monitor, so notify reaches it.
			mSyncObject.notify();
		}
	}

	private void waitEvent(int timeout) {
		synchronized (mSyncObject) {
			try {
				// A notify or an interrupt just ends the wait early; run rechecks everything on
				// the next pass.
				mSyncObject.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only for error code "0" when the resid is still mapped, and then makes that
	 * item the current one. Any other code counts a failure on the mapped item. A message without
	 * a response object counts a failure on the current item.
	 */
	private boolean handResponse(Message msg) {
		if (msg.obj != null
				&& msg.obj instanceof RemoteRequestloadFileResponse) {
			RemoteRequestloadFileResponse resp = (RemoteRequestloadFileResponse) msg.obj;
			if (resp.getError_code() != null && resp.getError_code().equals(String.valueOf(0))) {
				// 准备下载
				Database.getInstance().updateCanDownload(
						resp.getResid(), resp.getIp(), 1);
				DownloadItem item = mTaskMap.get(resp.getResid());
				if (item != null) {
					mDownloadingItem = item;
					mDownloadingItem.setCan_download(1);
					mDownloadingItem.setDownload_ip(resp.getIp());
					item.setCan_download(1);
					item.setDownload_ip(resp.getIp());
					item.setStatus(DownloadItem.STATUS_DOWNLOADING);
					return true;
				}
			} else {
				if (mTaskMap.containsKey(resp.getResid())) {
					DownloadItem item = mTaskMap.get(resp.getResid());
					item.setStatus(DownloadItem.STATUS_FAIL);
					item.setRedowncount(item.getRedowncount() + 1);
				}
			}
		} else {
			handleDownloadFail();
		}
		return false;

	}

	private int doDownload() {
		// Paused or removed items return 0 here, not the 1 from downloadFile; either way run stops
		// its retries.
		int status = Database.getInstance().getDownloadItemStatus(mDownloadingItem.getResid());
		if (status == -1 || status == DownloadItem.STATUS_PAUSE) {
			mTaskMap.remove(mDownloadingItem.getResid());
			mTaskMapRetry.remove(mDownloadingItem.getResid());
			return 0;
		}
		mDownloadingItem.setStatus(DownloadItem.STATUS_DOWNLOADING);
		updateStatueToDB(mDownloadingItem);

		int ret = downloadFile();
		if (ret == 0) {
			handleDownloadSuccess();
		} else if (ret == -1) {
			handleDownloadFail();
		} else if (ret == 1) {
			// Do nothing
		} else if (ret == 2)
			sendDownloadRequestToRouter();
		return ret;
	}

	public void sendDownloadRequestToRouter() {
		FileManager mManager = new FileManager();

		long size = Util.getLong(mDownloadingItem.getFile_size());
		int blockNum = Util.getBlockSize(size);
		
		// The reply goes to the sender thread's handler, which forwards it to the worker.
		mManager.RemoteDownloadFileInfo(mMessageSenderThread.getHandler(),mDownloadingItem.getDownloadURL(), mDownloadingItem.getResid(),blockNum);
		Log.i("tag currentTime", TimeUtil.getCurrentTime());
		Log.i("tag sendDownloadMessage",
				"mTaskQueue:" + mTaskQueue.size() + " mTaskMap: "
						+ mTaskMap.size() + " url: "
						+ mDownloadingItem.getDownloadURL());
	}

	@Override
	public void run() {
		while (!isStop) {
			try {
				if (!DataCache.getInstance().isRemote()) {
					waitEvent(TIME_OUT_18);
					continue;
				}

				if (mResponseQueue.size() > 0) {
					Message msg = mResponseQueue.poll();
					if (msg != null && handResponse(msg)) {
						int count = 0;
						// Up to six attempts, with a 15 s wait after each failure.
						while (count < RESUME_COUNT) {
							int ret = doDownload();
							if (ret != -1) {
								break;
							}
							// 下载出错，等起15秒再恢复
							++count;
							waitEvent(TIME_OUT);
						}
					}
					continue;
				}

				if (mTaskQueue.size() == 0) {
					if (mTaskMap.size() > 0) {
						checkCacheTask();
					}
					// The retry map is used only if requeuing the active tasks added nothing.
					if (mTaskQueue.size() == 0) {
						checkCacheTaskRetry();
					}
				}

				if (mTaskQueue.size() > 0) {
					mDownloadingItem = mTaskQueue.take();
					if (mDownloadingItem.getCan_download() == 1) {
						int ret = doDownload();
						if (ret == -1) {
							waitEvent(TIME_OUT);
						}
						continue;
					} else {
						sendDownloadRequestToRouter();
						waitEvent(TIME_OUT_18);
					}
				} else {
					waitEvent(TIME_OUT_18);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean updateProgress(long resume, String str) {
		if (mTaskMap.containsKey(mDownloadingItem.getResid())) {
			DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());
			item.setProgress(String.valueOf(resume));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gives the Handler a thread with its own Looper; run must have executed before getHandler
	 * returns a usable handler.
	 */
	class MessageSenderThread implements Runnable {
		private Handler mHandler = null;

		public MessageSenderThread() {

		}

		public Handler getHandler() {

			return mHandler;
		}

		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			Looper.prepare();

			// The no-argument Handler binds to this thread's Looper, which is prepared above.
			mHandler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					try {
						// Copied because the Looper recycles each Message after dispatch, while
						// the worker reads it later. Messages with a null obj are dropped.
						Message response = new Message();
						response.arg1 = msg.arg1;
						response.arg2 = msg.arg2;
						response.obj = msg.obj;
						response.what = msg.what;
						if (response.obj != null) {
							mResponseQueue.put(response);
							notifyRun();
						} else {
							Log.i("intelligentrouter", "msg is null");
						}

					} catch (Exception e) {
					}
				}
			};
			Looper.loop();
		}

	}
}
