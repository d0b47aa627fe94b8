/*
 * Keeps the app's local SQLite store: per-file upload and download records, saved accounts, cached
 * cloud thumbnails, feedback problem texts, searched file paths and renamed terminals. Callers get
 * the single instance from getInstance and must call start with a Context before anything else,
 * because start opens mDb and runs the helper's create or upgrade step. Nearly every method locks
 * the instance, so work on the shared connection runs one call at a time. Directory transfers have
 * no rows of their own. Their counts and status are rebuilt from file rows grouped by task id, and
 * many reads are limited to the router MAC held by DataCache.
 */
package com.fenvilin.smart.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvilin.smart.entity.DownloadItem;
import com.fenvilin.smart.entity.UploadItem;
import com.fenvilin.smart.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazy singleton whose only live state is mDb. The string constants below must match the column
 * names spelled out literally in the CREATE statements of DatabaseHelper.
 */
public class Database {
	public final static String TAG = "Database";
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static Database instance;
	/**
	 * Null until start runs. Only getUserInfo checks it, so any other method called before start
	 * throws NullPointerException.
	 */
	private SQLiteDatabase mDb;
	private String DB_NAME = "skyworth_database";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and recreates the tables flagged below.
	 */
	private final int DB_VERSION = 13;

	/**
	 * Upgrade flags, one per table. A 1 means onUpgrade drops the table and recreates it empty,
	 * losing its rows; a 0 keeps the table and its data. With these values, upload, download,
	 * search-file and terminal rows are lost on upgrade, while users, thumbnails and feedback
	 * survive.
	 */
	private int drop_upload_table = 1;
	private int drop_download_table = 1;
	private int drop_cloud_thumb_table = 0;
	private int drop_user_table = 0;
	private int drop_feedback_table = 0;
	private int drop_searchfile_table = 1;
	private int drop_terminal_table = 1;

	/**
	 * Column names of upload_record. UPLOADRECORD_FORMAT is "format" here, while the download
	 * table uses "file_format", so the two constant sets cannot be swapped.
	 */
	private final String UPLOADRECORD_TABLE_NAME = "upload_record";
	private final String UPLOADRECORD_RESID = "resid";
	private final String UPLOADRECORD_ROUTER_MAC = "router_mac";
	private final String UPLOADRECORD_NAME = "name";
	private final String UPLOADRECORD_SAVE_NAME = "save_name";
	private final String UPLOADRECORD_SIZE = "size";
	private final String UPLOADRECORD_UPLOADEDSIZE = "uploaded_size";
	private final String UPLOADRECORD_LOCALPATH = "local_path";
	private final String UPLOADRECORD_BEGINDATE = "begin_date";
	private final String UPLOADRECORD_ENDDATE = "end_date";
	private final String UPLOADRECORD_URL = "url";
	/**
	 * How status values are treated in this class: task-wide updates skip rows at 5, and a
	 * directory whose rows are all at 5 gets 5. The pause methods move 1 and 2 to 3. Directory
	 * summaries count 1, 3 and 4 separately.
	 */
	private final String UPLOADRECORD_STATUS = "file_status";
	private final String UPLOADRECORD_FILETYPE = "file_type";
	private final String UPLOADRECORD_FORMAT = "format";
	private final String UPLOADRECORD_CREATE_TIME = "create_time";
	private final String UPLOADRECORD_TARGET_FOLDER = "target_folder";
	private final String UPLOADRECORD_DIR_NAME = "directory_name";
	private final String UPLOADRECORD_IP = "server_ip";
	private final String UPLOADRECORD_TASK_ID = "task_id";
	private final String UPLOADRECORD_IS_REMOTE = "is_remote";
	private final String UPLOADRECORD_FILE_TO_ROUTER = "file_to_router";
	private final String UPLOADRECORD_CAN_UPLOAD = "can_upload";
	/**
	 * Holds the block number last passed to updateFileToRouterStatus. The download table reuses
	 * the same column name, block_sequence.
	 */
	private final String UPLOADRECORD_TO_ROUTER_BLOCK = "block_sequence";
	private final String UPLOADRECORD_TAEGET_PATH = "target_path";
	/**
	 * 1 marks an album-backup row and 0 a normal upload. getUploadRecord(int) reads only 0, and
	 * the album methods read only 1.
	 */
	private final String UPLOADRECORD_ALBUM_BACKUP = "album_backup";

	/**
	 * Column names of download_record. Several share their string with an upload column but refer
	 * to the other table.
	 */
	private final String DOWNLOADRECORD_TABLE_NAME = "download_record";
	private final String DOWNLOADRECORD_RESID = "resid";
	private final String DOWNLOADRECORD_ROUTER_MAC = "router_mac";
	private final String DOWNLOADRECORD_NAME = "name";
	private final String DOWNLOADRECORD_SAVE_NAME = "save_name";
	private final String DOWNLOADRECORD_SIZE = "size";
	private final String DOWNLOADRECORD_DOWNLOADEDSIZE = "downloaded_size";
	private final String DOWNLOADRECORD_LOCALPATH = "local_path";
	private final String DOWNLOADRECORD_BEGINDATE = "begin_date";
	private final String DOWNLOADRECORD_ENDDATE = "end_date";
	private final String DOWNLOADRECORD_URL = "url";
	private final String DOWNLOADRECORD_STATUS = "file_status";
	private final String DOWNLOADRECORD_FILETYPE = "file_type";
	private final String DOWNLOADRECORD_FORMAT = "file_format";
	private final String DOWNLOADRECORD_DIR_NAME = "directory_name";
	private final String DOWNLOADRECORD_IP = "server_ip";
	private final String DOWNLOADRECORD_TASK_ID = "task_id";
	private final String DOWNLOADRECORD_IS_REMOTE = "is_remote";
	private final String DOWNLOADRECORD_FILE_TO_CLOUD = "file_to_cloud";
	private final String DOWNLOADRECORD_CAN_DOWNLOAD = "can_download";
	private final String DOWNLOADRECORD_TO_CLOUD_BLOCK = "block_sequence";

	/**
	 * Thumbnail cache keyed by path, with the compressed image stored as a BLOB.
	 */
	private final String CLOUD_THUMB_TABLE_NAME = "cloud_thumb_table";
	private final String CLOUD_THUMB_PATH = "path";
	private final String CLOUD_THUMB_PICTURE = "picture";

	/**
	 * Saved accounts; the name column is the primary key.
	 */
	private final String USER_TABLE_NAME = "user_table";
	private final String USER_NAME = "name";
	private final String USER_PASSWORD = "password";
	private final String USER_LOGIN_TIME = "login_time";
	private final String USER_IS_LOGOUT = "is_logout";
	private final String USER_LAST_LOGIN_DEVICE = "last_login_device";
	private final String USER_SYSENTRY = "sys_entery";
	private final String USER_DEVICE_ID = "device_id";
	private final String USER_IS_ADMIN = "is_admin";
	private final String USER_PORTRAITID = "portrait_id";

	/**
	 * Problem texts stored by numeric id.
	 */
	private final String FEEDBACK_TABLE_NAME = "feedback_table";
	private final String FEEDBACK_PROBLEMID = "feedback_problemID";
	private final String FEEDBACK_PROBLEM_DESC = "feedback_problem_desc";

	/**
	 * Searched file paths with their type; the path is the primary key.
	 */
	private final String SEARCHFILE_TABLE_NAME = "search_file_table";
	private final String SEARCHFILE_FILE_PATH = "file_path";
	private final String SEARCHFILE_FILE_TYPE = "file_type";
	
	
	/**
	 * User-chosen names for terminals, looked up by MAC.
	 */
	private final String TERMINAL_NAME_TABLE_NAME = "terminal_name_table";
	private final String TERMINAL_NAME_MAC = "terminal_mac";
	private final String TERMINAL_NAME_NEW = "terminal_new_name";
	
	public enum mediaColumn {
		MEDIA_TABLE_NAME, MEDIA_PATH, MEDIA_TIME, MEDIA_LENGTH, MEDIA_TYPE, MEDIA_PICTURE, MEDIA_TITLE, MEDIA_ARTIST, MEDIA_GENRE, MEDIA_ALBUM,
		MEDIA_WIDTH, MEDIA_HEIGHT, MEDIA_ARTWORKURL, MEDIA_AUDIOTRACK, MEDIA_SPUTRACK, MEDIA_DATE_LENGTH
	};

	/**
	 * Non-static inner helper, so it reads the outer instance's DB_NAME, DB_VERSION and drop flags
	 * when creating or upgrading.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only from onUpgrade. IF EXISTS keeps it from failing when a flagged table is
		 * absent.
		 */
		public void dropMediaTableQuery(SQLiteDatabase db) {
			if (drop_upload_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS upload_record;";
				db.execSQL(dropMedia);
			}
			
			if(drop_download_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS download_record;";
				db.execSQL(dropMedia);
			}
			
			if (drop_cloud_thumb_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS cloud_thumb_table;";
				db.execSQL(dropMedia);
			}

			if (drop_user_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS user_table;";
				db.execSQL(dropMedia);
			}

			if (drop_feedback_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS feedback_table;";
				db.execSQL(dropMedia);
			}
			
			if (drop_searchfile_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS search_file_table;";
				db.execSQL(dropMedia);
			}

			if (drop_terminal_table == 1) {
				String dropMedia = "DROP TABLE IF EXISTS terminal_name_table;";
				db.execSQL(dropMedia);
			}
		}

		/**
		 * name is the primary key, so each account has one row. The LONG type name gives
		 * login_time numeric affinity in SQLite.
		 */
		public void createUserTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS user_table "
					+ "(" + "name TEXT PRIMARY KEY NOT NULL, "
					+ "password VARCHAR(200), "
					+ " login_time LONG, "
					+ "is_logout INTEGER, "
					+ "last_login_device VARCHAR(200), "
					+ "device_id VARCHAR(200), "
					+ "is_admin INTEGER, "
					+ "sys_entery VARCHAR(200), "
					+ "portrait_id VARCHAR(200) "
					+ ");";
			
