/*
 * Shows a router's Wi-Fi mode, sent as intensity "0", "1" or "2" (standard, healthy, noclip), with
 * a looping circle animation, and lets the user switch modes after a confirmation dialog. LoadMsg
 * applies a fetched mode to the views and restarts a Timer. The timer's ticks post REFRESH to
 * mHandler, so refresh runs on the handler's thread rather than the timer thread. A confirmed
 * switch calls RouterManager.setHealthMode with mHandler, and messages on mHandler drive the rest:
 * set-success text, a delayed reload or a Wi-Fi reconnect, and toasts. Host callbacks go through
 * baseInterface, and onDestory nulls mHandler, which most handler cases check before acting.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.GetHealthModeResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ValidFragment is suppressed because of the extra constructor, and HandlerLeak because mHandler
 * is an anonymous inner Handler.
 */
@SuppressLint({"ValidFragment", "HandlerLeak"})
public class HealthyWiFiModelFragment extends Fragment  {
    // Message code for one animation tick.
    private final static int REFRESH = 1000;
    // Tick period in milliseconds.
    private final static int REFRESH_TIME = 300;
    private final static int WIFI_SET_TIPS = 1001;
    private static final int WIFI_SET_DELAY = 1002;
    // Delay in ms before WIFI_SET_TIPS or WIFI_SET_DELAY fires after a successful mode set.
    private final static int WIFI_SET_SUCCESS_DELAYED = 2000;
    // Tick counter that is never reset, so after a mode change the new cycle resumes at count %
    // refreshCount rather than at step zero.
    private int count = 0;
    // Length of the animation cycle in ticks, set by LoadMsg: 4 for standard, 3 for healthy, 5 for
    // noclip.
    private int refreshCount = 4;
    private ViewGroup mView;
    private Context mContext;
    private Timer mTimer;
    private RouterManager mRouterManager;
    private ImageView mCircle0;
    private ImageView mCircle1;
    private ImageView mCircle2;
    private ImageView mCircle3;
    private ImageView mHealthImg;
    private ImageView mNoclipImg;
    private RelativeLayout mStandardMode;
    private RelativeLayout mHealthMode;
    private RelativeLayout mNoclipMode;
    private TextView wifiMode;
    private ImageView mStandardCheck;
    private ImageView mHealthCheck;
    private ImageView mNoclipCheck;
    // Current mode as last applied by LoadMsg. "-1" matches no mode, so the first LoadMsg with
    // "0", "1" or "2" always redraws, and no row counts as already active before it.
    private String mIntensity = "-1";
    private HealthyBaseInterface baseInterface;

    // With this constructor baseInterface is taken from the activity in onCreateView. The handler
    // and mode-change paths call it.
    public HealthyWiFiModelFragment(){
    }

    // Host callbacks are given here directly, and onCreateView keeps them instead of looking at
    // the activity.
    public HealthyWiFiModelFragment(HealthyBaseInterface baseInterface) {
        this.baseInterface = baseInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root's params are not resolved against a
        // parent.
        mView = (ViewGroup) inflater.inflate(R.layout.healthy_wifi_page, null);
        mContext = mView.getContext();
        mRouterManager = new RouterManager();
        // Fills baseInterface only when none was given and the activity implements it; otherwise
        // it stays null.
        if (baseInterface == null && getActivity() instanceof HealthyBaseInterface) {
            baseInterface = (HealthyBaseInterface) getActivity();
        }
        wifiMode = (TextView) mView.findViewById(R.id.wifi_mode);
        mCircle0 = (ImageView)mView.findViewById(R.id.circle_0);
        mCircle1 = (ImageView)mView.findViewById(R.id.circle_1);
        mCircle2 = (ImageView)mView.findViewById(R.id.circle_2);
        mCircle3 = (ImageView)mView.findViewById(R.id.circle_3);
        mHealthImg = (ImageView)mView.findViewById(R.id.health_icon);
        mNoclipImg = (ImageView)mView.findViewById(R.id.noclip_icon);
        mStandardMode = (RelativeLayout) mView.findViewById(R.id.standard_mode);
        mHealthMode = (RelativeLayout)mView.findViewById(R.id.health_mode);
        mNoclipMode = (RelativeLayout)mView.findViewById(R.id.noclip_mode);

        mStandardCheck = (ImageView)mView.findViewById(R.id.standard_model_check_btn);
        mHealthCheck = (ImageView)mView.findViewById(R.id.healthy_model_check_btn);
        mNoclipCheck = (ImageView)mView.findViewById(R.id.noclip_model_check_btn);
        // Each row gets its own listener, and OnClickImpl decides the mode from the clicked view's
        // id.
        mStandardMode.setOnClickListener(new OnClickImpl());
        mHealthMode.setOnClickListener(new OnClickImpl());
        mNoclipMode.setOnClickListener(new OnClickImpl());
        return mView;
    }

