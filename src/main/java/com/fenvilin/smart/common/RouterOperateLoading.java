/*
 * Wraps a loading container and its text and spinning image, found by id in an activity or a
 * dialog view, and shows or hides them together. start begins the rotation from
 * AnimationController and makes the container visible; end stops it and hides the container.
 */
package com.fenvilin.smart.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;

public class RouterOperateLoading extends View{

	ViewGroup view;
	TextView upLoadingTxt;
	ImageView upLoadImg;
	Activity activity;
	Context context;
	
	AnimationController aController;
	
	/**
	 * Gives the View superclass its context; the public constructors then look up the real
	 * widgets.
	 */
	private RouterOperateLoading(Context context) {
		super(context);
	}
	
	public RouterOperateLoading(Activity activity,int id){
		this(activity);
		this.activity=activity;
		view = (ViewGroup) this.activity.findViewById(id);
		upLoadingTxt = (TextView) this.activity.findViewById(R.id.up_load_txt);
		upLoadImg = (ImageView) this.activity.findViewById(R.id.up_load_img);
		aController = new AnimationController(this.activity);
		aController.setRefresh_rotate();
	}
	
	/**
	 * context is set only here and activity only in the other constructor, so the one not set
	 * stays null.
	 */
	public RouterOperateLoading(ViewGroup alertDialog,int id){
		this(alertDialog.getContext());
		context = alertDialog.getContext();
		view = (ViewGroup) alertDialog.findViewById(id);
		upLoadingTxt = (TextView)alertDialog.findViewById(R.id.up_load_txt);
		upLoadImg = (ImageView) alertDialog.findViewById(R.id.up_load_img);
		aController = new AnimationController(alertDialog.getContext());
		aController.setRefresh_rotate();
	}
	
	@Override
	@ViewDebug.ExportedProperty(mapping = {
            @ViewDebug.IntToString(from = VISIBLE,     to = "VISIBLE"),
            @ViewDebug.IntToString(from = INVISIBLE,   to = "INVISIBLE"),
            @ViewDebug.IntToString(from = GONE,        to = "GONE")
        })
        public int getVisibility() {
            // Reports the wrapped container's visibility, not this view's, so isShow follows start
            // and end.
            return view.getVisibility();
        }

	
	public void setText(String text){
		upLoadingTxt.setText(text);
	}
	
	/**
	 * Takes a string resource id.
	 */
	public void setText(int a){
		upLoadingTxt.setText(a);
	}
	
	public boolean isShow(){
		if(getVisibility()==View.VISIBLE)
			return true;
		return false;
	}
	
	public void start(){
		upLoadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);
	}
	
	public void end(){
		upLoadImg.clearAnimation();
		view.setVisibility(View.GONE);
	}
	
}
