/*
 * Lists upload and download tasks on two swipeable pages, each an expandable list whose group 0
 * holds unfinished tasks and group 1 finished ones (status 5), and lets the user pause, resume,
 * select and delete them. A Handler reposts a refresh message every MESSAGE_DELAY ms. Each refresh
 * reloads the visible page's records from Database, resubmits waiting or running tasks to a
 * service, carries checkmarks over by task id, and rebuilds the static child maps the adapters
 * read. The radio buttons and the ViewPager drive each other, and DataCache's remote flag picks
 * which records and services are used.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CommonTool;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.DownloadItem;
import com.fenvilin.smart.entity.FileResourceInfo;
import com.fenvilin.smart.entity.UploadItem;
import com.fenvilin.smart.file.FileManager;
import com.fenvilin.smart.fileexplorer.FileIconHelper;
import com.fenvilin.smart.http.message.DownloadFileControlResponse;
import com.fenvilin.smart.http.message.RemoteCheckFileProgressResponse;
import com.fenvilin.smart.service.DownloadService;
import com.fenvilin.smart.service.RemoteDownloadService;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The adapters, child maps and task-id maps are static so the static helpers refreshDisplayUpload,
 * refreshDisplayDownload, upload and download can reach them. Every onCreate assigns new objects
 * to them, so an activity created later replaces them for all instances.
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class TransportList extends Activity{
	private TextView title;
	private RadioButton upBox ,downBox;
	private ViewPager viewPager;
	private ViewPageAdapter pagerAdapter;
	// Pages in pager order: index 0 is the upload list and index 1 the download list. The radio
	// handler and onPageSelected both rely on this order when mapping between radio and page.
	private List<View> listViews = new ArrayList<View>();
	private ExpandableListView upList ,downList;
	private ImageView deleteBtn ,selectAllBtn;
	private static UpExpandableAdapter upAdapter;
	private static DownExpandableAdapter downAdapter;
	// Key 0 holds unfinished uploads sorted by begin date ascending, and key 1 finished uploads
	// newest first. refreshDisplayUpload clears and refills it as a whole, and the adapter's
	// getChild indexes straight into it.
	private static Map<Integer, List<UploadItem>> childUpMap ;
	private static Map<Integer, List<DownloadItem>> childDownMap ;
	// Upload records from the latest refresh, keyed by task id. Each refresh clears it first, and
	// it is used to copy checkmarks onto the freshly loaded objects. As a ConcurrentHashMap it
	// throws on a null key.
	private static Map<String,UploadItem> mTempTaskMap;
	private static Map<String,DownloadItem> mTempTaskDownloadMap;
	
	private ImageButton returnBtn;
	private FileIconHelper fileIconHelper;
	// Per-page select-all state. The select button toggles it, and each row tap recomputes it so
	// that the button clears everything once every row is already checked.
	private boolean upSelectAll , downSelectAll;
	
	// Delay in milliseconds between refreshes. 3000 gives one refresh roughly every three seconds
	// while the loop runs.
	private static int MESSAGE_DELAY = 3000;
	// Message "what" code for the refresh tick, not a duration. It must differ from 139 and 142,
	// the codes under which FileManager results arrive in the same handler.
	private static final int MESSAGE_REFRESH_WHAT = 30000;
	private Intent intent;
	
	private FileManager mFileManager;
	
	// Starts at the maximum so that the first refresh of the upload page in remote mode queries
	// immediately instead of after a full cycle.
	private int mRefreshRemoteFileStatusCount = 5;// 刷新次数计数，达到上限时查询一次远程离线文件上传至路由器的状态
	private final static int mRefreshRemoteFileStatusMaxCount = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		getWindow();
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transport_list);
		// Registers with DataCache, which is also used to finish this activity from both the
		// return button and the back key.
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.up_and_down);
		
		
		mFileManager = new FileManager();
		
		returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the pending tick stops the self-reposting refresh loop before the
				// activity is finished.
				mHandler.removeMessages(MESSAGE_REFRESH_WHAT);
				DataCache.getInstance().finishActivity(TransportList.this);
			}
		});
		this.fileIconHelper = new FileIconHelper(this);
		// Builds both lists and the pager. This must run before the radio listeners are used,
		// because their handler calls viewPager.setCurrentItem.
		initContent();
		
		upBox = (RadioButton) findViewById(R.id.up_radio);
		upBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		downBox = (RadioButton) findViewById(R.id.down_radio);
		downBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		// These maps are created before any setChecked call below. Checking a radio fires
		// onCheckedChanged, then refreshDisplay, which clears and fills these maps and the two
		// task-id maps, so all four must already exist.
		childDownMap = new HashMap<Integer, List<DownloadItem>>();
		childUpMap = new HashMap<Integer, List<UploadItem>>();
		
		mTempTaskMap = new ConcurrentHashMap<String, UploadItem>();
		mTempTaskDownloadMap = new ConcurrentHashMap<String, DownloadItem>();
		
		intent = getIntent();
		// Without an "isUp" extra, the download page is chosen only when the current mode has no
		// uploads and at least one download. For example, 0 uploads and 3 downloads checks
		// downBox, while 2 uploads and 3 downloads leaves the radios as the layout set them.
		if(intent.getStringExtra("isUp") == null){
			if(DataCache.getInstance().isRemote()) {
				if (RemoteUploadService.getInstance().getRemoteUploadCount() == 0 && RemoteDownloadService.getInstance().getRemoteDownloadCount() > 0) {
					downBox.setChecked(true);
				}
			} else {
				if(UploadService.getInstance().getUploadCount() ==0 && DownloadService.getInstance().getDownloadCount() > 0){
					downBox.setChecked(true);
				}
			}
		}else{
			// With the extra present, only the exact value "isDown" checks the download radio. Any
			// other value passes false, which unchecks it.
			downBox.setChecked("isDown".equals(intent.getStringExtra("isUp")));
		}
		deleteBtn = (ImageView) findViewById(R.id.delete);
		deleteBtn.setOnClickListener(new deleteOnClickListener());
		selectAllBtn = (ImageView) findViewById(R.id.select_all);
		selectAllBtn.setOnClickListener(new selectOnClickListener());
		// One refresh at once, so the lists are filled even if no radio change fired a refresh
		// above.
		refreshDisplay();
		// Starts the periodic loop. The first tick comes after MESSAGE_DELAY, and each tick posts
		// the next one.
		mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WHAT, MESSAGE_DELAY);
	}
	
	public void initContent(){
		upList = new ExpandableListView(this);
		upList.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		// The built-in group arrow and divider are removed because getGroupView draws its own
		// expand or collapse icon.
		upList.setGroupIndicator(null);
		upList.setDivider(null);
		upAdapter = new UpExpandableAdapter(this);
		upList.setAdapter(upAdapter);
		
		downList = new ExpandableListView(this);
		downList.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		downList.setGroupIndicator(null);
		downList.setDivider(null);
		downAdapter = new DownExpandableAdapter(this);
		downList.setAdapter(downAdapter);
		
		listViews.add(upList); 
		listViews.add(downList); 
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPageAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		
		// A swipe checks the matching radio. Its listener then recolors the labels, points the
		// pager at the same page and refreshes that page.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		    @Override
		    public void onPageSelected(int position) {
		        if(position == 0){
		        	upBox.setChecked(true);
		        }else{
		        	downBox.setChecked(true);
		        }
		    }
		});
		
		upList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// A tap toggles the row's check. The select-all flag then becomes true only if
				// every row in both groups is checked, for example 3 rows with 3 checked.
				// Returning false leaves the event to the default handling.
				UploadItem item = (UploadItem )upAdapter.getChild(groupPosition, childPosition);
				item.setChecked(!item.isChecked());
				upAdapter.notifyDataSetChanged();
				if(upAdapter.getCount() == upAdapter.getSelectedItems().size()){
					upSelectAll = true;
				}else{
					upSelectAll = false;
				}
				return false;
			}
		});
		downList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				 // Same toggle and flag logic as the upload list, applied to download rows and
				 // downSelectAll.
				 DownloadItem item = (DownloadItem) downAdapter.getChild(groupPosition, childPosition);
				 item.setChecked(!item.isChecked());
				 downAdapter.notifyDataSetChanged();
				 if(downAdapter.getCount() == downAdapter.getSelectedItems().size()){
	                 downSelectAll = true;
				 }else{
					 downSelectAll = false;
				 }
				return false;
			}
		});
	}
	// Only the radio that becomes checked acts: it unchecks the other radio, moves the pager,
	// swaps the two label colors and refreshes. The resulting uncheck event on the other radio
	// arrives with checked false and is ignored.
	private class OnCheckedChangeImpl implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {
			if(checked){
				switch (view.getId()) {
				case R.id.up_radio:
					downBox.setChecked(false);
					viewPager.setCurrentItem(0);
					downBox.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
					upBox.setTextColor(getResources().getColor(R.color.main_blue_color));
					break;
				case R.id.down_radio:
					upBox.setChecked(false);
					viewPager.setCurrentItem(1);
					upBox.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
					downBox.setTextColor(getResources().getColor(R.color.main_blue_color));
					break;
				default:
					break;
				}
				refreshDisplay();
			}
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshDisplay(){
		// Only the visible page is reloaded, and the router status poll runs only while the upload
		// page is shown. expandGroup(0) reopens the unfinished group after every rebuild.
		if(upBox.isChecked()){
			refreshDisplayUpload();
			refreshRemoteFileStatus();
			upList.expandGroup(0);
		}else if(downBox.isChecked()){
			refreshDisplayDownload();
			downList.expandGroup(0);
		}
	}
	
	/**
	 * 刷新已上传至路由器的状态
	 */
	private void refreshRemoteFileStatus(){
		// Runs only in remote mode. Trace: the counter starts at 5, so the first call queries and
		// resets it to 0. The next five calls raise it to 1 through 5, and the sixth call queries
		// again. That makes one query per six calls, about every 18 s at the 3000 ms tick. The
		// counter resets even when no ids are pending, and results come back as message 139.
		if(DataCache.getInstance().isRemote()){
			if(mRefreshRemoteFileStatusCount >= mRefreshRemoteFileStatusMaxCount){
				List<String> resIdList =Database.getInstance().getNotToRouterRemoteFile();
				if(resIdList.size() > 0){
					mFileManager.RemoteCheckFileProgress(mHandler, resIdList);
				}
				mRefreshRemoteFileStatusCount = 0;
			}else{
				mRefreshRemoteFileStatusCount++;
			}
		}
	}
	
	// Rebuilds both upload groups from the database records for the current mode (1 remote, 0
	// local). Waiting and running tasks are resubmitted along the way, so a refresh also restarts
	// tasks the services no longer hold.
	private static void refreshDisplayUpload(){
		boolean isRemote = false;
		if(DataCache.getInstance().isRemote()){
			isRemote = true;
		}
		Map<String, UploadItem> map = Database.getInstance().getUploadRecord(isRemote == true?1:0);
		mTempTaskMap.clear();
		for(UploadItem item : map.values()){
			// Records waiting (2) or running (1) go back to the service that matches the item's
			// own remote flag, not the DataCache mode.
			if(item.getStatus()==2 || item.getStatus()==1){
				if(item.getIsRemote() == 0) {
					UploadService.getInstance().submitTask(item ,true);
				} else {
					RemoteUploadService.getInstance().submitTask(item ,true);
				}
			}
			// Records without a task id are left out of the list, since the ConcurrentHashMap
			// would throw on a null key.
			if(item.getTaskID() != null){
				mTempTaskMap.put(item.getTaskID(), item);
			}
		}
		// Directory records join the same map. A waiting or running directory goes through
		// upload(), which expands it into its child records before submitting.
		Map<String,UploadItem> upDirMap = Database.getInstance().getUploadDirRecord(isRemote == true?1:0);
		for (UploadItem item : upDirMap.values()) {
			mTempTaskMap.put(item.getTaskID(), item);
			if(item.getStatus()==2 || item.getStatus()==1){
				upload(item);
			}
		}
		// The selection is read from the lists built by the previous refresh. Its checkmark is
		// copied to the record now stored under the same task id, and items whose task id is gone
		// are unchecked.
		final List<UploadItem> list = upAdapter.getSelectedItems();
		for (UploadItem item : list) {
			if(mTempTaskMap.containsKey(item.getTaskID())){
				mTempTaskMap.get(item.getTaskID()).setChecked(true);
			}else{
				item.setChecked(false);
			}
		}
		// Only status 5 goes to the finished group. Every other status, including failed (4) and
		// paused (3), stays in group 0.
		final List<UploadItem> sub1 = new ArrayList<UploadItem>();
		final List<UploadItem> sub2 = new ArrayList<UploadItem>();
		for(UploadItem item : mTempTaskMap.values()){
			if(item.getStatus()==5){
				sub2.add(item);
			}else{
				sub1.add(item);
			}
		}
		Collections.sort(sub1, SortUploadByCreateTime);
		Collections.sort(sub2, SortUploadByFinishTime);
		// The map is cleared and both groups are put in before notifyDataSetChanged, so the
		// adapter redraws from one complete rebuild.
		childUpMap.clear();
		childUpMap.put(0,sub1);
		childUpMap.put(1,sub2);
		upAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除上传任务
	 * @param list
	 */
	private void deleteUpload(List<UploadItem> list){
		// For each selected item: the database record is deleted, the service cache is cleared
		// according to the item's remote flag, and the item is removed from its group.
		// mTempTaskMap is left as is, because the next refresh rebuilds it from the database.
		for (UploadItem item : list) {
			Database.getInstance().deleteUploadRecord(item.getTaskID());
			if(item.getIsRemote() == 0) {
				UploadService.getInstance().clearCache(item);
			} else {
				RemoteUploadService.getInstance().clearCache(item);
			}
			upAdapter.remove(item);
			upAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * 暂停上传任务
	 * @param item
	 */
	private void pauseUpload(UploadItem item){
		// Persists the pause, drops the service's cached task, then marks the item 3 in memory so
		// the row shows paused without waiting for the next refresh.
		Database.getInstance().pauseUploadStatus(item.getTaskID());
		if(item.getIsRemote() == 0) {
			UploadService.getInstance().clearCache(item);
		} else {
			RemoteUploadService.getInstance().clearCache(item);
		}
		item.setStatus(3);
	}
	
	// box is null for the upload dialog. It is read only on the download branch, which runs when
	// the download radio is the checked one.
	private class doDeleteOnClickListener implements DialogInterface.OnClickListener {
		private CheckBox box;
		public doDeleteOnClickListener(CheckBox box){
			this.box = box;
		}
		@Override
		public void onClick(DialogInterface v, int which) {
			if(downBox.isChecked()){
				final List<DownloadItem> items = downAdapter.getSelectedItems();
				// An empty selection shows a toast and returns before the dismiss call at the end.
				if(items == null || items.size() == 0){
					Toast.makeText(TransportList.this, R.string.tips_select_item_to_delete, Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog's checkbox decides whether the downloaded files are also deleted from
				// storage, not only the records.
				deleteDownload(items ,box.isChecked());
				downAdapter.notifyDataSetChanged();
			}else if(upBox.isChecked()){
				final List<UploadItem> items = upAdapter.getSelectedItems();
				if(items == null || items.size() == 0){
					Toast.makeText(TransportList.this, R.string.tips_select_item_to_delete, Toast.LENGTH_SHORT).show();
					return;
				}
				deleteUpload(items);
				upAdapter.notifyDataSetChanged();
			}
			v.dismiss();
		}
	}
	
	private class deleteOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The visible page's selection is checked before any dialog is built, so an empty
			// selection never opens one.
			if(upBox.isChecked()){
				if(upAdapter.getSelectedItems() == null || upAdapter.getSelectedItems().size() == 0){
					Toast.makeText(TransportList.this, R.string.tips_select_item_to_delete, Toast.LENGTH_LONG).show();
					return;
				}
			}
			if(downBox.isChecked()){
				if(downAdapter.getSelectedItems() == null || downAdapter.getSelectedItems().size() == 0){
					Toast.makeText(TransportList.this, R.string.tips_select_item_to_delete, Toast.LENGTH_LONG).show();
					return;
				}
			}
			final CustomDialog.Builder builder = new CustomDialog.Builder(TransportList.this);
			builder.setTitle(R.string.delete);
			builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface v, int which) {
					v.dismiss();
				}
			});
			// Upload deletion gets a plain confirm message. Download deletion gets a custom layout
			// with a "delete file" checkbox, which is passed to the confirm handler.
			if(upBox.isChecked()){
				builder.setMessage(R.string.tips_delete_confirm).setPositiveButton(R.string.confirm,new doDeleteOnClickListener(null));
			}else{
				View layout = LayoutInflater.from(TransportList.this).inflate(R.layout.transport_delete,null);
				final TextView  message = (TextView) layout.findViewById(R.id.message);
				final CheckBox box = (CheckBox) layout.findViewById(R.id.delete_box);
				ViewGroup layout_box = (ViewGroup) layout.findViewById(R.id.check_box_layout);
				// Tapping anywhere on the checkbox row toggles the box, not only a tap on the box
				// itself.
				layout_box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						box.setChecked(!box.isChecked());
					}
				});
				message.setText(R.string.tips_delete_confirm);
				builder.setOtherView(layout).setPositiveButton(R.string.confirm,new doDeleteOnClickListener(box));
			}
			builder.create().show();
		}
	}
	
	
	private class selectOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Each press flips the page's flag and writes it to every row in both groups. For
			// example, with the flag false, one press checks all rows, and a second press clears
			// them all. An empty page returns early and leaves the flag unchanged.
			if(upBox.isChecked()){
				if(upAdapter.getCount() == 0){
					return;
				}
				if(upSelectAll){
				     upSelectAll = false;
				}else{
					upSelectAll = true;
				}
				for(int i = 0;i<upAdapter.getGroupCount() ;i++){
					for(int j = 0;j<upAdapter.getChildrenCount(i) ;j++){
						UploadItem item = (UploadItem)upAdapter.getChild(i, j);
						item.setChecked(upSelectAll);
					}
				}
				upAdapter.notifyDataSetChanged();
			}else if(downBox.isChecked()){
				if(downAdapter.getCount() == 0){
					return;
				}
				if(downSelectAll){
					 downSelectAll = false;
				}else{
					downSelectAll = true;
				}
				for(int i = 0;i<downAdapter.getGroupCount() ;i++){
					for(int j = 0;j<downAdapter.getChildrenCount(i) ;j++){
						DownloadItem item = (DownloadItem)downAdapter.getChild(i, j);
						item.setChecked(downSelectAll);
					}
				}
				downAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also stops the refresh loop and finishes through DataCache, then still
		// passes the event on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mHandler.removeMessages(MESSAGE_REFRESH_WHAT);
			DataCache.getInstance().finishActivity(TransportList.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Reads its rows from the static childUpMap. It has two fixed groups whose labels come from
	// string resources: group 0 for unfinished and group 1 for finished uploads.
	public class UpExpandableAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private String[] group = {getString(R.string.tips_uploading),getString(R.string.tips_upload_finish)};
		public UpExpandableAdapter(Context context){
			this.mContext = context;
		}
		
		@Override
		public int getGroupCount() {
			return group.length;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			// Before the first refresh, a group has no list yet and reports zero rows.
			if(childUpMap.get(groupPosition) == null){
				return 0;
			}
			return childUpMap.get(groupPosition).size();
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}
	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Rows come straight from childUpMap, so positions refer to the latest rebuild.
			return childUpMap.get(groupPosition).get(childPosition);
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public boolean hasStableIds() {
			return true;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The header is inflated anew on every call, ignoring convertView. It shows the label
			// with the row count, for example "label(3)", and an arrow that reflects the expanded
			// state.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.transport_group_item,parent,false);
			TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
			ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);
			item_name.setText(getGroup(groupPosition) + "(" + getChildrenCount(groupPosition)+ ")");
			if(isExpanded){
				item_img.setImageResource(R.mipmap.more_btn_up);
			}else{
				item_img.setImageResource(R.mipmap.more_btn);
			}
			return convertView;
		}
	
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			// Both groups share one row layout. The ViewHolder caches the view lookups on the
			// first inflate and is reused through the tag on recycled rows.
			final UploadItem item = (UploadItem) getChild(groupPosition, childPosition);
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.transport_child_item,parent,false);
				holder = new ViewHolder();
				holder.loadName = (TextView) convertView.findViewById(R.id.load_name);                    //内容
				holder.loadprogress = (TextView) convertView.findViewById(R.id.load_txt_progress);        //上传进度
				holder.loadStatus = (TextView) convertView.findViewById(R.id.load_txt_state);         	  //状态
				holder.box = (ImageView) convertView.findViewById(R.id.load_check);                       //多选框
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);          //进度条
				holder.loadBtn =(ImageButton) convertView.findViewById(R.id.load_btn); 				  	  //暂停继续btn
				holder.loadBtnlayout =(RelativeLayout) convertView.findViewById(R.id.loginBtnlayout); 	  //进度条与按钮整个layout
				holder.finishName = (TextView) convertView.findViewById(R.id.finish_name);                //完成任务的名字
				holder.finishTime = (TextView) convertView.findViewById(R.id.finish_time);                //完成任务的时间
				holder.finishSize = (TextView) convertView.findViewById(R.id.finish_size);                //完成任务的大小
				holder.doingLayout = (RelativeLayout) convertView.findViewById(R.id.doing_layout);        //进行中任务的layout
				holder.finishLayout = (LinearLayout) convertView.findViewById(R.id.finish_layout);        //完成任务的layout
				holder.fileType = (ImageView) convertView.findViewById(R.id.file_type);                   //文件类型
				holder.remoteFinishStatus = (TextView) convertView.findViewById(R.id.remote_finish_status);// 离线完成状态
				holder.finishPath = (TextView) convertView.findViewById(R.id.path);// 路径
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder finalHolder = holder;
			// Group 0 shows the progress area with its button. Group 1 hides it and shows the
			// finished-file area instead.
			if(groupPosition==0){                                                                                                    //进行中的任务
				holder.finishLayout.setVisibility(View.GONE);                                                                        //完成任务布局隐藏
				holder.doingLayout.setVisibility(View.VISIBLE);                                                                      //进行中任务布局显示
				holder.loadBtnlayout.setVisibility(View.VISIBLE);                                                                    //进度条布局显示
				if(item.getStatus() == 5){
					holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_successed_selector));
				}else{
					holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_failed_selector));
				}
				// A size that is not above 0 (also a missing or unparsable one, which getLong gives
				// as -1) skips the division. Example: progress 2500 of size 10000 gives
				// 2500*100/10000 = 25 on a 0–100 bar. The product is taken in long, so large byte
				// counts do not overflow int.
				if(Util.getLong(item.getFile_size()) > 0){
					long progress = Util.getLong(item.getProgress());
					long fileSize = Util.getLong(item.getFile_size());
					String percent = CommonTool.getPercent(progress, fileSize,true);
					int percent2 = (int)(progress * 100 / fileSize);
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(percent2);
					holder.loadprogress.setText(percent);
				}else{
					holder.loadprogress.setText("0%");
				}
				// The status text comes from getStatus. Directories append the completed and total
				// child counts, for example 2 of 5 gives "(2/5)". Files append "." plus their
				// format only when the format is non-empty.
				String text = getStatus(item.getStatus());
				if(item.isDir()){
					holder.loadName.setText(item.getFilename());
					holder.loadStatus.setText(text + "(" + item.getDirCompleteCount()+"/"+item.getDirTotalCount() + ")");
				}else{
					if(item.getFormat()!=null && !item.getFormat().equals("")){
					holder.loadName.setText(item.getFilename() + '.' + item.getFormat());
					}else{
					holder.loadName.setText(item.getFilename());
					}
					holder.loadStatus.setText(text);
				}
				// setEvent styles the button, bar and text by status. For a finished item still in
				// group 0, it also triggers a full rebuild.
				setEvent(item, holder.loadBtn, holder.progressBar, holder.loadStatus);
				// The listener is set on every bind because a recycled row may now show a
				// different item. The captured item and holder belong to this bind.
				holder.loadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkItem(item,finalHolder.loadBtn,finalHolder.progressBar,finalHolder.loadStatus);                                        //点击事件处理
						String text = getStatus(item.getStatus());
						if(item.isDir()){
							finalHolder.loadStatus.setText(text + "(" + item.getDirCompleteCount()+"/"+item.getDirTotalCount() + ")");
						}else{
							finalHolder.loadStatus.setText(text);
						}
					}
				});
			}else{                                                                          //完成的任务
				holder.finishLayout.setVisibility(View.VISIBLE);
				holder.doingLayout.setVisibility(View.GONE);
				holder.loadBtnlayout.setVisibility(View.GONE);
				if(item.isDir()){
					holder.finishName.setText(item.getFilename());        
				}else{
					if(item.getFormat()!=null && !item.getFormat().equals("")){
						holder.finishName.setText(item.getFilename() + '.' + item.getFormat());
					}else{
						holder.finishName.setText(item.getFilename());
					}

				}
				// Finished remote uploads get a suffix chosen by file_to_router: 1 gives the "to
				// router" text, and any other value gives the offline-upload text. Local uploads
				// hide the suffix.
				if(item.getIsRemote() == 1){// 离线上传
					if(item.getFile_to_router() == 1){// 已上传到路由器
						holder.remoteFinishStatus.setText(" (" + getString(R.string.tips_to_router_success) + ")");
					}else{
						holder.remoteFinishStatus.setText(" (" + getString(R.string.tips_offline_upload_success) + ")");
					}
					holder.remoteFinishStatus.setVisibility(View.VISIBLE);
				}else{
					holder.remoteFinishStatus.setVisibility(View.GONE);
				}
				// An empty size is written back as "0" so that Long.valueOf does not throw
				// NumberFormatException; "" becomes 0 bytes. The begin date below gets the same
				// treatment before Long.parseLong.
				if(item.getFile_size()==null || item.getFile_size().equals("")){                //文件大小为空时按0处理
					item.setFile_size("0");
				}
				holder.finishSize.setText(FileTool.convertStorage(Long.valueOf(item.getFile_size())));        
				if(item.getBeginUploadDate() == null || item.getBeginUploadDate().equals("")){
					item.setBeginUploadDate("0");
				}
				holder.finishTime.setText(FileTool.formatDateString(mContext, Long.parseLong(item.getBeginUploadDate())));
				holder.finishPath.setVisibility(View.VISIBLE);
				// The path line is built by Util.getRouterFilePath from the upload's target path.
				holder.finishPath.setText("path:"+Util.getRouterFilePath(item.getTargetPath(),mContext));
			}
			// Files get an icon chosen from their local path, and directories always get the
			// folder image.
			if(!item.isDir()){
				fileIconHelper.setTransportIcon(item.getPath(),holder.fileType);        //根据不同文件类型设置不同icon图标
			}else{
				holder.fileType.setImageResource(R.mipmap.folder);
			}
			// The check image follows item.isChecked, so a toggle shows after the next
			// notifyDataSetChanged.
			if(item.isChecked()){
				holder.box.setImageResource(R.mipmap.l_file_check_on);
			}else{
				holder.box.setImageResource(R.mipmap.l_file_check_off);
			}
			return convertView;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		// 状态：5完成 4失败 2等待 1上传中 3暂停
		private String getStatus(int status){
			// Maps status codes to text. Any code outside 1 to 5 gives an empty string.
			String text="";
			if(status == 5){
				text = getString(R.string.tips_upload_finish);
			}else if(status == 4){
				text = getString(R.string.tips_upload_fail);
			}else if(status == 2){
				text = getString(R.string.tips_upload_watting);
			}else if(status == 1){
				text = getString(R.string.tips_uploading);
			}else if(status == 3){
				text = getString(R.string.tips_upload_pause);
			}
			return text;
		}
		
		/**
		 * 获取被多选的item
		 * @return
		 */
		public List<UploadItem> getSelectedItems(){
			// Builds a new list on each call, walking group 0 then group 1 in display order. It is
			// never null, and it is empty when nothing is checked.
			List<UploadItem> items = new ArrayList<UploadItem>();
			for (int i = 0; i < getGroupCount(); i++) {
				for (int j = 0; j < getChildrenCount(i); j++) {
					UploadItem item = (UploadItem) getChild(i, j);
					if(item.isChecked()){
						items.add(item);
					}
				}
			}
			return items;
		}

		/**
		 * 暂停/继续按钮点击事件
		 * @param item
		 * @param loadBtn
		 * @param progressBar
		 * @param loadStatus
		 */
		private void checkItem(final UploadItem item, ImageButton loadBtn, ProgressBar progressBar, TextView loadStatus) {
			// Failed or paused items are restyled as active, set to waiting (2) and resubmitted. A
			// directory resumes on a new thread, so its child-record query and submission run off
			// the main thread, while a file resumes on the calling thread. Waiting or running
			// items are paused. Finished items (5) are left unchanged.
			if(item.getStatus()==4 || item.getStatus()==3){
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_successed_selector));
				loadBtn.setImageResource(R.mipmap.transport_list_pause);
				loadStatus.setTextColor(getResources().getColor(R.color.transport_success));
				item.setStatus(2);
				if(item.isDir()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							upload(item);
						}
					}).start();
				}else{
					upload(item);
				}
			}else if(item.getStatus()==2 || item.getStatus()==1){
				loadBtn.setImageResource(R.mipmap.transport_list_start);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_pause));
				pauseUpload(item);
			}
		}
		
		/**
		 * 根据任务状态设置按钮、进度条和状态文字样式
		 * @param item
		 * @param loadBtn
		 * @param progressBar
		 * @param loadStatus
		 */
		private void setEvent(UploadItem item, ImageButton loadBtn, ProgressBar progressBar, TextView loadStatus) {
			// A finished item still in group 0 is removed from that group, and the whole list is
			// rebuilt from the database so it can appear under group 1. This runs inside
			// getChildView whenever such a row is bound.
			if(item.getStatus()==5){
				if(childUpMap.get(0).contains(item)){
					childUpMap.get(0).remove(item);
				}
				notifyDataSetChanged();
				refreshDisplayUpload();
			}
			// Failed shows the restart icon and fail color, waiting or running shows pause, and
			// paused shows start. Status 5 falls through with no styling change.
			if(item.getStatus()==4){
				loadBtn.setImageResource(R.mipmap.transport_list_restart);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_failed_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_fail));
			}else if(item.getStatus()==2 || item.getStatus()==1){
				loadStatus.setTextColor(getResources().getColor(R.color.transport_success));
				loadBtn.setImageResource(R.mipmap.transport_list_pause);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_successed_selector));
			}else if(item.getStatus()==3){
				loadBtn.setImageResource(R.mipmap.transport_list_start);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_pause));
			}
		}
		
		private class ViewHolder{
			TextView loadName,loadprogress,loadStatus,finishName,finishTime,finishSize;
			ImageView  box,fileType;
			ProgressBar progressBar;
			ImageButton loadBtn;
			RelativeLayout doingLayout,loadBtnlayout;
			LinearLayout finishLayout;
			TextView finishPath; // 路径
			TextView remoteFinishStatus;// 远程离线文件完成状态
		}
		
		/**
		 * Total rows in both groups. Select-all logic compares this with the size of
		 * getSelectedItems.
		 */
		public int getCount(){
			return getChildrenCount(0) + getChildrenCount(1); 
		}
		
		public void remove(UploadItem item){
			// Removes the item from group 0 if it is there, otherwise from group 1, using
			// List.remove(Object), which matches through equals.
			if(childUpMap.get(0)!=null && childUpMap.get(0).contains(item)){
				childUpMap.get(0).remove(item);
			}else if(childUpMap.get(1)!=null && childUpMap.get(1).contains(item)){
				childUpMap.get(1).remove(item);
			}
		}
	}
	
	// Mirrors the upload adapter over childDownMap. It adds the download-path line under the
	// finished header and has no remote finish status or router path line.
	public class DownExpandableAdapter extends BaseExpandableListAdapter{
		private Context mContext;
		private String[] group = {getString(R.string.tips_downloading),getString(R.string.tips_download_finish)};
		public DownExpandableAdapter(Context context){
			this.mContext = context;
		}
		
		@Override
		public int getGroupCount() {
			return group.length;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			if(childDownMap.get(groupPosition) == null){
				return 0;
			}
			return childDownMap.get(groupPosition).size();
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}
	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childDownMap.get(groupPosition).get(childPosition);
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public boolean hasStableIds() {
			return true;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.transport_group_item,parent,false);
			TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
			ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);
			TextView other_txt = (TextView) convertView.findViewById(R.id.other_txt);
			ViewGroup pathLayout = (ViewGroup) convertView.findViewById(R.id.path_group);
			int count = getChildrenCount(groupPosition);
			item_name.setText(getGroup(groupPosition) + "(" + count + ")");
			// The default download path from DataCache's config is shown only while the finished
			// group is expanded and holds at least one row. A finished group with 0 rows keeps it
			// hidden.
			other_txt.setText(getString(R.string.transport_download_path)+DataCache.getInstance().getConfig().getDefaultDownloadPath());
			if(isExpanded){
				item_img.setImageResource(R.mipmap.more_btn_up);
				if(groupPosition == 1 && count > 0){
					pathLayout.setVisibility(View.VISIBLE);
				}else{
					pathLayout.setVisibility(View.GONE);
				}
			}else{
				item_img.setImageResource(R.mipmap.more_btn);
				pathLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
	
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			final DownloadItem item = (DownloadItem) getChild(groupPosition, childPosition);
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.transport_child_item,parent,false);
				holder = new ViewHolder();
				holder.loadName = (TextView) convertView.findViewById(R.id.load_name);                    //内容
				holder.loadprogress = (TextView) convertView.findViewById(R.id.load_txt_progress);        //下载进度
				holder.loadStatus = (TextView) convertView.findViewById(R.id.load_txt_state);         	  //状态
				holder.box = (ImageView) convertView.findViewById(R.id.load_check);                       //多选框
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);          //进度条
				holder.loadBtn =(ImageButton) convertView.findViewById(R.id.load_btn); 				  	  //暂停继续btn
				holder.loadBtnlayout =(RelativeLayout) convertView.findViewById(R.id.loginBtnlayout); 	  //进度条与按钮整个layout
				holder.finishName = (TextView) convertView.findViewById(R.id.finish_name);                //完成任务的名字
				holder.finishTime = (TextView) convertView.findViewById(R.id.finish_time);                //完成任务的时间
				holder.finishSize = (TextView) convertView.findViewById(R.id.finish_size);                //完成任务的大小
				holder.doingLayout = (RelativeLayout) convertView.findViewById(R.id.doing_layout);        //进行中任务的layout
				holder.finishLayout = (LinearLayout) convertView.findViewById(R.id.finish_layout);        //完成任务的layout
				holder.fileType = (ImageView) convertView.findViewById(R.id.file_type);                   //文件类型
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder finalHolder = holder;
			if(groupPosition==0){                                                                                                    //进行中的任务
				holder.finishLayout.setVisibility(View.GONE);                                                                        //完成任务布局隐藏
				holder.doingLayout.setVisibility(View.VISIBLE);                                                                      //进行中任务布局显示
				holder.loadBtnlayout.setVisibility(View.VISIBLE);                                                                    //进度条布局显示
				if(Util.getLong(item.getFile_size()) > 0){
					long fileSize = Util.getLong(item.getFile_size());
					long progress = Util.getLong(item.getProgress());
					// A progress of -1 is shown as 0, so the bar and percentage never go negative.
					// For example, 1024 of 4096 gives 1024*100/4096 = 25, computed in long.
					if(progress == -1){
						progress = 0;
					}
					String percent = CommonTool.getPercent(progress, fileSize,true);
					int percent2 = (int)(progress * 100 / fileSize);
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(percent2);
					holder.loadprogress.setText(percent);
				}else{
					holder.loadprogress.setText("0%");
				}
				String text = getStatus(item.getStatus());
				if(item.isDir()){
					holder.loadName.setText(item.getFilename());
					holder.loadStatus.setText(text + "(" + item.getDirCompleteCount()+"/"+item.getDirTotalCount() + ")");
				}else{
					if(item.getFormat()!=null && !item.getFormat().equals("")){
					holder.loadName.setText(item.getFilename() + '.' + item.getFormat());
					}else{
					holder.loadName.setText(item.getFilename());
					}
					holder.loadStatus.setText(text);
				}
				setEvent(item, holder.loadBtn, holder.progressBar, holder.loadStatus);
				holder.loadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkItem(item,finalHolder.loadBtn,finalHolder.progressBar,finalHolder.loadStatus);                                        //点击事件处理
						String text = getStatus(item.getStatus());
						if(item.isDir()){
							finalHolder.loadStatus.setText(text + "(" + item.getDirCompleteCount()+"/"+item.getDirTotalCount() + ")");
						}else{
							finalHolder.loadStatus.setText(text);
						}
					}
				});
			}else{                                                                          //完成的任务
				holder.finishLayout.setVisibility(View.VISIBLE);
				holder.doingLayout.setVisibility(View.GONE);
				holder.loadBtnlayout.setVisibility(View.GONE);
				if(item.isDir()){
					holder.finishName.setText(item.getFilename());        
				}else{
					if(item.getFormat()!=null && !item.getFormat().equals("")){
						holder.finishName.setText(item.getFilename() + '.' + item.getFormat());
					}else{
						holder.finishName.setText(item.getFilename());
					}

				}
				if(item.getFile_size()==null || item.getFile_size().equals("")){                //文件大小为空时按0处理
					item.setFile_size("0");
				}
				holder.finishSize.setText(FileTool.convertStorage(Long.valueOf(item.getFile_size())));        
				if(item.getBeginDownloadDate() == null || item.getBeginDownloadDate().equals("")){
					item.setBeginDownloadDate("0");
				}
				holder.finishTime.setText(FileTool.formatDateString(mContext, Long.parseLong(item.getBeginDownloadDate())));
			}
			if(!item.isDir()){
				// The icon is chosen from the path joined with "." and the format. Upload rows use
				// the path alone.
				fileIconHelper.setTransportIcon(item.getPath() + '.' + item.getFormat(),holder.fileType);        //根据不同文件类型设置不同icon图标
			}else{
				holder.fileType.setImageResource(R.mipmap.folder);
			}
			if(item.isChecked()){
				holder.box.setImageResource(R.mipmap.l_file_check_on);
			}else{
				holder.box.setImageResource(R.mipmap.l_file_check_off);
			}
			return convertView;
		}
		
		// 状态：5完成 4失败 2等待 1下载中 3暂停
		private String getStatus(int status){
			String text="";
			if(status == 5){
				text = getString(R.string.tips_download_finish);
			}else if(status == 4){
				text = getString(R.string.tips_download_fail);
			}else if(status == 2){
				text = getString(R.string.tips_upload_watting);
			}else if(status == 1){
				text = getString(R.string.tips_downloading);
			}else if(status == 3){
				text = getString(R.string.tips_download_pause);
			}
			return text;
		}
		
		private void setEvent(DownloadItem item,ImageButton loadBtn,ProgressBar progressBar,TextView loadStatus){
			// Same styling as the upload adapter. A finished row is dropped from group 0 and
			// refreshDisplayDownload rebuilds and notifies, so no separate notify is issued here.
			if(item.getStatus()==5){
				if(childDownMap.get(0).contains(item)){
					childDownMap.get(0).remove(item);
				}
				refreshDisplayDownload();
			}
			if(item.getStatus()==4){
				loadBtn.setImageResource(R.mipmap.transport_list_restart);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_failed_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_fail));
			}else if(item.getStatus()==2 || item.getStatus()==1){
				loadStatus.setTextColor(getResources().getColor(R.color.transport_success));
				loadBtn.setImageResource(R.mipmap.transport_list_pause);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_successed_selector));
			}else if(item.getStatus()==3){
				loadBtn.setImageResource(R.mipmap.transport_list_start);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_pause));
			}
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * 获取被多选的item
		 * @return
		 */
		public List<DownloadItem> getSelectedItems(){
			List<DownloadItem> items = new ArrayList<DownloadItem>();
			for (int i = 0; i < getGroupCount(); i++) {
				for (int j = 0; j < getChildrenCount(i); j++) {
					DownloadItem item = (DownloadItem) getChild(i, j);
					if(item.isChecked()){
						items.add(item);
					}
				}
			}
			return items;
		}
		/**
		 * Same resume and pause rules as the upload adapter, but through download() and
		 * pauseDownload().
		 */
		private void checkItem(final DownloadItem item, ImageButton loadBtn, ProgressBar progressBar, TextView loadStatus) {
			if(item.getStatus()==4 || item.getStatus()==3){
				loadBtn.setImageResource(R.mipmap.transport_list_pause);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_successed_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_success));
				item.setStatus(2);
				if(item.isDir()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							download(item);
						}
					}).start();
				}else{
					download(item);
				}
			}else if(item.getStatus()==2 || item.getStatus()==1){
				loadBtn.setImageResource(R.mipmap.transport_list_start);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(R.color.transport_pause));
				pauseDownload(item);
			}
		}
	
		private class ViewHolder{
			TextView loadName,loadprogress,loadStatus,finishName,finishTime,finishSize;
			ImageView  box,fileType;
			ProgressBar progressBar;
			ImageButton loadBtn;
			RelativeLayout doingLayout,loadBtnlayout;
			LinearLayout finishLayout;
		}
		
		/**
		 * Total rows in both groups, compared with the selected count for the select-all flag.
		 */
		public int getCount(){
			return getChildrenCount(0) + getChildrenCount(1);
		}
		
		public void remove(DownloadItem item){
			if(childDownMap.get(0)!=null && childDownMap.get(0).contains(item)){
				childDownMap.get(0).remove(item);
			}else if(childDownMap.get(1)!=null && childDownMap.get(1).contains(item)){
				childDownMap.get(1).remove(item);
			}
		}
	}
	
	// Orders uploads by begin date ascending. Util.getLong reads the stored strings, and the
	// explicit comparison avoids the overflow a subtraction could cause. For example, 100 vs 200
	// gives -1, so 100 comes first.
	public static final Comparator<UploadItem> SortUploadByCreateTime = new Comparator<UploadItem>() {
	    @Override
	    public int compare(UploadItem object1, UploadItem object2) {
	        final long a = Util.getLong(object1.getBeginUploadDate());
	        final long b = Util.getLong(object2.getBeginUploadDate());
	        return (a == b) ? 0 : (a > b) ? 1 : -1;
	    }
	};
	
	// Same key as above, the begin upload date, multiplied by -1, giving newest first. For
	// example, 100 vs 200 gives -1, then 1, so 200 sorts ahead.
	public static final Comparator<UploadItem> SortUploadByFinishTime = new Comparator<UploadItem>() {
	    private int mSortDirection = -1;
		@Override
	    public int compare(UploadItem object1, UploadItem object2) {
			final long a = Util.getLong(object1.getBeginUploadDate());
			final long b = Util.getLong(object2.getBeginUploadDate());
		    int result = (a == b) ? 0 : (a > b) ? 1 : -1;
		    return mSortDirection * result;
	    }
	};
	
	/**
	 * 提交上传任务，非等待或上传中的状态改为等待
	 * @param item
	 */
	private static void upload(UploadItem item){
		// Any status other than waiting (2) or running (1) becomes 2. For example, failed 4 or
		// paused 3 is submitted as waiting. Both callers in this class pass an item already at 2
		// or 1.
		List<UploadItem> uploadList = new ArrayList<UploadItem>();
		int itemStatus = item.getStatus();
		if(itemStatus != 2 && itemStatus != 1){
			itemStatus = 2;
		}
		if(item.isDir()){
			// A directory expands into the child records stored under its task id, filtered by its
			// status and remote flag. Each child takes the normalized status and goes into the
			// batch.
			Map<String,UploadItem> map = Database.getInstance().getUploadRecord(item.getTaskID(),item.getStatus(),item.getIsRemote());
			for (UploadItem uploadItem : map.values()) {
				uploadItem.setStatus(itemStatus);					
				uploadList.add(uploadItem);	
			}
		}else{
			// For a single file, size and modification time are re-read from disk when the file
			// exists. Otherwise the stored values are kept.
			File f = new File(item.getPath());
			if(f.exists()){
				item.setFile_size(String.valueOf(f.length()));
				item.setCreateTime(String.valueOf(f.lastModified()));
			}
			item.setStatus(itemStatus);
			uploadList.add(item);
		}
		// The task's status is persisted and set in memory before the batch goes to the local or
		// remote service, chosen by the item's remote flag.
		Database.getInstance().updateUploadStatus(item.getTaskID(),itemStatus);
		item.setStatus(itemStatus);
		if(item.getIsRemote() == 0) {
			UploadService.getInstance().submitTask(uploadList ,true ,false);
		} else {
			RemoteUploadService.getInstance().submitTask(uploadList ,true ,false);
		}
	}
	
	// Orders downloads by begin download date ascending, with the same overflow-free comparison as
	// the upload comparator.
	public static final Comparator<DownloadItem> SortDownloadByCreateTime = new Comparator<DownloadItem>() {
	    @Override
	    public int compare(DownloadItem object1, DownloadItem object2) {
	        final long a = Util.getLong(object1.getBeginDownloadDate());
	        final long b = Util.getLong(object2.getBeginDownloadDate());
	        return (a == b) ? 0 : (a > b) ? 1 : -1;
	    }
	};
	
	// Same begin-date key multiplied by -1, so finished downloads list newest first.
	public static final Comparator<DownloadItem> SortDownloadByFinishTime = new Comparator<DownloadItem>() {
	    private int mSortDirection = -1;
		@Override
	    public int compare(DownloadItem object1, DownloadItem object2) {
			final long a = Util.getLong(object1.getBeginDownloadDate());
			final long b = Util.getLong(object2.getBeginDownloadDate());
		    int result = (a == b) ? 0 : (a > b) ? 1 : -1;
		    return mSortDirection * result;
	    }
	};
	
	// Download counterpart of refreshDisplayUpload: reloads the records for the current mode,
	// resubmits waiting or running tasks, copies checkmarks by task id and splits by status 5.
	private static void refreshDisplayDownload(){
		boolean isRemote = false;
		if(DataCache.getInstance().isRemote()){
			isRemote = true;
		}
		Map<String, DownloadItem> map = Database.getInstance().getDownloadRecord(isRemote == true?1:0);
		mTempTaskDownloadMap.clear();
		for(DownloadItem item : map.values()){
			if(item.getStatus()==2 || item.getStatus()==1){
				if(item.getIsRemote() == 0) {
					DownloadService.getInstance().submitTask(item);
				} else {
					RemoteDownloadService.getInstance().submitTask(item);
				}
			}
			if(item.getTaskID() != null){
				mTempTaskDownloadMap.put(item.getTaskID(), item);
			}
		}
		Map<String, DownloadItem> downDirMap = Database.getInstance().getDownloadDirRecord(isRemote == true?1:0);
		for (DownloadItem item : downDirMap.values()) {
			// Directory records without a task id are skipped here too, keeping null keys out of
			// the ConcurrentHashMap.
			if(item.getTaskID() == null){
				continue;
			}
			mTempTaskDownloadMap.put(item.getTaskID(), item);
			if(item.getStatus()==2 || item.getStatus()==1){
				download(item);
			}
		}
		// The previous selection is carried over by task id, and rows whose task id no longer
		// exists are unchecked.
		final List<DownloadItem> list = downAdapter.getSelectedItems();
		for (DownloadItem item : list) {
			if(mTempTaskDownloadMap.containsKey(item.getTaskID())){
				mTempTaskDownloadMap.get(item.getTaskID()).setChecked(true);
			}else{
				item.setChecked(false);
			}
		}
		final List<DownloadItem> sub1 = new ArrayList<DownloadItem>();
		final List<DownloadItem> sub2 = new ArrayList<DownloadItem>();
		for(DownloadItem item : mTempTaskDownloadMap.values()){
			if(item.getStatus()==5){
				sub2.add(item);
			}else{
				sub1.add(item);
			}
		}
		Collections.sort(sub1, SortDownloadByCreateTime);
		Collections.sort(sub2, SortDownloadByFinishTime);
		childDownMap.clear();
		childDownMap.put(0, sub1);
		childDownMap.put(1, sub2);
		downAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除下载任务
	 * @param list
	 * @param isDeleteFile
	 */
	private void deleteDownload(List<DownloadItem> list, boolean isDeleteFile){
		// Collects the resource ids of items that were waiting or running when deleted. All of
		// them are sent in a single FileManager call after the loop, and the result returns as
		// message 142.
		List<String> residList = new ArrayList<String>();
		for (DownloadItem item : list) {
			Database.getInstance().deleteDownloadRecord(item.getTaskID());
			downAdapter.remove(item);
			downAdapter.notifyDataSetChanged();
			mTempTaskDownloadMap.remove(item.getTaskID());
			// Unlike deleteUpload, the service here is chosen by DataCache's current mode rather
			// than by the item's own remote flag.
			if(DataCache.getInstance().isRemote()){
				RemoteDownloadService.getInstance().clearCache(item);
			}else{
				DownloadService.getInstance().clearCache(item);
			}
			// Stored files are removed only when the dialog's checkbox was ticked.
			if(isDeleteFile){
				FileTool.DeleteFile(item.getDownloadPath());
			}
			if(item.getStatus() == 2 || item.getStatus() == 1){
				residList.add(item.getResid());
			}
		}
		if(residList.size() > 0){
			mFileManager.downloadFileControl(mHandler, residList);
		}
	}
		
	/**
	 * 暂停下载任务
	 * @param item
	 */
	private void pauseDownload(DownloadItem item){
		// Persists the pause, clears the cached task from the service for the current mode, and
		// marks the item 3 in memory for immediate display.
		Database.getInstance().pauseDownloadStatus(item.getTaskID());
		if(DataCache.getInstance().isRemote()){
			RemoteDownloadService.getInstance().clearCache(item);
		}else{
			DownloadService.getInstance().clearCache(item);
		}
		item.setStatus(3);
	}
	
	// Like upload(): the status is normalized to 2 unless it is already 1. Here the directory
	// child query takes no remote flag, and no file facts are re-read from disk.
	private static void download(DownloadItem item){
		List<DownloadItem> downloadList = new ArrayList<DownloadItem>();
		int itemStatus = item.getStatus();
		if(itemStatus != 2 && itemStatus != 1){
			itemStatus = 2;
		}
		if(item.isDir()){
			Map<String,DownloadItem> map = Database.getInstance().getDownloadRecord(item.getTaskID(), item.getStatus());
			for (DownloadItem downloadItem : map.values()) {
				downloadItem.setStatus(itemStatus);					
				downloadList.add(downloadItem);	
			}
		}else{
			item.setStatus(itemStatus);
			downloadList.add(item);
		}
		Database.getInstance().updateDownloadStatus(item.getTaskID(),itemStatus);
		item.setStatus(itemStatus);
		if(item.getIsRemote() == 0) {
			DownloadService.getInstance().submitTask(downloadList);
		} else {
			RemoteDownloadService.getInstance().submitTask(downloadList);
		}
	}
	
	@Override
	protected void onDestroy() {
		// With the field null, any tick already queued reaches handleMessage, returns early and
		// posts no successor, which ends the refresh loop.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	// Handles the refresh tick and the two FileManager results. The refresh case reposts itself,
	// so refreshing continues until the tick is removed or the activity is destroyed.
	private Handler mHandler = new Handler(){  
		@Override
		public void handleMessage(android.os.Message msg) { 
			// mHandler here is the outer field, which onDestroy sets to null.
			if(null == mHandler){
				return;
			}
			switch(msg.what){
				case MESSAGE_REFRESH_WHAT:
					refreshDisplay();
					mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WHAT, MESSAGE_DELAY);
					break;
				case 139:// 获取上传至路由器进度结果
					handleCheckFileProgressResponse(msg);
					break;
				case 142:// 离线下载文件控制结果
					handleDownloadFileControlResponse(msg);
					break;
			}
		}
	};
	/**
	 * 离线下载文件控制结果
	 * @param msg
	 */
	private void handleDownloadFileControlResponse(Message msg){
		// A 200 response needs nothing more. Any other code resends the control request for the
		// resource id carried in the response, with a null handler instead of mHandler.
		if(null == msg.obj){
			return;
		}
		DownloadFileControlResponse response = (DownloadFileControlResponse)msg.obj;
		if(response.getStatusCode() == 200){
			return;
		}
		if(response.getResid() != null){
			mFileManager.downloadFileControl(null, response.getResid());
		}
	}
	/**
	 * 获取上传至路由器进度结果
	 * @param msg
	 */
	private void handleCheckFileProgressResponse(Message msg){
		if(null == msg.obj){
			return;
		}
		// Only a 200 response with a non-empty list is used. Each entry's sq is parsed as an
		// integer, and only positive values are written to the database; zero or less is left for
		// a later poll. Rows show the new router state after the next reload.
		final RemoteCheckFileProgressResponse response = (RemoteCheckFileProgressResponse)msg.obj;
		if(response.getStatusCode() == 200){
			List<FileResourceInfo> list = response.getList();
			if(list != null && list.size() > 0){
				for(FileResourceInfo fileResourceInfo : list){
					int progress = Util.getInteger(fileResourceInfo.getSq());
					if(progress > 0){// 已经上传至路由器
						Database.getInstance().updateFileToRouterStatus(fileResourceInfo.getResid(), progress);
					}
				}
			}
		}
	}
}
