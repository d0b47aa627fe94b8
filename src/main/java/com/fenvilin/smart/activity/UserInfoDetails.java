/*
 * Shows the signed-in user's account, nickname, portrait and router list, and lets the user
 * rename, change the portrait, relate a listed device or open binding. Requests go through
 * UserManager or helper threads, and their results come back as messages to mHandler, which
 * dispatches on msg.what to the matching handle method. The portrait flow is a chain of activity
 * results: a camera or gallery pick goes to setUserIcon, then ClipUserIconActivity returns bytes,
 * then a background upload runs, and its result updates the shared MainActivity.userBitmap.
 * DataCache supplies the cached user info shared with other screens, and onDestroy clears mHandler
 * so late messages are ignored.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CircularImage;
import com.fenvilin.smart.common.ClipUserIconActivity;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.PortraitUpload;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.ListDevice;
import com.fenvilin.smart.entity.RouterMainStatus;
import com.fenvilin.smart.http.message.GetListDeviceResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.service.Deviceinfo;
import com.fenvilin.smart.service.DownloadIconService;
import com.fenvilin.smart.user.UserManager;

import java.io.File;

/**
 * @ClassName: UserInfoDetails
 */
@SuppressLint("HandlerLeak")
public class UserInfoDetails extends Activity {