    // An intensity equal to mIntensity returns early, so the running animation is not restarted.
    // Otherwise it hides all circles, loads that mode's circle images and check marks, sets
    // refreshCount and restarts the timer. An intensity outside "0" to "2" changes no views but is
    // still stored, and the timer restarts with the previous refreshCount.
    public void LoadMsg(GetHealthModeResponse data) {
        if (data.getIntensity().equals("0")) {
            if (mIntensity.equals("0")) {
                return;
            }
            // Circles start hidden so refresh can reveal them one by one from an empty state.
            mCircle0.setVisibility(View.INVISIBLE);
            mCircle1.setVisibility(View.INVISIBLE);
            mCircle2.setVisibility(View.INVISIBLE);
            mCircle3.setVisibility(View.INVISIBLE);
            refreshCount = 4;
            mHealthImg.setVisibility(View.GONE);
            mNoclipImg.setVisibility(View.GONE);
            wifiMode.setText(R.string.healthy_wifi_standard);
            // Standard sets three circle images; circle 3 keeps its old image and is never shown
            // in a 4-tick cycle.
            mCircle0.setImageResource(R.mipmap.healthy_wifi_standard_circle_0);
            mCircle1.setImageResource(R.mipmap.healthy_wifi_standard_circle_1);
            mCircle2.setImageResource(R.mipmap.healthy_wifi_standard_circle_2);
            mStandardCheck.setImageResource(R.mipmap.healthy_wifi_model_check);
            mHealthCheck.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
            mNoclipCheck.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
        } else if (data.getIntensity().equals("1")) {
            if (mIntensity.equals("1")) {
                return;
            }
            mCircle0.setVisibility(View.INVISIBLE);
            mCircle1.setVisibility(View.INVISIBLE);
            mCircle2.setVisibility(View.INVISIBLE);
            mCircle3.setVisibility(View.INVISIBLE);
            refreshCount = 3;
            mHealthImg.setVisibility(View.VISIBLE);
            mNoclipImg.setVisibility(View.GONE);
            wifiMode.setText(R.string.healthy_wifi_healthy);
            // Healthy sets only two circle images, matching its 3-tick cycle, which never reveals
            // circles 2 or 3.
            mCircle0.setImageResource(R.mipmap.healthy_wifi_healthy_circle_0);
            mCircle1.setImageResource(R.mipmap.healthy_wifi_healthy_circle_1);
            mHealthCheck.setImageResource(R.mipmap.healthy_wifi_model_check);
            mStandardCheck.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
            mNoclipCheck.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
        } else if (data.getIntensity().equals("2")) {
            if (mIntensity.equals("2")) {
                return;
            }
            mCircle0.setVisibility(View.INVISIBLE);
            mCircle1.setVisibility(View.INVISIBLE);
            mCircle2.setVisibility(View.INVISIBLE);
            mCircle3.setVisibility(View.INVISIBLE);
            refreshCount = 5;
            mHealthImg.setVisibility(View.GONE);
            mNoclipImg.setVisibility(View.VISIBLE);
            wifiMode.setText(R.string.healthy_wifi_noclip);
            mCircle0.setImageResource(R.mipmap.healthy_wifi_noclip_circle_0);
            mCircle1.setImageResource(R.mipmap.healthy_wifi_noclip_circle_1);
            mCircle2.setImageResource(R.mipmap.healthy_wifi_noclip_circle_2);
            mCircle3.setImageResource(R.mipmap.healthy_wifi_noclip_circle_3);
            mNoclipCheck.setImageResource(R.mipmap.healthy_wifi_model_check);
            mHealthCheck.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
            mStandardCheck.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
        }
        mIntensity = data.getIntensity();
        // Cancelling before replacing keeps only one timer posting ticks; two live timers would
        // step the animation twice as often.
        if( mTimer != null ){
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick fires at once, then one every 300 ms, so a full cycle takes 1.2 s for
        // standard, 0.9 s for healthy and 1.5 s for noclip.
        mTimer.schedule(new startTask(), 0, REFRESH_TIME);
    }

    // Advances one step chosen by count % refreshCount. With refreshCount 4 the steps are: 0 shows
    // circle 0, 1 shows circle 1, 2 shows circle 2, and 3 hides circles 0 to 2. With 3, step 2
    // hides circles 0 and 1 instead. With 5, step 3 shows circle 3 and step 4 hides all four.
    public void refresh() {
        if (count % refreshCount == 0) {
            mCircle0.setVisibility(View.VISIBLE);
        } else if (count % refreshCount == 1) {
            mCircle1.setVisibility(View.VISIBLE);
        } else if (count % refreshCount == 2) {
            if (refreshCount == 3) {
                mCircle0.setVisibility(View.INVISIBLE);
                mCircle1.setVisibility(View.INVISIBLE);
            } else {
                mCircle2.setVisibility(View.VISIBLE);
            }
        } else if (count % refreshCount == 3) {
            if (refreshCount == 4) {
                mCircle0.setVisibility(View.INVISIBLE);
                mCircle1.setVisibility(View.INVISIBLE);
                mCircle2.setVisibility(View.INVISIBLE);
            } else {
                mCircle3.setVisibility(View.VISIBLE);
            }
        } else if (count % refreshCount == 4) {
            mCircle0.setVisibility(View.INVISIBLE);
            mCircle1.setVisibility(View.INVISIBLE);
            mCircle2.setVisibility(View.INVISIBLE);
            mCircle3.setVisibility(View.INVISIBLE);
        }
        count = count + 1;
    }

    // Stops the tick timer and drops mHandler and mView. After this, startTask stops posting, and
    // queued messages whose cases check mHandler return without acting.
    public void onDestory() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler = null;
        mView = null;
    }

