/*
 * Works as a controller for a panel of upload and download image buttons rather than as a drawn
 * view. A constructor finds the panel and both buttons and wires each button to open TransportList
 * and then call end. start shows one button, plays the shake animation and arms a Timer whose
 * task, ten seconds later, posts message 351 to the Handler given at construction; end cancels
 * that timer and hides the panel.
 */
package com.fenvilin.smart.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.activity.TransportList;

import java.util.Timer;
import java.util.TimerTask;

public class LoadImgShake extends View{
	public static final int ACTION_FORM_TRANSPORT = 5000;
	private Timer timer;
	
	/**
	 * Delay in milliseconds before showTask fires: 10000 ms is 10 s.
	 */
	private static final int SHOW_TIME = 10000;
	private Handler mHandler;
	ViewGroup  view;
	
	private ImageButton downImg;
	private ImageButton upImg;
	
	Context context;
	Activity activity;
	/**
	 * Only chains to the View constructor; the public constructors set every other field.
	 */
	private LoadImgShake(Context context) {
		super(context);
	}
	/**
	 * The activity's content must already hold load_shake_img, skip_up_load and skip_down_load,
	 * which are searched across the whole activity; the up button sends a string extra and asks
	 * for a result under ACTION_FORM_TRANSPORT.
	 */
	public LoadImgShake(Activity activity,Handler mHandler){
		this(activity);
		this.activity = activity;
		this.context = activity;
		view = (ViewGroup) this.activity.findViewById(R.id.load_shake_img);
		upImg = (ImageButton) this.activity.findViewById(R.id.skip_up_load);
		upImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoadImgShake.this.activity,TransportList.class);
				intent.putExtra("isUp", "isUp");
				LoadImgShake.this.activity.startActivityForResult(intent, ACTION_FORM_TRANSPORT);
				end();
			}
		});
		downImg = (ImageButton) this.activity.findViewById(R.id.skip_down_load);
		downImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoadImgShake.this.activity,TransportList.class);
				intent.putExtra("isUp", "isDown");
				LoadImgShake.this.activity.startActivity(intent);
				end();
			}
		});
		this.mHandler = mHandler;
	}
	/**
	 * Looks the buttons up inside the panel and sends the direction as a boolean extra with plain
	 * startActivity, so no result comes back.
	 */
	public LoadImgShake(ViewGroup loadShake,Handler mHandler){
		this(loadShake.getContext());
		this.context = loadShake.getContext();
		view = (ViewGroup) loadShake.findViewById(R.id.load_shake_img);
		upImg = (ImageButton) view.findViewById(R.id.skip_up_load);
		upImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoadImgShake.this.context,TransportList.class);
				intent.putExtra("isUp", true);
				LoadImgShake.this.context.startActivity(intent);
				end();
			}
		});
		downImg = (ImageButton) view.findViewById(R.id.skip_down_load);
		downImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoadImgShake.this.context,TransportList.class);
				intent.putExtra("isUp",false);
				LoadImgShake.this.context.startActivity(intent);
				end();
			}
		});
		this.mHandler = mHandler;
	}
	/**
	 * Reports the panel's visibility instead of this unattached View's own, so callers can test
	 * whether the panel is showing.
	 */
	@Override
	@ViewDebug.ExportedProperty(mapping = {
			@ViewDebug.IntToString(from = VISIBLE, to = "VISIBLE"),
			@ViewDebug.IntToString(from = INVISIBLE, to = "INVISIBLE"),
			@ViewDebug.IntToString(from = GONE, to = "GONE") })
	public int getVisibility() {
		return view.getVisibility();
	}
	public void start(boolean isUp){
		if(isUp){
			upImg.setVisibility(VISIBLE);
			downImg.setVisibility(GONE);
		}else{
			upImg.setVisibility(GONE);
			downImg.setVisibility(VISIBLE);
		}
		Animation translate = AnimationUtils.loadAnimation(context, R.anim.shake_y);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(translate);
		// A cancelled Timer cannot be reused, so a repeated start drops the old timer and its
		// pending task and schedules afresh, restarting the ten seconds.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new showTask(), SHOW_TIME);
		hide_background();
	}
	
	public void end(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		view.clearAnimation();
		view.setVisibility(GONE);
	}
	public void hide_background(){
		view.setBackgroundResource(R.mipmap.empty);
	}
	/**
	 * Runs on the Timer's background thread; sending through mHandler delivers message 351 on that
	 * handler's own thread.
	 */
	private class showTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 351;
			mHandler.sendMessage(message);
		}
	}
}
