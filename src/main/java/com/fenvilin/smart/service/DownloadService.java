/*
 * Queues router file downloads and runs them one at a time on a single background worker thread.
 * Submitted items are written to the database, stored in a map keyed by resource id and put on a
 * blocking queue. The worker takes items, checks the stored status for pause or deletion, and
 * calls FileDownloader chunk by chunk, writing progress to the map and database. Failed items stay
 * in the map, and checkCacheTask re-queues them whenever the queue runs empty, until their retry
 * count passes the limit. The map holds the live tasks, while the queue only orders the work.
 */
package com.fenvilin.smart.service;

import android.content.Context;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileDownloader;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.DownloadItem;
import com.fenvilin.smart.entity.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService implements Runnable, DownloadProgressInterface {
    private String Tag = "DownloadService";
    private Object mSyncObject = new Object();

    private boolean isStop = false;

    /**
     * The worker blocks on take here; checkCacheTask can put an item back while it is still in the
     * map.
     */
    private BlockingQueue<DownloadItem> mTaskQueue = new LinkedBlockingQueue();
    /**
     * Live tasks keyed by resid; its size is the download count, and removing an entry is how
     * pause, delete and completion show up in downloadFile and updateProgress.
     */
    private Map<String, DownloadItem> mTaskMap = Collections.synchronizedMap(new HashMap<String, DownloadItem>());
    /**
     * Item the worker thread is handling now; downloadFile, both result handlers and
     * updateProgress all read it.
     */
    private DownloadItem mDownloadingItem = null;
    private static DownloadService mService;
    /**
     * An item is dropped only when its retry count is strictly greater than this.
     */
    private static final int RESUME_COUNT = 6;

    private DownloadService() {
    }

    /**
     * The first call also starts the worker thread running run(), so using any submit method
     * brings the worker up.
     */
    public static DownloadService getInstance() {
        if (mService == null) {
            mService = new DownloadService();
            new Thread(mService).start();
        }
        return mService;
    }

    public void start(Context context) {
    }

    public int getDownloadCount() {
        return mTaskMap.size();
    }

    /**
     * The record is marked local (0) before it is written.
     */
    private void saveToDB(DownloadItem item) {
        item.setIsRemote(0);
        Database.getInstance().addDownloadRecord(item);
    }


    /**
     * The lookup and both removals happen under the map lock; the queue removal uses the mapped
     * instance, and an unknown resid changes nothing.
     */
    public void clearCache(DownloadItem item) {
        synchronized (mTaskMap) {
            DownloadItem downloadItem = mTaskMap.get(item.getResid());
            if(downloadItem == null){
                return;
            }
            mTaskQueue.remove(downloadItem);
            mTaskMap.remove(item.getResid());
        }
    }

    private void updateStatueToDB(DownloadItem item) {
        Database.getInstance().updateDownloadStatus(item.getResid(), item.getStatus(), item.getProgress());
    }




    /**
     * Entries with no name are skipped; zero-size files and empty directories are created locally
     * at once and stored as complete, and the rest get a unique save name and go to submitTask as
     * one batch. Example: "a.tar.gz" gives filename "a.tar" and format "gz", while ".bashrc" (dot
     * at index 0) keeps its whole name with an empty format.
     */
    public void submitFileListTask(List<FileInfo> fileList) {
        List<DownloadItem> array = new ArrayList();

        for (FileInfo file : fileList) {
            DownloadItem item = new DownloadItem(DownloadItem.FILE_TYPE_FILE, DownloadItem.STATUS_DOWNLOAD_WAITING);
            if (file.fileName == null || file.fileName.length() == 0) {
                continue;
            }
            String fileName;
            String fileTtpe=""; //后缀名（不含"."）
            int index = file.fileName.lastIndexOf(".");
            if (index > 0) {
                fileName = file.fileName.substring(0, index);
                fileTtpe = file.fileName.substring(index + 1);//去掉点号，获取扩展名
            }else
                fileName = file.fileName;

            item.setFile_size(String.valueOf(file.fileSize));
            item.setFilename(fileName);
            item.setDirName(file.dir_name);
            item.setTaskID(file.task_id);
            item.setDownloadURL(file.filePath);
            item.setFormat(fileTtpe); // 设置文件后缀名；

            //如果文件大小为0，不用下载，直接创建此文件
            if (file.fileSize == 0 || (file.IsDir&&file.Count==0)) {
                String path;
                String localPath = DataCache.getInstance().getConfig().getDefaultDownloadPath()
                        + File.separator;
                // The name keeps the path below the directory's parent: dir_name "/x/docs" puts
                // the last slash at 2, so "/x/docs/a.txt" becomes "docs/a.txt".
                if (item.getDirName() != null) {
                    int index2 = file.dir_name.lastIndexOf("/");
                    String name = getFileName(file.filePath.substring(index2+1));
                    if (!isInsideDownloadDir(name)) {
                        continue;
                    }
                    path = localPath + name;
                    // mkdirs also creates any missing parent folders.
                    fileName = path.substring(0,path.lastIndexOf("/"));
                    File f = new File(fileName);
                    if(f.exists() == false){
                        f.mkdirs();
                    }
                } else {
                    String name = getFileName(file.fileName);
                    if (!isInsideDownloadDir(name)) {
                        continue;
                    }
                    path = localPath + name;
                }
                File f = new File(path);
                try {
                    // An existing directory is reused; for files the name from getFileName is
                    // already free, so createNewFile makes a new empty file.
                    if (file.IsDir) {
                        if(f.exists() == false){
                            f.mkdir();
                        }
                    } else {
                        f.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                item.setStatus(DownloadItem.STATUS_COMPLETE);
                saveToDB(item);
            } else {
                setDownloadSaveName(item);
                if (!isInsideDownloadDir(item.getDownloadSaveName())) {
                    continue;
                }
                array.add(item);
            }
        }
        DownloadService.getInstance().submitTask(array);
    }

    /**
     * Zero-size items are ignored here, and a resid already in the map is only logged. New items
     * are saved, mapped, queued, and then the worker is woken from waitEvent; a worker blocked in
     * take is released by the put itself.
     */
    public void submitTask(DownloadItem task) {
        Log.i(Tag, "submitTask enter!");
        if (Util.getLong(task.getFile_size()) == 0) {
            return;
        }
        if (mTaskMap.containsKey(task.getResid())) {
            Log.i(Tag, "submitTask task exist,pid:" + task.getResid() + " Name:" + task.getFilename());
        } else {
            saveToDB(task);
            mTaskMap.put(task.getResid(), task);
            try {
                mTaskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            notifyRun();
        }
    }

    /**
     * Applies the single-task rules to each item and wakes the worker after each new one.
     */
    public void submitTask(List<DownloadItem> array) {
        Log.i(Tag, "submitTask enter!");
        for (DownloadItem task : array) {
            if (Util.getLong(task.getFile_size()) == 0) {
                continue;
            }
            if (mTaskMap.containsKey(task.getResid())) {
                Log.i(Tag, "submitTask task exist,pid:" + task.getResid() + " Name:" + task.getFilename());
            } else {
                saveToDB(task);
                mTaskMap.put(task.getResid(), task);
                try {
                    mTaskQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notifyRun();
            }
        }
    }


    /**
     * The flag is read only at the top of each loop pass, so a worker inside take or waitEvent
     * finishes that step first.
     */
    public void setStop() {
        this.isStop = true;
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the target must equal the
     * base or lie under it. The trailing separator stops "/dl" from matching "/dl2/x". A null name
     * or an IOException gives false.
     */
    private boolean isInsideDownloadDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath()).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.equals(base) || target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the name unchanged if nothing exists at it in the download directory, or else
     * stem_i.ext with the first free i from 0. Example: with "a.txt" taken, the result is
     * "a_0.txt", then "a_1.txt". Null or empty input gives "".
     */
    private String getFileName(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        String downloadPath = DataCache.getInstance().getConfig().getDefaultDownloadPath() + File.separator;

        String retName = filename;
        String localName = downloadPath + filename;
        String exName = "";
        String fName = filename;
        int index = filename.lastIndexOf(".");
        if (index > 0) {
            fName = filename.substring(0, index);
            exName = filename.substring(index);
        }

        int i = 0;
        File file = new File(localName);
        while (file.exists()) {
            retName = fName + "_" + i + exName;
            i++;
            file = new File(downloadPath + retName);
        }
        return retName;
    }

    /**
     * The name is built from filename plus format, with resid as the fallback. For a directory
     * item whose URL is longer than the directory name, the relative path below the directory's
     * parent replaces it. getFileName then makes the result unique.
     */
    public void setDownloadSaveName(DownloadItem item) {
        String fileName = null;
        if (item.getFormat() != null && item.getFormat().length() != 0) {
            if (item.getFilename() != null && item.getFilename().length() > 0) {
                fileName = item.getFilename() + "." + item.getFormat();
            } else {
                fileName = item.getResid() + "." + item.getFormat();
            }
        } else if (item.getFilename() != null && item.getFilename().length() > 0) {
            fileName = item.getFilename();
        } else {
            fileName = item.getResid();
        }
        if (item.getDirName() != null && item.getDownloadURL() != null && item.getDownloadURL().length() > item.getDirName().length()) {
            int index = item.getDirName().lastIndexOf("/");
            fileName = item.getDownloadURL().substring(index+1);
        }
        item.setDownloadSaveName(getFileName(fileName));
    }

    /**
     * Returns 0 when all bytes arrive. Returns -1 when the service can't be reached, there is no
     * device info, the save name falls outside the download directory, or the downloader fails.
     * Returns 1 when the item was paused or deleted mid-way. It resumes from the stored progress,
     * and each download call returns that round's byte count.
     */
    private int downloadFile() {
        if (!DataCache.getInstance().canAccessService() || DataCache.getInstance().getDeviceinfo() == null) {
            return -1;
        }


        String baseUrl = DataCache.getInstance().getDeviceinfo().getFile_entry() + "/fcloud/1.0/file";
        String token = DataCache.getInstance().getUserInfo().getToken();
        String path = DataCache.getInstance().getConfig().getDefaultDownloadPath();
        long totalSize = Util.getLong(mDownloadingItem.getFile_size());
        long totalRecved = Util.getLong(mDownloadingItem.getProgress());
        // A progress of -1 is treated as nothing received yet.
        if(totalRecved == -1)
        {
            totalRecved = 0;
        }

        if (mDownloadingItem.getDownloadSaveName() == null) {
            setDownloadSaveName(mDownloadingItem);
        }
        String localFileName = mDownloadingItem.getDownloadSaveName();
        if (!isInsideDownloadDir(localFileName)) {
            return -1;
        }

        int recv = 1;
        do {
            recv = FileDownloader.download(DownloadService.this, baseUrl
                    , mDownloadingItem.getDownloadURL(), token, localFileName, totalSize, path, totalRecved);
            if (recv == -1) {
                break;
            }
            // Re-reading the status after every chunk lets a pause or delete made elsewhere take
            // effect between chunks; returning 1 makes run neither complete nor fail the item.
            int state = Database.getInstance().getDownloadItemStatus(mDownloadingItem.getResid());
            if (state == -1 || state == DownloadItem.STATUS_PAUSE) {
                mTaskMap.remove(mDownloadingItem.getResid());
                return 1;
            }
            DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());
            if (item != null) {
                item.setProgress(String.valueOf(totalRecved + recv));//进度统一是从0开始算起的
                item.setStatus(DownloadItem.STATUS_DOWNLOADING);
                updateStatueToDB(item);
            }
            // The total is advanced only after the stored progress already shows the new value.
            totalRecved += recv;
        } while (totalSize > totalRecved);

        if (recv == -1) {
            Log.i("intelligentrouter", "DownloadService run downloadFile "
                    + " fail,name:" + localFileName);
            return -1;
        }
        Log.i("intelligentrouter", "DownloadService run downloadFile "
                + " success,name:" + localFileName);
        return 0;
    }

    private void handleDownloadSuccess() {
        // Removal comes first, so an updateProgress call from here on returns true.
        mTaskMap.remove(mDownloadingItem.getResid());
        mDownloadingItem.setProgress(mDownloadingItem.getFile_size());
        mDownloadingItem.setStatus(DownloadItem.STATUS_COMPLETE);
        updateStatueToDB(mDownloadingItem);
    }

    /**
     * The item stays in the map with status 4 and one more retry. Seven failures, each followed by
     * a wait, push the count past 6, and checkCacheTask then drops it.
     */
    private void handleDownloadFail() {
        // If the item left the map meanwhile, for example through clearCache, nothing is counted.
        if (mTaskMap.containsKey(mDownloadingItem.getResid())) {
            DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());
            item.setStatus(DownloadItem.STATUS_FAIL);
            item.setRedowncount(item.getRedowncount() + 1);
        }
    }

    /**
     * Runs under the map lock, as iterating a synchronized map's views requires. Every item with
     * status fail, downloading or waiting is marked downloading and queued again. Items over the
     * limit are gathered first and removed after the loop, because removing while iterating the
     * values would throw ConcurrentModificationException.
     */
    private void checkCacheTask() {
        synchronized (mTaskMap) {
        List<String> names = new ArrayList();
        names.clear();
        for (DownloadItem item : mTaskMap.values()) {
            if (item.getRedowncount() > RESUME_COUNT) {
                names.add(item.getResid());
            } else if (item.getStatus() == DownloadItem.STATUS_FAIL || item.getStatus() == DownloadItem.STATUS_DOWNLOADING || item.getStatus() == DownloadItem.STATUS_DOWNLOAD_WAITING) {
                try {
                    item.setStatus(DownloadItem.STATUS_DOWNLOADING);
                    mTaskQueue.put(item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        for (String name : names) {
            DownloadItem item = mTaskMap.get(name);
            item.setStatus(DownloadItem.STATUS_FAIL);
            updateStatueToDB(item);
            mTaskMap.remove(name);
            Log.i("GatewayMobile", "download count had reached 6 ,remove the download file:"
                    + name);
        }
        }
    }

    /**
     * notify is not remembered, so this does nothing unless a thread is inside waitEvent.
     */
    public void notifyRun() {
        synchronized (this.mSyncObject) {
            this.mSyncObject.notify();
        }
    }

    /**
     * Returns after 18 seconds or on notifyRun, whichever comes first.
     */
    private void waitEvent() {
        synchronized (this.mSyncObject) {
            try {
                this.mSyncObject.wait(18000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * While the cache reports remote mode, the loop only sleeps. Otherwise it refills the queue,
     * blocks on take, and drops items whose stored status is missing (-1) or paused. It then marks
     * the item downloading and acts on the result, where 1 needs no handling. Any exception is
     * printed and the loop goes on.
     */
    public void run() {
        while (!this.isStop) {
            try {
                if (DataCache.getInstance().isRemote())
                {
                    waitEvent();
                    continue;
                }

                // Example: one failed item in the map and an empty queue means it is re-queued.
                // With the map empty as well, take blocks until something is submitted.
                if ((mTaskQueue.size() == 0) && mTaskMap.size() > 0){
                    checkCacheTask();
                }
                mDownloadingItem = mTaskQueue.take();
                int state = Database.getInstance().getDownloadItemStatus(mDownloadingItem.getResid());
                if (state == -1 || state == DownloadItem.STATUS_PAUSE) {
                    mTaskMap.remove(mDownloadingItem.getResid());
                    continue;
                }
                mDownloadingItem.setStatus(DownloadItem.STATUS_DOWNLOADING);
                updateStatueToDB(mDownloadingItem);

                int ret = downloadFile();
                if (ret == 0) {
                    handleDownloadSuccess();
                } else if (ret == -1) {
                    handleDownloadFail();
                    // a router that is briefly out of reach gets time before the next try
                    waitEvent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the running byte count in the mapped item. It returns true once the current item has
     * left the map (paused, deleted or done) and false while the item is still tracked.
     */
    public boolean updateProgress(long totalRecved, String name) {
        if (mTaskMap.containsKey(mDownloadingItem.getResid())) {
            DownloadItem item = mTaskMap.get(mDownloadingItem.getResid());
            item.setProgress(String.valueOf(totalRecved));
        } else {
            return true;
        }
        return false;
    }
}
