/*
 * Runs one background worker thread that turns caller requests for file lists into batched
 * thumbnail downloads. Callers queue a list and a Handler through downloadFileThumb. The worker
 * takes the list, sorts uncached images and videos into groups of three on a stack, then pops one
 * group per loop pass, downloads it through ThumbDownloader and sends message 200 to the group's
 * Handler when any thumbnail arrived. Because groups sit on a stack, the most recently pushed
 * group is served first. While the data cache reports remote mode, the worker only sleeps.
 */
package com.fenvilin.smart.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Media;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.RouterFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ThumbService implements Runnable {

    public static final int TASK_CLOUD_FILE = 8;
    private static ThumbService mService;
    private static final int MAX_DOWNLOAD_THUMB_FOR_EACH = 3;
    /**
     * Written by the thread that calls setStop and read by the worker loop, hence volatile.
     */
    private volatile boolean isStop = false;
    private Object signalObject = new Object();
    /**
     * Requests from callers; take blocks the worker until one arrives.
     */
    private BlockingQueue<Task_Item> mTaskQueue = new LinkedBlockingQueue<Task_Item>();// 任务队列
    /**
     * Pending download groups; only the worker thread pushes and pops them, in
     * pushThumbDownloadRequest and run.
     */
    private Stack<Task_Item> mTaskThumbDownloadQueue = new Stack<Task_Item>();// 任务队列

    private ThumbService() {

    }

    public void start() {}

    /**
     * The first call creates the single instance and starts its worker thread; later calls return
     * that same instance.
     */
    public static ThumbService getInstance() {
        if (mService == null) {
            mService = new ThumbService();
            new Thread(mService).start();
        }
        return mService;
    }


    public void downloadFileThumb(Handler handler, List<RouterFileInfo> fileInfos) {

        if (fileInfos == null || fileInfos.size() == 0) {
            return;
        }
        Task_Item item = new Task_Item();
        item.setFileList(fileInfos);
        item.setHandler(handler);
        try {
            mTaskQueue.put(item);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        synchronized (signalObject) {
            signalObject.notify();
        }
    }


    /**
     * The empty item wakes a worker blocked in take so it can see isStop; because its list is
     * empty, nothing is pushed for it.
     */
    public void setStop() {
        isStop = true;
        Task_Item wake = new Task_Item();
        wake.setFileList(new ArrayList<RouterFileInfo>());
        mTaskQueue.offer(wake);
    }

    @SuppressLint("DefaultLocale")
    private void pushThumbDownloadRequest(List<RouterFileInfo> fileInfos, Handler handler) {
        Task_Item item;
        int count = 0;
        item = null;
        for (int k = 0; k < fileInfos.size(); k++) {
            FileInfo fileInfo = FileTool.GetFileInfo(fileInfos.get(k));
            String ext = FileTool.getExtFromFilename(fileInfo.fileName);
            if (ext != null) {
                // The extension is lowercased and prefixed with a dot before the lookups in the
                // Media extension sets.
                ext = "." + ext.toLowerCase();
            }
            boolean isImage = Media.PICTURE_EXTENSIONS.contains(ext);
            boolean isVideo = Media.VIDEO_EXTENSIONS.contains(ext);

            if (!fileInfo.IsDir && (isImage || isVideo)) {
                // Same key as ThumbDownloader.saveThumb, so a thumbnail stored there makes this
                // file be skipped next time.
                String key = fileInfo.filePath + String.valueOf(fileInfo.fileSize);
                boolean exist = Database.getInstance().existCloudThumb(key);
                if (!exist) {
                    // 每3个图像请求添加一个item才能更好的分配下载任务
                    if (count % MAX_DOWNLOAD_THUMB_FOR_EACH == 0) {
                        if (item != null && item.getThumbFileList().size() > 0) {
                            mTaskThumbDownloadQueue.push(item);
                        }
                        item = new Task_Item();
                        item.mHandler = handler;
                    }
                    count++;
                    item.getThumbFileList().add(fileInfo);
                }
            }
        }
        if (item != null && item.getThumbFileList().size() > 0) {
            mTaskThumbDownloadQueue.push(item);
        }
    }

    @Override
    public void run() {

        while (!isStop) {

            try {
                if (DataCache.getInstance().isRemote()) {
                    Thread.sleep(2000);
                    continue;
                }
                Task_Item item = null;
                // && binds tighter than ||: take a caller request when one is waiting, or block
                // for one when both queues are empty. With groups pending and no request waiting,
                // the pass goes straight to downloading, so new requests are expanded before older
                // groups are served.
                if (mTaskQueue.size() > 0 || mTaskQueue.size() == 0
                        && mTaskThumbDownloadQueue.size() == 0) {
                    item = mTaskQueue.take();
                    if (item == null) {
                        continue;
                    }
                }
                if (item != null && item.getFileList().size() > 0) {
                    pushThumbDownloadRequest(item.getFileList(), item.getHandler());
                }
                if (mTaskThumbDownloadQueue.size() == 0) {
                    continue;
                }
                // Only one group is downloaded per pass, so new caller requests are checked
                // between groups.
                Task_Item item1 = mTaskThumbDownloadQueue.pop();
                if (item1 == null || item1.getThumbFileList() == null || item1.getThumbFileList().size() == 0) {
                    continue;
                }
                String token = DataCache.getInstance().getUserInfo().getToken();
                // Without device info the group is put back and the worker waits two seconds
                // before trying again.
                if (DataCache.getInstance().getDeviceinfo() == null) {
                    mTaskThumbDownloadQueue.push(item1);
                    Thread.sleep(2000);
                    continue;
                }
                // The thumbnail endpoint is the device's file entry followed by a fixed path.
                List<Integer> sucList = ThumbDownloader.download(
                        DataCache.getInstance().getDeviceinfo().getFile_entry() + "/fcloud/1.0/thumbnail",
                        token,
                        item1.getThumbFileList());
                if (sucList != null) {
                    Log.i("intelligentrouter", "ThumbDownloadService run ,download :" + sucList.size() + " thumbs!");
                }

                // Message 200 is sent only when at least one index came back; a group that returns
                // nothing is dropped without notifying anyone or retrying.
                if (sucList != null && sucList.size() > 0) {
                    if (item1.mHandler != null) {
                        Message msg = new Message();
                        msg.what = 200;
                        item1.mHandler.sendMessage(msg);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves two roles: a caller request holding fileList and a Handler, and a download group
     * holding up to three entries in thumbFileList with the same Handler.
     */
    private class Task_Item {

        private Handler mHandler;
        private List<FileInfo> thumbFileList = new ArrayList();
        private List<RouterFileInfo> fileList;

        public Task_Item() {
        }

        public Handler getHandler() {
            return mHandler;
        }

        public void setHandler(Handler mHandler) {
            this.mHandler = mHandler;
        }

        public List<FileInfo> getThumbFileList() {
            return thumbFileList;
        }

        public List<RouterFileInfo> getFileList() {
            return fileList;
        }

        public void setFileList(List<RouterFileInfo> fileList) {
            this.fileList = fileList;
        }
    }
}
