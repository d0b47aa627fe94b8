/*
 * Queues local files for upload to the router's file service and sends them one at a time from a
 * background worker thread. doSaveToCloud and doAlbumBackup build UploadItem records, and
 * submitTask stores each one in the database, tracks it in mTaskMap by resource id, puts it on
 * mTaskQueue and wakes the worker. run takes each item, checks its stored status for cancellation,
 * and calls uploadFile, which sends the file from the saved byte offset through UploadUtil. It
 * then marks success, uploading a thumbnail for images and videos, or counts a failure. Unfinished
 * items stay in mTaskMap, and checkCacheTask queues them again once the queue is empty.
 */
package com.fenvilin.smart.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Media;
import com.fenvilin.smart.common.MediaHelper;
import com.fenvilin.smart.common.UploadUtil;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.UploadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak") public class UploadService implements Runnable, DownloadProgressInterface {
    /**
     * Single shared instance, created on the first getInstance call; start runs this same instance
     * on a new thread.
     */
    private static UploadService mService;
    private String Tag = "UploadService";
    /**
     * Retry limit read only by checkCacheTask: an item is dropped once its failure count passes 6,
     * which is after its seventh failed attempt.
     */
    private final int RESUME_COUNt = 6;
    /**
     * Checked at the top of each pass of run, so setStop ends the loop only after the current pass
     * finishes.
     */
    private boolean isStop = false;
    /**
     * Wait in milliseconds used while remote, while both collections are empty, and after a failed
     * upload.
     */
    private static int TIME_OUT_18 = 18000;

    /**
     * Work order for the worker thread; it holds the same UploadItem objects that mTaskMap holds.
     */
    private BlockingQueue<UploadItem> mTaskQueue = new LinkedBlockingQueue<UploadItem>();
    /**
     * Every unfinished item keyed by resource id; submitTask skips ids already here, and
     * updateProgress treats absence as "stop".
     */
    private Map<String, UploadItem> mTaskMap = new ConcurrentHashMap<String, UploadItem>();
    /**
     * Monitor shared by waitEvent and notifyRun to wake the worker early.
     */
    private Object mSyncObject = new Object();

    /**
     * Item the worker is processing; it stays set after the item finishes, and the idle branch of
     * run reads its status.
     */
    private UploadItem mCurrentItem;

    private UploadService() {
    }

    public static UploadService getInstance() {
        if (mService == null) {
            mService = new UploadService();
        }
        return mService;
    }

    /**
     * Each call starts another thread running run over the same queue and map.
     */
    public void start() {
        new Thread(mService).start();
    }

    /**
     * Counts every tracked unfinished item, including the one being uploaded.
     */
    public int getUploadCount() {
        return mTaskMap.size();
    }

    /**
     * Acts only when the resource id is tracked; the queue removal relies on UploadItem equality.
     */
    public void clearCache(UploadItem mCurrentItem2) {
        if (mTaskMap.containsKey(mCurrentItem2.getResid())) {
            mTaskMap.remove(mCurrentItem2.getResid());
            mTaskQueue.remove(mCurrentItem2);
        }
    }

    /**
     * Every record written through here is marked with isRemote 0 before it is stored.
     */
    private void saveToDB(UploadItem item) {
        item.setIsRemote(0);
        Database.getInstance().addUploadRecord(item);
    }

    private void updateStatueToDB(UploadItem item) {
        Database.getInstance().updateUploadStatus(item.getResid(), item.getStatus(), item.getProgress(), 0);
    }

    private void updateTargetPathToDB(UploadItem item) {
        Database.getInstance().updateUploadTargetFolder(item.getResid(), item.getTargetFolder(), 0);
    }

    /**
     * Turns the listed FileInfo entries into pending UploadItems under mPath and submits them as
     * one non-album batch.
     */
    public void doSaveToCloud(String mPath, List<FileInfo> itemLst, boolean isAddCount) {
        List<UploadItem> uploadLst = new ArrayList<UploadItem>();
        for (Iterator<FileInfo> itr = itemLst.iterator(); itr.hasNext();) {
            FileInfo item = itr.next();
            UploadItem uploadItem = new UploadItem(4, 2);

            String format = FileTool.getExtFromFilename(item.fileName);
            String filename = FileTool.getNameFromFilename(item.fileName);
            uploadItem.setFormat(format);
            long size = item.fileSize;

            uploadItem.setFile_size(String.valueOf(size));
            uploadItem.setCreateTime(String.valueOf(item.ModifiedDate));
            uploadItem.setFilename(filename);
            uploadItem.setProgress(String.valueOf(0));
            uploadItem.setTaskID(item.task_id);
            uploadItem.setDirName(item.dir_name);
            uploadItem.setPath(item.filePath);
            uploadItem.setIsAlbumPath(0);
            uploadItem.setMac(DataCache.getInstance().getAccessRouterMac());

            // Example: mPath "/a" and dir_name "d" give target path "/a/d"; without a dir_name the
            // target path is "/a".
            if (uploadItem.getDirName() != null) {
                uploadItem.setTargetPath(mPath + File.separator + uploadItem.getDirName());
            } else {
                uploadItem.setTargetPath(mPath);
            }

            String targetFolder = "";
            // A non-empty suffix_name marks a directory entry and names its folder, e.g. "/a/x";
            // otherwise the folder is mPath plus the file name, e.g. "/a/pic.jpg".
            if (item.suffix_name != null && item.suffix_name.length() > 0) {
                uploadItem.setDir(true);
                targetFolder = mPath + File.separator + item.suffix_name;

            } else {
                uploadItem.setDir(false);
                targetFolder = mPath + File.separator + item.fileName;
            }
            uploadItem.setTargetFolder(targetFolder);
            uploadLst.add(uploadItem);
        }
        submitTask(uploadLst, isAddCount, false);
    }

    /**
     * Runs only on Wi-Fi with auto album backup enabled, a backup path set, and a non-empty
     * comma-separated album list. Each picture is matched by path against the stored backup
     * records: unknown pictures get fresh items, known unfinished ones are queued again as
     * pending, and finished ones are skipped.
     */
    public void doAlbumBackup() {
        boolean isAutoAlbumBackup =  DataCache.getInstance().getConfig().isAutoAlbumBackup();
        boolean isWiFi = DataCache.getInstance().isWiFi();
        if(!isAutoAlbumBackup || !isWiFi)
            return;
        
        String needBackupAlbum = DataCache.getInstance().getConfig().getNeedBackupAlbum();
        if(DataCache.getInstance().getAlbumBackupPath().equals(""))
            return;
        
        if(needBackupAlbum.equals(""))
            return;
        
        String[] albums = needBackupAlbum.split(",");
        List<UploadItem> uploadLst = new ArrayList<UploadItem>();
        Map<String, UploadItem> backupList = Database.getInstance().getAlbumBackupList();
        
        for (String album : albums) {
            AutoFilter filter = new AutoFilter(true, false, false, false, false);
            File currFile = new File(album);
            // The return value of listFiles is ignored; the filter gathers the pictures as a side
            // effect, and they are read back from it.
            currFile.listFiles(filter);
            
            List<File> picList = filter.getPictureList();
            for (Iterator<File> itr = picList.iterator(); itr.hasNext();) {
                File item = itr.next();
                // With no stored backup records, every picture counts as new.
                if(backupList.size() == 0){
                    uploadLst.add(setAlbumBackupItem(currFile, item));
                }else{
                    boolean isSame = false;
                    for (UploadItem dbItem : backupList.values()) {
                        if(item.getPath().equals(dbItem.getPath())){
                            // status 5: already uploaded
                            if(dbItem.getStatus() != 5){
                                // A record marked remote restarts from byte 0 instead of resuming.
                                if(1 == dbItem.getIsRemote())
                                    dbItem.setProgress("0");
                                
                                dbItem.setStatus(2);
                                uploadLst.add(dbItem);
                            }
                            isSame = true;
                            break;
                        }
                    }
                    if(!isSame)
                        uploadLst.add(setAlbumBackupItem(currFile, item));
                }
            }
        }
        
        // The setting is read again after the scan, so a backup switched off meanwhile discards
        // the whole batch.
        if(!DataCache.getInstance().getConfig().isAutoAlbumBackup())
            uploadLst.clear();
        
        // While uploads are already queued, the batch is only written to the database; it is
        // neither queued nor added to mTaskMap.
        if(mTaskQueue.size() > 0){
            for (UploadItem uploadItem : uploadLst) {
                saveToDB(uploadItem);
            }
        }else{
            if(uploadLst.size() > 0)
                submitTask(uploadLst, false, true);
        }
    }
    
    /**
     * Builds a pending album item whose folder is the backup path, then the album's directory
     * name, then the file name. Example: backup path "/b", album "/sdcard/DCIM/Camera" and file
     * "a.jpg" give "/b/Camera/a.jpg".
     */
    public UploadItem setAlbumBackupItem(File albumFile, File item){
        UploadItem uploadItem = new UploadItem(4, 2);
        FileInfo fileInfo = FileTool.GetFileInfo(item);
        
        String format = FileTool.getExtFromFilename(fileInfo.fileName);
        String filename = FileTool.getNameFromFilename(fileInfo.fileName);
        uploadItem.setFormat(format);

        uploadItem.setFile_size(String.valueOf(fileInfo.fileSize));
        uploadItem.setCreateTime(String.valueOf(fileInfo.ModifiedDate));
        uploadItem.setFilename(filename);
        uploadItem.setProgress(String.valueOf(0));
        uploadItem.setTaskID(fileInfo.task_id);
        uploadItem.setMac(DataCache.getInstance().getAlbumBackupMac());

        uploadItem.setPath(fileInfo.filePath);
        uploadItem.setIsAlbumPath(1);
        
        uploadItem.setTargetFolder(DataCache.getInstance().getAlbumBackupPath() + File.separator + albumFile.getName() + File.separator + fileInfo.fileName);
        return uploadItem;
    }

    @SuppressLint("DefaultLocale")
	private String getTargetFolder(String type) {
        if (type != null && type.length() <= 0)
            return "文件";
        String ret = "";
        ret="文件";
        return ret;
    }

    /**
     * Skips ids already tracked, and skips finished items (status 5) when isAddCount is set. A
     * finished item that is submitted again restarts at byte 0; any other item resumes from the
     * upload size stored for it.
     */
    public void submitTask(UploadItem uploadItem, boolean isAddCount) {
        Log.i(Tag, "submitTask single enter!");
        if (mTaskMap.containsKey(uploadItem.getResid())) {
            return;
        }
        int status = Database.getInstance().getUploadItemStatus(uploadItem.getResid(), 0);
        if (status == 5 && isAddCount) {
            return;
        }
        if(status == 5)
            uploadItem.setProgress("0");
        else
            uploadItem.setProgress(Database.getInstance().getUploadSize(uploadItem.getResid(), 0));

        saveToDB(uploadItem);
        mTaskMap.put(uploadItem.getResid(), uploadItem);
        try {
            mTaskQueue.put(uploadItem);
            notifyRun();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        notifyRun();
    }

    /**
     * For non-album batches each item is checked like the single-item overload. An item whose file
     * name and target folder match a stored record is replaced by that record, which is set back
     * to pending. Album items go straight in with whatever progress they carry.
     */
    public void submitTask(List<UploadItem> uploadLst, boolean isAddCount, boolean isAlbumBackup) {
        Log.i(Tag, "submitTask enter!");
        boolean isAdd = false;
        if(!isAlbumBackup)
            Database.getInstance().updateAlbumBackup(3);
        
        for (Iterator<UploadItem> itr = uploadLst.iterator(); itr.hasNext();) {
            UploadItem uploadItem = itr.next();
            if (mTaskMap.containsKey(uploadItem.getResid())) {
                continue;
            }
            
            // Stops the rest of the batch without the wake-up at the end; items already queued
            // wait for the worker's next timed wake-up.
            if (!DataCache.getInstance().getConfig().isAutoAlbumBackup() && isAlbumBackup) {
                return;
            }
            
            if(!isAlbumBackup){
                int status = Database.getInstance().getUploadItemStatus(uploadItem.getResid(), 0);
                if (status == 5 && isAddCount) {
                    continue;
                }
                if(status == 5)
                    uploadItem.setProgress("0");
                else
                    uploadItem.setProgress(Database.getInstance().getUploadSize(uploadItem.getResid(), 0));
                
                String resId = Database.getInstance().isSameTargerPath(uploadItem.getFilename(), uploadItem.getTargetFolder());
                // "-1" means no matching record; when a match is found, the stored record and its
                // own resource id replace the new item.
                if(!resId.equals("-1")){
                    uploadItem = Database.getInstance().getUploadRecord(resId, 0);
                    if(uploadItem == null){
                        continue;
                    }
                    uploadItem.setStatus(2);
                }
            }
            
            saveToDB(uploadItem);
            mTaskMap.put(uploadItem.getResid(), uploadItem);
            try {
                mTaskQueue.put(uploadItem);
                isAdd = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (isAdd) {
            notifyRun();
        }
    }

    public void setStop() {
        isStop = true;
    }

    /**
     * Returns 0 when the whole file is sent, -1 on failure or when the service or device info is
     * unavailable, and 1 when the item is cancelled or its record disappears between chunks.
     */
    private int uploadFile() {

    	Log.i("GatewayMobile", "UploadService uploadFile enter!");

        if (!DataCache.getInstance().canAccessService()) {
            return -1;
        }
        
        if(DataCache.getInstance().getDeviceinfo() == null){
            return -1;
        }
        String requestURL = DataCache.getInstance().getDeviceinfo().getFile_entry() + "/fcloud/1.0/file";
        long totalLenth = -1;
        String token = DataCache.getInstance().getUserInfo().getToken();
        Log.i("GateMObile", "UploadService doUploadFileData,file Path:" + mCurrentItem.getPath() 
        		+ "RequestURL:" + requestURL);
        // Resumes from the stored byte offset, with -1 treated as 0. A missing file fails, and a
        // file whose length equals the offset counts as done without a request.
        long pos = Util.getLong(mCurrentItem.getProgress());
        if (pos == -1) {
            pos = 0;
        }
        File file = new File(mCurrentItem.getPath());
        if (!file.exists()) {
            return -1;
        }
        if (pos == file.length()) {
            return 0;
        }
        while (true) {
            // Each call sends from pos and returns a byte count to add to pos, or -1 on failure;
            // the loop repeats while the file is still longer than pos.
            totalLenth = UploadUtil.uploadFile(this, mCurrentItem.getPath(), requestURL, token, mCurrentItem.getTargetFolder(), pos, String.valueOf(Constants.UPLOAD_FILE));
            if (totalLenth != -1) {
                // The status is read again after every chunk, so a cancellation stored meanwhile
                // takes effect before the next chunk is sent.
                int nSatus = Database.getInstance().getUploadItemStatus(mCurrentItem.getResid(), 0);
                // status 3: cancelled
                if (nSatus == -1 || nSatus == 3) {
                    mTaskMap.remove(mCurrentItem.getResid());
                    mCurrentItem.setStatus(3);
                    return 1;
                }

                mCurrentItem.setStatus(1);
                pos += totalLenth;
                mCurrentItem.setProgress(String.valueOf(pos));
                // Progress is saved after each chunk, so a later attempt can resume from the
                // stored offset.
                updateStatueToDB(mCurrentItem);

                if ((file.length()) <= pos)
                    break;

                if (file.length() - pos == 0) {
                    totalLenth =  -1;
                    break;
                }

            } else {
                break;
            }
        }
        if (totalLenth == -1) {
            Log.i("intelligentrouter", "UploadService run uploadFile  fail,name:" + mCurrentItem.getPath());
            return -1;
        } else {
            Log.i("intelligentrouter", "UploadService run uploadFile  success,name:" + mCurrentItem.getPath());
        }
        return 0;
    }

    /**
     * Writes the bitmap to a temporary file next to the source, uploads it from offset 0 as a
     * thumbnail into the item's target folder, and deletes the temporary file whatever happens.
     * The result is only logged and never changes the item's status.
     */
    private void uploadThumb(Bitmap bitmap) {

        String tmpPngPath = mCurrentItem.getPath() + "tmp";
        if (bitmap != null) {
            boolean flag = Media.createThumbFile(tmpPngPath, bitmap);
            if (flag) {
                if(DataCache.getInstance().getDeviceinfo() == null){
                    return;
                }
                String requestURL = DataCache.getInstance().getDeviceinfo().getFile_entry() + "/fcloud/1.0/file";
                long totalLenth = -1;
                String token = DataCache.getInstance().getUserInfo().getToken();
                totalLenth = UploadUtil.uploadFile(this, tmpPngPath, requestURL, token, mCurrentItem.getTargetFolder(), 0, String.valueOf(Constants.UPLOAD_THUMB));
                if (totalLenth == -1) {
                    Log.i("intelligentrouter", "UploadService run handleUpload thumb  fail,path:" + tmpPngPath);
                } else {
                    Log.i("intelligentrouter", "UploadService run handleUpload thumb success,path:" + tmpPngPath);
                }
            }
            File tmpPng = new File(tmpPngPath);
            tmpPng.delete();
        } else {
            Log.i("intelligentrouter", "UploadService run uploadThumb  ,can't generate thumb,path:" + mCurrentItem.getPath());
        }
    }

    /**
     * The item leaves mTaskMap before its thumbnail is sent, so updateProgress answers true during
     * the thumbnail upload.
     */
    private void handleUploadSuccess() {
        mCurrentItem.setProgress(mCurrentItem.getFile_size());
        mCurrentItem.setStatus(5);
        updateStatueToDB(mCurrentItem);
        mTaskMap.remove(mCurrentItem.getResid());
        if (MediaHelper.isImage(mCurrentItem.getPath())) {
            Bitmap localBitmap = Media.createThumb(mCurrentItem.getPath(), Constants.PHOTO_THUMB_SIZE_240);
            uploadThumb(localBitmap);
        } else if (MediaHelper.isVideo(mCurrentItem.getPath())) {
            Bitmap videoBitmap = Media.createVideoThumb(mCurrentItem.getPath(), Constants.PHOTO_THUMB_SIZE_240);
            uploadThumb(videoBitmap);
        }
    }

    /**
     * Changes only the in-memory tracked item, not the database; an item already dropped from
     * mTaskMap is left alone.
     */
    private void handleUploadFail() {
        if (mTaskMap.containsKey(mCurrentItem.getResid())) {
            UploadItem item = mTaskMap.get(mCurrentItem.getResid());
            item.setStatus(4); // if upload failed, mark the task as failed
            item.setReupload_count(item.getReupload_count() + 1);
        }
    }

    private int handleUploadTask() {
        return uploadFile();
    }

    /**
     * notify wakes at most one waiting thread, and a call made while no thread is waiting is lost;
     * the worker's waits are timed, so it still wakes within 18 or 30 seconds.
     */
    public void notifyRun() {
        synchronized (mSyncObject) {
            mSyncObject.notify();
        }
    }

    /**
     * An interrupt is only logged and ends the wait early.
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
     * Called when the queue is empty but items remain tracked. Items over the retry limit are
     * collected first and removed in a second pass, while failed, uploading or pending items go
     * back on the queue as uploading.
     */
    private void checkCacheTask() {
        List<String> delTaskMap = new ArrayList<String>();
        delTaskMap.clear();
        for (Iterator<UploadItem> itr = mTaskMap.values().iterator(); itr.hasNext();) {
            UploadItem item = itr.next();
            if (item.getReupload_count() > RESUME_COUNt) {
                delTaskMap.add(item.getResid());
                continue;
            }
            // requeue failed, uploading or pending tasks
            if (item.getStatus() == 4 || item.getStatus() == 1 || item.getStatus() == 2) {
                try {
                    item.setStatus(1);
                    mTaskQueue.put(item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        for (Iterator<String> itr = delTaskMap.iterator(); itr.hasNext();) {
            String resid = itr.next();
            UploadItem item = mTaskMap.get(resid);
            // A dropped item is stored as failed, so it is no longer tracked in memory.
            item.setStatus(4);
            updateStatueToDB(item);
            mTaskMap.remove(resid);
            Log.i("GatewayMobile", "upload count had reached 6 ,remove the upload file:" + resid);
        }
    }

	@Override
    public void run() {
        int result;
        while (!isStop) {

        	Log.i("tag", "Start");
            // In remote mode the worker does nothing but sleep in 18-second steps.
            if(DataCache.getInstance().isRemote()){
                waitEvent(TIME_OUT_18);
                continue;
            }
            //上传队列和缓存队列都为0
            if (mTaskQueue.size() == 0 && mTaskMap.size() == 0)
                waitEvent(TIME_OUT_18);
            /**
             * 当上传队列为0 且缓存队列大于0 , 说明上一次上传由于某些原因失败， 需要重新回复上传
             */
            if (mTaskQueue.size() == 0 && mTaskMap.size() > 0) {
                checkCacheTask();
            }

            // If the queue is still empty after the earlier waits, the else branch runs; an idle
            // pass therefore lasts about 48 seconds (18 plus 30).
            if (mTaskQueue.size() > 0) {
                try {
                    mCurrentItem = mTaskQueue.take();
                    int status = Database.getInstance().getUploadItemStatus(mCurrentItem.getResid(), 0);
                    // Items cancelled or deleted while queued are dropped before any bytes are
                    // sent.
                    if (status == -1 || status == 3) {
                        mTaskMap.remove(mCurrentItem.getResid());
                        continue;
                    }

                    mCurrentItem.setStatus(1);
                    updateStatueToDB(mCurrentItem);
                    result = handleUploadTask();
                    // A result of 1 (cancelled during upload) is neither success nor failure;
                    // uploadFile has already dropped the item.
                    if (result == 0) {
                        handleUploadSuccess();
                    } else if (result == -1) {
                        handleUploadFail();
                        // a router that is briefly out of reach gets time before the next try
                        waitEvent(TIME_OUT_18);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCurrentItem != null) {
                        handleUploadFail();
                    }
                }
            } else {
                // Album backup is scanned only when nothing has been uploaded yet, or when the
                // last item finished or was cancelled.
                if(mCurrentItem == null 
                        || (mCurrentItem != null && (mCurrentItem.getStatus() == 5  || mCurrentItem.getStatus() == 3))){
                    doAlbumBackup();
                }
                waitEvent(30 * 1000);
            }
        }
    }

    /**
     * Progress callback passed to UploadUtil. While the current item is tracked, it stores any
     * non-empty target folder that is reported and returns false; once the item is no longer in
     * mTaskMap it returns true.
     */
    @Override
    public boolean updateProgress(long currentSize, String targetFolder) {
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