    // Runs on the Timer's own thread, so it only posts REFRESH; the view changes happen in refresh
    // on the handler's thread.
    public class startTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = REFRESH;
            // Reads mHandler once into a local, so a null written by onDestory between the check
            // and the send cannot be dereferenced.
            Handler handler = mHandler;
            if ( handler == null ) return;
            handler.sendMessage(message);
        }
    }

    // Created during construction, so it is bound to the looper of the thread that built the
    // fragment.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    if ( mHandler == null ) return;
                    refresh();
                    break;
                // The payload is cast to NoBodyResponse in handleSetHealthModeResponse.
                case 74:
                    if ( mHandler == null ) return;
                    handleSetHealthModeResponse(msg);
                    break;
                case WIFI_SET_TIPS:
                    setWifiModeSuccess();
                    break;
                // The payload is read as a Boolean in wifiConnectSuccess.
                case 350:
                    wifiConnectSuccess(msg);
                    break;
                // Fires two seconds after a remote set succeeds; it stops the animation and asks
                // the host to reload the mode.
                case WIFI_SET_DELAY:
                    if ( mHandler == null ) return;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    baseInterface.LoadMsg();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Stops the animation, asks the host to reload unless onDestory has run, and toasts success or
    // failure from the Boolean in msg.obj.
    public void wifiConnectSuccess(Message msg){
        if (mTimer != null) {
            mTimer.cancel();
        }
        if ( mHandler != null ) {
            baseInterface.LoadMsg();
        }

        if ((boolean)msg.obj == true) {
            Toast.makeText(mContext, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    // Reached two seconds after a local set succeeds; it switches the host's loading text to the
    // restarting message.
    public void setWifiModeSuccess(){
        baseInterface.setLoadTxt(R.string.loading_txt_restarting);
        Toast.makeText(mContext,R.string.start_restart_save_net , Toast.LENGTH_LONG).show();
    }

    // A null payload is ignored. On status 200 it shows set-success text: remote sessions only
    // schedule WIFI_SET_DELAY, while local ones schedule WIFI_SET_TIPS and reconnect to the cached
    // Wi-Fi with WPA. The local path uses the name5g and password5g credentials when the cached
    // Wi-Fi type is "5", and the 24g ones otherwise. Any other status shows the response's error
    // code.
    private void handleSetHealthModeResponse(Message msg) {
        if (msg.obj == null)
            return;
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            String ssid;
            String passwd;
            if (DataCache.getInstance().isRemote()){
                baseInterface.setLoadTxt(R.string.loading_txt_set_success);
                mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_SUCCESS_DELAYED);
            } else {
                if("5".equals(DataCache.getInstance().getWifiType())){
                    ssid = DataCache.getInstance().getCurrentWiFi().getName5g();
                    passwd = DataCache.getInstance().getCurrentWiFi().getPassword5g();
                }else{
                    ssid = DataCache.getInstance().getCurrentWiFi().getName24g();
                    passwd = DataCache.getInstance().getCurrentWiFi().getPassword24g();
                }
                baseInterface.setLoadTxt(R.string.loading_txt_set_success);
                mHandler.sendEmptyMessageDelayed(WIFI_SET_TIPS, WIFI_SET_SUCCESS_DELAYED);
                // WifiConnect is given mHandler, so whatever it posts arrives in the switch above.
                WifiConnect mWifiConnect = new WifiConnect(mContext, mHandler);
                mWifiConnect.Connect(ssid, passwd, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
            }
        } else {
            Constants.showErrowCode(mContext, response.getError_code());
        }
    }

    // Builds, but does not show, a confirmation dialog for switching to the mode of the row with
    // ViewId. Confirm sends intensity "0", "1" or "2" through setHealthMode. A true result starts
    // the host's loading overlay, while false, or an id matching no row, shows the network-error
    // toast.
    public Dialog WifiStartTipsDialog(int ViewId) {
        final int id =ViewId;
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
        customBuilder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.wifi_mode_tips).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean start = false;
                        switch (id){
                            case R.id.standard_mode:
                                start =  mRouterManager.setHealthMode(mHandler, null, "0", null);
                                break;
                            case R.id.health_mode:
                                start =  mRouterManager.setHealthMode(mHandler, null, "1", null);
                                break;

                            case R.id.noclip_mode:
                                start =  mRouterManager.setHealthMode(mHandler, null, "2", null);
                                break;
                        }
                        if(start){
                            baseInterface.startLoad(R.string.loading_txt_setting);
                        }else{
                            Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return customBuilder.create();
    }

    // A click on the row of the mode already active returns without sending a request; any other
    // click opens the confirmation dialog.
    private class OnClickImpl implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.standard_mode:
                    if (mIntensity.equals("0")) {
                        return;
                    }
                    break;
                case R.id.health_mode:
                    if (mIntensity.equals("1")) {
                        return;
                    }
                    break;
                case R.id.noclip_mode:
                    if (mIntensity.equals("2")) {
                        return;
                    }
                    break;
                default:
                    break;
            }
            WifiStartTipsDialog(view.getId()).show();
        }
    }
}
