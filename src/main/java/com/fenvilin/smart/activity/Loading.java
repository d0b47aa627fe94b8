/*
 * Drives a loading overlay that lives in an existing layout container holding a rotating spinner
 * image, a text line and a success image. The start variants show the spinning image and cancel
 * any pending auto-hide. The startSet variants swap to the success image and post
 * SET_SECCESS_TOAST, so mHandler hides the container after LOADING_RETURN_TIME ms. setSuccess
 * shows the same screen without auto-hide, and end stops the rotation and hides. Visibility is
 * read from the wrapped container, not from this View.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.common.AnimationController;

@SuppressLint("HandlerLeak")
public class Loading extends View {

    public static final int LOADING_RETURN_MSG = 5000;
    public static final int LOADING_RETURN_TIME = 1000;
    ViewGroup view;
    Activity activity;
    TextView loadTxt;
    ImageView loadOkImg;
    ImageView loadImg;
    AnimationController aController;
    static final int SET_SECCESS_TOAST = 0;

    /**
     * Private so that callers must use a constructor that locates the container and its child
     * views.
     */
    private Loading(Context context) {
        super(context);
    }

    Context context;
    /**
     * Looks up viewid across the whole activity and prepares the rotate animation that every start
     * call reuses; the context field stays null on this path.
     */
    public Loading(Activity  activity, int viewid) {
        this(activity);
        this.activity = activity;
        view = (ViewGroup)this.activity.findViewById(viewid);
        loadTxt = (TextView) view.findViewById(R.id.loadtxt);
        loadImg = (ImageView) view.findViewById(R.id.loading_img);
        loadOkImg = (ImageView) view.findViewById(R.id.loading_ok_img);
        aController = new AnimationController(this.activity);
        aController.setRefresh_rotate();

    }


    /**
     * Looks up viewid only inside the given view, and sets context from it.
     */
    public Loading(ViewGroup  view, int viewid) {
        this(view.getContext());
        this.context = view.getContext();
        this.view = (ViewGroup)view.findViewById(viewid);
        loadTxt = (TextView) this.view.findViewById(R.id.loadtxt);
        loadImg = (ImageView) this.view.findViewById(R.id.loading_img);
        loadOkImg = (ImageView)this.view.findViewById(R.id.loading_ok_img);
        aController = new AnimationController(this.context);
        aController.setRefresh_rotate();

    }

    @Override
    @ViewDebug.ExportedProperty(mapping = {
            @ViewDebug.IntToString(from = VISIBLE, to = "VISIBLE"),
            @ViewDebug.IntToString(from = INVISIBLE, to = "INVISIBLE"),
            @ViewDebug.IntToString(from = GONE, to = "GONE")})
    public int getVisibility() {
        // Returns the wrapped container's visibility, so isShow tracks the overlay rather than
        // this View.
        return view.getVisibility();
    }

    public boolean isShow(){
        return  getVisibility() == VISIBLE;
    }


    /**
     * Leaves loadTxt's text and visibility as they were, whereas start(int) and start(String) set
     * and show it and onlyStart hides it.
     */
    public void start(){
        mHandler.removeMessages(SET_SECCESS_TOAST);
        loadImg.setVisibility(VISIBLE);
        loadOkImg.setVisibility(GONE);
        loadImg.startAnimation(aController.getRefresh_rotate());
        view.setVisibility(VISIBLE);
    }


    public void onlyStart(){
        mHandler.removeMessages(SET_SECCESS_TOAST);
        loadImg.setVisibility(VISIBLE);
        loadTxt.setVisibility(GONE);
        loadOkImg.setVisibility(GONE);
        loadImg.startAnimation(aController.getRefresh_rotate());
        view.setVisibility(VISIBLE);
    }

    public void start(int id){
        mHandler.removeMessages(SET_SECCESS_TOAST);
        loadImg.setVisibility(VISIBLE);
        loadTxt.setText(id);
        loadTxt.setVisibility(VISIBLE);
        loadOkImg.setVisibility(GONE);
        loadImg.startAnimation(aController.getRefresh_rotate());
        view.setVisibility(VISIBLE);
    }

    public void start(String msg){
        mHandler.removeMessages(SET_SECCESS_TOAST);
        loadImg.setVisibility(VISIBLE);
        loadTxt.setText(msg);
        loadTxt.setVisibility(VISIBLE);
        loadOkImg.setVisibility(GONE);
        loadImg.startAnimation(aController.getRefresh_rotate());
        view.setVisibility(VISIBLE);
    }

    public void startSetDefault(){
        loadTxt.setText(R.string.loading_txt_set_success);
        loadTxt.setVisibility(VISIBLE);
        loadImg.setVisibility(GONE);
        // Queues the hide for 1000 ms; each call queues another, and each queued hide runs endSet.
        mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, LOADING_RETURN_TIME);
        loadOkImg.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
    }

    /**
     * Bound to the constructing thread's looper. A queued hide is removed by the start variants
     * but not by end.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SET_SECCESS_TOAST:
                    endSet();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    } ;

    /**
     * Same as startSetDefault but with caller text.
     */
    public void startSet(String msg){
        loadTxt.setText(msg);
        loadTxt.setVisibility(VISIBLE);
        loadImg.setVisibility(GONE);
        mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, LOADING_RETURN_TIME);
        loadOkImg.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
    }

    /**
     * Same screen as startSet but with no auto-hide, so the caller must hide it with end or
     * endSet.
     */
    public void setSuccess(String msg){
        loadTxt.setText(msg);
        loadTxt.setVisibility(VISIBLE);
        loadImg.setVisibility(GONE);
        loadOkImg.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
    }

    public void setSuccess(int msg){
        loadTxt.setText(msg);
        loadTxt.setVisibility(VISIBLE);
        loadImg.setVisibility(GONE);
        loadOkImg.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
    }



    public void startSet(int id){
        loadTxt.setText(id);
        loadTxt.setVisibility(VISIBLE);
        loadImg.setVisibility(GONE);
        mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, LOADING_RETURN_TIME);
        loadOkImg.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
    }


    /**
     * Stops the spinner rotation started by a start variant, then hides the container.
     */
    public void end(){
        loadImg.clearAnimation();
        view.setVisibility(GONE);
    }
    /**
     * Hides the container without clearing the spinner animation; the success screens have already
     * set the spinner GONE.
     */
    public void endSet(){
        view.setVisibility(GONE);
    }

    /**
     * Replaces the container's background with the empty mipmap.
     */
    public void hide_background(){
        view.setBackgroundResource(R.mipmap.empty);

    }
    public void setLoadTxt(int stringId){
        loadTxt.setText(stringId);
    }
    public String getLoadTxt(){
        return loadTxt.getText().toString();
    }


}
