/*
 * Walks a directory as a FileFilter that admits only visible, non-blacklisted subdirectories and,
 * as a side effect, sorts visible non-empty files into per-type lists by lower-case extension.
 * Used with File.listFiles, the returned array holds only directories, while matching files
 * collect in the lists. The lists are never cleared, and the getters return the live lists. The
 * static helpers expose the same extension lookup for a single file.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class AutoFilter implements FileFilter {
	private ArrayList<File> mFilterAll;
	private ArrayList<File> mFilterPictureList;
	private ArrayList<File> mFilterAlbumList;
	private ArrayList<File> mFilterVideoList;
	private ArrayList<File> mFilterMusicList;
	private ArrayList<File> mFilterDocList;
	private boolean mIsAcceptPicture;
	private boolean mIsAcceptAlbum;
	private boolean mIsAcceptVideo;
	private boolean mIsAcceptMusic;
	private boolean mIsAcceptDoc;
	/**
	 * When set, every qualifying file goes to mFilterAll regardless of extension, and no type list
	 * is filled.
	 */
	private boolean mIsAll;
	
	public AutoFilter (boolean isAcceptPicture, boolean isAcceptVideo, boolean isAcceptMusic,boolean isAcceptDoc,boolean isAll) {
		mIsAcceptPicture = isAcceptPicture;
		mIsAcceptVideo = isAcceptVideo;
		mIsAcceptMusic = isAcceptMusic;
		mIsAcceptDoc = isAcceptDoc;
		mFilterPictureList = new ArrayList<File>();
		mFilterAlbumList = new ArrayList<File>();
		mFilterVideoList = new ArrayList<File>();
		mFilterMusicList = new ArrayList<File>();
		mFilterDocList = new ArrayList<File>();
		mFilterAll = new ArrayList<File>();
		mIsAll = isAll;
	}

	/**
	 * Album collection is one-shot: the first matching picture adds its parent folder and clears
	 * the flag, so this must be set again to record another folder.
	 */
	public void setIsAcceptAlbum (boolean isAcceptAlbum) {
		mIsAcceptAlbum = isAcceptAlbum;
	}
	
	public ArrayList<File> getAllFileList() {
		return mFilterAll;
	}
	
	public ArrayList<File> getPictureList () {
		return mFilterPictureList;
	}

	public ArrayList<File> getAlbumList() {
		return mFilterAlbumList;
	}

	public ArrayList<File> getVideoList () {
		return mFilterVideoList;
	}

	public ArrayList<File> getMusicList () {
		return mFilterMusicList;
	}

	public ArrayList<File> getDocList () {
		return mFilterDocList;
	}


	@Override
	@SuppressLint("DefaultLocale")
	public boolean accept(File pathname) {
		if (pathname.isHidden()) {
		    return false;
		}
		// Directories return true so that listFiles keeps them; the blacklist is matched against
		// the whole lower-cased path. A blacklisted directory is not a file, so it reaches the
		// final false.
		if (pathname.isDirectory() && !Media.FOLDER_BLACKLIST.contains(pathname.getPath().toLowerCase())) {
		    return true;
		}
		
		if (pathname.isFile() && FileTool.isNormalFile(pathname.getPath()) && FileTool.shouldShowFile(pathname)) {
	    		// Zero-length files are dropped before any list sees them.
	    		if (pathname.length() <= 0) {
				return false;
			}
	    		
			if (mIsAll) {
				mFilterAll.add(pathname);
				return false;
			}
	    		
		    	/*
		         * Judge the file type by its extension
		         */
		        String temp  = pathname.getName().toLowerCase();
		        // The extension keeps its dot and is lower case, so "Photo.JPG" gives ".jpg"; a
		        // name without a dot is skipped.
		        int pos = temp.lastIndexOf(".");
		        if (pos == -1) {
		            return false;
		        }
		        String ext = temp.substring(pos);
		        // The checks run in a fixed order, and the first match returns. With both picture
		        // and album enabled, a picture goes only to the picture list and no album folder
		        // is recorded.
		        if (mIsAcceptPicture && Media.PICTURE_EXTENSIONS.contains(ext)) {
		        	if(pathname.length() != 0){
		        		mFilterPictureList.add(pathname);
		        	}
		        return false;
		        }
		        if (mIsAcceptAlbum && Media.PICTURE_EXTENSIONS.contains(ext))  {
		        	mIsAcceptAlbum = false;
		        	if(pathname.length() != 0){
		        		mFilterAlbumList.add(pathname.getParentFile());
		        	}
		        	return false;
		        }
		        if (mIsAcceptMusic && Media.AUDIO_EXTENSIONS.contains(ext)) {
		        	if(pathname.length() != 0){
		        		mFilterMusicList.add(pathname);
		        	}
		        	return false;
		        }
		        if (mIsAcceptVideo && Media.VIDEO_EXTENSIONS.contains(ext)) {
		        	if(pathname.length() != 0) {
		        		mFilterVideoList.add(pathname);
		        	}
		        	return false;
		        }
		        // Extensions found in DOCUMENT_EXTENSIONS are collected as documents.
		        if (mIsAcceptDoc && Media.DOCUMENT_EXTENSIONS.contains(ext)) {
		        	if(pathname.length() != 0)	{
		        		mFilterDocList.add(pathname);
		        	}
		        	return false;
		        }
		}
		return false;
	}
	@SuppressLint("DefaultLocale")
	public static String canAccept(File pathname) {
		if (pathname.isHidden()) {
			return null;
		}
			
		if (pathname.isDirectory() && !Media.FOLDER_BLACKLIST.contains(pathname.getPath().toLowerCase())) {
			return null;
		}
		
		String temp  = pathname.getName().toLowerCase();
		int pos = temp.lastIndexOf(".");
		if (pos == -1) {
		    return null;
		}
		
		return temp.substring(pos);
	}
	
	/**
	 * Each of these helpers expects the extension in the form canAccept returns, dot included.
	 */
	public static boolean acceptPicture(String ext) {
		if (Media.PICTURE_EXTENSIONS.contains(ext)) {
			return true;
		}
		return false;
	}
	
	public static boolean acceptMusic(String ext) {
		if (Media.AUDIO_EXTENSIONS.contains(ext)) {
			return true;
		}
		return false;
	}

	public static boolean acceptVideo(String ext) {
		if (Media.VIDEO_EXTENSIONS.contains(ext)) {
			return true;
		}
		return false;
	}
	
	public static boolean acceptDoc(String ext) {
		if (Media.DOCUMENT_EXTENSIONS.contains(ext)) {
			return true;
		}
		return false;
	}
}
