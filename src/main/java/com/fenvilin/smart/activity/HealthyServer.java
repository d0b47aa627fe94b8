/*
 * Shows one health page in a ViewPager, either the WiFi-model or the sleep-model page depending on
 * the "isWiFiPower" intent extra, and fetches its data. onCreate sets the title, builds the page
 * and sends getHealthMode with mHandler. The reply arrives as a message, and
 * handleGetHealthModeResponse passes it to that page's LoadMsg. The page calls back through the
 * HealthyBaseInterface methods to drive the shared Loading dialog and to ask for reloads, so the
 * dialog and RouterManager live here. onDestroy nulls mHandler so that late replies are dropped.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.GetHealthModeResponse;
import com.fenvilin.smart.router.RouterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <Description> 健康管理中的健康服务器
 *               健康管理中的智能调度
 */
@SuppressLint("HandlerLeak")
public class HealthyServer extends FragmentActivity 
	implements HealthyBaseInterface {

	private TextView title;
	private ImageButton returnBtn;
	
	private Loading mLoading;//读写数据时对话框
	
	private RouterManager mRouterManager;//HTTP请求管理类
	private BasePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	
	//对应两个页面,分别是智能调度和健康服务器
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * When true, the WiFi-model page and the healthy_server title are used. When false, which is
	 * also the default if the extra is absent, the sleep page and the wifi_scheduler title are
	 * used.
	 */
	private boolean isWiFiPower;//标志当前页面是健康服务器还是智能调度
	
	/**
	 * 回调函数，异步返回数据时处理
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so a reply that arrives after destruction is
			// ignored here.
			if (mHandler == null) {
                return;
            }
			
			// Only messages whose what is 72 are handled; every other message goes straight to the
			// base Handler.
			if(msg.what == 72){
				handleGetHealthModeResponse(msg);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.healthy_manager);
        // Registering with DataCache lets the return button and the back key close this activity
        // through DataCache.finishActivity.
        DataCache.getInstance().addActivity(this);
        
        title = (TextView) findViewById(R.id.title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 DataCache.getInstance().finishActivity(HealthyServer.this);
			}
		});
        //根据标志，改变标题信息
        isWiFiPower = getIntent().getBooleanExtra("isWiFiPower", false);
        if(isWiFiPower){
        	title.setText(R.string.healthy_server);
        }
        else
        {
        	title.setText(R.string.wifi_scheduler);
        }
        
        mLoading = new Loading(this, R.id.loading);
        mRouterManager = new RouterManager();

        initContent();
        
        //发送获取数据请求信息
        if(mRouterManager.getHealthMode(mHandler))
        {
        	mLoading.start(R.string.loading);
        }
        else 
		{
			Toast.makeText(this, R.string.error_network_error, 
					Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * 根据标志创建对应的页面并设置到ViewPager中
     */
    public void initContent()
    {
    	// Both fragments are built, but only the one matching isWiFiPower is added. The list
    	// therefore holds exactly one element, which the index-0 casts in
    	// handleGetHealthModeResponse and onDestroy rely on.
    	HealthySleepModelFragment mHealthySleepModelFragment 
    		= new HealthySleepModelFragment(this);
    	HealthyWiFiModelFragment mHealthyWiFiModelFragment 
			= new HealthyWiFiModelFragment(this);
    	
    	if(isWiFiPower){
    		fragments.add(mHealthyWiFiModelFragment);
    	}
    	else{
    		fragments.add(mHealthySleepModelFragment);
    	}
	    
	    viewPager = (ViewPager) findViewById(R.id.viewpager);
	    pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(),fragments);  
	    viewPager.setAdapter(pagerAdapter);
    }
    
	/**
	 * 健康管理模式请求数据返回处理
	 * @param msg
	 */
    private void handleGetHealthModeResponse(Message msg){
    	// A reply is only processed while the Loading dialog is showing. A reply that arrives
    	// after the dialog has ended is dropped without updating the page.
    	if (mLoading.isShow() == false) {
            return;
        }
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, 
            		Toast.LENGTH_SHORT).show();
            return;
        }
        GetHealthModeResponse resp = (GetHealthModeResponse) msg.obj;
        // Status 200 hands the whole response to the single page; any other status shows the error
        // code.
        if (resp.getStatusCode() == 200) {
        	if(isWiFiPower){
        		((HealthyWiFiModelFragment)fragments.get(0)).LoadMsg(resp);
        	}
        	else{
        		((HealthySleepModelFragment)fragments.get(0)).LoadMsg(resp);
        	}
        } else {
        	Constants.showErrowCode(this, resp.getError_code());
        }
    }

	@Override
	public void startLoad(int tipRes) {
		mLoading.start(tipRes);
	}

	@Override
	public void endLoad() {
		mLoading.end();
	}

	@Override
	public void startDefaultLoad() {
		mLoading.startSetDefault();
	}

	@Override
	public void startSet(int tipRes) {
		mLoading.startSet(tipRes);
	}

	/**
	 * The page calls this after a successful change. It reloads the data and switches the dialog
	 * to the success text res, so the dialog is still showing when handleGetHealthModeResponse
	 * receives the reply.
	 */
	@Override
	public void LoadMsg(int res) {
		//重新请求数据，并将加载对话框设置成成功后的状态
		if(mRouterManager.getHealthMode(mHandler)){
			mLoading.setSuccess(res);
        }
        else {
        	Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void LoadMsg() {
		// This is a reload with no dialog change when the request is sent. If the request cannot
		// be sent, any open dialog is closed.
		if(mRouterManager.getHealthMode(mHandler)){
        	return;
        }
        else {
        	if(mLoading.isShow()){
        		endLoad();
        	}
        }
	}
	
	public void onlyStart() {
		// Unlike LoadMsg(int), this starts the dialog with Loading.onlyStart instead of
		// setSuccess.
		if(mRouterManager.getHealthMode(mHandler)){
        	mLoading.onlyStart();
        }
        else 
		{
			Toast.makeText(this, R.string.error_network_error, 
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setLoadTxt(int tipRes) {
		mLoading.setLoadTxt(tipRes);
	}
	
	@Override
    protected void onDestroy() {
        // Nulling the handler first makes handleMessage drop any replies still queued.
        mHandler = null;
        
        // Lets the one page null its own handler and list references.
        if(isWiFiPower){
    		((HealthyWiFiModelFragment)fragments.get(0)).onDestory();
    	}
    	else{
    		((HealthySleepModelFragment)fragments.get(0)).onDestory();
    	}
        viewPager = null;
        pagerAdapter = null;//适配器对象
        mRouterManager = null;
        fragments = null;
        
        setContentView(R.layout.view_null);
        
        System.gc();
        super.onDestroy();
    }
    
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key closes the activity through DataCache and is still passed to the
		 // superclass.
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
			 DataCache.getInstance().finishActivity(this);
		 }
		 return super.onKeyDown(keyCode, event);
	}

}
