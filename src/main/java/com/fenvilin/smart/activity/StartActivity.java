/*
 * Splash screen that animates three dots on a 600 ms Timer and then opens the main screen, the
 * first-run guide or the login screen. The timer thread posts GIF messages to mHandler, which runs
 * startGif on the main thread; each tick either advances the animation or calls startLoginPage. In
 * parallel, onCreate starts a media search thread and a network type request, whose reply (306)
 * stores netType for the Guide screen. When the cached device info reports has_config "0" in local
 * mode, the timer stops and a setup prompt waits; returning from Guide sets isSetFinish so
 * startGif moves on.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvilin.smart.common.Application;
import com.fenvilin.smart.common.BitMapUtil;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.SearchEngine;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.http.message.GetNetTypeDetectResponse;
import com.fenvilin.smart.router.RouterManager;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class StartActivity extends AppCompatActivity {
	/**
	 * Message code for one timer tick.
	 */
	private static final int GIF=0; 
    
    private ImageView Img0;
    private ImageView Img1;  
    private ImageView Img2;  
    private View startGuideView;
    private ImageView startGuideTxt;
    private ImageView startUpImg;
    private ImageView startDownImg;
    private Button startSetBtn;

    private Timer timer;
   
    /**
     * Number of ticks handled. The first tick runs at 0 ms and each adds one, so count reaches 11
     * after the tick at 6000 ms and the tick at 6600 ms opens the next page.
     */
    private int count = 0;
    /**
     * Set once Guide returns; after that any startGif call goes straight to startLoginPage.
     */
    private boolean isSetFinish = false;
    /**
     * Stays null until the 306 reply arrives, so Guide receives null if the button is pressed
     * earlier.
     */
    private String netType;
    
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {   
            switch (msg.what) {
            case GIF:
            	startGif();
                break;
                
            case 306:
            	GetNetTypeDetectResponse mGetNetTypeDetectResponse = (GetNetTypeDetectResponse)msg.obj;
            	// A null reply leaves netType unchanged.
            	if(mGetNetTypeDetectResponse==null){
            		return;
            	}
            	netType=mGetNetTypeDetectResponse.getNetType();
            	break;
            }
        }   
    };
    
     
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.startactivity);
        DataCache.getInstance().addActivity(this);
        startUpImg = (ImageView) findViewById(R.id.start_up_img);
        startDownImg = (ImageView) findViewById(R.id.start_down_img);
        startGuideTxt = (ImageView) findViewById(R.id.start_guide_txt);
        startUpImg.setImageResource(R.mipmap.start_up_en);
        startDownImg.setImageResource(R.mipmap.start_down_en);
        startGuideTxt.setImageResource(R.mipmap.start_guide_bg_txt_en);
        Img0 = (ImageView) findViewById(R.id.gif0);
        Img1 = (ImageView) findViewById(R.id.gif1);
        Img2 = (ImageView) findViewById(R.id.gif2);
        
        startGuideView = findViewById(R.id.start_guide);
        startSetBtn = (Button) findViewById(R.id.start_set_btn);
        startSetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this,Guide.class);
				intent.putExtra("netType", netType);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
        DataCache.getInstance().setConText(this);
        Application.getInstance().loadConfig(getApplicationContext());
        Application.getInstance().init(getWindowManager().getDefaultDisplay());
        
        new Thread(new SearchFileTask()).start(); 
        new RouterManager().getNetTypeDetect(mHandler);
        timer = new Timer();
        // First tick runs immediately, then every 600 ms on the timer's own thread, which is why
        // ticks are posted as messages instead of touching views.
        timer.schedule(new startTask(), 0 ,600);
    }
    
    /**
     * Cancelling stops new ticks, and any GIF message already queued is removed.
     */
    public void startLoginPage(){
    	if(timer != null){
        	timer.cancel();
        }
    	if(mHandler != null){
    		mHandler.removeMessages(GIF);
    	}
    	Intent intent = null;
    	// Order of choice: logged in goes to MainActivity, otherwise a first launch goes to
    	// FirstPageGuide, otherwise FirstLogin.
    	if(DataCache.getInstance().isLogin()){
    		intent = new Intent(StartActivity.this, MainActivity.class);
    	}else if(DataCache.getInstance().getConfig().isFirstApp()){
    		intent = new Intent(StartActivity.this,FirstPageGuide.class);
    	}else{
    		intent = new Intent(StartActivity.this,FirstLogin.class);
    	}
    	startActivity(intent);
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    	DataCache.getInstance().finishActivity(StartActivity.this);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 switch(requestCode){    	 
          case 1:     		
          // The timer was cancelled when the setup prompt appeared, so startGif is called directly
          // here; with isSetFinish true it opens the next page at once.
          startGuideView.setVisibility(View.GONE);
          isSetFinish = true;
          startGif();
        	break;
    	 }
    
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    // Called on every timer tick: cycles the loading dots, or moves on to the next page
    // once the device needs setup, the user is logged in, or enough ticks have passed.
    public void startGif(){
        if(count != 11 && !isSetFinish){
        	if(!isSetFinish && DataCache.getInstance().getDeviceinfo()!=null){
        		// In remote mode this state skips straight to the next page. Otherwise the timer
        		// stops and the prompt is shown, but the rest of this tick still runs and count
        		// still increases.
        		String has_config = DataCache.getInstance().getDeviceinfo().getHas_config();
        		if(has_config != null && has_config.equals("0")){
        			if(DataCache.getInstance().isRemote()){
        				startLoginPage();
        				return;
        			}
        			timer.cancel();
        			startGuideView.setVisibility(View.VISIBLE);
        		}     		
        	}
        	// From the fourth tick (count 3, at 1800 ms), a logged-in user skips the rest of the
        	// animation when the current version name compares at or below the stored previous APK
        	// version.
        	if(count >= 3){
        		if(Util.CompareApkVersion.compare(DataCache.getInstance().getVersionName(), DataCache.getInstance().getConfig().getPreApkVersion()) <= 0){
        			if(DataCache.getInstance().isLogin()){
        				startLoginPage();
        				return;
        			}           		
        		}
        	}
            // Four-tick cycle: dots 0, 1 and 2 appear one per tick, and the fourth tick hides all
            // three.
            if(count % 4 == 0){
            	Img0.setVisibility(View.VISIBLE); 
            }else if(count % 4 == 1){
            	Img1.setVisibility(View.VISIBLE); 
            }else if(count % 4 == 2){
            	Img2.setVisibility(View.VISIBLE); 
            }else if(count % 4 == 3){
            	Img0.setVisibility(View.GONE); 
            	Img1.setVisibility(View.GONE);
            	Img2.setVisibility(View.GONE);
            } 
            
            count++;
        }else{
        	startLoginPage();
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
			DataCache.getInstance().removeActivity(StartActivity.this);
			// Back on the splash screen ends the whole process rather than returning to an earlier
			// activity.
			System.exit(0);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    
    	if(timer!=null){
    		timer.cancel();
    		timer =null;
    	}
  
    	mHandler.removeMessages(GIF);
    	// With mHandler null, any tick still running on the timer thread finds no handler and
    	// posts nothing.
    	mHandler=null;

    	// Releases the splash images' bitmaps before the layout is replaced.
    	BitMapUtil.clearImgMemory(Img0);
    	BitMapUtil.clearImgMemory(Img1);
    	BitMapUtil.clearImgMemory(Img2);
    	BitMapUtil.clearImgMemory(startGuideTxt);
    	BitMapUtil.clearImgMemory(startUpImg);
    	BitMapUtil.clearImgMemory(startDownImg);
    	startGuideView=null;
    	
		setContentView(R.layout.view_null);
		System.gc();
    	super.onDestroy();
    }

	public class startTask extends TimerTask{
		   
	    @Override   
	    public void run() {   
	        Message message = new Message();   
	        message.what = GIF;   
	        // Reads the field once into a local so that a null set by onDestroy between the check
	        // and the send cannot cause a crash.
	        Handler handler = mHandler;
	        if(handler==null){
        		return;
        	}
	        handler.sendMessage(message);    
	    }   
	} 
    
    /**
     * Runs on its own thread, started from onCreate, so that the storage scan does not block the
     * splash animation.
     */
    public class SearchFileTask implements Runnable {	    	
    	@Override
    	public void run() {		
    		SearchEngine.searchPictureAndVideo(SearchEngine.findSdcardRootDirectory(StartActivity.this));
    	}
	}
    
}
