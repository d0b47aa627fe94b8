/*
 * Lists router directories page by page and feeds their entries to a download service. downloadDir
 * stores one request per path, and the run loop takes one request per pass and asks FileManager
 * for a listing, passing a Handler owned by a separate looper thread. That handler turns each
 * response into FileInfo entries and submits them to RemoteDownloadService or DownloadService
 * according to remote mode. It then re-queues the directory with the returned offset until the
 * offset is "-1" or null. start must be called after getInstance so that both threads run.
 */
package com.fenvilin.smart.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.DownloadProgressInterface;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.DirDownloadItem;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.RouterFileInfo;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.http.message.FileListResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("HandlerLeak")
public class FileListGetService implements Runnable, DownloadProgressInterface {
	private static FileListGetService mService;
	private volatile boolean isStop = false;
	private Object mSyncObject = new Object();
	/**
	 * Keyed by directory path, so a later put for the same path replaces the earlier request.
	 */
	private Map<String, DirDownloadItem> mMessageQueue;
	private static MessageSenderThread mMessageSenderThread;
	private FileManager mFileManager;
	
	private FileListGetService()
	{
		mMessageSenderThread = new MessageSenderThread();
		mMessageQueue = new ConcurrentHashMap<String, DirDownloadItem>();
		mFileManager = new FileManager();
	}
	
	public void start()
	{
		new Thread(mMessageSenderThread).start();
		new Thread(mService).start();
	}
	
	public static FileListGetService getInstance()
	{
		if(mService == null)
		{
			mService = new FileListGetService();
		}
		return mService;
	}
	/**
	 * Quits the handler's looper if it exists and wakes run so the flag is seen without waiting
	 * out the timeout.
	 */
	public void setStop()
	{
		this.isStop = true;
		Handler handler = mMessageSenderThread.getHandler();
		if(handler != null)
		{
			handler.getLooper().quit();
		}
		notifyRun();
	}
	
	/**
	 * Paths already pending are skipped. The task id falls in 100000..999999: random*9+1 lies in
	 * [1,10), and times 100000 truncated to int gives that range.
	 */
	public void downloadDir(List<String> paths)
	{
		for(String path : paths)
		{
			if(!mMessageQueue.containsKey(path))
			{
				DirDownloadItem item = new DirDownloadItem();
				item.dir_path = path;
				item.task_id =  String.valueOf((int)((Math.random()*9+1)*100000));
				mMessageQueue.put(path, item);
			}
		}
		notifyRun();
	}
	private void notifyRun()
    {
    	synchronized(this.mSyncObject)
    	{
    		this.mSyncObject.notify();
    	}
    }
    
    private void waitEvent()
    {
    	synchronized(this.mSyncObject)
    	{
    		try {
				// Waits at most 20 seconds or until notifyRun.
				this.mSyncObject.wait(20*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    private void handFileListGet(DirDownloadItem dir)
    {
    	Log.i("intelligentrouter", "FileListGetService handFileListGet ,dir:"+dir.dir_path+" task_id:"+dir.task_id);
    	mFileManager.Filelist(mMessageSenderThread.getHandler(),dir.dir_path, dir.task_id, dir.offset, null, null, null);
    }
    
	@Override
	public void run() {
		while(!isStop)
		{
			// Requests stay queued until the handler exists, because responses are sent to it;
			// MessageSenderThread calls notifyRun once the handler is built to release them.
			if(mMessageQueue.size() > 0 && mMessageSenderThread.getHandler() != null){
				Iterator<String> it = mMessageQueue.keySet().iterator();
				if(it.hasNext())
				{
					String key = it.next();
					DirDownloadItem item = mMessageQueue.remove(key);
					handFileListGet(item);
				}
			}
			waitEvent();
		}
	}

	@Override
	public boolean updateProgress(long totalRecved, String name) {
		return false;
	}
	
	/**
	 * Runs a Looper on its own thread, so responses are handled in arrival order away from the
	 * caller's thread.
	 */
	class MessageSenderThread implements Runnable{
		/**
		 * volatile so the run loop sees the handler once this thread has created it.
		 */
		private volatile Handler mHandler = null;
		public MessageSenderThread()
		{
		}
		public Handler getHandler()
		{
			return mHandler;
		}
        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    try{
                        FileListResponse msgReceive = (FileListResponse)msg.obj;
                        boolean isRemote = DataCache.getInstance().isRemote();
                        if(msgReceive != null)
						{
							if(msgReceive.getList() != null&&msgReceive.getList().size()>0)
							{
								List<FileInfo> array = new ArrayList<FileInfo>();
								for(RouterFileInfo info:msgReceive.getList())
								{
									FileInfo fi = FileTool.GetFileInfo(info);
									Log.i("intelligentrouter", "FileListGetService submitTask to download,filePath:"+fi.filePath);
									fi.task_id = msgReceive.getTask_id();
									fi.dir_name = msgReceive.getDir_path();
									// Non-empty directories are not passed on; files and empty
									// directories are, and submitFileListTask creates the empty
									// ones locally.
									if(fi.IsDir && fi.Count>0)
                                    {
									    continue;
                                    }
									array.add(fi);
								}
                                if(isRemote){
                                    RemoteDownloadService.getInstance().submitFileListTask(array);
                                }else{
                                    DownloadService.getInstance().submitFileListTask(array);
                                }
							}else{
								// An empty listing submits the directory itself as an empty
								// folder, so it still gets created locally.
								List<FileInfo> array = new ArrayList<FileInfo>();
								FileInfo fi = new FileInfo();
								fi.dir_name = msgReceive.getDir_path();
								fi.filePath = fi.dir_name;
								fi.fileName = FileTool.getNameFromFilepath(fi.dir_name);
								fi.task_id = msgReceive.getTask_id();
								fi.Count = 0;
								fi.IsDir = true;
								array.add(fi);
                                if(isRemote){
                                    RemoteDownloadService.getInstance().submitFileListTask(array);
                                }else{
                                    DownloadService.getInstance().submitFileListTask(array);
                                }
							}

							// A null offset or "-1" ends paging for this directory; any other
							// value queues the next page.
							if(msgReceive.getOffset() != null && !msgReceive.getOffset().equals("-1"))
							{
								DirDownloadItem item = new DirDownloadItem();
								item.task_id = msgReceive.getTask_id();
								item.offset = msgReceive.getOffset();
								item.dir_path = msgReceive.getDir_path();
								mMessageQueue.put(item.dir_path, item);
								Log.i("intelligentrouter", "FileListGetService continue to get file list,offset:"
										+ item.offset);
							}
							// Wakes run for the next page or the next pending request.
							notifyRun();
						}
                        else
						{
							Log.i("intelligentrouter", "FileListGetService FileListResponse is null");
						}
                    }catch(Exception e){
                        e.printStackTrace();
                        // After an exception no next page is queued and run is not woken.
                        return;
                    }
                };
            };
            // If setStop ran before the handler existed, the looper quits at once and loop returns
            // right away.
            if(isStop)
            {
                Looper.myLooper().quit();
            }
            notifyRun();
            Looper.loop();
	}

	}
}