			db.execSQL(createMedia);
		}

		/**
		 * No key or unique constraint, so duplicate paths are avoided only because setCloudThumb
		 * updates before it inserts.
		 */
		public void createCloudThumbTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS cloud_thumb_table "
					+ "(" + "path VARCHAR(1024), " + "picture BLOB "  + ");";

			db.execSQL(createMedia);
		}

		/**
		 * resid is the primary key, which lets addUploadRecord's replace overwrite a record with
		 * the same resid. size and uploaded_size are text columns that getUploadDirRecord adds up
		 * with sum().
		 */
		public void createUploadRecordTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS upload_record "
					+ "(" + "resid TEXT PRIMARY KEY NOT NULL, " 
					+ "router_mac VARCHAR(200), "
					+ "name VARCHAR(200), " 
					+ "save_name VARCHAR(200), " 
					+ "size VARCHAR(50), "
					+ "uploaded_size VARCHAR(50), " 
					+ "begin_date VARCHAR(200), "
					+ "end_date VARCHAR(200), " 
					+ "url VARCHAR(256), " 
					+ "file_status INTEGER, "
					+ "file_type INTEGER ," 
					+ "format VARCHAR(100), " 
					+ "create_time VARCHAR(100), "
					+ "target_folder VARCHAR(256), " 
					+ "target_path VARCHAR(256), " 
					+ "directory_name VARCHAR(256), " 
					+ "is_remote INTEGER ," 
					+ "local_path VARCHAR(256), " 
					+ "file_to_router INTEGER ," 
					+ "can_upload INTEGER ," 
					+ "block_sequence INTEGER ," 
					+ "album_backup INTEGER ," 
					+ "server_ip VARCHAR(50)," 
					+ "task_id VARCHAR(100)"
					+ ");";

			db.execSQL(createMedia);
		}

		/**
		 * Same key rule as upload_record. Here downloaded_size is INTEGER while size stays text.
		 */
		public void createDownloadRecordTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS download_record "
					+ "(" 
					+ "resid TEXT PRIMARY KEY NOT NULL, "
					+ "local_path VARCHAR(256), "
					+ "router_mac VARCHAR(200), " 
					+ "name VARCHAR(200), " 
					+ "save_name VARCHAR(200), "
					+ "size VARCHAR(200), " 
					+ "downloaded_size INTEGER, "
					+ "begin_date VARCHAR(200), " 
					+ "end_date VARCHAR(200), " 
					+ "url VARCHAR(256), "
					+ "file_status INTEGER, "
					+ "file_type INTEGER, " 
					+ "file_format VARCHAR(200), " 
					+ "directory_name VARCHAR(256), "
					+ "is_remote INTEGER ," 
					+ "file_to_cloud INTEGER ,"
					+ "can_download INTEGER ," 
					+ "block_sequence INTEGER ," 
					+ "server_ip VARCHAR(50)," 
					+ "task_id VARCHAR(100)"
					+ ");";

			db.execSQL(createMedia);
		}
		
		/**
		 * No key; addFeedbackDesc keeps one row per problem id by updating before it inserts.
		 */
		public void createFeedbackTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS feedback_table "
					+ "(" 
					+ "feedback_problemID INTEGER, "
					+ "feedback_problem_desc TEXT "
					+ " );";

			db.execSQL(createMedia);
		}
		
		/**
		 * file_path is the key, so a path is stored once with its latest type.
		 */
		public void createSearchFileTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS search_file_table "
					+ "(" + "file_path TEXT PRIMARY KEY NOT NULL, "
					+ "file_type TEXT "
					+ " );";

			db.execSQL(createMedia);
		}


		/**
		 * terminal_mac is not unique; only addTerminal's update-first write keeps one row per MAC.
		 */
		public void createTerminalTableQuery(SQLiteDatabase db) {
			String createMedia = "CREATE TABLE IF NOT EXISTS terminal_name_table "
					+ "(" 
					+ "terminal_mac TEXT, "
					+ "terminal_new_name TEXT "
					+ " );";

			db.execSQL(createMedia);
		}


		/**
		 * Used when the database file is first created. IF NOT EXISTS in each statement lets it
		 * run against tables that already exist.
		 */
		private void createdb(SQLiteDatabase db) {
			createUserTableQuery(db);
			createCloudThumbTableQuery(db);
			createUploadRecordTableQuery(db);
			createDownloadRecordTableQuery(db);
			createFeedbackTableQuery(db);
			createSearchFileTableQuery(db);
			createTerminalTableQuery(db);
		}

		/**
		 * Recreates only the tables dropped by dropMediaTableQuery, using the same flags. A kept
		 * table is not altered, so a column added to its CREATE statement will not appear in
		 * databases upgraded from an older version.
		 */
		private void upgradedb(SQLiteDatabase db) {
			if (drop_user_table == 1) {
				createUserTableQuery(db);
			}
			
			if (drop_cloud_thumb_table == 1) {
				createCloudThumbTableQuery(db);
			}
			
			if (drop_upload_table == 1) {
				createUploadRecordTableQuery(db);
			}
			
			if (drop_download_table == 1) {
				createDownloadRecordTableQuery(db);
			}
			
			if (drop_feedback_table == 1) {
				createFeedbackTableQuery(db);
			}
			
			if (drop_searchfile_table == 1) {
				createSearchFileTableQuery(db);
			}
			
			if (drop_terminal_table == 1) {
				createTerminalTableQuery(db);
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createdb(db);
		}

		/**
		 * SQLiteOpenHelper passes the DB_VERSION given to its constructor as newVersion, so any
		 * upgrade from a lower version takes this branch. Flagged tables are dropped first and
		 * then recreated; in the other order, CREATE IF NOT EXISTS would skip the old tables and
		 * the drop would leave them missing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < DB_VERSION && newVersion == DB_VERSION) {
				dropMediaTableQuery(db);
				upgradedb(db);
			}
		}
	}// end dataBaseHelper

	/**
	 * Private, so instances come only from getInstance.
	 */
	private Database() {
	}

	/**
	 * Opens the writable database, which runs onCreate or onUpgrade when needed; this must happen
	 * before any other method is called. Calling it again builds a new helper and replaces mDb.
	 */
	public void start(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		mDb = dbHelper.getWritableDatabase();
	}

	/**
	 * Synchronized on the class so two threads cannot create separate instances. It does not open
	 * the database.
	 */
	public static synchronized Database getInstance() {
		if (instance == null) {
			instance = new Database();
		}
		return instance;
	}

	/**
	 * Clears only the thumbnail cache; the other tables keep their rows.
	 */
	public synchronized void emptyDatabase() {
	    mDb.delete(CLOUD_THUMB_TABLE_NAME, null, null);
	}

	/**
	 * Upsert keyed by account name: update the existing row, and insert through replace only when
	 * no row matched.
	 */
	public synchronized void addUser(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(USER_NAME, user.getAccount());
		values.put(USER_PASSWORD, user.getPassword());
		values.put(USER_LOGIN_TIME, user.getLoginTime());
		values.put(USER_IS_LOGOUT, user.isLogout());
		values.put(USER_LAST_LOGIN_DEVICE, user.getLastLoginDevice());
		values.put(USER_IS_ADMIN, user.isAdmin());
		values.put(USER_SYSENTRY, user.getSysEntry());
		values.put(USER_DEVICE_ID, user.getDeviceid());
		values.put(USER_PORTRAITID, user.getPortrait_id());
		
		// 替换逻辑
		long resultValue = mDb.update(USER_TABLE_NAME, values, USER_NAME + "=?", new String[] { user.getAccount() });
		Logger.log_info("addUser replace update:" + resultValue);
		// update returns the number of rows changed, so 0 means the account has no row yet.
		if (resultValue <= 0)
		{
		    resultValue = mDb.replace(USER_TABLE_NAME, "NULL", values);
			Logger.log_info("addUser replace return:" + resultValue);
		}
	}

    /**
     * Changes only the password; nothing is written if the account has no row.
     */
    public synchronized void updatePassword(String name, String pwd) {
        if (name == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(USER_PASSWORD, pwd);
        mDb.update(USER_TABLE_NAME, values, USER_NAME + "=?", new String[] { name });
    }
	
    /**
     * true is stored as 1, which getUserInfo reads back as logged out.
     */
    public synchronized void userLogout(String name) {
        if (name == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(USER_IS_LOGOUT, true);
        mDb.update(USER_TABLE_NAME, values, USER_NAME + "=?", new String[] { name });
    }
	
	/**
	 * Maps the selected columns by position, so the projection order and the getInt/getString
	 * indexes must change together. Returns an empty list before start. The final order comes from
	 * Util.CompareUserLoginTime, not from the query.
	 */
	public List<UserInfo> getUserInfo() {
		synchronized (this) {
			List<UserInfo> list = new ArrayList<UserInfo>();
			if (null == mDb) {
				return list;
			}
			Cursor c = mDb.query(USER_TABLE_NAME, new String[] { USER_NAME,
					USER_PASSWORD, USER_LOGIN_TIME, USER_IS_LOGOUT, USER_IS_ADMIN,
					USER_LAST_LOGIN_DEVICE, USER_SYSENTRY, USER_DEVICE_ID,USER_PORTRAITID},
					null, null, null, null, null);
			while (c.moveToNext()) {
				UserInfo user = new UserInfo(false);
				user.setAccount(c.getString(0));
				user.setPassword(c.getString(1));
				user.setLoginTime(c.getLong(2));
				// Any stored value other than 1, including 0, counts as false.
				if (c.getInt(3) == 1) { // 1 is true
					user.setLogout(true);
				} else {
					user.setLogout(false);
				}
				if (c.getInt(4) == 1) { // 1 is true
					user.setAdmin(true);
				} else {
					user.setAdmin(false);
				}
				user.setLastLoginDevice(c.getString(5));
				user.setSysEntry(c.getString(6));
				user.setDeviceid(c.getString(7));
				user.setPortrait_id(c.getString(8));

				list.add(user);
			}
			c.close();
			
			// 按登录时间排序
			Collections.sort(list, Util.CompareUserLoginTime);
			
			return list;
		}
	}

    /**
     * Removes the account's row; a null account is ignored.
     */
    public synchronized void deleteUserInfo(String account) {
        if (account == null) {
            return;
        }
        mDb.delete(USER_TABLE_NAME, USER_NAME + "=?", new String[] { account });
    }

	/**
	 * Stores or overwrites one upload row keyed by resid. A missing begin date is also filled with
	 * the current time on the caller's record, so later writes of the same record keep it.
	 */
	public synchronized void addUploadRecord(UploadItem record) {
		if (null == record.getBeginUploadDate()) {
			record.setBeginUploadDate(String.valueOf(TimeUtil.getCurrentTimeMS()));
		}

		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_ROUTER_MAC, record.getMac());
		values.put(UPLOADRECORD_NAME, record.getFilename());
		values.put(UPLOADRECORD_SAVE_NAME, record.getUploadSaveName());
		values.put(UPLOADRECORD_SIZE, record.getFile_size());
		values.put(UPLOADRECORD_UPLOADEDSIZE, record.getProgress());
		values.put(UPLOADRECORD_LOCALPATH, record.getPath());
		values.put(UPLOADRECORD_BEGINDATE, record.getBeginUploadDate());
		values.put(UPLOADRECORD_ENDDATE, record.getEndUploadDate());
		values.put(UPLOADRECORD_URL, record.getUploadURL());
		values.put(UPLOADRECORD_STATUS, record.getStatus());
		values.put(UPLOADRECORD_FILETYPE, record.getFileType());
		values.put(UPLOADRECORD_FORMAT, record.getFormat());
		values.put(UPLOADRECORD_CREATE_TIME, record.getCreateTime());
		values.put(UPLOADRECORD_TARGET_FOLDER, record.getTargetFolder());
		values.put(UPLOADRECORD_TAEGET_PATH, record.getTargetPath());
		values.put(UPLOADRECORD_DIR_NAME, record.getDirName());
		values.put(UPLOADRECORD_TASK_ID, record.getTaskID());
		values.put(UPLOADRECORD_IS_REMOTE, record.getIsRemote());
		values.put(UPLOADRECORD_RESID, record.getResid());
		values.put(UPLOADRECORD_FILE_TO_ROUTER, record.getFile_to_router());
		values.put(UPLOADRECORD_CAN_UPLOAD, record.getCan_upload());
		values.put(UPLOADRECORD_TO_ROUTER_BLOCK, record.getTo_router_block());
		values.put(UPLOADRECORD_ALBUM_BACKUP, record.getIsAlbumPath());
		values.put(UPLOADRECORD_IP, record.getUpload_IP());

		// 替换逻辑
         mDb.replace(UPLOADRECORD_TABLE_NAME, "NULL", values);

		// replace has already deleted any row with this resid and inserted the new one, so this
		// update normally rewrites that row and returns 1. resultValue stays -1 only when update
		// throws, and only then is a plain insert tried.
		long resultValue = -1;
		try{
			resultValue = mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_RESID + "=?",
					new String[] { record.getResid() });
			Log.i("Inte", "addUploadRecord replace update:" + resultValue);
		}catch(Exception e){};
		
		
		
		if (resultValue < 0) {
			// 新数据
			resultValue = mDb.insert(UPLOADRECORD_TABLE_NAME, "NULL", values);
			Log.i("GatewayMobile", "addDownloadRecord insert  return:" + resultValue);
		}

	}

	/**
	 * File-level uploads for the current router: rows with no directory name, the given is_remote
	 * value and album_backup 0, keyed by resid. Returns an empty map when DataCache has no router
	 * MAC. The MAC, is_remote and album flag are not selected; they are set from the filter
	 * values, which every returned row matches.
	 */
	public Map<String, UploadItem> getUploadRecord(int fordownloadicon) {
		synchronized (this) {
			Map<String, UploadItem> uploadMap = new HashMap<String, UploadItem>();

			DataCache dataCache = DataCache.getInstance();
			String mac = dataCache.getAccessRouterMac();
			if (mac == null) {
				return uploadMap;
			}

			String args = UPLOADRECORD_DIR_NAME+" is null "+" and "+UPLOADRECORD_IS_REMOTE
					+" =? and "+UPLOADRECORD_ROUTER_MAC+" =? "+" and "+UPLOADRECORD_ALBUM_BACKUP+" =?";
			// Placeholders are bound in order: is_remote, then router_mac, then album_backup.
			Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{
					UPLOADRECORD_NAME, UPLOADRECORD_SIZE, UPLOADRECORD_UPLOADEDSIZE, UPLOADRECORD_LOCALPATH,
					UPLOADRECORD_BEGINDATE, UPLOADRECORD_ENDDATE, UPLOADRECORD_URL, UPLOADRECORD_STATUS,
					UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT, UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER,
					UPLOADRECORD_TASK_ID, UPLOADRECORD_DIR_NAME, UPLOADRECORD_RESID, UPLOADRECORD_FILE_TO_ROUTER,
					UPLOADRECORD_CAN_UPLOAD, UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, UPLOADRECORD_TAEGET_PATH,
					UPLOADRECORD_IP}, args, new String[]{String.valueOf(fordownloadicon), mac, String.valueOf(0)},
					null, null, null);
			// Column indexes below follow the projection order, from 0 for name through 20 for
			// server_ip.
			while (c.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setDir(false);
				item.setFilename(c.getString(0));
				item.setFile_size(c.getString(1));
				item.setProgress(c.getString(2));
				item.setPath(c.getString(3));
				item.setBeginUploadDate(c.getString(4));
				item.setEndUploadDate(c.getString(5));
				item.setUploadURL(c.getString(6));
				item.setStatus(c.getInt(7));
				item.setFileType(c.getInt(8));
				item.setFormat(c.getString(9));
				item.setCreateTime(c.getString(10));
				item.setTargetFolder(c.getString(11));
				item.setTaskID(c.getString(12));
				item.setDirName(c.getString(13));
				item.setResid(c.getString(14));
				item.setFile_to_router(c.getInt(15));
				item.setCan_upload(c.getInt(16));
				item.setTo_router_block(c.getInt(17));
				item.setUploadSaveName(c.getString(18));
				item.setTargetPath(c.getString(19));
				item.setUpload_IP(c.getString(20));
				item.setMac(mac);
				item.setIsRemote(fordownloadicon);
				item.setIsAlbumPath(0);
				
				uploadMap.put(item.getResid(), item);
			}
			c.close();
			return uploadMap;
		}
	}

	/**
	 * Album-backup rows for the backup router from DataCache. There is no directory-name filter,
	 * so directory files are included, and unlike getUploadRecord(int) each row's is_remote is
	 * read from the row.
	 */
	public Map<String, UploadItem> getAlbumBackupList() {
		synchronized (this) {
			Map<String, UploadItem> uploadMap = new HashMap<String, UploadItem>();

			DataCache dataCache = DataCache.getInstance();
			String backupMac = dataCache.getAlbumBackupMac();
			if (backupMac == null) {
				return uploadMap;
			}

			String args = UPLOADRECORD_ROUTER_MAC+" =? and "+UPLOADRECORD_ALBUM_BACKUP+" =?";
			// Bound in order: backup MAC, then album flag 1.
			Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{UPLOADRECORD_NAME, UPLOADRECORD_SIZE,
					UPLOADRECORD_UPLOADEDSIZE, UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE, UPLOADRECORD_ENDDATE,
					UPLOADRECORD_URL, UPLOADRECORD_STATUS, UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT,
					UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER, UPLOADRECORD_TASK_ID, UPLOADRECORD_DIR_NAME,
					UPLOADRECORD_RESID, UPLOADRECORD_FILE_TO_ROUTER, UPLOADRECORD_CAN_UPLOAD, UPLOADRECORD_TO_ROUTER_BLOCK,
					UPLOADRECORD_SAVE_NAME, UPLOADRECORD_TAEGET_PATH,UPLOADRECORD_IS_REMOTE, UPLOADRECORD_IP}, args,
					new String[]{backupMac, String.valueOf(1)}, null, null, null);
			while (c.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setDir(false);
				item.setFilename(c.getString(0));
				item.setFile_size(c.getString(1));
				item.setProgress(c.getString(2));
				item.setPath(c.getString(3));
				item.setBeginUploadDate(c.getString(4));
				item.setEndUploadDate(c.getString(5));
				item.setUploadURL(c.getString(6));
				item.setStatus(c.getInt(7));
				item.setFileType(c.getInt(8));
				item.setFormat(c.getString(9));
				item.setCreateTime(c.getString(10));
				item.setTargetFolder(c.getString(11));
				item.setTaskID(c.getString(12));
				item.setDirName(c.getString(13));
				item.setResid(c.getString(14));
				item.setFile_to_router(c.getInt(15));
				item.setCan_upload(c.getInt(16));
				item.setTo_router_block(c.getInt(17));
				item.setUploadSaveName(c.getString(18));
				item.setTargetPath(c.getString(19));
				item.setIsRemote(c.getInt(20));
				item.setUpload_IP(c.getString(21));
				item.setIsAlbumPath(1);
				item.setMac(backupMac);
				uploadMap.put(item.getResid(), item);
			}
			c.close();
			return uploadMap;
		}
	}

	/**
	 * Summarises every album-backup row of the backup router into one UploadItem. With no backup
	 * MAC it returns a fresh item with nothing set here.
	 */
	public UploadItem getAlbumBackupRecord() {
		synchronized (this) {
			UploadItem item = new UploadItem();

			DataCache dataCache = DataCache.getInstance();
			String backupMac = dataCache.getAlbumBackupMac();
			if (backupMac == null) {
				return item;
			}

			// Three single-row counts: all rows, rows at status 5, and rows at status 3.
			Cursor totalcursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as totalcount"},
					UPLOADRECORD_ALBUM_BACKUP+" =? and "+UPLOADRECORD_ROUTER_MAC+" =?", new String[]{String.valueOf(1),
							backupMac}, null, null, null);

			Cursor completecursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as completecount"},
					UPLOADRECORD_STATUS+ " =?  and "+UPLOADRECORD_ALBUM_BACKUP+" =?  and "+ UPLOADRECORD_ROUTER_MAC+" =?",
					new String[]{String.valueOf(5), String.valueOf(1), backupMac}, null, null, null);

			// The status 3 value is written into the SQL, while the album flag and MAC are bound.
			Cursor pausecursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as pausecount"},
					UPLOADRECORD_STATUS+" = 3"+" and "+UPLOADRECORD_ALBUM_BACKUP+" =?"+" and "+
							UPLOADRECORD_ROUTER_MAC+" =?", new String[]{String.valueOf(1), backupMac}, null,
					null, null);

			// Paused and complete counts are read before the total loop because the status choice
			// inside that loop compares against them.
			while (pausecursor.moveToNext()) {
				item.setDirPausecount(pausecursor.getInt(0));
			}

			while (completecursor.moveToNext()) {
				item.setDirCompleteCount(completecursor.getInt(0));
			}

			while (totalcursor.moveToNext()) {
				item.setDirTotalCount(totalcursor.getInt(0));

				// Worked cases: total 10 and complete 10 gives 5. Total 10, complete 4 and paused
				// 6 gives 3, since every unfinished row is paused. With paused 5 instead, the
				// result is 1. With no rows at all, total and complete are both 0, so the result
				// is 5.
				if (item.getDirTotalCount() == item.getDirCompleteCount()) {
					item.setStatus(5);
				} else if (item.getDirPausecount() == (item.getDirTotalCount() - item.getDirCompleteCount())) {
					item.setStatus(3);
				} else {
					item.setStatus(1);
				}
			}
			totalcursor.close();
			completecursor.close();
			pausecursor.close();

			return item;
		}
	}

	/**
	 * Sets a status on every album-backup row not yet at 5. The filter has no MAC, so this covers
	 * all routers.
	 */
	public void updateAlbumBackup(int status){
		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_STATUS, status);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_STATUS+" !=? and "
				+UPLOADRECORD_ALBUM_BACKUP+" =? ", new String[] {String.valueOf(5),
				String.valueOf(1)});
	}

	/**
	 * resids of rows with is_remote 1 and file_to_router 0, across all routers and including both
	 * file and directory rows.
	 */
	public List<String> getNotToRouterRemoteFile() {
		synchronized (this) {
			List<String> resIDs = new ArrayList<String>();

			String args = UPLOADRECORD_IS_REMOTE+" =? and "+UPLOADRECORD_FILE_TO_ROUTER+" =?";
			Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{UPLOADRECORD_RESID}, args, new String[]{
					String.valueOf(1), String.valueOf(0)}, null, null, null);
			while (c.moveToNext()) {
				resIDs.add(c.getString(0));
			}
			c.close();
			return resIDs;
		}
	}

	/**
	 * Rows of one task at one status and is_remote value, keyed by resid. String.valueOf turns a
	 * null taskId into the text "null", which then matches only rows storing that text.
	 */
	public Map<String, UploadItem> getUploadRecord(String taskId, int status, int from) {

		synchronized (this) {
			Map<String, UploadItem> uploadMap = new HashMap<String, UploadItem>();

			String args = UPLOADRECORD_TASK_ID+" =? and "+UPLOADRECORD_STATUS+" =? and "+UPLOADRECORD_IS_REMOTE+" =?";
			Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{UPLOADRECORD_NAME, UPLOADRECORD_SIZE,
					UPLOADRECORD_UPLOADEDSIZE, UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE, UPLOADRECORD_ENDDATE,
					UPLOADRECORD_URL, UPLOADRECORD_STATUS, UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT,
					UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER, UPLOADRECORD_TASK_ID,
					UPLOADRECORD_DIR_NAME, UPLOADRECORD_RESID, UPLOADRECORD_FILE_TO_ROUTER, UPLOADRECORD_CAN_UPLOAD,
					UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, UPLOADRECORD_TAEGET_PATH,
					UPLOADRECORD_ROUTER_MAC, UPLOADRECORD_IP}, args, new String[]{String.valueOf(taskId), String.valueOf(status), String.valueOf(from)}, null, null, null);
			while (c.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setDir(false);
				item.setFilename(c.getString(0));
				item.setFile_size(c.getString(1));
				item.setProgress(c.getString(2));
				item.setPath(c.getString(3));
				item.setBeginUploadDate(c.getString(4));
				item.setEndUploadDate(c.getString(5));
				item.setUploadURL(c.getString(6));
				item.setStatus(c.getInt(7));
				item.setFileType(c.getInt(8));
				item.setFormat(c.getString(9));
				item.setCreateTime(c.getString(10));
				item.setTargetFolder(c.getString(11));
				item.setTaskID(c.getString(12));
				item.setDirName(c.getString(13));
				item.setResid(c.getString(14));
				item.setFile_to_router(c.getInt(15));
				item.setCan_upload(c.getInt(16));
				item.setTo_router_block(c.getInt(17));
				item.setUploadSaveName(c.getString(18));
				item.setTargetPath(c.getString(19));
				item.setMac(c.getString(20));
				item.setUpload_IP(c.getString(21));
				item.setIsRemote(from);

				uploadMap.put(item.getResid(), item);
			}
			c.close();

			return uploadMap;
		}
	}

	/**
	 * Returns null when no row matches. resid is the primary key, so at most one row can be read.
	 */
	public UploadItem getUploadRecord(String resId, int from) {
		synchronized (this) {
			UploadItem item = null;

			String args = UPLOADRECORD_RESID+" =? and "+UPLOADRECORD_IS_REMOTE+" =?";

			Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{UPLOADRECORD_NAME, UPLOADRECORD_SIZE,
					UPLOADRECORD_UPLOADEDSIZE, UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE, UPLOADRECORD_ENDDATE,
					UPLOADRECORD_URL, UPLOADRECORD_STATUS, UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT,
					UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER, UPLOADRECORD_TASK_ID,
					UPLOADRECORD_DIR_NAME, UPLOADRECORD_RESID, UPLOADRECORD_FILE_TO_ROUTER, UPLOADRECORD_CAN_UPLOAD,
					UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, UPLOADRECORD_TAEGET_PATH,
					UPLOADRECORD_ROUTER_MAC, UPLOADRECORD_IP}, args, new String[]{String.valueOf(resId), String.valueOf(from)},
					null, null, null);
			while (c.moveToNext()) {
				item = new UploadItem();
				item.setDir(false);
				item.setFilename(c.getString(0));
				item.setFile_size(c.getString(1));
				item.setProgress(c.getString(2));
				item.setPath(c.getString(3));
				item.setBeginUploadDate(c.getString(4));
				item.setEndUploadDate(c.getString(5));
				item.setUploadURL(c.getString(6));
				item.setStatus(c.getInt(7));
				item.setFileType(c.getInt(8));
				item.setFormat(c.getString(9));
				item.setCreateTime(c.getString(10));
				item.setTargetFolder(c.getString(11));
				item.setTaskID(c.getString(12));
				item.setDirName(c.getString(13));
				item.setResid(c.getString(14));
				item.setFile_to_router(c.getInt(15));
				item.setCan_upload(c.getInt(16));
				item.setTo_router_block(c.getInt(17));
				item.setUploadSaveName(c.getString(18));
				item.setTargetPath(c.getString(19));
				item.setMac(c.getString(20));
				item.setUpload_IP(c.getString(21));
				item.setIsRemote(from);
			}
			c.close();
			return item;
		}
	}

	/**
	 * Builds one summary item per directory task for the current router. Five GROUP BY task_id
	 * queries run: totals with summed sizes, and counts at status 5, 1, 3 and 4. The four count
	 * results go into maps by task id first, then each total row takes its counts from them. A
	 * task with no row at some status keeps the new item's default count for it.
	 */
	public Map<String, UploadItem> getUploadDirRecord(int isRemote) {
		synchronized (this) {
			Map<String, UploadItem> uploadMap = new HashMap<String, UploadItem>();
			Map<String, UploadItem> completeMap = new HashMap<String, UploadItem>();
			Map<String, UploadItem> uploadingMap = new HashMap<String, UploadItem>();
			Map<String, UploadItem> pauseMap = new HashMap<String, UploadItem>();
			Map<String, UploadItem> failMap = new HashMap<String, UploadItem>();

			DataCache dataCache = DataCache.getInstance();
			String mac = dataCache.getAccessRouterMac();
			if (mac == null) {
				return uploadMap;
			}

			String totalarg = UPLOADRECORD_DIR_NAME+" is not null"+" and "+UPLOADRECORD_IS_REMOTE+" =?"+" and "+
					UPLOADRECORD_ROUTER_MAC+" =?";
			// Columns that are neither counted nor summed take their values from one row of each
			// group, chosen by SQLite. Directory name, begin date, save name and target path
			// therefore assume all files of a task share them. sum(file_to_router) gives the
			// number of files marked at the router when that column holds only 0 or 1.
			Cursor totalcursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as totalcount", UPLOADRECORD_TASK_ID,
					UPLOADRECORD_DIR_NAME, UPLOADRECORD_BEGINDATE, "sum("+UPLOADRECORD_SIZE+") as "+UPLOADRECORD_SIZE,
					"sum("+UPLOADRECORD_UPLOADEDSIZE+") as "+UPLOADRECORD_UPLOADEDSIZE, "sum("+UPLOADRECORD_FILE_TO_ROUTER+
					") as "+UPLOADRECORD_FILE_TO_ROUTER, UPLOADRECORD_SAVE_NAME, UPLOADRECORD_TAEGET_PATH}, totalarg,
					new String[]{String.valueOf(isRemote), mac}, UPLOADRECORD_TASK_ID, null, null);

			// Each count query repeats the directory, is_remote and MAC filters of the total
			// query, so its groups line up with the totals by task id.
			String completearg = UPLOADRECORD_DIR_NAME+" is not null"+" and "+UPLOADRECORD_STATUS+" = 5"
					+" and "+UPLOADRECORD_IS_REMOTE+" =?"+" and "+UPLOADRECORD_ROUTER_MAC+" =?";
			Cursor completecursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as completecount",
					UPLOADRECORD_TASK_ID}, completearg, new String[]{String.valueOf(isRemote), mac},
					UPLOADRECORD_TASK_ID, null, null);

			String uploadingarg = UPLOADRECORD_DIR_NAME+" is not null "+" and "+UPLOADRECORD_STATUS+" = 1"
					+" and "+UPLOADRECORD_IS_REMOTE+" =?"+" and "+UPLOADRECORD_ROUTER_MAC+" =?";
			Cursor uploadingcursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as uploadingcount",
					UPLOADRECORD_TASK_ID}, uploadingarg, new String[]{String.valueOf(isRemote), mac},
					UPLOADRECORD_TASK_ID, null, null);

			String pausearg = UPLOADRECORD_DIR_NAME+" is not null "+" and "+UPLOADRECORD_STATUS+" = 3"
					+" and "+UPLOADRECORD_IS_REMOTE+" =?"+" and "+UPLOADRECORD_ROUTER_MAC+" =?";
			Cursor pausecursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as failcount",
					UPLOADRECORD_TASK_ID}, pausearg, new String[]{String.valueOf(isRemote), mac},
					UPLOADRECORD_TASK_ID, null, null);

			String failarg = UPLOADRECORD_DIR_NAME+" is not null "+" and "+UPLOADRECORD_STATUS+" = 4"
					+" and "+UPLOADRECORD_IS_REMOTE+" =?"+" and "+UPLOADRECORD_ROUTER_MAC+" =?";
			Cursor failcursor = mDb.query(UPLOADRECORD_TABLE_NAME, new String[]{"count(*) as failcount",
					UPLOADRECORD_TASK_ID}, failarg, new String[]{String.valueOf(isRemote), mac},
					UPLOADRECORD_TASK_ID, null, null);

			while (completecursor.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setIsRemote(isRemote);
				item.setDirCompleteCount(completecursor.getInt(0));
				item.setTaskID(completecursor.getString(1));

				completeMap.put(item.getTaskID(), item);
			}
			completecursor.close();

			while (uploadingcursor.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setIsRemote(isRemote);
				item.setDirUploadingCount(uploadingcursor.getInt(0));
				item.setTaskID(uploadingcursor.getString(1));

				uploadingMap.put(item.getTaskID(), item);
			}
			uploadingcursor.close();

			while (pausecursor.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setIsRemote(isRemote);
				item.setDirPausecount(pausecursor.getInt(0));
				item.setTaskID(pausecursor.getString(1));

				pauseMap.put(item.getTaskID(), item);
			}
			pausecursor.close();

			while (failcursor.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setIsRemote(isRemote);
				item.setDirFailCount(failcursor.getInt(0));
				item.setTaskID(failcursor.getString(1));

				failMap.put(item.getTaskID(), item);
			}
			failcursor.close();

			while (totalcursor.moveToNext()) {
				UploadItem item = new UploadItem();
				item.setIsRemote(isRemote);
				item.setDir(true);
				item.setDirTotalCount(totalcursor.getInt(0));
				item.setTaskID(totalcursor.getString(1));
				// Path holds the task id, and both filename and dirName hold the directory name.
				item.setPath(totalcursor.getString(1));
				item.setFilename(totalcursor.getString(2));
				item.setDirName(totalcursor.getString(2));

				item.setBeginUploadDate(totalcursor.getString(3));
				item.setFile_size(totalcursor.getString(4));
				item.setProgress(totalcursor.getString(5));
				// count is the summed file_to_router, compared with the file total below.
				int count = totalcursor.getInt(6);
				item.setUploadSaveName(totalcursor.getString(7));
				item.setTargetPath(totalcursor.getString(8));

				if (completeMap.get(item.getTaskID()) != null) {
					item.setDirCompleteCount(completeMap.get(item.getTaskID()).getDirCompleteCount());
				}
				if (uploadingMap.get(item.getTaskID()) != null) {
					item.setDirUploadingCount(uploadingMap.get(item.getTaskID()).getDirUploadingCount());
				}
				if (pauseMap.get(item.getTaskID()) != null) {
					item.setDirPausecount(pauseMap.get(item.getTaskID()).getDirPausecount());
				}
				if (failMap.get(item.getTaskID()) != null) {
					item.setDirFailCount(failMap.get(item.getTaskID()).getDirFailCount());
				}

				// Status precedence: all complete gives 5. Otherwise, any row at 1 gives 1; else
				// any at 3 gives 3; else any at 4 gives 4; else 2. Example: total 8, complete 3,
				// none at 1, 2 at 3 and 3 at 4 gives 3, because paused is checked before failed.
				if (item.getDirCompleteCount() == item.getDirTotalCount()) {
					item.setStatus(5);
				} else {
					if (item.getDirUploadingCount() > 0) {
						item.setStatus(1);
					} else {
						if (item.getDirPausecount() > 0) {
							item.setStatus(3);
						} else {
							if (item.getDirFailCount() > 0) {
								item.setStatus(4);
							} else {
								item.setStatus(2);
							}
						}
					}
				}
				// When the summed flag equals the file count, for example 8 of 8, the whole
				// directory is flagged as at the router.
				if (item.getDirTotalCount() == count) {
					item.setFile_to_router(1);
				}

				uploadMap.put(item.getTaskID(), item);
			}
			totalcursor.close();

			return uploadMap;
		}
	}

	/**
	 * -1 means no row exists for this resid and is_remote value.
	 */
	public synchronized int getUploadItemStatus(String resId, int from) {
		int status = -1;
		Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[] { UPLOADRECORD_STATUS },
				UPLOADRECORD_RESID + "=? and "+UPLOADRECORD_IS_REMOTE+"=?", new String[] { resId, String.valueOf(from) }, null, null, null);
		if (c.moveToNext()) {
			status = c.getInt(0);
		}
		c.close();

		return status;
	}

	/**
	 * Moves rows of the task at status 1 or 2 to 3. Rows at 3, 4 or 5 keep their status.
	 */
	public synchronized void pauseUploadStatus(String taskID) {
		if (taskID == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_STATUS, 3);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_TASK_ID + "=?" + " and ("+UPLOADRECORD_STATUS+"=? or "
				+UPLOADRECORD_STATUS+"=?)", new String[] { taskID, String.valueOf(2),
				String.valueOf(1)});
	}

	/**
	 * Applies to every row of the task except those already at 5, so finished files are never
	 * reverted.
	 */
	public synchronized void updateUploadStatus(String taskID, int status) {
		if (taskID == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_STATUS, status);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_TASK_ID + "=?" + " and "+UPLOADRECORD_STATUS+" != 5", new String[] { taskID});
	}

	/**
	 * Writes status and progress for a single file row, matched on resid and is_remote.
	 */
	public synchronized void updateUploadStatus(String resId, int status, String progress, int from) {
		if (resId == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_STATUS, status);
		values.put(UPLOADRECORD_UPLOADEDSIZE, progress);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_RESID + "=?"+" and "+UPLOADRECORD_IS_REMOTE+" =?",
				new String[] { resId, String.valueOf(from) });
	}

	/**
	 * Both arguments must be non-null or nothing is written. The row is matched on resid alone,
	 * whatever is_remote holds.
	 */
	public synchronized void updateCanUpload(String resId, String uploadIP, int can_upload) {
		if (resId == null || uploadIP == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_CAN_UPLOAD, can_upload);
		values.put(UPLOADRECORD_IP, uploadIP);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_RESID + "=?", new String[] { resId });
	}

	/**
	 * Records how many blocks of a file have reached the router, and sets file_to_router to 1 once
	 * that equals the file's total block count.
	 */
	public synchronized void updateFileToRouterStatus(String resId, int block) {
		if (resId == null) {
			return;
		}

		Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[] { UPLOADRECORD_SIZE }, UPLOADRECORD_RESID + "=?",
				new String[] { resId }, null, null, null);
		String size = null;
		if (c.moveToNext()) {
			size = c.getString(0);
		}
		c.close();
		if (size == null) {
			return;
		}

		ContentValues values = new ContentValues();
		long total_block = 0;
		int size_int = Util.getInteger(size);
		int total_block_size = Util.getBlockSize(size_int);
		// Total blocks is size divided by block size, rounded up. With a size of 2,500,000 and a
		// block size of 1,000,000, that is 2 plus 1 for the remainder, giving 3, so block 3 sets
		// the flag and block 2 clears it. getBlockSize must return a positive value, since a zero
		// divisor throws ArithmeticException.
		total_block = size_int / total_block_size;
		if (size_int % total_block_size > 0) {
			total_block += 1;
		}

		if (total_block == block) {
			values.put(UPLOADRECORD_FILE_TO_ROUTER, 1);
		} else {
			values.put(UPLOADRECORD_FILE_TO_ROUTER, 0);
		}
		values.put(UPLOADRECORD_TO_ROUTER_BLOCK, block);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_RESID + "=?", new String[] { resId });
	}

	/**
	 * Returns the uploaded size as stored text. The result is "0" when resId is null or empty or
	 * no row matches, and null when the row's uploaded_size is NULL.
	 */
	public synchronized String getUploadSize(String resId, int from) {
		if (resId == null || resId.equals("")) {
			return String.valueOf(0);
		}

		String args = UPLOADRECORD_RESID+"=? and "+UPLOADRECORD_IS_REMOTE+" =?";
		Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[] { UPLOADRECORD_UPLOADEDSIZE }, args, new String[]{
				resId, String.valueOf(from)}, null, null, null, null);
		String size = String.valueOf(0);
		if (c.moveToNext()) {
			size = c.getString(0);
		}
		c.close();
		return size;
	}

	/**
	 * Matches on resid and is_remote; a null targetFolder stores NULL.
	 */
	public synchronized void updateUploadTargetFolder(String resId, String targetFolder, int from) {
		if (resId == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(UPLOADRECORD_TARGET_FOLDER, targetFolder);
		mDb.update(UPLOADRECORD_TABLE_NAME, values, UPLOADRECORD_RESID + "=? and "+UPLOADRECORD_IS_REMOTE+" =?",
				new String[] { resId, String.valueOf(from) });
	}

	/**
	 * Removes every file row of the task.
	 */
	public synchronized void deleteUploadRecord(String taskID) {
		mDb.delete(UPLOADRECORD_TABLE_NAME, UPLOADRECORD_TASK_ID + "=?", new String[] { taskID });
	}

	/**
	 * Looks for an unfinished album-backup upload with the same name into the same target folder,
	 * and returns its resid. Returns "-1" when no such row exists or an argument is null. The
	 * album_backup != "0" test compares against the number 0 under the column's integer affinity,
	 * and rows with a NULL album_backup never match.
	 */
	public synchronized String isSameTargerPath(String local_dir, String remote_dir) {
		if (local_dir == null || remote_dir == null) {
			return "-1";
		}

		Cursor c = mDb.query(UPLOADRECORD_TABLE_NAME, new String[] { UPLOADRECORD_RESID },
				UPLOADRECORD_NAME + "=? and "+UPLOADRECORD_TARGET_FOLDER +" =? "+" and "+UPLOADRECORD_STATUS+" !=? "
						+" and "+UPLOADRECORD_ALBUM_BACKUP+" !=? ", new String[]{local_dir, remote_dir,
						String.valueOf(5), "0"}, null, null, null);
		String resId = "-1";
		if (c.moveToNext()) {
			resId = c.getString(0);
		}
		c.close();
		return resId;
	}

	/**
	 * Same write pattern as addUploadRecord, keyed by resid. The router MAC comes from DataCache
	 * at call time rather than from the record, so a record added while no router is known gets a
	 * NULL MAC and is missed by the MAC-filtered reads.
	 */
	public synchronized void addDownloadRecord(DownloadItem record) {
		// 插入一条 download_record
      
		ContentValues values = new ContentValues();
		values.put(DOWNLOADRECORD_RESID, record.getResid());
		values.put(DOWNLOADRECORD_ROUTER_MAC, DataCache.getInstance().getAccessRouterMac());
		values.put(DOWNLOADRECORD_NAME, record.getFilename());
		values.put(DOWNLOADRECORD_SAVE_NAME, record.getDownloadSaveName());
		values.put(DOWNLOADRECORD_SIZE, record.getFile_size());
		values.put(DOWNLOADRECORD_DOWNLOADEDSIZE, record.getProgress());
		values.put(DOWNLOADRECORD_LOCALPATH, record.getPath());
		if (null == record.getBeginDownloadDate()) {
			long currentTime = TimeUtil.getCurrentTimeMS();
			record.setBeginDownloadDate(String.valueOf(currentTime));
		}
		values.put(DOWNLOADRECORD_BEGINDATE, record.getBeginDownloadDate());
		values.put(DOWNLOADRECORD_ENDDATE, record.getEndDownloadDate());
		values.put(DOWNLOADRECORD_URL, record.getDownloadURL());
		values.put(DOWNLOADRECORD_STATUS, record.getStatus());
		values.put(DOWNLOADRECORD_FILETYPE, record.getFileType());
		values.put(DOWNLOADRECORD_FORMAT, record.getFormat());
		values.put(DOWNLOADRECORD_DIR_NAME, record.getDirName());
		values.put(DOWNLOADRECORD_TASK_ID, record.getTaskID());
		values.put(DOWNLOADRECORD_IS_REMOTE, record.getIsRemote());
		values.put(DOWNLOADRECORD_FILE_TO_CLOUD, record.getFile_to_cloud());
		values.put(DOWNLOADRECORD_CAN_DOWNLOAD, record.getCan_download());
		values.put(DOWNLOADRECORD_TO_CLOUD_BLOCK, record.getTo_cloud_block());
		values.put(DOWNLOADRECORD_IP, record.getDownload_ip());

		// 替换逻辑
        mDb.replace(DOWNLOADRECORD_TABLE_NAME, "NULL", values);
		

		// As in the upload version, the update after replace normally returns 1, and insert runs
		// only if update threw.
		long resultValue = -1;
		try{
      
		resultValue = mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_RESID + "=?",
				new String[] { record.getResid() });
		
		Log.i("Download File", "addDownloadRecord replace update:" + resultValue);
		}catch(Exception e){
			
			
		}
		if (resultValue < 0) {
			// 新数据
			resultValue = mDb.insert(DOWNLOADRECORD_TABLE_NAME, "NULL", values);
			Log.i("Download File", "addDownloadRecord insert  return:" + resultValue);
		}
		
	}
    
	/**
	 * File-level downloads (rows with no directory name) for the current router and the given
	 * is_remote value, keyed by resid. Empty when no router MAC is known.
	 */
	public Map<String, DownloadItem> getDownloadRecord(int fordownloadicon) {
		synchronized (this) {
			Map<String, DownloadItem> downloadMap = new HashMap<String, DownloadItem>();

			DataCache dataCache = DataCache.getInstance();
			String mac = dataCache.getAccessRouterMac();
			if (mac == null) {
				return downloadMap;
			}

			String args = DOWNLOADRECORD_DIR_NAME+" is null  and "+DOWNLOADRECORD_IS_REMOTE+" =? and "+DOWNLOADRECORD_ROUTER_MAC+" =?";
			Cursor c = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{DOWNLOADRECORD_RESID,
					DOWNLOADRECORD_NAME, DOWNLOADRECORD_SIZE, DOWNLOADRECORD_DOWNLOADEDSIZE,
					DOWNLOADRECORD_LOCALPATH, DOWNLOADRECORD_BEGINDATE, DOWNLOADRECORD_ENDDATE, DOWNLOADRECORD_URL,
					DOWNLOADRECORD_STATUS, DOWNLOADRECORD_FILETYPE, DOWNLOADRECORD_FORMAT, DOWNLOADRECORD_TASK_ID,
					DOWNLOADRECORD_DIR_NAME, DOWNLOADRECORD_FILE_TO_CLOUD, DOWNLOADRECORD_CAN_DOWNLOAD,
					DOWNLOADRECORD_TO_CLOUD_BLOCK, DOWNLOADRECORD_SAVE_NAME, DOWNLOADRECORD_IP}, args,
					new String[]{String.valueOf(fordownloadicon), mac}, null, null, null);
			while (c.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setDir(false);
				item.setResid(c.getString(0));
				item.setFilename(c.getString(1));
				item.setFile_size(c.getString(2));
				item.setProgress(c.getString(3));
				item.setPath(c.getString(4));
				item.setBeginDownloadDate(c.getString(5));
				item.setEndDownloadDate(c.getString(6));
				item.setDownloadURL(c.getString(7));
				item.setStatus(c.getInt(8));
				item.setFileType(c.getInt(9));
				item.setFormat(c.getString(10));
				item.setTaskID(c.getString(11));
				item.setDirName(c.getString(12));
				item.setFile_to_cloud(c.getInt(13));
				item.setCan_download(c.getInt(14));
				item.setTo_cloud_block(c.getInt(15));
				item.setDownloadSaveName(c.getString(16));
				item.setDownload_ip(c.getString(17));
				item.setIsRemote(fordownloadicon);
				
				downloadMap.put(item.getResid(), item);
			}
			c.close();
			return downloadMap;
		}
	}

	/**
	 * resids of file rows with is_remote 1, file_to_cloud 0 and the given status, across all
	 * routers.
	 */
	public List<String> getNotToCloudRemoteFile(int status) {
		synchronized (this) {
			List<String> resIDs = new ArrayList<String>();

			String args = DOWNLOADRECORD_DIR_NAME+" is null  and "+DOWNLOADRECORD_IS_REMOTE+" =? and "
					+DOWNLOADRECORD_FILE_TO_CLOUD+" =? and "+DOWNLOADRECORD_STATUS+" =?";
			Cursor c = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{DOWNLOADRECORD_RESID}, args,
					new String[]{String.valueOf(1), String.valueOf(0), String.valueOf(status)},
					null, null, null);
			while (c.moveToNext()) {
				resIDs.add(c.getString(0));
			}
			c.close();
			return resIDs;
		}
	}

	/**
	 * Rows of one task at one status, with no is_remote or MAC filter, so each row's is_remote is
	 * read from the row.
	 */
	public Map<String, DownloadItem> getDownloadRecord(String taskId, int file_status) {
		synchronized (this) {
			Map<String, DownloadItem> downloadMap = new HashMap<String, DownloadItem>();

			String args = DOWNLOADRECORD_TASK_ID+" =? and "+DOWNLOADRECORD_STATUS+" =?";
			Cursor c = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{DOWNLOADRECORD_RESID,
					DOWNLOADRECORD_NAME, DOWNLOADRECORD_SIZE, DOWNLOADRECORD_DOWNLOADEDSIZE,
					DOWNLOADRECORD_LOCALPATH, DOWNLOADRECORD_BEGINDATE, DOWNLOADRECORD_ENDDATE, DOWNLOADRECORD_URL,
					DOWNLOADRECORD_STATUS, DOWNLOADRECORD_FILETYPE, DOWNLOADRECORD_FORMAT, DOWNLOADRECORD_TASK_ID,
					DOWNLOADRECORD_DIR_NAME, DOWNLOADRECORD_FILE_TO_CLOUD, DOWNLOADRECORD_CAN_DOWNLOAD,
					DOWNLOADRECORD_IS_REMOTE, DOWNLOADRECORD_TO_CLOUD_BLOCK, DOWNLOADRECORD_SAVE_NAME,
					DOWNLOADRECORD_IP}, args, new String[]{String.valueOf(taskId), String.valueOf(file_status)}, null,
					null, null);
			while (c.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setDir(false);
				item.setResid(c.getString(0));
				item.setFilename(c.getString(1));
				item.setFile_size(c.getString(2));
				item.setProgress(c.getString(3));
				item.setPath(c.getString(4));
				item.setBeginDownloadDate(c.getString(5));
				item.setEndDownloadDate(c.getString(6));
				item.setDownloadURL(c.getString(7));
				item.setStatus(c.getInt(8));
				item.setFileType(c.getInt(9));
				item.setFormat(c.getString(10));
				item.setTaskID(c.getString(11));
				item.setDirName(c.getString(12));
				item.setFile_to_cloud(c.getInt(13));
				item.setCan_download(c.getInt(14));
				item.setIsRemote(c.getInt(15));
				item.setTo_cloud_block(c.getInt(16));
				item.setDownloadSaveName(c.getString(17));
				item.setDownload_ip(c.getString(18));
				
				downloadMap.put(item.getResid(), item);
			}
			c.close();
			return downloadMap;
		}
	}

	/**
	 * Directory summaries for downloads, built the same way as getUploadDirRecord: grouped counts
	 * by task id at status 5, 1, 3 and 4, merged into one item per task with the same status
	 * precedence. There is no summed cloud flag here, and the resid of one row in each group
	 * stands for the directory.
	 */
	public Map<String, DownloadItem> getDownloadDirRecord(int from) {
		synchronized (this) {
			Map<String, DownloadItem> downloadMap = new HashMap<String, DownloadItem>();
			Map<String, DownloadItem> completeMap = new HashMap<String, DownloadItem>();
			Map<String, DownloadItem> downloadingMap = new HashMap<String, DownloadItem>();
			Map<String, DownloadItem> pauseMap = new HashMap<String, DownloadItem>();
			Map<String, DownloadItem> failMap = new HashMap<String, DownloadItem>();

			DataCache dataCache = DataCache.getInstance();
			String mac = dataCache.getAccessRouterMac();
			if (mac == null) {
				return downloadMap;
			}

			String totalarg = DOWNLOADRECORD_DIR_NAME+" is not null"+" and "+DOWNLOADRECORD_IS_REMOTE+" =? and "
					+DOWNLOADRECORD_ROUTER_MAC+" =?";
			Cursor totalcursor = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{"count(*) as totalcount", 
					DOWNLOADRECORD_TASK_ID, DOWNLOADRECORD_DIR_NAME, DOWNLOADRECORD_BEGINDATE,
					"sum("+DOWNLOADRECORD_SIZE+") as "+DOWNLOADRECORD_SIZE,
					"sum("+DOWNLOADRECORD_DOWNLOADEDSIZE+") as "+DOWNLOADRECORD_DOWNLOADEDSIZE,
					DOWNLOADRECORD_SAVE_NAME, DOWNLOADRECORD_RESID}, totalarg,
					new String[]{String.valueOf(from), mac}, DOWNLOADRECORD_TASK_ID, null, null);

			String completearg = DOWNLOADRECORD_DIR_NAME+" is not null"+" and "+DOWNLOADRECORD_STATUS+" = 5"
					+" and "+DOWNLOADRECORD_IS_REMOTE+" =? and "+DOWNLOADRECORD_ROUTER_MAC+" =?";
			Cursor completecursor = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{"count(*) as completecount",
					DOWNLOADRECORD_TASK_ID}, completearg, new String[]{String.valueOf(from), mac},
					DOWNLOADRECORD_TASK_ID, null, null);

			String downloadingarg = DOWNLOADRECORD_DIR_NAME+" is not null "+" and "+DOWNLOADRECORD_STATUS+" = 1"
					+" and "+DOWNLOADRECORD_IS_REMOTE+" =? and "+DOWNLOADRECORD_ROUTER_MAC+" =?";
			// Downloading counts go into the item's uploading-count field, which the status choice
			// below reads.
			Cursor downloadingcursor = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{"count(*) as uploadingcount",
					DOWNLOADRECORD_TASK_ID}, downloadingarg, new String[]{String.valueOf(from), mac},
					DOWNLOADRECORD_TASK_ID, null, null);

			String pausearg = DOWNLOADRECORD_DIR_NAME+" is not null "+" and "+DOWNLOADRECORD_STATUS+" = 3"
					+" and "+DOWNLOADRECORD_IS_REMOTE+" =? and "+DOWNLOADRECORD_ROUTER_MAC+" =?";
			Cursor pausecursor = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{"count(*) as failcount",
					DOWNLOADRECORD_TASK_ID}, pausearg, new String[]{String.valueOf(from), mac},
					DOWNLOADRECORD_TASK_ID, null, null);

			String failarg = DOWNLOADRECORD_DIR_NAME+" is not null "+" and "+DOWNLOADRECORD_STATUS+" = 4"
					+" and "+DOWNLOADRECORD_IS_REMOTE+" =? and "+DOWNLOADRECORD_ROUTER_MAC+" =?";
			Cursor failcursor = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{"count(*) as failcount",
					DOWNLOADRECORD_TASK_ID}, failarg, new String[]{String.valueOf(from), mac},
					DOWNLOADRECORD_TASK_ID, null, null);

			while (completecursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setIsRemote(from);
				item.setDirCompleteCount(completecursor.getInt(0));
				item.setTaskID(completecursor.getString(1));

				completeMap.put(item.getTaskID(), item);
			}
			completecursor.close();

			while (downloadingcursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setIsRemote(from);
				item.setDirUploadingCount(downloadingcursor.getInt(0));
				item.setTaskID(downloadingcursor.getString(1));

				downloadingMap.put(item.getTaskID(), item);
			}
			downloadingcursor.close();

			while (pausecursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setIsRemote(from);
				item.setDirPausecount(pausecursor.getInt(0));
				item.setTaskID(pausecursor.getString(1));

				pauseMap.put(item.getTaskID(), item);
			}
			pausecursor.close();

			while (failcursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setIsRemote(from);
				item.setDirFailCount(failcursor.getInt(0));
				item.setTaskID(failcursor.getString(1));

				failMap.put(item.getTaskID(), item);
			}
			failcursor.close();

			while (totalcursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setIsRemote(from);
				item.setDir(true);
				item.setDirTotalCount(totalcursor.getInt(0));
				item.setTaskID(totalcursor.getString(1));
				// The filename is derived from directory_name by FileTool.getNameFromFilepath,
				// while dirName keeps the full stored value.
				String targetpath = totalcursor.getString(2);
				String path = FileTool.getNameFromFilepath(targetpath);
				item.setFilename(path);

				item.setDirName(totalcursor.getString(2));
				item.setBeginDownloadDate(totalcursor.getString(3));
				item.setFile_size(totalcursor.getString(4));
				item.setProgress(totalcursor.getString(5));

				item.setDownloadSaveName(totalcursor.getString(6));
				item.setResid(totalcursor.getString(7));

				if (completeMap.get(item.getTaskID()) != null) {
					item.setDirCompleteCount(completeMap.get(item.getTaskID()).getDirCompleteCount());
				}
				if (downloadingMap.get(item.getTaskID()) != null) {
					item.setDirUploadingCount(downloadingMap.get(item.getTaskID()).getDirUploadingCount());
				}
				if (pauseMap.get(item.getTaskID()) != null) {
					item.setDirPausecount(pauseMap.get(item.getTaskID()).getDirPausecount());
				}
				if (failMap.get(item.getTaskID()) != null) {
					item.setDirFailCount(failMap.get(item.getTaskID()).getDirFailCount());
				}
				// Example: total 5, complete 2 and one row at 1 gives 1, even if other rows are
				// paused or failed.
				if (item.getDirCompleteCount() == item.getDirTotalCount()) {
					item.setStatus(5);
				} else {
					if (item.getDirUploadingCount() > 0) {
						item.setStatus(1);
					} else {
						if (item.getDirPausecount() > 0) {
							item.setStatus(3);
						} else {
							if (item.getDirFailCount() > 0) {
								item.setStatus(4);
							} else {
								item.setStatus(2);
							}
						}
					}
				}

				downloadMap.put(item.getTaskID(), item);
			}
			totalcursor.close();

			return downloadMap;
		}
	}

	/**
	 * Returns -1 when no row has this resid. Unlike the upload version, there is no is_remote
	 * filter.
	 */
	public synchronized int getDownloadItemStatus(String resId) {
		int status = -1;
		Cursor c = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[] { DOWNLOADRECORD_STATUS }, DOWNLOADRECORD_RESID
				+ "=?", new String[] { resId }, null, null, null);
		if (c.moveToNext()) {
			status = c.getInt(0);
		}
		c.close();
		return status;
	}

	/**
	 * Same rule as pauseUploadStatus: only rows at 1 or 2 become 3.
	 */
	public synchronized void pauseDownloadStatus(String taskId) {
		if (taskId == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(DOWNLOADRECORD_STATUS, 3);
		mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_TASK_ID + "=?" + " and ("+DOWNLOADRECORD_STATUS+"=? or "
				+DOWNLOADRECORD_STATUS+"=?)", new String[] { taskId, String.valueOf(2),
				String.valueOf(1)});
	}

	/**
	 * Matches on resid alone, whatever is_remote holds.
	 */
	public synchronized void updateDownloadStatus(String resId, int status, String progress) {
		if (resId == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(DOWNLOADRECORD_STATUS, status);
		values.put(DOWNLOADRECORD_DOWNLOADEDSIZE, progress);
		mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_RESID + "=?", new String[] { resId });
	}

	public synchronized void updateCanDownload(String resId, String downloadIP, int can_download) {
		if (resId == null || downloadIP == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(DOWNLOADRECORD_CAN_DOWNLOAD, can_download);
		values.put(DOWNLOADRECORD_IP, downloadIP);
		mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_RESID + "=?", new String[] { resId });
	}

	/**
	 * Leaves rows already at 5 untouched.
	 */
	public synchronized void updateDownloadStatus(String taskID, int status) {
		if (taskID == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(DOWNLOADRECORD_STATUS, status);
		mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_TASK_ID + "=?" + " and "+DOWNLOADRECORD_STATUS
				+" != 5", new String[] { taskID });
	}

	/**
	 * Works like updateFileToRouterStatus, with two differences: it also reads downloaded_size,
	 * and it sets status 1 when the blocks counted so far cover more bytes than that progress.
	 */
	public void updateFileToCloudStatus(String resId, int block) {
		synchronized (this) {
			if (resId == null) {
				return;
			}

			Cursor c = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]{DOWNLOADRECORD_SIZE, DOWNLOADRECORD_DOWNLOADEDSIZE},
					DOWNLOADRECORD_RESID+" =?", new String[]{resId}, null, null, null);
			String size = null;
			int progress = 0;
			// resid is the key, so this loop reads at most one row.
			while (c.moveToNext()) {
				size = c.getString(0);
				progress = c.getInt(1);
			}
			c.close();
			// A missing row or a NULL size leaves the record unchanged.
			if (size == null) {
				return;
			}

			ContentValues values = new ContentValues();
			long total_block = 0;
			int size_int = Util.getInteger(size);
			int total_block_size = Util.getBlockSize(size_int);
			total_block = size_int / total_block_size;
			if (size_int % total_block_size > 0) {
				total_block += 1;
			}

			if (total_block == block) {
				values.put(DOWNLOADRECORD_FILE_TO_CLOUD, 1);
			} else {
				values.put(DOWNLOADRECORD_FILE_TO_CLOUD, 0);
			}

			// Example with a block size of 1,000,000: block 2 covers 2,000,000, which is more than
			// a progress of 1,500,000, so status becomes 1. With progress 2,000,000, status is
			// left as it was. The product is computed in int.
			if ((block * total_block_size) > progress) {
				values.put(DOWNLOADRECORD_STATUS, 1);
			}

			values.put(DOWNLOADRECORD_TO_CLOUD_BLOCK, block);
			mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_RESID + "=?", new String[] { resId });
		}
	}

	/**
	 * Removes every row of the task.
	 */
	public synchronized void deleteDownloadRecord(String taskID) {
		mDb.delete(DOWNLOADRECORD_TABLE_NAME, DOWNLOADRECORD_TASK_ID + "=?", new String[] { taskID });
	}

	/**
	 * Returns null when no row exists, when the stored blob is the 1-byte placeholder from
	 * setCloudThumb, or when it is 500,000 bytes or more. RGB_565 uses 2 bytes per pixel instead
	 * of the 4 of the default ARGB_8888.
	 */
	public synchronized Bitmap getCloudThumb(String filePath) {

		Bitmap bmp = null;

		Cursor c = mDb.query(CLOUD_THUMB_TABLE_NAME, new String[] { CLOUD_THUMB_PICTURE }, CLOUD_THUMB_PATH + "=?", new String[] { filePath }, null, null, null);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		if (c.moveToFirst()) {
			byte[] data = c.getBlob(0);
			Log.i("CloudThumb", "" + data.length);
			if (data != null && data.length > 1 && data.length < 500000) {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
		}
		c.close();

		return bmp;
	}

	//存缩略图到数据库，不存就存一个0

	public synchronized void setCloudThumb(String filePath, Bitmap bmp) {
		// Stores a JPEG at quality 90, or the single-byte placeholder when bmp is null. With the
		// placeholder, existCloudThumb reports the path as present while getCloudThumb still
		// returns null. The write updates first; when no row has the path, replace simply inserts,
		// since the table has no key to conflict on.
		if (filePath == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(CLOUD_THUMB_PATH, filePath);

		if (bmp != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);

			values.put(CLOUD_THUMB_PICTURE, baos.toByteArray());
		} else {
			values.put(CLOUD_THUMB_PICTURE, new byte[1]);
		}
		// 替换逻辑
		if (mDb.update(CLOUD_THUMB_TABLE_NAME, values, CLOUD_THUMB_PATH + "=?", new String[] { filePath }) <= 0) {
			mDb.replace(CLOUD_THUMB_TABLE_NAME, "NULL", values);
		}

	}

	/**
	 * Returns true for any stored row, including the 1-byte placeholder.
	 */
	public synchronized boolean existCloudThumb(String filePath) {
		boolean ok = false;
		Cursor c = mDb.query(CLOUD_THUMB_TABLE_NAME, new String[] { CLOUD_THUMB_PATH }, CLOUD_THUMB_PATH + "=?", new String[] { filePath }, null, null, null);
		if (c.moveToFirst()) {
			ok = true;
		}
		c.close();
		return ok;
	}

	public synchronized void removeCloudThumb(String filePath) {
		mDb.delete(CLOUD_THUMB_TABLE_NAME, CLOUD_THUMB_PATH + "=?", new String[] { filePath });
	}
	
	/**
	 * Reads keys 0 to size-1 only, so the map must use consecutive ids starting at 0. Example:
	 * {0:"a", 1:"b", 5:"c"} has size 3, so ids 0, 1 and 2 are written with "a", "b" and null, and
	 * "c" is never stored.
	 */
	public synchronized void addFeedbackDesc(Map<Integer,String> problemDesc) {

		if (problemDesc == null || problemDesc.size() == 0)
		    return;
		
		for (int i = 0;i< problemDesc.size();i++) {
			ContentValues values = new ContentValues();
			values.put(FEEDBACK_PROBLEM_DESC,problemDesc.get(i));
			values.put(FEEDBACK_PROBLEMID, i);
			// Updating before inserting keeps one row per id, since the table has no key.
			long resultValue = mDb.update(FEEDBACK_TABLE_NAME, values, FEEDBACK_PROBLEMID + "=?", new String[] { String.valueOf(i) });
			if (resultValue <= 0)
			{
			    
				resultValue = mDb.insert(FEEDBACK_TABLE_NAME, "NULL", values);
				Log.i("SmartRouter", "addFeedbackDesc insert  return:" + resultValue);
			}
		}
	}
	
	/**
	 * There is no ORDER BY, so rows come back in SQLite's scan order rather than sorted by problem
	 * id.
	 */
	public List<String> getFeedbackDesc() {
		synchronized (this) {
			List<String> list = new ArrayList<String>();
			Cursor c = mDb.query(FEEDBACK_TABLE_NAME, new String[]{FEEDBACK_PROBLEM_DESC, FEEDBACK_PROBLEMID}, null, null, null, null, null);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
			c.close();
			return list;
		}
	}
	
	/**
	 * Upsert on file_path: an existing path gets its new type, otherwise a row is inserted.
	 */
	public synchronized void addSearchFile(String FilePath,String FileType) {

		if (FilePath == null || FileType == null)
		    return;
		
			ContentValues values = new ContentValues();
			values.put(SEARCHFILE_FILE_TYPE,FileType);
			values.put(SEARCHFILE_FILE_PATH, FilePath);
			long resultValue = mDb.update(SEARCHFILE_TABLE_NAME, values, SEARCHFILE_FILE_PATH + "=?", new String[] { FilePath });
			if (resultValue <= 0)
			{
				resultValue = mDb.insert(SEARCHFILE_TABLE_NAME, "NULL", values);
				Log.i("SmartRouter", "addSearchFile insert  return:" + resultValue);
			}
		
	}
	
	/**
	 * Returns the paths saved with exactly this type, or an empty list for a null type.
	 */
	public List<String> getSearchFile(String fileType) {
		synchronized (this) {
			List<String> list = new ArrayList<String>();
			if(fileType == null){
				return list;
			}
			Cursor c = mDb.query(SEARCHFILE_TABLE_NAME, new String[]{SEARCHFILE_FILE_PATH},
					SEARCHFILE_FILE_TYPE+" =? ", new String[]{fileType}, null, null, null);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
			c.close();
			return list;
		}
	}

	/**
	 * Clears all saved search paths; any exception from delete is swallowed.
	 */
	public synchronized void deleteSearchFile() {
		try {
			mDb.delete(SEARCHFILE_TABLE_NAME, null, null);
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * Upsert keyed by MAC: update existing rows, and insert through replace only when none
	 * matched. replace cannot find a conflict here because the table has no key.
	 */
	public synchronized void addTerminal(String mac, String newName) {

		ContentValues values = new ContentValues();
		values.put(TERMINAL_NAME_MAC, mac);
		values.put(TERMINAL_NAME_NEW, newName);

		// 替换逻辑
		long resultValue = mDb.update(TERMINAL_NAME_TABLE_NAME, values, TERMINAL_NAME_MAC + "=?",
				new String[] { mac });
		Logger.log_info("addTerminal replace update:" + resultValue);
		if (resultValue <= 0) {
			resultValue = mDb.replace(TERMINAL_NAME_TABLE_NAME, "NULL", values);
			Logger.log_info("addTerminal replace return:" + resultValue);
		}
	}
	
	/**
	 * Returns "" for a null, empty or unknown MAC. If several rows share the MAC, the last one
	 * read wins.
	 */
	public String getTerminalName(String mac) {
		synchronized (this) {
			if (mac == null || mac.equals(""))
				return "";

			String newName = "";

			Cursor c = mDb.query(TERMINAL_NAME_TABLE_NAME, new String[] { TERMINAL_NAME_NEW }, TERMINAL_NAME_MAC
					+ "=?", new String[] { mac }, null, null, null);
			while (c.moveToNext()) {
				newName = c.getString(0);
			}

			c.close();
			return newName;
		}
	}
}
