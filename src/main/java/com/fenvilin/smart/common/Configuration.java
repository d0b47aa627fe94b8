package com.fenvilin.smart.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings the app runs on: the cloud bases from the settings file in the assets, the local
 * folders under the app's storage, and the flags saved across starts.
 */
public class Configuration {

	private static final String CONFIG_FILE = "config.properties";
	private static final String PREFS_NAME = "config";

	private Context mContext;
	private SharedPreferences mPrefs;

	private String mSkyHomeHttps;
	private String mSkyHomeHttp;
	private String mDefaultPath;
	private String mPreApkVersion = "";

	public Configuration(Context context) {
		mContext = context;
	}

	public void loadConfig() {
		loadSkyHome();

		// Null when the app's external storage is not available.
		File dir = mContext.getExternalFilesDir(null);
		mDefaultPath = dir != null ? dir.getPath() : null;

		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The version of the previous start is kept for this run, then the current one is saved.
		mPreApkVersion = mPrefs.getString("apk_version", "");
		String versionName = null;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString("apk_version", versionName).commit();
	}

	private void loadSkyHome() {
		Properties props = new Properties();
		try {
			InputStream in = mContext.getAssets().open(CONFIG_FILE);
			props.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mSkyHomeHttps = props.getProperty("skyhome_https");
		mSkyHomeHttp = props.getProperty("skyhome_http");
	}

	/**
	 * Drops the cloud address in use and takes the bases from the settings file again.
	 */
	public void clearIP() {
		loadSkyHome();
	}

	public String getSkyHomeHttps() {
		return mSkyHomeHttps;
	}

	public String getSkyHomeHttp() {
		return mSkyHomeHttp;
	}

	public String getDefaultPath() {
		return mDefaultPath;
	}

	public String getDefaultDownloadPath() {
		return mDefaultPath + File.separator + "download";
	}

	public String getCachePath() {
		return mDefaultPath + File.separator + "cache";
	}

	public String getIconsPath() {
		return mDefaultPath + File.separator + "icons";
	}

	public String getAppIconsPath() {
		return mDefaultPath + File.separator + "appicons";
	}

	public String getPreApkVersion() {
		return mPreApkVersion;
	}

	public boolean isAutoAlbumBackup() {
		return mPrefs.getBoolean("auto_album_backup", false);
	}

	public void saveAutoAlbumBackup(boolean autoBackup) {
		mPrefs.edit().putBoolean("auto_album_backup", autoBackup).commit();
	}

	/**
	 * Comma-separated folder paths, "" when none is chosen.
	 */
	public String getNeedBackupAlbum() {
		return mPrefs.getString("need_backup_album", "");
	}

	public void saveNeedBackupAlbum(String paths) {
		mPrefs.edit().putString("need_backup_album", paths).commit();
	}

	public boolean isFirstBackup() {
		return mPrefs.getBoolean("first_backup", true);
	}

	public void saveIsFirstBackup(boolean isFirst) {
		mPrefs.edit().putBoolean("first_backup", isFirst).commit();
	}

	public boolean isFirstApp() {
		return mPrefs.getBoolean("first_app", true);
	}

	public void saveIsFirstApp(boolean isFirst) {
		mPrefs.edit().putBoolean("first_app", isFirst).commit();
	}
}
