/*
 * Shows the list of sleep timers and the master health switch, and sends change requests for both
 * through RouterManager. The host calls LoadMsg to fill SleepAdapter and set the switch, and
 * hideView then sets visibility from the switch state, item count and isEditStatus. Toggling the
 * master switch or an item, or confirming a delete, sends a request whose reply reaches mHandler
 * and is routed by message code. The matching handler closes the dialog and, on success, asks the
 * host through baseInterface to reload. Adding or editing opens HealthyAddSleepItem for a result.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.HealthSleepItem;
import com.fenvilin.smart.http.message.GetHealthModeResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

/**
 * <Description> 健康管理中的健康服务器
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class HealthySleepModelFragment extends Fragment {
	// Taken from the inflated view in onCreateView, so it is null before that runs.
	private Context mContext;
	private ViewGroup mView;
	
	private LinearLayout editLayout;//编辑工具栏
	private ImageView addSleepItemBtn;//添加健康服务器按钮
	private ImageView deleteSleepItemBtn;//编辑健康服务器按钮
	private TextView sleepItemNull;//整个页面为空时的文字提示
	private MySwitch sleepSwitch;//健康服务器开关
	
	private ListView listView;//显示健康服务器自定义列表
	private SleepAdapter mAdapter;//用来显示自定义列表
	
	// SleepAdapter.getView reads this to swap each row's switch for a delete button, and hideView
	// reads it to decide on the toolbar. The delete button sets it true, cancel sets it false, and
	// LoadMsg resets it when the list becomes empty.
	private boolean isEditStatus = false;//默认处于非编辑状态
	private LinearLayout cancelLayout;//编辑取消按钮所在的布局
	private Button cancelBtn;//取消按钮
	
	private RouterManager mRouterManager;//HTTP请求管理类
	// Switch clicks and every response handler call this without a null check, so it must be set
	// before any of them runs.
	private HealthyBaseInterface baseInterface;//页面数据加载对话框接口
	
	/**
	 * 回调函数，在本页面中主要处理健康服务器开关的设置、
	 * 和健康服务器定时的修改和删除
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// onDestory nulls mHandler, so replies that arrive after it are ignored.
			if (mHandler == null) {
                return;
            }
			
			// Any code not listed falls through to default and only reaches super.handleMessage.
			switch (msg.what) {
			case 74:
				handleSetHealthModeResponse(msg);
				break;
			case 78:
				handleModifySleepItemResponse(msg);
				break;
			case 80:
				handleDeleteSleepItemResponse(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 默认构造函数
	 */
	public HealthySleepModelFragment(){
		
	}
	
	/**
	 * 带有接口参数的构造函数
	 * @param interfaceSet
	 */
	public HealthySleepModelFragment(HealthyBaseInterface interfaceSet){
		// Use this constructor. Every response handler and switch listener calls baseInterface,
		// which the no-argument one takes from the parent fragment or activity in onCreateView.
		baseInterface = interfaceSet;
	}
	
	/**
	 * 展示页面的布局
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		 mView = (ViewGroup) inflater.inflate(R.layout.healthy_sleep_page, null);
		 mContext = mView.getContext();
		 
		 mAdapter = new SleepAdapter(mContext);//创建自定义列表适配器
		 
		 sleepSwitch = (MySwitch)mView.findViewById(R.id.sleep_switch);
		 listView = (ListView)mView.findViewById(R.id.sleep_list);
		 listView.setAdapter(mAdapter);
		 sleepItemNull = (TextView)mView.findViewById(R.id.healthy_list_null);
		 mRouterManager = new RouterManager();
		 // The lookup tries the parent fragment first, then the activity. If neither implements
		 // the interface, the field stays null.
		 if (baseInterface == null) {
			 if (getParentFragment() instanceof HealthyBaseInterface) {
				 baseInterface = (HealthyBaseInterface) getParentFragment();
			 } else if (getActivity() instanceof HealthyBaseInterface) {
				 baseInterface = (HealthyBaseInterface) getActivity();
			 }
		 }
		 
		 //健康服务器总开关的处理
		 sleepSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch state read at click time is sent as "1" or "0". The two null
				// arguments leave the other settings out of the request.
				String enable = sleepSwitch.isMyChecked() ? "1" : "0";
		        if (mRouterManager.setHealthMode(mHandler, enable, null, null)) {
		            baseInterface.startLoad(R.string.loading_txt_setting);
		        }
		        else 
				{
					Toast.makeText(mContext, R.string.error_network_error, 
							Toast.LENGTH_SHORT).show();
				}
			}
		 });
		 
		 //自定义开关控件的回调，处理同上
		 sleepSwitch.setMySwitchImpl(new MySwitchImpl(){
				@Override
				public void switchClick(View v) {
					 String enable = sleepSwitch.isMyChecked() ? "1" : "0";
				        // This sends the same request as the click listener, for when MySwitch
				        // reports the change through its own callback.
				        if (mRouterManager.setHealthMode(mHandler, enable, null, null)) {
				            baseInterface.startLoad(R.string.loading_txt_setting);
				        }
				        else 
						{
							Toast.makeText(mContext, R.string.error_network_error, 
									Toast.LENGTH_SHORT).show();
						}
				}
		 });
		 
		 //添加定时按钮时事件的处理
		 addSleepItemBtn = (ImageView)mView.findViewById(R.id.add);
		 addSleepItemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HealthyAddSleepItem.class);
					// Request code 0 is used here and for editing; onActivityResult does not check
					// it.
					startActivityForResult(intent, 0);
				}
		 });
		 
		 //编辑按钮时事件的处理
		 deleteSleepItemBtn = (ImageView)mView.findViewById(R.id.delete);
		 deleteSleepItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//编辑工具栏与取消栏不同时显示，进入编辑状态时显示取消栏
				editLayout.setVisibility(android.view.View.GONE);
				cancelLayout.setVisibility(android.view.View.VISIBLE);
				isEditStatus = true;
				mAdapter.notifyDataSetChanged();//通知数据已经改变
			}
		 });
		 // These lookups run after the delete listener is attached but before any click can
		 // happen, so the listener sees them set.
		 editLayout = (LinearLayout)mView.findViewById(R.id.edit_toolbar);
		 cancelLayout = (LinearLayout)mView.findViewById(R.id.cancel_layout);
		 cancelBtn = (Button)mView.findViewById(R.id.cancel_btn);
		 cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editLayout.setVisibility(android.view.View.VISIBLE);
					cancelLayout.setVisibility(android.view.View.GONE);
					isEditStatus = false;
					mAdapter.notifyDataSetChanged();//通知数据已经改变
				}
		});
		return mView;
	}

    /**
     * 数据加载，将数据在自定义列表中显示出来
     * @param response
     */
    public void LoadMsg(GetHealthModeResponse response){
    	// Items are copied in server order after clearing. A null list leaves the adapter empty.
    	mAdapter.clear();
        if (response.getList() != null) {
            for (int i = 0; i < response.getList().size(); i++)
            {
                mAdapter.add(response.getList().get(i));
            }
        }
        //按钮显示状态的设置
        sleepSwitch.setChecked(response.getEnable_sleep().equals("1") ? true : false);
        // With no items, edit mode is left and the delete button is hidden. hideView then shows
        // the toolbar again only if the switch is on.
        if (mAdapter.getCount() == 0) {
            cancelLayout.setVisibility(android.view.View.GONE);
            deleteSleepItemBtn.setVisibility(android.view.View.GONE);
            isEditStatus = false;
        } else {
            deleteSleepItemBtn.setVisibility(android.view.View.VISIBLE);
        }
        hideView();
    }
    
	/**
	 * 页面销毁时，对不再使用的对象置空
	 */
    public void onDestory(){
    	// The host's onDestroy calls this; nulling mHandler makes late replies no-ops.
    	mHandler = null;
    	listView = null;
        mAdapter = null;
    }
    
    /**
     * 删除对话框的实现方式
     * @param id
     * @return
     */
    public Dialog deleteItemDialog(final String id){
    	// Cancel only dismisses. Confirm sends the delete for id, starts the dialog if the request
    	// was sent, and dismisses either way.
    	CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.tips_warm_prompt)
                .setMessage(R.string.tips_delete_sleep_item_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRouterManager.deleteSleepItem(mHandler, id)) {
                            baseInterface.startLoad(R.string.operation_deleting);
                        }
                        else 
						{
							Toast.makeText(mContext, R.string.error_network_error, 
									Toast.LENGTH_SHORT).show();
						}
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
    
    /**
     * 取得星期对应的字符串资源
     * @param str
     * @return
     */
    public int getDay(String str){
    	// "0" to "6" map to Sunday through Saturday, so for example "3" gives wednesday. Anything
    	// else, including "-1", gives none.
    	if (str.equals("0")) {
            return R.string.sunday;
        } else if (str.equals("1")) {
            return R.string.monday;
        } else if (str.equals("2")) {
            return R.string.tuesday;
        } else if (str.equals("3")) {
            return R.string.wednesday;
        } else if (str.equals("4")) {
            return R.string.thursday;
        } else if (str.equals("5")) {
            return R.string.friday;
        } else if (str.equals("6")) {
            return R.string.saturday;
        } else
            return R.string.none;
    }
    
    /**
     * 处理开关中健康服务器开关的回调函数
     * @param msg
     */
    private void handleSetHealthModeResponse(Message msg){
    	// The dialog is ended first on every path.
    	baseInterface.endLoad();
        if (msg.obj == null) {
        	Toast.makeText(mContext, R.string.error_network_error, 
        			Toast.LENGTH_SHORT).show();
            //设置失败，开关恢复原来的状态
            this.sleepSwitch.setChecked(!sleepSwitch.isMyChecked());
            return;
        }
        NoBodyResponse resp = (NoBodyResponse) msg.obj;
        if (resp.getStatusCode() == 200) {
        	// On success, the host shows its default loading state.
        	baseInterface.startDefaultLoad();
        } else 
        {
        	this.sleepSwitch.setChecked(!sleepSwitch.isMyChecked());
        	Constants.showErrowCode(mContext, resp.getError_code());
        }
        // Runs on both status paths, so visibility follows the new or restored switch state.
        hideView();
    }
    
    public void hideView(){
    	// With the switch on, the list is visible, the empty text shows only when there are no
    	// items, and the toolbar shows only outside edit mode. With the switch off, the list is
    	// INVISIBLE, so it keeps its space, and the empty text and toolbar are hidden.
    	if(sleepSwitch.isMyChecked()){
        	listView.setVisibility(android.view.View.VISIBLE);
        	if(mAdapter.getCount() == 0)//没有数据信息
        	{
        		sleepItemNull.setVisibility(android.view.View.VISIBLE);
        	}
        	else
        	{
        		sleepItemNull.setVisibility(android.view.View.GONE);
        	}
        	if(!isEditStatus)//处于非编辑状态
        	{
        		editLayout.setVisibility(android.view.View.VISIBLE);
        	}
        } else {
        	listView.setVisibility(android.view.View.INVISIBLE);
        	
        	sleepItemNull.setVisibility(android.view.View.GONE);
        	editLayout.setVisibility(android.view.View.GONE);
        }
    }
    
    /**
     * 处理删除健康服务器定时功能的回调函数
     * @param msg
     */
    private void handleDeleteSleepItemResponse(Message msg) {
    	baseInterface.endLoad();
        if (msg.obj == null) {
        	Toast.makeText(mContext, R.string.error_network_error, 
        			Toast.LENGTH_SHORT).show();
            return;
        }
        NoBodyResponse resp = (NoBodyResponse) msg.obj;
        // On success, the host reloads with the delete-success text. On failure, only the error
        // code is shown and nothing is reloaded.
        if (resp.getStatusCode() == 200) {
            baseInterface.LoadMsg(R.string.loading_txt_delete_success);
        } else 
		{
			Constants.showErrowCode(mContext, resp.getError_code());
		}
    }
    
    /**
     * 处理修改健康服务器定时的回调函数，包括打开和关闭
     * @param msg
     */
    private void handleModifySleepItemResponse(Message msg) {
    	baseInterface.endLoad();
        if (msg.obj == null) {
        	// Unlike a delete, a failed modify still asks the host for a reload, without success
        	// text.
        	baseInterface.LoadMsg();
            Toast.makeText(mContext, R.string.error_network_error, 
            		Toast.LENGTH_SHORT).show();
            return;
        }
        NoBodyResponse resp = (NoBodyResponse) msg.obj;
        if (resp.getStatusCode() == 200) {
        	baseInterface.LoadMsg(R.string.loading_txt_set_success);
        } else {
    		baseInterface.LoadMsg();
        	Constants.showErrowCode(mContext, resp.getError_code());
        }
    }

    /**
     * 添加健康服务器定时信息后返回时的处理
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//接受回传的参数
    	if (data != null) {
            // A missing or false "save_success" reloads nothing, and resultCode is not checked.
            boolean saveSuccess = data.getBooleanExtra("save_success", false);
            if (saveSuccess) {
                baseInterface.LoadMsg(R.string.loading_txt_save_success);
            }
        }
    	
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    // The resource id is 0 because getView inflates its own layout.
    private class SleepAdapter extends ArrayAdapter<HealthSleepItem> {
    	
        public SleepAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HealthSleepItem item = getItem(position);
            
            final ViewHolder holder;
            // A new row inflates the layout and caches its views in a ViewHolder; a recycled row
            // reuses the holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.healthy_sleep_list_item, null);
                holder = new ViewHolder();
                
                holder.mSleepTime = (TextView) convertView.findViewById(R.id.sleep_time);
                holder.mSleepMode = (TextView) convertView.findViewById(R.id.sleep_model);
                holder.mSleepDay = (TextView) convertView.findViewById(R.id.sleep_day);
                holder.mDeleteBtn = (ImageView) convertView.findViewById(R.id.sleep_time_delete_btn);
                holder.mStartSwitch = (MySwitch) convertView.findViewById(R.id.start_sleep_switch);
                holder.mCountDown = (TextView) convertView.findViewById(R.id.count_down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //编辑状态下显示删除按钮，隐藏开关
            if (isEditStatus) {
                holder.mStartSwitch.setVisibility(android.view.View.INVISIBLE);
                holder.mDeleteBtn.setVisibility(android.view.View.VISIBLE);
            } else {
                holder.mStartSwitch.setVisibility(android.view.View.VISIBLE);
                holder.mDeleteBtn.setVisibility(android.view.View.INVISIBLE);
            }

            String time = Util.toDoubleString(item.getStart_h())
                    + ":"
                    + Util.toDoubleString(item.getStart_m())
                    + "-"
                    + Util.toDoubleString(item.getEnd_h())
                    + ":"
                    + Util.toDoubleString(item.getEnd_m());
            holder.mSleepTime.setText(time);
            // repeat_day is a comma list. A first entry of "-1" means single mode with empty day
            // text, and exactly 7 entries shows every_day. Otherwise the day names are joined with
            // commas, so "1,3" gives monday,wednesday.
            String[] days = item.getRepeat_day().split(",");
            String daystr = "";
            if (days[0].equals("-1")) {
                holder.mSleepMode.setText(R.string.healthy_sleep_model_single);
                holder.mSleepDay.setText(daystr);
            } else {
            	if (days.length == 7) {
            		daystr = getString(R.string.every_day);
            	}else{
            		for (int i = 0; i < days.length; i++) {
            			if (!daystr.equals("")) {
            				daystr = daystr + ",";
            			}
            			daystr = daystr + getString(getDay(days[i]));
            		}
            	}
            	
                holder.mSleepMode.setText(R.string.healthy_sleep_mode_repeat);
                holder.mSleepDay.setText(daystr);
            }
            //按钮事件处理，删除定时
            holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	final Dialog dialog = deleteItemDialog(item.getId());
                    dialog.show();
                }
            });
            
            //开关控件的对应的状态
            holder.mStartSwitch.setChecked(item.getEnable().equals("1") ? true : false);
            if (holder.mStartSwitch.isMyChecked()) {
                if (item.getCountdown_m().equals("0")) {
                    holder.mCountDown.setText(R.string.healthy_wifi_plan_going);
                } else {
                    holder.mCountDown.setText(getString(R.string.healthy_wifi_plan_count_down) + Util.minutesToCountDown(Long.parseLong(item.getCountdown_m())));
                }
            } else {
                holder.mCountDown.setText(R.string.healthy_wifi_plan_stop);
            }
            //开关控件事件的处理，一转变就做出响应
            holder.mStartSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String enable = holder.mStartSwitch.isMyChecked() ? "1" : "0";
                    // Only enable and id are set, so the modify request carries just the new state
                    // for that item.
                    HealthSleepItem sleepItem = new HealthSleepItem();
                    sleepItem.setEnable(enable);
                    sleepItem.setStart_h(null);
                    sleepItem.setStart_m(null);
                    sleepItem.setEnd_h(null);
                    sleepItem.setEnd_m(null);
                    sleepItem.setRepeat_day(null);
                    sleepItem.setId(item.getId());
                    if (mRouterManager.modifySleepItem(mHandler, sleepItem)) {
                        baseInterface.startLoad(R.string.loading_txt_setting);
                    }
                    else 
					{
						Toast.makeText(mContext, R.string.error_network_error, 
								Toast.LENGTH_SHORT).show();
					}
                }
            });
            // This sends the same modify request as the click listener, for MySwitch's own
            // callback.
            holder.mStartSwitch.setMySwitchImpl(new MySwitchImpl(){
            	@Override
            	public void switchClick(View v){
            		String enable = holder.mStartSwitch.isMyChecked() ? "1" : "0";
                    HealthSleepItem sleepItem = new HealthSleepItem();
                    sleepItem.setEnable(enable);
                    sleepItem.setStart_h(null);
                    sleepItem.setStart_m(null);
                    sleepItem.setEnd_h(null);
                    sleepItem.setEnd_m(null);
                    sleepItem.setRepeat_day(null);
                    sleepItem.setId(item.getId());
                    if (mRouterManager.modifySleepItem(mHandler, sleepItem)) {
                        baseInterface.startLoad(R.string.loading_txt_setting);
                    }
                    else 
					{
						Toast.makeText(mContext, R.string.error_network_error, 
								Toast.LENGTH_SHORT).show();
					}
            	}
            });
            //列表处理
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the editor with the item stored under "sleepItem"; the result returns
                    // through onActivityResult.
                    Intent intent = new Intent(mContext, HealthyAddSleepItem.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sleepItem", item);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            });
            return convertView;
        }

        /**
         * Held in the row's tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView mSleepTime;
            TextView mSleepMode;
            TextView mSleepDay;
            ImageView mDeleteBtn;
            MySwitch mStartSwitch;
            TextView mCountDown;
        }
    }
}
