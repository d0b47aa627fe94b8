/*
 * Shows a text view from the given layout for a set number of seconds, then hides it again through
 * a delayed message to its own Handler.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;

@SuppressLint("HandlerLeak")
public class MyToast {
	public static final int SHOWMYTOAST = 0;
	private int time = 2;
	private TextView myToast;
	public MyToast(View mView){
		myToast = (TextView) mView.findViewById(R.id.mytoast);
	}
	/**
	 * Created along with the object, so it binds to the constructing thread's Looper, which must
	 * exist.
	 */
	private Handler mHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 if(msg.what == SHOWMYTOAST){
				 end();
			 }
		    super.handleMessage(msg);
		 }
	};
	public void setText(int id){
		myToast.setText(id);
	}
	public void setText(String string){
		myToast.setText(string);
	}
	public void setTime(int time){
		this.time = time;
	}
	public void start(){
		myToast.setVisibility(View.VISIBLE);
		// time is in seconds, so the default 2 gives a 2000 ms delay; each start queues its own
		// hide message.
		this.mHandler.sendEmptyMessageDelayed(SHOWMYTOAST, time*1000);
	}
	public void end(){
		myToast.setVisibility(View.GONE);
	}
	
}