	private ViewGroup userIconLayout;
	private ViewGroup mNewDeviceLayout;
	private Activity mContext;
	private TextView title;
	private ImageButton returnBtn;
	private CircularImage userIcon;
	private TextView userAccount;
	private TextView nickName;
	private EditText nickNameEdit;
	private ImageButton editNameBtn;
	private Button editConfirmBtn;
	private DeviceListAdapter mAdapter;
	private ListView deviceList;
	private Button mBindBtn;
	private ImageView mRefreshDevice;
	private TextView mNewDevice;
	private UserManager mUserManager;
	private TextView mNullDevice;
	/**
	 * Progress overlay started before each request and ended in each response handler; the back
	 * key also closes it first.
	 */
	private Loading mLoading;
	private final static int REQUEST_CAMERA_USER_CODE=504;
	private final static int REQUEST_IMAGE_USER_CODE=503;
	private final static int REQUEST_UPLOAD_USER_ICON=505;
	/**
	 * The handler message codes 506 and 507 share one switch with 207, 209, 211, 213 and
	 * DownloadIconService.DOWNLOAD_ICON_MESSAGE, so any new code must stay distinct from all of them.
	 */
	private final static int UPLOAD_USER_ICON_RESULT=506;
	private final static int MSG_REFRESH_USER_ICON = 507;
	private final static int ACTION_BIND = 508;
	private static final String IMAGE_FILE_NAME = "user_icon.jpg";
	/**
	 * MIME string that setUserIcon rewrites by replacing "jpg" with the picked file's extension.
	 */
	private String contentType="image/png";
	/**
	 * Extension of the last picked image, taken from the text after the final dot of its path.
	 */
	private String imageType="jpg";
	/**
	 * Clipped portrait decoded from ClipUserIconActivity's result; kept until the upload reports
	 * success, then handed to MainActivity.userBitmap and cleared.
	 */
	private Bitmap uploadBitmap=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are wired first, then the cached user info and portrait are shown, and only then
		// are the user-info and device-list requests sent, so their replies find every view in
		// place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		DataCache.getInstance().addActivity(this);
		mContext = this;
		mUserManager = new UserManager();
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.user_info_title);
		mLoading =new Loading(this,R.id.loading);
		returnBtn =  (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(UserInfoDetails.this);
			}
		});

		userIcon = (CircularImage) findViewById(R.id.user_icon);
		userAccount = (TextView) findViewById(R.id.user_account);
		nickName = (TextView) findViewById(R.id.nick_name);
		nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
		editNameBtn =  (ImageButton) findViewById(R.id.name_edit);
		editConfirmBtn =  (Button) findViewById(R.id.name_edit_confirm);
		editNameBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickNameEdit.setVisibility(View.VISIBLE);
				nickName.setVisibility(View.GONE);
				editConfirmBtn.setVisibility(View.VISIBLE);
				editNameBtn.setVisibility(View.INVISIBLE);
				nickNameEdit.setSelection(nickNameEdit.getText().toString().length());
			}
		});
		editConfirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Renaming to the current cached name only leaves edit mode, and an empty name or
				// a single space is rejected with a centred toast before any request is sent.
				String relName = nickNameEdit.getText().toString();
				if(relName.equals( DataCache.getInstance().getUserInfo().getNickName())){
					returnEditName();
					return;
				}
				if(relName.equals("")||relName.equals(" ")){
					Toast nullName = Toast.makeText(mContext,R.string.nick_name_no_null, Toast.LENGTH_SHORT);   
					nullName.setGravity(Gravity.CENTER, 0, 0);
					nullName.show();
					return ;
				}
				// updateNickName returns false when the request cannot be sent; on true the
				// keyboard is hidden and the reply arrives as message 209.
				if(mUserManager.updateNickName(mHandler, "", "",relName)){
					DataCache.getInstance().hideInputMethodManager(mContext);
					mLoading.start(R.string.loading_txt_modify);
					returnEditName();
				}else {
	    			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
	    		}	
			}
		});
		userIconLayout = (ViewGroup) findViewById(R.id.user_icon_layout);
		userIconLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChooseIconDialog();
			}
		});
		
		deviceList = (ListView) findViewById(R.id.list_device);
		mAdapter = new DeviceListAdapter(this);
		deviceList.setAdapter(mAdapter);
		deviceList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListDevice device = (ListDevice) parent.getAdapter().getItem(position);
				// A row whose is_relate is "1" is already the related device, so tapping it does
				// nothing.
				if("1".equals(device.getIs_relate()))
					return;
				if(mUserManager.relateDevice(mHandler, device.getDevice_id(), 
						device.getDevice_name(), device.getMac())){
					mLoading.start(R.string.loading_txt_setting);
					// The cached router status is replaced with a fresh object while the relate
					// request is pending, so stale router data is not shown after switching.
					DataCache.getInstance().setmRouterStatus(new RouterMainStatus());
				}else {
	    			Toast.makeText(UserInfoDetails.this, R.string.error_load_msg_fail, Toast.LENGTH_SHORT).show();
	    		}
			}
			
		});
		mBindBtn = (Button) findViewById(R.id.bind_btn);
		mNewDeviceLayout = (ViewGroup) findViewById(R.id.new_device_layout);
		mNewDevice = (TextView) findViewById(R.id.device_name);
		mNullDevice = (TextView) findViewById(R.id.device_list_null);
		mRefreshDevice = (ImageView) findViewById(R.id.refresh_btn);
		mBindBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoDetails.this,Bind.class);
				intent.putExtra("register", DataCache.getInstance().getUserInfo().getAccount());
				// The result of ACTION_BIND reloads the device list in onActivityResult whatever
				// resultCode comes back.
				startActivityForResult(intent,ACTION_BIND);
			}
		});
		mRefreshDevice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getListDevice();
			}
		});
		refreshUserInfo();
		setUploadBitMap();
	    // These two replies arrive as messages 207 and 211; the first request's loading overlay is
	    // not started here.
	    mUserManager.getUserInfo(mHandler);
		mUserManager.getListDevice(mHandler);
	}
	
	/**
	 * Rows are recycled through a ViewHolder stored in the view tag, so each row inflates and
	 * looks up its child views only once.
	 */
	private class DeviceListAdapter extends ArrayAdapter<ListDevice>{

		private Context mContext;
		
		public DeviceListAdapter(Context context){
			// Resource 0 is passed because getView inflates its own row layout.
			super(context,0);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ListDevice item = getItem(position);
			if(convertView==null){
				holder =new ViewHolder();
				convertView =  LayoutInflater.from(mContext).inflate(R.layout.user_list_devide_item, null);
				holder.mWifiImg = (ImageView) convertView.findViewById(R.id.wifi_img);
				holder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
				holder.mRelateDevice = (ImageView) convertView.findViewById(R.id.relate_img);
				holder.mMac = (TextView) convertView.findViewById(R.id.device_mac);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Status "1" picks the online icon; any other value, including null, picks the offline
			// one.
			holder.mWifiImg.setImageResource("1".equals(item.getStatus())?R.mipmap.user_list_device_online:R.mipmap.user_list_device_offline);
			holder.mDeviceName.setText(item.getDevice_name());
			if("1".equals(item.getIs_relate())){
				holder.mRelateDevice.setImageResource(R.mipmap.healthy_wifi_model_check);
				// Drawing a related row also writes its MAC and name into DataCache, so the cache
				// is updated only for rows the list actually renders.
				DataCache.getInstance().getUserInfo().setRouter_mac(item.getMac());
				DataCache.getInstance().getmRouterStatus().setName(item.getDevice_name());
				holder.mDeviceName.setTextColor(getResources().getColor(R.color.user_list_device_related_color));
			}
			else {
				holder.mRelateDevice.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
				holder.mDeviceName.setTextColor(getResources().getColor(R.color.user_list_device_no_related_color));
			}
			holder.mMac.setText(item.getMac());
			return convertView;
		}
		
		class ViewHolder{
			ImageView mWifiImg;
			TextView mDeviceName;
			TextView mMac;
			ImageView mRelateDevice;
		}
		
	}
	
	/**
	 * Used by the refresh button and after binding; the loading overlay appears only when the
	 * request was sent.
	 */
	private void getListDevice() {
		if(mUserManager.getListDevice(mHandler)){
			mLoading.start(R.string.loading);
		}else {
			Toast.makeText(UserInfoDetails.this, R.string.error_load_msg_fail, Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Leaves edit mode and resets both text views from the cached nickname, discarding any unsaved
	 * edit.
	 */
	public void returnEditName(){
		nickNameEdit.setVisibility(View.GONE);
		nickName.setVisibility(View.VISIBLE);
		nickNameEdit.setText(DataCache.getInstance().getUserInfo().getNickName());
		nickName.setText(DataCache.getInstance().getUserInfo().getNickName());
		editConfirmBtn.setVisibility(View.INVISIBLE);
		editNameBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示用户头像
	 */
	public void setUploadBitMap(){
		// MainActivity.userBitmap is the shared in-memory portrait; when it is set, no file or
		// network access happens here.
		if(MainActivity.userBitmap!=null){
			userIcon.setImageBitmap(MainActivity.userBitmap);
		}else{
			userIcon.setImageResource(R.mipmap.login_on);
			// Admin accounts keep the default picture; other accounts load a saved portrait file
			// or request a download.
			if(!DataCache.getInstance().getUserInfo().isAdmin()){
				File file=new File(DataCache.getInstance().portraitPath());
				if(file.exists()){
					// A file that fails to decode leaves userBitmap null and the default picture
					// shown.
					MainActivity.userBitmap=BitmapFactory.decodeFile(DataCache.getInstance().portraitPath());
					if(MainActivity.userBitmap!=null){
						userIcon.setImageBitmap(MainActivity.userBitmap);
					}
				}else{
					// The service reports back with DOWNLOAD_ICON_MESSAGE on mHandler, which calls
					// this method again to read the file.
					DownloadIconService.getInstance().setmHandler(mHandler);
					DownloadIconService.getInstance().submitPortraitTask(DataCache.getInstance().getUserInfo().getAccount(), DataCache.getInstance().getUserInfo().getPortrait_id());
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		uploadBitmap=null;
		mAdapter = null;
		deviceList = null;
		// The download service gets a fresh Handler so it stops posting into this activity's
		// handler.
		DownloadIconService.getInstance().setmHandler(new Handler());
		// Nulling the field is what makes handleMessage and the upload thread drop messages that
		// arrive after destruction.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	/**
	 * Created on the main thread with the activity, so every branch below runs on the UI thread,
	 * including results posted from the upload thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(mHandler==null)
				return ;
			switch (msg.what) {
			case 207:
				refreshUserInfo();
				break;
			case 211:
				handleListDeviceResponse(msg);
				break;
			case 209:
				UpdateNickName(msg);
				break;
			case 213:
				handleRelateDeviceResponse(msg);
				break;
			case MSG_REFRESH_USER_ICON:
				mLoading.end();
				// The upload runs on a new thread because PortraitUpload blocks; its integer
				// result comes back as UPLOAD_USER_ICON_RESULT.
				if(uploadBitmap!=null)
					new Thread(new uploadUserIcon(uploadBitmap)).start();
				else
					Toast.makeText(mContext,R.string.tips_portrait_upload_fail, Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_USER_ICON_RESULT:
				int  flag=(Integer) msg.obj;
				// Only 1 counts as success: the old shared bitmap is released, the new one becomes
				// the shared portrait, and uploadBitmap is cleared; any other value keeps
				// uploadBitmap and shows the failure toast.
				if(flag==1){
					MainActivity.clearUserBitmap();
					MainActivity.userBitmap=uploadBitmap;
					userIcon.setImageBitmap(MainActivity.userBitmap);
					uploadBitmap=null;
					Toast.makeText(mContext,R.string.tips_portrait_upload_success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext,R.string.tips_portrait_upload_fail, Toast.LENGTH_SHORT).show();
				}
				
				break;
			case DownloadIconService.DOWNLOAD_ICON_MESSAGE:
				setUploadBitMap();
				break;
			}
		};
	};
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The picker and camera results feed setUserIcon, whose clip result returns under
		// REQUEST_UPLOAD_USER_ICON, so the three cases run in that order for one portrait change.
		switch (requestCode) {
		case REQUEST_IMAGE_USER_CODE:
			// A cancelled gallery pick arrives with a null intent and is skipped.
			if(intent!=null){
				setUserIcon(intent.getData());
			}
			break;
		
		case REQUEST_CAMERA_USER_CODE:
			// The camera wrote to the fixed file, so the same Uri is rebuilt instead of being read
			// from the intent.
			if(resultCode == RESULT_CANCELED)
				break;
			setUserIcon(getImageUri());
			break;
			
		case REQUEST_UPLOAD_USER_ICON:
			// 1 is RESULT_FIRST_USER and shows the picture error toast. RESULT_CANCELED returns
			// quietly, and any other code expects the "user_icon_bitmap" byte array extra.
			if(resultCode==1){
				Toast.makeText(this, R.string.portrait_pic_error, Toast.LENGTH_LONG).show();
				break;
			}
			if(resultCode==RESULT_CANCELED){
				return ;
			}
			mLoading.setLoadTxt(R.string.loading);
			byte[] bis = intent.getByteArrayExtra("user_icon_bitmap");
			// An OutOfMemoryError while decoding is swallowed, so uploadBitmap keeps its earlier
			// value, null unless a previous upload failed.
			if(bis.length>0){
				try {
					uploadBitmap= BitmapFactory.decodeByteArray(bis, 0, bis.length);
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}
			Log.d("", "REQUEST_UPLOAD_USER_ICON:"+(uploadBitmap==null));
			// Sending a message instead of uploading here lets the loading overlay end and the
			// thread start from the handler, as for any other reply.
			if(uploadBitmap!=null){
				Message msg = new Message();
				msg.what = MSG_REFRESH_USER_ICON;
				mHandler.sendMessage(msg);
			}
			break;
		case ACTION_BIND:
			// Reloads the device list so a newly bound router appears.
			getListDevice();
			break;
		}
		
	}

	/**
	 * A 200 status finishes this screen; other statuses show the server error code, and a null
	 * object means no response was received.
	 */
	private void handleRelateDeviceResponse(Message msg) {
		mLoading.end();
		if(msg.obj==null){
			Toast.makeText(mContext,R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return ;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if(response.getStatusCode()==200){
			finish();
		}else {
			Constants.showErrowCode(this, response.getError_code());
		}
			
	}
	
	private void handleListDeviceResponse(Message msg) {
		mLoading.end();
		if(msg.obj==null){
			Toast.makeText(mContext,R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return ;
		}
		GetListDeviceResponse response = (GetListDeviceResponse) msg.obj;
		if(response.getStatusCode()==200){
			// The new-device banner is shown only when the local Deviceinfo has a MAC and no
			// listed device has that MAC. For example, a local MAC matching the second row clears
			// the flag, while a local MAC matching no row shows the banner with the local router
			// name.
			boolean showNewDevice = true;
			Deviceinfo deviceinfo = DataCache.getInstance().getDeviceinfo();
			if(deviceinfo==null||deviceinfo.getMacAddress()==null){
				showNewDevice = false;
			}
			// A null or empty list clears the adapter rows and shows the empty label.
			if(response.getList()!=null&&response.getList().size()>0){
				mNullDevice.setVisibility(View.GONE);
				mAdapter.clear();
				for(ListDevice device:response.getList()){
					mAdapter.add(device);
					if(showNewDevice&&deviceinfo.getMacAddress().equals(device.getMac()))
						showNewDevice = false;
				}
			}else{
				mNullDevice.setVisibility(View.VISIBLE);
				mAdapter.clear();
			}
			if(showNewDevice){
				mNewDevice.setText(deviceinfo.getRouter_name());
				mNewDeviceLayout.setVisibility(View.VISIBLE);
			}else{
				mNewDeviceLayout.setVisibility(View.GONE);
			}
		}else{
			Constants.showErrowCode(this, response.getError_code());
		}
			
	}
	
	public void UpdateNickName(Message msg) {
		// The displayed name is refreshed from the cache before the status is checked, so the view
		// reflects whatever the cache holds even when the update failed.
		refreshUserInfo();
		mLoading.end();
		if(msg.obj==null){
			Toast.makeText(mContext,R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return ;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if(response.getStatusCode()!=200)
			Constants.showErrowCode(this, response.getError_code());
	}
	
	private void refreshUserInfo(){
		String account = DataCache.getInstance().getUserInfo().getAccount();
		String nickname = DataCache.getInstance().getUserInfo().getNickName();
		if(account!=null)
			userAccount.setText(account);
		nickNameEdit.setText(nickname);
		// Spaces are removed before the empty test, so a nickname of "  " shows the not-filled
		// text while the edit field still holds the raw value.
		if(!(nickname==null?"":nickname.replace(" ", "")).equals("")){
			this.nickName.setText(nickname);
		}else{
			this.nickName.setText(R.string.nick_name_not_filled);
		}
	}

	/**
	 * @Mehtod：uploadUserIcon  
	 * @Description：上传用户头像
	 * @param uploadBitmap
	 * @return void  
	 */
	private void uploadUserIcon(Bitmap uploadBitmap) {
		// Runs on the upload thread; the handler is copied to a local first so a concurrent
		// onDestroy cannot null it between the check and the send.
		if(uploadBitmap!=null){
			int resultMsg = PortraitUpload.toUploadPortrait(uploadBitmap);
			Message msg = new Message();
			msg.what = UPLOAD_USER_ICON_RESULT;
			msg.obj=resultMsg;
			Handler handler = mHandler;
			if(handler!=null)
				handler.sendMessage(msg);
		}
	}
	
	/**
	 * Wraps the outer method of the same name so the bitmap captured at start is uploaded even if
	 * uploadBitmap changes meanwhile.
	 */
	private class uploadUserIcon implements Runnable{

		private Bitmap bitmap;
		
		private uploadUserIcon(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			uploadUserIcon(bitmap);
		}
		
	}
	
	/**
	 * @Mehtod：showChooseIconDialog  
	 * @Description：选择头像方式对话框
	 * @return void  
	 */
	private void showChooseIconDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upload_portrait);
		
	    LinearLayout from_camera = (LinearLayout) dialog.findViewById(R.id.choose_icon_from_camera_layout);
	    LinearLayout from_local = (LinearLayout) dialog.findViewById(R.id.choose_icon_from_local_layout);
	    from_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isSdcardExisting()) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes its photo to the fixed file from getImageUri, which
                    // onActivityResult rebuilds to read it.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intent, REQUEST_CAMERA_USER_CODE);  
                } else {
                    Toast.makeText(v.getContext(), R.string.no_memory_card, Toast.LENGTH_LONG).show();
                }
			}
		});
	    from_local.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setAction(Intent.ACTION_PICK);  
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_IMAGE_USER_CODE);
			}
		});
		
		android.view.Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.white);
		window.setGravity(Gravity.CENTER);
		dialog.show();
		
		// Touching outside the dialog cancels it without launching either picker.
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 
	 * @Mehtod：isSdcardExisting  
	 * @Description：检查SDCARD是否存在
	 * @return boolean  
	 */
	private boolean isSdcardExisting() {
		// Only the MEDIA_MOUNTED state counts as a usable card; read-only or removed storage
		// returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @Mehtod：getImageUri  
	 * @Description：获取图片保存路径
	 * @return Uri  
	 */
	private Uri getImageUri() {
    	// Same file for writing and reading, so each camera capture overwrites the previous one.
    	return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}
	
	
	private void setUserIcon(Uri capturedUri){
		if(capturedUri==null){
			return;
		}
		Intent intent = new Intent(this,ClipUserIconActivity.class);
		// A Uri with an authority is a content Uri, so its file path is looked up through the DATA
		// column; a file Uri without one gives its path directly.
		if(!TextUtils.isEmpty(capturedUri.getAuthority())) {
			Cursor cursor = this.getContentResolver().query(capturedUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);  
			if (null == cursor) {
				Toast.makeText(this, R.string.no_image_find, Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty result or a null path shows the no-image toast.
			if(!cursor.moveToFirst()){
				cursor.close();
				Toast.makeText(this, R.string.no_image_find, Toast.LENGTH_SHORT).show();
				return;
			}
			String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			if(path==null){
				cursor.close();
				Toast.makeText(this, R.string.no_image_find, Toast.LENGTH_SHORT).show();
				return;
			}
			// For "/sdcard/DCIM/pic.jpeg" the last dot is followed by "jpeg", which becomes
			// imageType; a path ending in a dot leaves imageType unchanged.
			int startIndex = path.lastIndexOf(".");
			int allLength = path.length();
			if(allLength>(startIndex+1)){
				imageType = path.substring(startIndex+1);
			}
			contentType=contentType.replaceAll("jpg",imageType);
			cursor.close();
			intent.putExtra("user_icon_path",path);
			startActivityForResult(intent, REQUEST_UPLOAD_USER_ICON);
		}
		else {
			String path = capturedUri.getPath();
			int startIndex = path.lastIndexOf(".");
			int allLength = path.length();
			if(allLength>(startIndex+1)){
				imageType = path.substring(startIndex+1);
			}
			contentType=contentType.replaceAll("jpg",imageType);
			intent.putExtra("user_icon_path",path);
			startActivityForResult(intent, REQUEST_UPLOAD_USER_ICON);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode==KeyEvent.KEYCODE_BACK) {  
			// Each early return skips super.onKeyDown, so that back press only closes the overlay
			// or leaves edit mode.
			if(mLoading.isShow()){
				mLoading.end();
				return false;
			}
			if(editConfirmBtn.getVisibility()==View.VISIBLE){
				returnEditName();
				return false;
			}
			// DataCache.finishActivity closes the screen, the same path the title-bar return
			// button uses.
			DataCache.getInstance().finishActivity(this);
		}  
		return super.onKeyDown(keyCode, event);  
	}
}
