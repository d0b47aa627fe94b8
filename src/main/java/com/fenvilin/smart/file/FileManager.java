package com.fenvilin.smart.file;

import android.os.Handler;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Logger;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.MoveORCopyParam;
import com.fenvilin.smart.entity.Path;
import com.fenvilin.smart.http.api.CancelTask;
import com.fenvilin.smart.http.api.Delete;
import com.fenvilin.smart.http.api.DownloadFileControl;
import com.fenvilin.smart.http.api.FileList;
import com.fenvilin.smart.http.api.GetStreamURL;
import com.fenvilin.smart.http.api.Info;
import com.fenvilin.smart.http.api.Mkdir;
import com.fenvilin.smart.http.api.MoveORCopy;
import com.fenvilin.smart.http.api.QueryAlbumPath;
import com.fenvilin.smart.http.api.QueryTaskProgress;
import com.fenvilin.smart.http.api.RemoteCheckFileProgress;
import com.fenvilin.smart.http.api.RemoteDownloadFileInfo;
import com.fenvilin.smart.http.api.RemoteGetServerIp;
import com.fenvilin.smart.http.api.RemoteUploadFileEnd;
import com.fenvilin.smart.http.api.RemoteUploadFileInfo;
import com.fenvilin.smart.http.api.Rename;
import com.fenvilin.smart.http.api.UninstallDisk;
import com.fenvilin.smart.http.client.FmsHttpClient;
import com.fenvilin.smart.service.WorkerService;

import java.util.List;

/**
 * Builds and sends the router-disk and file-relay calls, like RouterManager does for the router.
 * A method returns false only when no endpoint URL can be found. True means the request was
 * queued, not that the router accepted it. Results reach the caller's Handler through the
 * response listener created for that call; every call goes through WorkerService.pushTask.
 */
public class FileManager {
	
	public FileManager() {
		
	}
	
