/*
 * Shows the router's connected terminals, with the one whose MAC matches the cached own MAC listed
 * first, and lets the user switch internet, private-storage and public-storage access for each
 * one. A status request through RouterManager replies on mHandler, and its handler rebuilds the
 * adapter from the DataCache terminal list. A control request's reply re-reads the access flags of
 * the selected terminal. A Timer repeats the status request every 10 s when not remote, and the
 * return button, the back key and onDestroy each cancel it. The blacklist flag from status replies
 * decides whether the blacklist button shows, and it is also passed on to the detail screen.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.ExpandAnimation;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.TerminalInfo;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.TerminalStatusResponse;
import com.fenvilin.smart.router.RouterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TerminalManager extends Activity{
    
	/**
	 * Created while the activity is constructed, so messages run on that thread's looper; the null
	 * check drops replies that arrive after onDestroy has set the field to null.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mHandler == null){
				return;
			}
			switch (msg.what) {
			// terminal status response
			case 51:
				handleTerminalStatusResponse(msg);
				break;
			// terminal control response
			case 53: {
				handleTerminalControlResponse(msg);
				break;
			}
			// terminal speed update
			case 10000:
				// Only redraws rows from the item objects already in the adapter, without
				// rebuilding the list.
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
    
	private ListView list;
	private TerminalAdapter mAdapter;
	private TextView title;
	private ImageButton returnBtn;
	private Loading mLoading;
	private RouterManager mRouterManager;
	/**
	 * The terminal whose row is checked and expanded, or null; checking another row replaces it,
	 * and control replies refresh only this item's flags.
	 */
	private TerminalInfo currentItem;
	private ImageView blackListBtn;
	private ChangeSize mChangeSize;
	private TextView terminalNull;
	/**
	 * "1" shows the blacklist button; an empty value is stored as "0"; stays null until the first
	 * status reply with code 200.
	 */
	private String can_blackList;
	private Timer timer;
	private TimerTask task;
	
	/**
	 * The blacklist screen is also started with request code 1, so onActivityResult reloads the
	 * status after either screen returns.
	 */
	private final static int TERMINAL_MANAGER_DETIAL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_manager);
		DataCache.getInstance().addActivity(this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.terminal_manager);
		mLoading = new Loading(this,R.id.loading);
		mRouterManager = new RouterManager();
		mChangeSize = new ChangeSize(this);
		terminalNull = (TextView) findViewById(R.id.terminal_list_null);
		
		// Sent before the list and adapter are set up below; the reply is handled on this same
		// thread only after onCreate returns, so mAdapter exists by then.
		getTerminalStatus();
		
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(TerminalManager.this);
				DataCache.getInstance().clearTerminalList();
				if (timer != null) {
					task.cancel();
					task = null;
					timer.cancel();
					timer.purge();
					timer = null;
				}
			}
		});
		
		list = (ListView)findViewById(R.id.list);
		mAdapter = new TerminalAdapter(this);
		list.setAdapter(mAdapter);
		
		blackListBtn = (ImageView) findViewById(R.id.black_list);
		// Stays hidden until a successful status reply carries the flag "1".
		blackListBtn.setVisibility(View.GONE);
		blackListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TerminalManager.this, TerminalBlackList.class);
				startActivityForResult(intent, 1);
			}
		});
		
		// First refresh after 10 s, then every 10 s. The return button, the back key and onDestroy
		// cancel the task and the timer.
		timer = new Timer();
		task = new refreshTask();
		timer.schedule(task, 10000, 10000);
	}
	
	//获取终端管理状态
	public void getTerminalStatus(){
		// The loading view starts only when the request call returns true; on false only a network
		// error toast is shown.
		if(mRouterManager.getTerminalInfo(mHandler)){
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		}else{
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void handleTerminalStatusResponse(Message msg) {
		mLoading.end();
		if(msg.obj == null){
			return;
		}
		// The list is rebuilt from the cache before the status code is checked, so it refreshes
		// even when the reply carries an error code.
		refreshTerminals();
		TerminalStatusResponse res = (TerminalStatusResponse) msg.obj;
		if(res.getStatusCode() == 200){
			can_blackList = res.getCan_blacklist();
			// Treating an empty flag as "0" means an empty value hides the button, the same as an
			// explicit "0".
			if("".equals(can_blackList)){
				can_blackList = "0";
			}
			if(can_blackList != null && "1".equals(can_blackList)){
				blackListBtn.setVisibility(View.VISIBLE);
			}else{
				blackListBtn.setVisibility(View.GONE);
			}
		}else if(DataCache.getInstance().isRemote()){
			Constants.showErrowCode(this, res.getError_code());
		}
	}
	
	// list更新Terminal的数据
	public void refreshTerminals() {
		mLoading.end();
		List<TerminalInfo> back = DataCache.getInstance().getTerminalList();
		// Also stores the terminal count, as a string, in the cached router status.
		DataCache.getInstance().getmRouterStatus().setConnect_terminal(back.size()+"");
		List<TerminalInfo> others = new ArrayList<TerminalInfo>();
		mAdapter.clear();
		
		for(int i=0;i<back.size();i++){
			TerminalInfo model = back.get(i);
			// Terminals with a null MAC never match and go to the second pass.
			if(model.getMac() != null && model.getMac().equalsIgnoreCase(DataCache.getInstance().getMac())){
				mAdapter.add(model);
			}else{
				others.add(model);
			}
		}
		
		for(int i=0;i<others.size();i++){
			mAdapter.add(others.get(i));
		}
		
		if(mAdapter.getCount() == 0){
			terminalNull.setVisibility(View.VISIBLE);
		}else{
			terminalNull.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null reply only toasts; any non-null reply, whatever its status code, ends by re-reading
	 * the selected terminal's flags.
	 */
	private void handleTerminalControlResponse(Message msg) {
		mLoading.end();
		if(msg.obj == null){
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse res = (NoBodyResponse) msg.obj;
		if(res.getStatusCode() == 200){
			mLoading.startSetDefault();
		}else{
			Constants.showErrowCode(this, res.getError_code());
		}
		refreshTerminal();
	}
	
	/**
	 * Copies the three access flags from the cached terminal with the same MAC into currentItem,
	 * then redraws; does nothing when no row is selected or the cache has no such MAC.
	 */
	public void refreshTerminal() {
		if(currentItem == null){
			return;
		}
		TerminalInfo temp = DataCache.getInstance().getTerminal(currentItem.getMac());
		if(temp == null){
			return;
		}
		currentItem.setCan_internet(temp.getCan_internet());
		currentItem.setCan_store_private(temp.getCan_store_private());
		currentItem.setCan_store_public(temp.getCan_store_public());
		mAdapter.notifyDataSetChanged();
	}
	
	private class TerminalAdapter extends ArrayAdapter<TerminalInfo> {
		private Context context;
		public TerminalAdapter (Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TerminalInfo item = getItem(position);
			ViewHolder holder;
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.terminal_manager_list_item, parent, false);
				
				holder = new ViewHolder();
				holder.terminalType = (ImageView) convertView.findViewById(R.id.terminal_type);
				holder.terminalTypeBg = (ImageView) convertView.findViewById(R.id.terminal_type_bg);
				holder.mine = (ImageView) convertView.findViewById(R.id.mine);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.upSpeed = (TextView) convertView.findViewById(R.id.up_speed);
				holder.downSpeed = (TextView) convertView.findViewById(R.id.down_speed);
				holder.rightBtnLayout = (RelativeLayout) convertView.findViewById(R.id.right_check_layout);
				holder.rightBtn = (CheckBox) convertView.findViewById(R.id.right_check);
				holder.rightImg = (ImageView) convertView.findViewById(R.id.right_img);
				holder.internerAccess = (MySwitch) convertView.findViewById(R.id.interner_access);
				holder.privateAccess = (MySwitch) convertView.findViewById(R.id.private_space_access);
				holder.publicAccess = (MySwitch) convertView.findViewById(R.id.public_space_access);
				holder.checkBoxLayout = convertView.findViewById(R.id.check_btn_layout);
				holder.privateLayout = (ViewGroup) convertView.findViewById(R.id.private_layout);
				holder.speedLayout = (ViewGroup) convertView.findViewById(R.id.speed_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(item.getName());
			mChangeSize.changeViewHeight(holder.terminalType, 115, 2.13);
			mChangeSize.changeViewHeight(holder.terminalTypeBg, 115, 2.13);
			mChangeSize.changeView(holder.mine, 27);
			if(item.getMac() != null && item.getMac().equalsIgnoreCase(DataCache.getInstance().getMac())){
				holder.mine.setVisibility(View.VISIBLE);
			}else{
				holder.mine.setVisibility(View.GONE);
			}
			
			Bitmap bm = DataCache.getInstance().getTerminalBitmap(item.getLogo_path());
			if(bm != null){
				holder.terminalType.setImageBitmap(bm);
			}else{
				holder.terminalType.setImageResource(R.mipmap.terminal_default);
			}
			
			holder.privateLayout.setVisibility(View.GONE);
			holder.upSpeed.setText(Util.KBTranform(item.getUpload_speed()));
			holder.downSpeed.setText(Util.KBTranform(item.getDownload_speed()));
			
			// Final copy so the listeners below can reach this row's views.
			final ViewHolder rowHolder = holder;
			// Tapping the surrounding layout toggles the check box, which on most models runs the
			// expand listener set further down.
			holder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rowHolder.rightBtn.isChecked()){
						rowHolder.rightBtn.setChecked(false);
					}else{
						rowHolder.rightBtn.setChecked(true);
					}
				}
			});
			
			//RN340/Router 1200S
			if("RN340".equals(DataCache.getInstance().getmRouterStatus().getModel())
					|| "Router 1200S".equals(DataCache.getInstance().getmRouterStatus().getModel())){
				// INVISIBLE, unlike GONE, keeps the speed area's space in the row layout.
				holder.speedLayout.setVisibility(View.INVISIBLE);
				holder.rightBtn.setVisibility(View.GONE);
				holder.rightImg.setVisibility(View.VISIBLE);
				holder.rightImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TerminalManager.this, TerminalManagerDetial.class);
						intent.putExtra("mac", item.getMac());
						// Only the flag "1" sends View.VISIBLE; any other flag sends View.GONE.
						intent.putExtra("can_blacklist", "1".equals(can_blackList) ? View.VISIBLE : View.GONE);
						startActivityForResult(intent, TERMINAL_MANAGER_DETIAL);
					}
				});
			}else{
				holder.rightBtn.setVisibility(View.VISIBLE);
				holder.rightImg.setVisibility(View.GONE);
				// Because this listener is attached before the setChecked calls below, those calls
				// also run it whenever they change the state of a recycled row.
				holder.rightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ExpandAnimation expandAnimation = new ExpandAnimation(rowHolder.checkBoxLayout, 130);
						// Checking makes this row the selection; the redraw rebinds every row, and
						// the bind step below unchecks rows whose MAC differs, so only one panel
						// stays open.
						if(isChecked){
							if(!expandAnimation.getIsVisibleAfter()){
								rowHolder.checkBoxLayout.startAnimation(expandAnimation);
							}
							item.setVisiable(isChecked);
							currentItem = item;
							TerminalAdapter.this.notifyDataSetChanged();
						}else{
							if(expandAnimation.getIsVisibleAfter()){
								rowHolder.checkBoxLayout.startAnimation(expandAnimation);
							}
							item.setVisiable(isChecked);
							// Unchecking clears the selection only if it belongs to this row, so
							// rebinding other rows leaves it alone.
							if(currentItem != null
									&& TextUtils.equals(currentItem.getMac(), item.getMac())){
								currentItem = null;
							}
						}
					}
				});
				if(currentItem != null
						&& TextUtils.equals(currentItem.getMac(), item.getMac())){
					holder.rightBtn.setChecked(currentItem.isVisiable());
				}else{
					holder.rightBtn.setChecked(false);
				}
			}
			
			// A flag of "0" shows the switch as on, and a tap sends the opposite value: for
			// can_internet "0" the switch is on and the request sends "1"; any other value sends
			// "0".
			holder.internerAccess.setChecked(item.getCan_internet().equals("0") ? true:false);
			holder.privateAccess.setChecked(item.getCan_store_private().equals("0") ? true:false);
			holder.publicAccess.setChecked(item.getCan_store_public().equals("0") ? true:false);
			// This callback and the click listener below build the same request for the same
			// switch.
			holder.internerAccess.setMySwitchImpl(new MySwitchImpl() {
				@Override
				public void switchClick(View v) {
					String control = item.getCan_internet().equals("0") ? "1" : "0";
					// The argument position picks the permission: the sixth argument is internet,
					// the seventh private storage and the eighth public storage; null leaves a
					// slot out.
					if(mRouterManager.terminalControl(mHandler, null, item.getMac(), null, null, control, null, null)){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.internerAccess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String control = item.getCan_internet().equals("0") ? "1" : "0";
					if(mRouterManager.terminalControl(mHandler, null, item.getMac(), null, null, control, null, null)){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.privateAccess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String control = item.getCan_store_private().equals("0") ? "1" : "0";
					if(mRouterManager.terminalControl(mHandler, null, item.getMac(), null, null, null, control, null)){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.privateAccess.setMySwitchImpl(new MySwitchImpl() {
				@Override
				public void switchClick(View v) {
					String control = item.getCan_store_private().equals("0") ? "1" : "0";
					if(mRouterManager.terminalControl(mHandler, null, item.getMac(), null, null, null, control, null)){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.publicAccess.setMySwitchImpl(new MySwitchImpl() {
				@Override
				public void switchClick(View v) {
					String control = item.getCan_store_public().equals("0") ? "1" : "0";
					if(mRouterManager.terminalControl(mHandler, null, item.getMac(), null, null, null, null, control)){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.publicAccess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String control = item.getCan_store_public().equals("0") ? "1" : "0";
					if(mRouterManager.terminalControl(mHandler, null, item.getMac(), null, null, null, null, control)){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalManager.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// A tap anywhere on the row opens the detail screen for this MAC, passing the
			// blacklist flag as a visibility constant.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TerminalManager.this, TerminalManagerDetial.class);
					intent.putExtra("mac", item.getMac());
					intent.putExtra("can_blacklist", "1".equals(can_blackList) ? View.VISIBLE : View.GONE);
					startActivityForResult(intent, TERMINAL_MANAGER_DETIAL);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView terminalType;
			ImageView terminalTypeBg;
			ImageView mine;
			TextView name;
			TextView upSpeed;
			TextView downSpeed;
			RelativeLayout rightBtnLayout;
			CheckBox rightBtn;
			ImageView rightImg;
			MySwitch internerAccess;
			MySwitch privateAccess;
			MySwitch publicAccess;
			View checkBoxLayout;
			ViewGroup privateLayout;
			ViewGroup speedLayout;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The result code and data are ignored; any return with request code 1 reloads the status.
		switch (requestCode) {
		case 1:
			//重新获取终端管理的状态
			getTerminalStatus();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While loading shows, the back key only dismisses it and returns without calling
			// super, so the activity stays open.
			if(mLoading.isShow()){
				mLoading.end();
				return false;
			}else{
				// Cancels the task before the timer so no further refresh is queued, then clears
				// the cached list before the default back handling runs.
				if(timer != null){
					task.cancel();
					task = null;
					timer.cancel();
					timer.purge();
					timer = null;
				}
				DataCache.getInstance().finishActivity(this);
				DataCache.getInstance().clearTerminalList();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pending and late replies, including those from timer requests still in flight, are
		// dropped by the handler's null check from here on.
		mHandler = null;
		if(timer != null){
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
		}
		this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Runs on the Timer's own thread and only sends the status request, leaving all view updates
	 * to the handler; it is skipped in remote mode, so remote sessions refresh only on demand.
	 */
	private class refreshTask extends TimerTask {
		
		@Override
		public void run() {
			if(!DataCache.getInstance().isRemote()){
				mRouterManager.getTerminalInfo(mHandler);
			}
		}
	}
}
