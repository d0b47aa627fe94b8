/*
 * Uploads local files and album pictures to a router in numbered blocks, resuming from the
 * progress kept in the database. Callers hand items to submitTask, which records them, adds them
 * to mTaskMap and mTaskQueue, and wakes the loop in run(). The loop asks the router for an upload
 * address through FileManager. It passes the handler of MessageSenderThread, so replies come back
 * on that looper, are copied into mResponseQueue and handled by the loop before any new task. All
 * threads meet on mSyncObject through waitEvent and notifyRun, and getInstance must be followed by
 * one call to start().
 */
package com.fenvilin.smart.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Media;
import com.fenvilin.smart.common.UploadUtil;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.UploadItem;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;
import com.fenvilin.smart.http.message.RemoteUploadFileEndResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteUploadService implements Runnable, DownloadProgressInterface {

 /**
  * Single instance made by getInstance; it is also the Runnable that start() runs on its own
  * thread.
  */
 private static RemoteUploadService mService = null;
 private String Tag = "UploadService";
 /**
  * Item the loop is working on; set when a task is taken from the queue or when a router grant is
  * matched, and read by uploadFile, uploadThumb and updateProgress.
  */
 private UploadItem mCurrentItem;
 /**
  * Tasks keyed by resid from submission until success, cancellation or being dropped; used to
  * reject duplicate submissions, to match router replies and to find tasks for checkCacheTask to
  * retry.
  */
 private Map<String, UploadItem> mTaskMap;
 /**
  * Volatile so that setStop on another thread is seen by the loop in run().
  */
 private volatile boolean isStop = false;
 /**
  * Bounds both the quick retries after a grant in run() and the reupload_count that checkCacheTask
  * allows before it drops a task.
  */
 private final int RESUME_COUNT = 6;
 /**
  * Monitor for waitEvent and notifyRun; a notify cuts short whatever timed wait the loop is in.
  */
 private Object mSyncObject;
 private static int TIME_OUT = 5 * 1000;
 private static int TIME_OUT_18 = 18 * 1000;
 /**
  * Router replies copied by the handler thread and drained by run(), which handles them before any
  * new task.
  */
 private BlockingQueue<Message> mResponseQueue;
 private BlockingQueue<UploadItem> mTaskQueue;
 /**
  * Its handler is passed to FileManager, so every router reply arrives on this thread's looper.
  */
 private static MessageSenderThread mMessageSenderThread;

 /**
  * Runs a Looper whose Handler turns router replies into items of mResponseQueue for the upload
  * loop.
  */
 class MessageSenderThread implements Runnable{

     /**
      * Volatile because it is set on the looper thread while run() polls it until it is non-null.
      */
     private volatile Handler mHandler = null;
     public MessageSenderThread(){

     }

     public Handler getHandler(){
         return mHandler;
     }

     @SuppressLint("HandlerLeak")
     @Override
     public void run() {
         // prepare must come before the Handler is created, since the Handler binds to the looper
         // of the thread that creates it.
         Looper.prepare();
         mHandler = new Handler(){
             @Override
             public void handleMessage(Message msg) {
                 try {
                     // The looper recycles msg once handleMessage returns, so a copy is queued
                     // instead of msg itself.
                     Message messageTemp = new Message();
                     messageTemp.arg1 = msg.arg1;
                     messageTemp.arg2 = msg.arg2;
                     messageTemp.obj = msg.obj;
                     messageTemp.what = msg.what;
                     // Messages without obj are only logged, because handResponse acts on the type
                     // of obj.
                     if (messageTemp.obj != null) {
                         mResponseQueue.put(messageTemp);
                         notifyRun();
                     } else {
                         Log.i("intelligentrouter", "msg is null");
                     }
                 }catch(Exception e){
                 }
             }
         };
         // Wakes run(), which waits until the handler exists before it sends any request.
         notifyRun();
         // Blocks for the life of this thread while it dispatches messages.
         Looper.loop();
     }
 }

 private RemoteUploadService() {
     mTaskQueue = new LinkedBlockingQueue<UploadItem>();
     mTaskMap = new ConcurrentHashMap<String, UploadItem>();
     mSyncObject = new Object();
     mResponseQueue = new LinkedBlockingQueue<Message>();
     mMessageSenderThread = new MessageSenderThread();
 }

 /**
  * Creates the instance on the first call; no thread runs until start() is called.
  */
 public static RemoteUploadService getInstance() {

  if (mService == null) {
   mService = new RemoteUploadService();
  }

  return mService;
 }

 /**
  * Starts the looper thread and the upload loop; run() spins in timed waits until the looper
  * thread has built its handler.
  */
 public void start(){
     new Thread(mMessageSenderThread).start();
     new Thread(mService).start();
 }

 /**
  * Counts every task still in the map, including queued, running and failed ones waiting for a
  * retry.
  */
 public int getRemoteUploadCount() {
  return mTaskMap.size();
 }

 public void clearCache(UploadItem item) {
  if (mTaskMap.containsKey(item.getResid())) {
   mTaskMap.remove(item.getResid());
   mTaskQueue.remove(item);
  }
 }

 private void saveToDB(UploadItem item){
     item.setIsRemote(1);
     Database.getInstance().addUploadRecord(item);
 }

 private void updateStatueToDB(UploadItem item) {
     Database.getInstance().updateUploadStatus(item.getResid(), item.getStatus(), item.getProgress(), 1);
 }

 private void updateTargetPathToDB(UploadItem item) {
     Database.getInstance().updateUploadTargetFolder(item.getResid(), item.getTargetFolder(), 1);

 }

 /**
  * Builds one UploadItem for each FileInfo. A non-empty suffix_name marks a directory and becomes
  * the target folder, for example "/a" + "/" + "pics"; otherwise the file name does, so "/a" and
  * "x.jpg" give "/a/x.jpg". The list is then submitted as a normal task, not as an album backup.
  */
 public void doSaveToCloud(String targetDirPath, List<FileInfo> task_list,
                           boolean isReupload) {
     List<UploadItem> items = new ArrayList<UploadItem>();

     for (FileInfo info : task_list) {
         UploadItem item = new UploadItem(4, 2);
         String extension = FileTool.getExtFromFilename(info.fileName);
         String filename = FileTool.getNameFromFilename(info.fileName);
         item.setFormat(extension);
         item.setFile_size(String.valueOf(info.fileSize));
         item.setCreateTime(String.valueOf(info.ModifiedDate));
         item.setFilename(filename);
         item.setProgress("0");
         item.setTaskID(info.task_id);
         item.setDirName(info.dir_name);
         item.setMac(DataCache.getInstance().getAccessRouterMac());

         // When a dir_name is present, the target path is the target folder with that name
         // appended.
         if (item.getDirName() != null) {
             item.setTargetPath(targetDirPath + File.separator + item.getDirName());
         } else {
             item.setTargetPath(targetDirPath);
         }
         item.setPath(info.filePath);
         String targetFolder = "";
         if (info.suffix_name != null && info.suffix_name.length() > 0) {
             item.setDir(true);
             targetFolder = targetDirPath + File.separator
                     + info.suffix_name;
         } else {
             item.setDir(false);
             targetFolder = targetDirPath + File.separator
                     + info.fileName;
         }

         item.setTargetFolder(targetFolder);
         items.add(item);
     }

     submitTask(items, isReupload, false);

 }

 /**
  * Runs only while automatic album backup is on and the device is on Wi-Fi. Here the variable mac
  * holds the album backup path, and an empty value, like an empty album list, ends the backup.
  */
 public void doAlbumBackup() {
     if (!DataCache.getInstance().getConfig().isAutoAlbumBackup()
             || !DataCache.getInstance().isWiFi()) {
         return;
     }

     String albumStr = DataCache.getInstance().getConfig().getNeedBackupAlbum();
     String mac = DataCache.getInstance().getAlbumBackupPath();
     if (mac.equals("")) {
         return;
     }

     if (albumStr.equals("")) {
         return;
     }

     // Each comma-separated entry is a folder to scan; the result of listFiles is not used, and
     // the pictures are read back from the filter afterwards.
     String fileNames[] = albumStr.split(",");
     List<UploadItem> albumItemList = new ArrayList<UploadItem>();
     Map<String, UploadItem> historyList = Database.getInstance()
             .getAlbumBackupList();
     File file = null;
     for (String filename : fileNames) {

         AutoFilter autoFilter = new AutoFilter(true, false, false, false,
                 false);
         file = new File(filename);
         file.listFiles(autoFilter);

         List<File> fileList = autoFilter.getPictureList();

         // Each picture is searched by path in the stored history. A match whose status is not 5
         // is queued again with status 2, and its progress is reset to 0 when the record's
         // isRemote is 0. A match with status 5 is skipped, and a picture with no match becomes a
         // new item.
         for (File file1 : fileList) {
             if (historyList.size() == 0) {
               albumItemList.add(setAlbumBackupItem(file, file1));
             } else {
                 Iterator it = historyList.keySet().iterator();
                 boolean isSendBroadCast = true;
                 while (it.hasNext()) {
                     UploadItem item = historyList.get(it.next());
                     if (file1.getPath().equals(item.getPath())) {
                         if (item.getStatus() != 5) {
                             if (item.getIsRemote() == 0) {
                                 item.setProgress("0");
                             }
                             item.setStatus(2);
                             albumItemList.add(item);
                         }
                         isSendBroadCast = false;
                         break;
                     }
                 }
                 if (isSendBroadCast)
                     albumItemList.add(setAlbumBackupItem(file, file1));
             }
         }

     }
     // The setting is read again after the scan; if it is now off, nothing from this scan is
     // submitted.
     if (!DataCache.getInstance().getConfig().isAutoAlbumBackup()) {
         albumItemList.clear();
     }
     // While other tasks are queued, the album items are only written to the database and are not
     // put into the map or the queue.
     if (mTaskQueue.size() > 0) {
         for (UploadItem item : albumItemList) {
             saveToDB(item);
         }
     } else {
         if (albumItemList.size() > 0)
             submitTask(albumItemList, false, true);
     }
 }

 /**
  * The target is the album backup path, then the scanned folder's name, then the file name. With a
  * backup path "/backup", a folder "/sdcard/DCIM/Camera" and a file "a.jpg", that gives
  * "/backup/Camera/a.jpg".
  */
 public UploadItem setAlbumBackupItem(File file, File file1) {
     UploadItem item = new UploadItem(4, 2);
     FileInfo info = FileTool.GetFileInfo(file1);
     String extension = FileTool.getExtFromFilename(info.fileName);
     String filename = FileTool.getNameFromFilename(info.fileName);
     item.setFormat(extension);
     item.setFile_size(String.valueOf(info.fileSize));
     item.setCreateTime(String.valueOf(info.ModifiedDate));
     item.setFilename(filename);
     item.setProgress(String.valueOf(0));
     item.setTaskID(info.task_id);
     item.setMac(DataCache.getInstance().getAlbumBackupMac());
     item.setPath(info.filePath);
     item.setIsAlbumPath(1);
     item.setTargetFolder(DataCache.getInstance().getAlbumBackupPath()
             + File.separator + file.getName() + File.separator
             + info.fileName);
     return item;
 }

 @SuppressLint("DefaultLocale")
	private String getTargetFolder(String extension) {
	  if (extension != null && extension.length() <= 0) {
	   extension.toLowerCase();
	   return "\u6587\u4ef6";
	  }
	  return "\u6587\u4ef6";
	 }

 /**
  * A resid already in the map is ignored. A stored status of 5 is skipped when isReupload is set
  * and otherwise restarts from 0. Any other status resumes from the upload size kept in the
  * database.
  */
 public void submitTask(UploadItem item, boolean isReupload) {
     Log.i(Tag, "submitTask single enter!");
     if (mTaskMap.containsKey(item.getResid())) {
         return;
     }
     int progress = Database.getInstance().getUploadItemStatus(item.getResid(), 1);
     if (progress == 5 && isReupload) {
         return;
     }
     if (progress == 5) {
         item.setProgress("0");
     } else {
         String _progress = Database.getInstance().getUploadSize(item.getResid(), 1);
         item.setProgress(_progress);
     }
     saveToDB(item);
     mTaskMap.put(item.getResid(), item);

     try {
         mTaskQueue.put(item);
         notifyRun();
     } catch (InterruptedException e) {
         e.printStackTrace();
     }
     notifyRun();
 }

 /**
  * Same rules as the single-item version, applied to each item in turn. If an album command finds
  * auto backup switched off, the method returns at once without notifyRun, and anything queued
  * earlier in this call waits for the loop's next timed wake-up.
  */
 public void submitTask(List<UploadItem> taskList, boolean isReupload,
		 boolean iscmdAlbumbackup) {
	 Log.i(Tag, "submitTask enter!");
	 UploadItem task;
	 boolean hasNew = false;
	 if (!iscmdAlbumbackup)
		 Database.getInstance().updateAlbumBackup(3);
	 for (int i = 0; i < taskList.size(); i++) {
		 task = taskList.get(i);
		 if (mTaskMap.containsKey(task.getResid())) {
			 continue;
		 }
		 if (!DataCache.getInstance().getConfig().isAutoAlbumBackup()
				 && iscmdAlbumbackup) {
			 return;
		 }

		 if (!iscmdAlbumbackup) {
			 int progress = Database.getInstance().getUploadItemStatus(
					 task.getResid(), 1);
			 if (progress == 5 && isReupload) {
				 continue;
			 }
			 if (progress == 5) {
				 task.setProgress("0");
			 } else {
				 String _progress = Database.getInstance().getUploadSize(
						 task.getResid(), 1);
				 task.setProgress(_progress);
			 }

			 // A result other than "-1" points to an existing record for the same file name and
			 // target folder. That stored record replaces the task and is set to status 2, and a
			 // missing record skips the task.
			 String path = Database.getInstance().isSameTargerPath(
					 task.getFilename(), task.getTargetFolder());
			 if (!path.equals("-1")) {
				 task = Database.getInstance().getUploadRecord(path, 1);
				 if (task == null) {
					 continue;
				 }
				 task.setStatus(2);
			 }

		 }
		 saveToDB(task);
		 mTaskMap.put(task.getResid(), task);
		 try {
			 mTaskQueue.put(task);
			 hasNew = true;
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }

	 }
	 // One notify for the whole batch, and only when at least one task was queued.
	 if (hasNew)
		 notifyRun();
 }

 /**
  * Only sets a flag, so run() ends after its current wait or upload and nothing is interrupted.
  */
 public void setStop() {
  isStop = true;
 }

 /**
  * Returns -1 on failure (not logged in, not remote, missing file or failed transfer), 0 when the
  * whole file is sent, 1 when the stored status shows the task was cancelled, and 2 when no upload
  * address is known yet.
  */
 private int uploadFile(){
     Log.i("smartRouter", "RemoteUploadService uploadFile enter!");
     if (!DataCache.getInstance().isLogin()) {
         return -1;
     }
     if (!DataCache.getInstance().isRemote()) {
         return -1;
     }

     String token = DataCache.getInstance().getUserInfo().getToken();
     String ip = mCurrentItem.getUpload_IP();
     if (ip == null || "".equals(ip)) {
         // no upload address yet, the router has to be asked for one
         return 2;
     }
     String url = "http://" + ip;
     long progress = Util.getLong(mCurrentItem.getProgress());
     // A stored progress of -1 starts the upload from byte 0.
     if (progress == -1) {
         progress = 0;
     }
     File file = new File(mCurrentItem.getPath());
     if (!file.exists()) {
         return -1;
     }
     long file_size = file.length();
     // If the stored progress already equals the file length, the upload counts as done without
     // sending anything.
     if (progress == file_size) {
         return 0;
     }
     // mb is the block count rounded up. If getBlockSize gave 4096 for a 10000-byte file,
     // 10000/4096 is 2 with 1808 left over, so mb is 3; a progress of 5000 then gives sq
     // 5000/4096+1 = 2.
     int blockSize = Util.getBlockSize((int) file_size);
     int mb = (int) (file_size / blockSize);
     if (file_size % blockSize > 0) {
         mb += 1;
     }
     // 1-based index of the block to continue from
     int sq = (int) ((progress / blockSize) + 1);
     String RequestURL = url + "/filesys/res/upload.do?from=skywifiuser" + "&resid=" + mCurrentItem.getResid() + "&mb=" + mb + "&sq=" + sq;
     Log.i("intelligentrouter", "RemoteUploadService doUploadFileData,file Path:" + mCurrentItem.getPath() + "RequestURL:" + RequestURL);

     long index;
     // Each call sends data from progress onward, and its result is added to progress unless it is
     // -1. After each call the status is read again from the database, so a cancellation stops the
     // loop with 1. The new progress is stored, and the block index is worked out again while the
     // file is still longer than progress.
     while (true) {
         index = UploadUtil.uploadFileToCloud(this, mCurrentItem.getPath(), RequestURL, token, mCurrentItem.getTargetFolder(), progress, String.valueOf(Constants.UPLOAD_FILE));
         if (index == -1) {
             break;
         }
         int currentStatus = Database.getInstance().getUploadItemStatus(mCurrentItem.getResid(), 1);
         if (currentStatus == -1 || currentStatus == 3) {
             mTaskMap.remove(mCurrentItem.getResid());
             mCurrentItem.setStatus(3);
             return 1;
         }
         mCurrentItem.setStatus(1);
         mCurrentItem.setProgress(String.valueOf(progress + index));
         progress += index;
         updateStatueToDB(mCurrentItem);
         if (file.length() > progress) {
             if ((file.length() - progress) == 0) {
                 index = -1;
                 break;
             } else {
                 sq = (int) ((progress / blockSize) + 1);
                 RequestURL = url + "/filesys/res/upload.do?from=skywifiuser" + "&resid=" + mCurrentItem.getResid() + "&mb=" + mb + "&sq=" + sq;
             }
         } else {
             // Leaves with index not -1 once progress has reached the file length, which counts as
             // success below.
             break;
         }
     }
     if (index == -1) {
         Log.i("intelligentrouter", "RemoteUploadService run uploadFile  fail,name:" + mCurrentItem.getPath());
         return -1;
     } else {
         Log.i("intelligentrouter", "RemoteUploadService run uploadFile  success,name:" + mCurrentItem.getPath());
     }
     return 0;
 }

 /**
  * Writes the bitmap to the file path plus "tmp", posts it as a thumbnail to the device's file
  * entry under "/fcloud/1.0/file", and then deletes that temporary file whether or not the post
  * worked.
  */
 public void uploadThumb(Bitmap bitmap){
     String path = mCurrentItem.getPath() + "tmp";
     if (bitmap != null) {
         boolean result = Media.createThumbFile(path, bitmap);
         if (result) {
             if (DataCache.getInstance().getDeviceinfo() == null) {
                 return;
             }
             long flename = UploadUtil.uploadFile(this, path,
                     DataCache.getInstance().getDeviceinfo().getFile_entry()+"/fcloud/1.0/file",
                     DataCache.getInstance().getUserInfo().getToken(),
                     mCurrentItem.getTargetFolder(), 0, String.valueOf(Constants.UPLOAD_THUMB));
             if (flename == -1) {
                 Log.i("intelligentrouter",
                         "RemoteUploadService run handleUpload thumb  fail,path:"
                                 + path);
             } else {
                 Log.i("intelligentrouter",
                         "RemoteUploadService run handleUpload thumb success,path:"
                                 + path);
             }
         }
         File file = new File(path);
         file.delete();
     } else {
         Log.i("intelligentrouter",
                 "RemoteUploadService run uploadThumb  ,can't generate thumb,path:"
                         + mCurrentItem.getPath());
     }
 }

 /**
  * Sets progress to the full size and status 5, stores both, and takes the task out of the map so
  * checkCacheTask will not queue it again.
  */
 private void handleUploadSuccess() {
     mCurrentItem.setProgress(mCurrentItem.getFile_size());
     mCurrentItem.setStatus(5);
     updateStatueToDB(mCurrentItem);
     mTaskMap.remove(mCurrentItem.getResid());

 }

 /**
  * Changes only the copy in the map and does not touch the database. Status 4 and the raised
  * reupload_count let checkCacheTask later queue the task again, or drop it once the count passes
  * RESUME_COUNT.
  */
 private void handleUploadFail() {
     if (mTaskMap.containsKey(mCurrentItem.getResid())){
         UploadItem item = mTaskMap.get(mCurrentItem.getResid());
         item.setStatus(4);
         item.setReupload_count(item.getReupload_count() + 1);
     }
 }

 private int handleUploadTask() {

     int result = uploadFile();
     return result;
 }

 /**
  * Only the loop in run() waits on this monitor. A notify sent while it is not waiting is lost, so
  * delays are bounded only by the timeouts of its waits.
  */
 public void notifyRun() {
  synchronized (mSyncObject) {
   mSyncObject.notify();
  }
 }

 /**
  * Returns on notifyRun or after time milliseconds, so the loop never blocks without a limit.
  */
 private void waitEvent(int time) {
  synchronized (mSyncObject) {
   try {
    mSyncObject.wait(time);
   } catch (InterruptedException e) {
    e.printStackTrace();
   }
  }
 }

 /**
  * Called when the queue is empty but the map still holds tasks. A task whose reupload_count is
  * above RESUME_COUNT is dropped with status 4 stored, while a task with status 4, 1 or 2 is
  * queued again with status 1. Drops are collected first and applied after the scan of the map.
  */
 private void checkCacheTask() {

  UploadItem item = null;
  List<String> removeID = new ArrayList<String>();
  removeID.clear();
  for (Iterator<UploadItem> iterator = mTaskMap.values().iterator(); iterator
    .hasNext();) {
   item = iterator.next();
   if (item.getReupload_count() > RESUME_COUNT) {
    removeID.add(item.getResid());
   } else if (item.getStatus() == 4 || item.getStatus() == 1
     || item.getStatus() == 2) {
    try {
     item.setStatus(1);
     mTaskQueue.put(item);
    } catch (InterruptedException e) {
     e.printStackTrace();
    }
   }
  }

  for (String val : removeID) {
   item = mTaskMap.get(val);
   item.setStatus(4);
   updateStatueToDB(item);
   mTaskMap.remove(val);
   Log.i("GatewayMobile", "upload count had reached " + RESUME_COUNT
     + " ,remove the upload file:" + val);
  }

 }

 /**
  * Returns true only for a grant whose error_code is "0" and whose resid is in the map. That task
  * becomes mCurrentItem, gets the address and can_upload 1, and the address is stored in the
  * database. A refused grant marks the task failed for a later retry, an upload-end reply is
  * consumed with false, and any other object fails mCurrentItem.
  */
 private boolean handResponse(Message msg){
 	if (msg.obj != null && msg.obj instanceof RemoteRequestloadFileResponse) {

 		RemoteRequestloadFileResponse response = (RemoteRequestloadFileResponse) msg.obj;
 		if (response.getError_code() != null && response.getError_code().equals("0")) {
 			Database.getInstance().updateCanUpload(response.getResid(), response.getIp(), 1);
 			UploadItem currentItem = mTaskMap.get(response.getResid());

 			if (currentItem != null) {
 				mCurrentItem = currentItem;
 				mCurrentItem.setCan_upload(1);
 				mCurrentItem.setUpload_IP(response.getIp());
 				currentItem.setCan_upload(1);
 				currentItem.setStatus(1);
 				currentItem.setUpload_IP(response.getIp());
 			}

 			return currentItem != null;
 		} else {

 			if (mTaskMap.containsKey(response.getResid())) {
 				UploadItem tempItem = mTaskMap.get(response.getResid());
 				tempItem.setStatus(4);
 				tempItem.setReupload_count(tempItem.getReupload_count() + 1);
 			}
 		}
 	}else if (msg.obj != null && msg.obj instanceof RemoteUploadFileEndResponse) {

    RemoteUploadFileEndResponse response = (RemoteUploadFileEndResponse) msg.obj;
    if (response.getError_code() != null) {
    	response.getError_code().equals("0");
    }
 			return false;
 	}else{
 	    handleUploadFail();
 	}
    return false;
 }

 /**
  * A database status of -1 or 3 means the task was removed or cancelled, so it is dropped and 0 is
  * returned, which run() does not retry. On success the end request is sent and the loop waits up
  * to 18 s, a wait that the handler's notifyRun cuts short when the reply arrives. A result of 2
  * asks the router for an address.
  */
 private int doUpload(){
     int status = Database.getInstance().getUploadItemStatus(
             mCurrentItem.getResid(), 1);
     if (status == -1 || status == 3) {
         mTaskMap.remove(mCurrentItem.getResid());
         return 0;
     }
     mCurrentItem.setStatus(1);
     updateStatueToDB(mCurrentItem);
     int statusCode = handleUploadTask();
     if (statusCode == 0) {
         handleUploadSuccess();
         sendUploadEndRequestToRouter();
         waitEvent(TIME_OUT_18);
     } else if (statusCode == -1) {
         handleUploadFail();
     }else if(statusCode == 2){
         sendUploadRequestToRouter();
     }
     return statusCode;
 }

 private void sendUploadRequestToRouter(){
     FileManager manager = new FileManager();
     // The block size comes from the stored file size here, while uploadFile uses the file's
     // current length.
     int blockSize = Util.getBlockSize(Util.getInteger(mCurrentItem.getFile_size()));
     manager.RemoteUploadFileInfo(mMessageSenderThread.getHandler(), mCurrentItem.getFile_size(),
             String.valueOf(Constants.UPLOAD_FILE), mCurrentItem.getTargetFolder(), mCurrentItem.getResid(), mCurrentItem.getPath(), blockSize);
 }

 private void sendUploadEndRequestToRouter(){
     FileManager manager = new FileManager();
     manager.RemoteUploadFileEnd(mMessageSenderThread.getHandler(), mCurrentItem.getResid(), mCurrentItem.getUpload_IP());
 }

 /**
  * Each pass handles a router reply first, if there is one. Otherwise it idles when there is no
  * work, queues retries from the map, takes one task, and when nothing is queued and the last item
  * finished (5) or was cancelled (3) it starts an album backup, then waits up to 30 s.
  */
 @Override
 public void run() {

  Message msg = null;
  int statusCode = -1;
  // Requests need the looper's handler, so nothing starts until it exists or the service is
  // stopped.
  while (mMessageSenderThread.getHandler() == null && !isStop) {
      waitEvent(TIME_OUT);
  }
  while (!isStop) {
      // While not in remote mode, all work pauses and the flag is checked every 5 s.
      if(!DataCache.getInstance().isRemote()){
          this.waitEvent(TIME_OUT);
          continue;
      }
      if (mResponseQueue.size() > 0) {
   msg = mResponseQueue.poll();
   if (msg != null && handResponse(msg)) {

    // After a grant, up to RESUME_COUNT attempts run with 500 ms between failures; any other
    // result ends the attempts.
    for (int i = 0; i < RESUME_COUNT; i++) {
        statusCode = doUpload();
     if (statusCode == -1) {
         waitEvent(500);
     } else {
      break;
     }
    }
   }
   continue;
  }
  if (mTaskQueue.size() == 0 && mTaskMap.size() == 0) {
   waitEvent(TIME_OUT_18);
  }
  if (mTaskQueue.size() == 0 && mTaskMap.size() > 0) {
   checkCacheTask();
  }
  if (mTaskQueue.size() > 0) {

   try {
    mCurrentItem = mTaskQueue.take();
    // can_upload is 1 only after handResponse matched a grant for this task.
    if (mCurrentItem.getCan_upload() == 1) {
        statusCode = doUpload();
        if (statusCode == -1) {
            waitEvent(500);
        }
    }else{
        // Without a grant the loop asks for one and waits; the reply is handled at the top of a
        // later pass, which then uploads the task.
        sendUploadRequestToRouter();
        waitEvent(TIME_OUT_18);
    }

   } catch (Exception e) {

    e.printStackTrace();
   }
   continue;
  } else if (mCurrentItem == null
                    || (mCurrentItem != null && (mCurrentItem.getStatus() == 5 || mCurrentItem
         .getStatus() == 3))) {
   doAlbumBackup();
  }

  waitEvent(30 * 1000);

 }

 }

 /**
  * Stores and saves a new target folder reported during the transfer. Returns true once the
  * current task is no longer in the map, for example after clearCache, and false otherwise.
  */
 @Override
 public boolean updateProgress(long progress, String targetFolder) {
  if (mTaskMap.containsKey(mCurrentItem.getResid())) {
   if (targetFolder != null && targetFolder.length() > 0) {
    mCurrentItem.setTargetFolder(targetFolder);
    updateTargetPathToDB(mCurrentItem);
   }
   return false;
  }
  return true;
 }

}
