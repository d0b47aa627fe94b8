/*
 * Shows the router's terminal blacklist in a list and lets the user remove entries from it.
 * onCreate sends the blacklist request, and the router manager replies later through mHandler. The
 * handler sends each reply to the load or set handler by message code. A successful set reloads
 * the list, so the rows always come from the latest server reply. The Loading overlay is started
 * when a request is sent and ended when its reply arrives.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.TerminalInfo;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.TerminalStatusResponse;
import com.fenvilin.smart.router.RouterManager;

@SuppressLint("HandlerLeak") public class TerminalBlackList extends AppCompatActivity{

	private ImageView blackListBtn;
	private ChangeSize mChangeSize;
	private ImageButton returnBtn;
	private ListView list;
	private TextView terminalNull;
	private TextView title;
	
	/**
	 * Created on the main thread, so replies are handled there. The null check drops any reply
	 * that arrives after onDestroy has cleared this field.
	 */
	private Handler mHandler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) {
			if(mHandler == null) return;
			switch(msg.what) {
			
			case 308: // black list response
				handleTerminalBlackListResponse(msg);
				break;
				
			case 310: // set black list response
				handleTerminalSetBlackResponse(msg);
				break;
				
			case 10000: // data change notify
				mAdapter.notifyDataSetChanged();
				break;
				
			}
		}
	};
	
	/**
	 * Builds each row from a TerminalInfo. It uses the ViewHolder kept in the view's tag, so a
	 * recycled row skips the findViewById lookups.
	 */
	private class TerminalAdapter extends ArrayAdapter<TerminalInfo> {
		private Context context;
		public TerminalAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TerminalInfo item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.terminal_manager_black_list_item, parent, false);
				holder = new ViewHolder();
				holder.terminalType = (ImageView)convertView.findViewById(R.id.terminal_type);
				holder.terminalTypeBg = (ImageView)convertView.findViewById(R.id.terminal_type_bg);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.mac = (TextView)convertView.findViewById(R.id.mac);
				holder.setBlackBtn = (Button)convertView.findViewById(R.id.set_black_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.name.setText(item.getName());
			mChangeSize.changeViewHeight(holder.terminalType, 115, 2.13);
			mChangeSize.changeViewHeight(holder.terminalTypeBg, 115, 2.13);
			final Bitmap bitmap = DataCache.getInstance().getTerminalBitmap(item.getLogo_path());
			if(bitmap != null) {
				holder.terminalType.setImageBitmap(bitmap);
			} else {
				holder.terminalType.setImageResource(R.mipmap.terminal_default);
			}
			if(item.getMac() != null) {
				holder.mac.setText(item.getMac().toUpperCase());
			}
			// The listener is set again on every bind because rows are recycled. Without this, a
			// reused button would act on the MAC of the terminal it showed before.
			holder.setBlackBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A false return means the request was not sent. In that case only the toast
					// is shown and no reply is expected.
					if(mRouterManager.setBlackList(mHandler, item.getMac(), "0")){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					} else {
						Toast.makeText(TerminalBlackList.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			ImageView terminalType;
			ImageView terminalTypeBg;
			TextView name;
			TextView mac;
			Button setBlackBtn;
		}
	}
	private TerminalAdapter mAdapter;
	private Loading mLoading;
	private RouterManager mRouterManager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_manager);
		DataCache.getInstance().addActivity(this);

		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.terminal_black_list);

		this.mLoading = new Loading(this,R.id.loading);	
		this.mRouterManager = new RouterManager();

		this.mChangeSize = new ChangeSize(this);

		this.terminalNull = (TextView)findViewById(R.id.terminal_list_null);
		this.terminalNull.setText(R.string.terminal_black_list_null);
		// This runs before mAdapter is assigned below. The reply is handled on the main looper
		// only after onCreate returns, so the adapter exists by then.
		this.getTerminalBlackList();

		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(TerminalBlackList.this);
			}
		});

		this.list = (ListView)findViewById(R.id.list);
		this.mAdapter = new TerminalAdapter(this);
		list.setAdapter(mAdapter);

		this.blackListBtn = (ImageView)findViewById(R.id.black_list);
		this.blackListBtn.setVisibility(View.GONE);
	}

	/**
	 * Shows the overlay only when the request was actually sent; otherwise a network-error toast
	 * is shown.
	 */
	public void getTerminalBlackList() {
		if(this.mRouterManager.getTerminalBlackList(this.mHandler)) {
			this.mLoading.setLoadTxt(R.string.loading);
			this.mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends the overlay first, so it closes even when msg.obj is null or the status code is not
	 * 200.
	 */
	private void handleTerminalBlackListResponse(Message msg) {
		this.mLoading.end(); 

		if(msg.obj == null)return;

		TerminalStatusResponse rsp = (TerminalStatusResponse)msg.obj;

		if(rsp.getStatusCode() == 200) {

			// Clears the adapter before adding rows, so each reply replaces the whole list instead
			// of adding to it. For example, a reply with no list or an empty list leaves zero rows
			// and shows the empty-list text.
			mAdapter.clear();

			if(rsp.getList() != null) {
				for(TerminalInfo info : rsp.getList()) {
					this.mAdapter.add(info);
				}
			}

			if(mAdapter.getCount() == 0) {
				terminalNull.setVisibility(View.VISIBLE);
			} else {
				terminalNull.setVisibility(View.GONE);
			}
		} else {
			// Error codes are shown only when DataCache reports remote mode; otherwise a failed
			// load fails silently.
			if(DataCache.getInstance().isRemote()) {
				Constants.showErrowCode(this, rsp.getError_code());
			}
		}
	}

	/**
	 * Unlike a failed load, a null reply here shows the network-error toast.
	 */
	private void handleTerminalSetBlackResponse(Message msg) {
		this.mLoading.end(); 

		if(msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		NoBodyResponse rsp = (NoBodyResponse)msg.obj;

		if(rsp.getStatusCode() == 200) {
			// Shows the success text on the overlay, then reloads the list. If that request is
			// sent, the overlay restarts with the loading text and closes when the list reply
			// arrives.
			mLoading.start(R.string.loading_txt_set_success);
			this.getTerminalBlackList();
		} else {
			Constants.showErrowCode(this, rsp.getError_code());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While the overlay is showing, Back only closes it and returns false, so the activity
			// stays open.
			if(this.mLoading.isShow()) {
				this.mLoading.end();
				return false;
			}
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		// Clears the handler so the guard in handleMessage drops replies that arrive late.
		this.mHandler = null;
		this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