	/*
	 * disk partitions and their space
	 */
	public boolean info(final Handler handler) {
		Logger.log_info("info enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		InfoResponseListener response = new InfoResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_INFO);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		Info info = new Info();
		info.SetRequestData(isRemote, token, Constants.METHOD_INFO);
		
		WorkerService.getInstance().pushTask(info, response, httpClient);
		return true;
	}
	
	/*
	 * one page of a folder's entries
	 */
	public boolean Filelist(final Handler handler, final String path, final String task_id,
			final String offset, final String by, final String order, final String limit) {
		Logger.log_info("Filelist enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		FileListResponseListener response = new FileListResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_FILELIST);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		FileList fileList = new FileList();
		// FileList takes the method before the path and the task id last, unlike this method's
		// parameters.
		fileList.SetRequestData(isRemote, token, Constants.METHOD_FILELIST, path, offset, by, order, limit, task_id);
		
		WorkerService.getInstance().pushTask(fileList, response, httpClient);
		return true;
	}
	
	public boolean Mkdir(final Handler handler, final String path) {
		Logger.log_info("Mkdir enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		MkdirResponseListener response = new MkdirResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_MKDIR);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		Mkdir mkdir = new Mkdir();
		mkdir.SetRequestData(isRemote, token, Constants.METHOD_MKDIR, path);
		
		WorkerService.getInstance().pushTask(mkdir, response, httpClient);
		return true;
	}
	
	public boolean Rename(final Handler handler, final String oldPath, final String newPath) {
		Logger.log_info("Rename enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RenameResponseListener response = new RenameResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_RENAME);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		Rename rename = new Rename();
		rename.SetRequestData(isRemote, token, Constants.METHOD_RENAME, oldPath, newPath);
		
		WorkerService.getInstance().pushTask(rename, response, httpClient);
		return true;
	}
	
	/*
	 * copy and move share the request type; only the method string and the listener differ, so
	 * the handler can tell the two replies apart (113 copy, 111 move).
	 */
	public boolean Copy(final Handler handler, final List<MoveORCopyParam> list) {
		Logger.log_info("Copy enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		CopyResponseListener response = new CopyResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_COPY);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		MoveORCopy copy = new MoveORCopy();
		copy.SetRequestData(isRemote, token, Constants.METHOD_COPY, list);
		
		WorkerService.getInstance().pushTask(copy, response, httpClient);
		return true;
	}
	
	public boolean Move(final Handler handler, final List<MoveORCopyParam> list) {
		Logger.log_info("Move enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		MoveResponseListener response = new MoveResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_MOVE);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		MoveORCopy move = new MoveORCopy();
		move.SetRequestData(isRemote, token, Constants.METHOD_MOVE, list);
		
		WorkerService.getInstance().pushTask(move, response, httpClient);
		return true;
	}
	
	public boolean Delete(final Handler handler, final List<Path> list) {
		Logger.log_info("Delete enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		DeleteResponseListener response = new DeleteResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_DELETE);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		Delete delete = new Delete();
		delete.SetRequestData(isRemote, token, Constants.METHOD_DELETE, list);
		
		WorkerService.getInstance().pushTask(delete, response, httpClient);
		return true;
	}
	
	/*
	 * progress of a copy, move or delete task
	 */
	public boolean QueryTaskProgress(final Handler handler, final String task_id) {
		Logger.log_info("QueryTaskProgress enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		QueryTaskProgressResponseListener response = new QueryTaskProgressResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_QUERY_TASKID_PROGRESS);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		QueryTaskProgress queryTaskProgress = new QueryTaskProgress();
		queryTaskProgress.SetRequestData(isRemote, token, Constants.METHOD_QUERY_TASKID_PROGRESS, task_id);
		
		WorkerService.getInstance().pushTask(queryTaskProgress, response, httpClient);
		return true;
	}
	
	public boolean CancelTask(final Handler handler, final String task_id) {
		Logger.log_info("CancelTask enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		CancelTaskResponseListener response = new CancelTaskResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_CANCEL_TASKID);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		CancelTask cancelTask = new CancelTask();
		cancelTask.SetRequestData(isRemote, token, Constants.METHOD_CANCEL_TASKID, task_id);
		
		WorkerService.getInstance().pushTask(cancelTask, response, httpClient);
		return true;
	}
	
	/*
	 * stream URL of a router file
	 */
	public boolean GetStreamURL(final Handler handler, final String path, final String size) {
		Logger.log_info("GetStreamURL enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		GetStreamURLResponseListener response = new GetStreamURLResponseListener(handler);
		// Path and size are kept on the listener, which puts them on the reply for the handler.
		// Only the path is sent.
		response.setFilePath(path);
		response.setSize(size);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_GET_STREAMURL);
		httpClient.setEndpointURL(url);
		
		GetStreamURL getStreamURL = new GetStreamURL();
		// The request has no remote branch, and its body carries neither token nor method.
		getStreamURL.SetRequestData(path);
		
		WorkerService.getInstance().pushTask(getStreamURL, response, httpClient);
		return true;
	}
	
	/*
	 * eject the external disk
	 */
	public boolean uninstallDisk(final Handler handler) {
		Logger.log_info("uninstallDisk enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		UninstallDiskResponseListener response = new UninstallDiskResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_UNINSTALL_DISK);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		UninstallDisk uninstallDisk = new UninstallDisk();
		uninstallDisk.SetRequestData(isRemote, token, Constants.METHOD_UNINSTALL_DISK);
		
		WorkerService.getInstance().pushTask(uninstallDisk, response, httpClient);
		return true;
	}
	
	/*
	 * album backup folder of this phone; the listener caches it in DataCache
	 */
	public boolean queryAlbumPath(final Handler handler) {
		Logger.log_info("queryAlbumPath enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		QueryAlbumPathResponseListener response = new QueryAlbumPathResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_QUERY_ALBUM_PATH);
		httpClient.setEndpointURL(url);
		
		boolean isRemote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		QueryAlbumPath queryAlbumPath = new QueryAlbumPath();
		// The router keeps one backup folder per terminal type and device id, the same values
		// the logins send.
		queryAlbumPath.SetRequestData(Constants.TERMINAL_TYPE, DataCache.getInstance().getDeviceID(),
				isRemote, token, Constants.METHOD_QUERY_ALBUM_PATH);
		
		WorkerService.getInstance().pushTask(queryAlbumPath, response, httpClient);
		return true;
	}
	
	/*
	 * file relay: how far each remote upload has got to the router
	 */
	public boolean RemoteCheckFileProgress(final Handler handler, final List<String> resids) {
		Logger.log_info("RemoteCheckFileProgress enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RemoteCheckFileProgressResponseListener response = new RemoteCheckFileProgressResponseListener(handler);
		httpClient.setResponseListener(response);
		
		// No method string: the request goes to its own file-relay path.
		httpClient.setEndpointURL(url);
		
		RemoteCheckFileProgress remoteCheckFileProgress = new RemoteCheckFileProgress();
		remoteCheckFileProgress.SetRequestData(resids);
		
		WorkerService.getInstance().pushTask(remoteCheckFileProgress, response, httpClient);
		return true;
	}
	
	/*
	 * file relay: address of the server that takes (upload) or serves (download) resid
	 */
	public boolean RemoteGetServerIp(final Handler handler, final String resid, final boolean isGetUploadIP) {
		Logger.log_info("RemoteGetServerIp enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RemoteGetServerIPListener response = new RemoteGetServerIPListener(handler);
		// The upload lookup does not send resid, so the listener puts it on the reply.
		response.setResid(resid);
		httpClient.setResponseListener(response);
		
		// No method string: the request goes to its own file-relay path.
		httpClient.setEndpointURL(url);
		
		RemoteGetServerIp remoteGetServerIp = new RemoteGetServerIp();
		remoteGetServerIp.SetRequestData(resid, isGetUploadIP);
		
		WorkerService.getInstance().pushTask(remoteGetServerIp, response, httpClient);
		return true;
	}
	
	/*
	 * file relay: announce an upload of resid to the router at path
	 */
	public boolean RemoteUploadFileInfo(final Handler handler, final String file_size, final String is_thumb,
			final String path, final String resid, final String local_path, final int block_size) {
		Logger.log_info("RemoteUploadFileInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RemoteUploadFileInfoListener response = new RemoteUploadFileInfoListener(handler);
		// On success the listener asks for the upload server's address with this resid.
		response.setResid(resid);
		response.setPath(local_path);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_UPLOAD_FILE_INFO);
		httpClient.setEndpointURL(url);
		
		String token = DataCache.getInstance().getToken();
		
		RemoteUploadFileInfo remoteUploadFileInfo = new RemoteUploadFileInfo();
		// A name clash on the router keeps both files, as the local upload does ("newcopy").
		remoteUploadFileInfo.SetRequestData(token, Constants.METHOD_UPLOAD_FILE_INFO, String.valueOf(block_size),
				file_size, is_thumb, Constants.REMOTE_FILE_NEWCOPY, path, resid);
		
		WorkerService.getInstance().pushTask(remoteUploadFileInfo, response, httpClient);
		return true;
	}
	
	/*
	 * file relay: every block of resid is on the relay server at ip
	 */
	public boolean RemoteUploadFileEnd(final Handler handler, final String resid, final String ip) {
		Logger.log_info("RemoteUploadFileEnd enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RemoteUploadFileEndListener response = new RemoteUploadFileEndListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_UPLOAD_FILE_END);
		httpClient.setEndpointURL(url);
		
		String token = DataCache.getInstance().getToken();
		
		RemoteUploadFileEnd remoteUploadFileEnd = new RemoteUploadFileEnd();
		remoteUploadFileEnd.SetRequestData(token, Constants.METHOD_UPLOAD_FILE_END, resid, ip);
		
		WorkerService.getInstance().pushTask(remoteUploadFileEnd, response, httpClient);
		return true;
	}
	
	/*
	 * file relay: ask the router to push the file at path to the relay as resid
	 */
	public boolean RemoteDownloadFileInfo(final Handler handler, final String path, final String resid,
			final int block_size) {
		Logger.log_info("RemoteDownloadFileInfo enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		RemoteDownloadFileInfoListener response = new RemoteDownloadFileInfoListener(handler);
		// On success the listener asks for the download server's address with this resid.
		response.setResid(resid);
		response.setPath(path);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_DOWNLOAD_FILE_INFO);
		httpClient.setEndpointURL(url);
		
		String token = DataCache.getInstance().getToken();
		
		RemoteDownloadFileInfo remoteDownloadFileInfo = new RemoteDownloadFileInfo();
		remoteDownloadFileInfo.SetRequestData(token, Constants.METHOD_DOWNLOAD_FILE_INFO, String.valueOf(block_size),
				path, resid);
		
		WorkerService.getInstance().pushTask(remoteDownloadFileInfo, response, httpClient);
		return true;
	}
	
	/*
	 * file relay: drop the remote downloads of these resids (their transfers were deleted)
	 */
	public boolean downloadFileControl(final Handler handler, final List<String> resids) {
		Logger.log_info("downloadFileControl enter!");
		
		String url = DataCache.getInstance().getAPIHttpURL();
		if (url == null)
			return false;
		
		FmsHttpClient httpClient = new FmsHttpClient();
		DownloadFileControlResponseListener response = new DownloadFileControlResponseListener(handler);
		httpClient.setResponseListener(response);
		
		httpClient.setMethod(Constants.METHOD_DOWNLOAD_FILE_CONTROL);
		httpClient.setEndpointURL(url);
		
		String token = DataCache.getInstance().getToken();
		
		DownloadFileControl downloadFileControl = new DownloadFileControl();
		// The action is "delete": the transfer list calls this only for downloads it has just
		// deleted, and again with the resids of a reply that was not 200.
		downloadFileControl.SetRequestData(resids, Constants.METHOD_DELETE, token, Constants.METHOD_DOWNLOAD_FILE_CONTROL);
		
		WorkerService.getInstance().pushTask(downloadFileControl, response, httpClient);
		return true;
	}
}
