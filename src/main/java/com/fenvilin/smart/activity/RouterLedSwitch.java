/*
 * Shows the router's indicator light state and switches it on or off. onCreate requests the
 * current state, and each button sends a control request. RouterManager posts the replies to
 * mHandler, which on the main thread routes code 316 to HandleGetLedStatusRes and code 82 to
 * HandleLedControlRes. One loading view covers every request and blocks the back key until a reply
 * ends it.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.GetLedStatusResponse;
import com.fenvilin.smart.http.message.LedControlResponse;
import com.fenvilin.smart.router.RouterManager;

/**
 * 路由器指示灯开关
 *
 */
@SuppressLint("HandlerLeak")
public class RouterLedSwitch extends Activity {

    private TextView title;

    // loading框
    private Loading mLoading;

    // 路由器管理类
    private RouterManager mRouterManager;

    private ImageButton returnBtn;
    private Button routerLedOn, routerLedOff;
    private ImageView ledImg;

    /**
     * Kept for the toasts shown from the reply handlers.
     */
    private Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.router_led_switch);
        DataCache.getInstance().addActivity(this);
        mContext = this;

        title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.router_lamp_switch);

        ledImg = (ImageView) this.findViewById(R.id.router_lamp_img);

        mRouterManager = new RouterManager();
        mLoading = new Loading(this, R.id.loading);
        // The state request goes out before the buttons are wired. The loading view appears only
        // if the request was actually sent, and a failed send shows nothing.
        if (mRouterManager.getLedStatus(mHandler)) {
            mLoading.start(R.string.loading);
        }

        returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(RouterLedSwitch.this);
            }
        });

        routerLedOn = (Button) this.findViewById(R.id.led_on_btn);
        routerLedOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on button sends "0", which matches the reply handling, where close_led "0"
                // means the light is on; the off button sends "1".
                if (mRouterManager.ledControl(mHandler, "0")) {
                    mLoading.start(R.string.loading_txt_setting);
                } else {
                    Toast.makeText(RouterLedSwitch.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        routerLedOff = (Button) this.findViewById(R.id.led_off_btn);
        routerLedOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRouterManager.ledControl(mHandler, "1")) {
                    mLoading.start(R.string.loading_txt_setting);
                } else {
                    Toast.makeText(RouterLedSwitch.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 处理获取灯光状态应答信息
     */
    public void HandleGetLedStatusRes(Message msg) {
        // A non-200 status leaves the image unchanged and shows no message.
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        GetLedStatusResponse mGetLedStatusResponse = (GetLedStatusResponse) msg.obj;
        if (mGetLedStatusResponse.getStatusCode() == 200) {
            // Only "1" shows the off image; any other value, null included, shows the on image.
            if ("1".equals(mGetLedStatusResponse.getLed_status())) {
                ledImg.setImageResource(R.mipmap.router_lamp_off_img);
            } else {
                ledImg.setImageResource(R.mipmap.router_lamp_on_img);
            }
        }
    }

    /**
     * Handles the switch reply by ending the loading view. On status 200 it sets the image from
     * close_led and passes the matching success message to mLoading.startSet. Any other status
     * shows the text that Constants gives for the error code.
     */
    public void HandleLedControlRes(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        LedControlResponse res = (LedControlResponse) msg.obj;
        if (res.getStatusCode() == 200) {
            int resId;
            if (res.getClose_led().equals("0")) {
                resId = R.string.led_on_success;
                ledImg.setImageResource(R.mipmap.router_lamp_on_img);
            } else {
                resId = R.string.led_off_success;
                ledImg.setImageResource(R.mipmap.router_lamp_off_img);
            }
            mLoading.startSet(resId);
        } else {
            Toast.makeText(mContext, Constants.getErrorDes(res.getError_code()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created during activity construction, so replies run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls the field, so replies arriving afterwards are dropped.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                // 获取灯光状态应答
                case 316:
                    // 316 is the reply code for the state request.
                    HandleGetLedStatusRes(msg);
                    break;

                // 灯光控制应答
                case 82:
                    // 82 is the reply code for the on/off request.
                    HandleLedControlRes(msg);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps back from leaving while a request is
            // pending.
            if (mLoading.isShow()) {
                return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler first turns late replies into no-ops before the layout is emptied
        // and teardown continues.
        mHandler = null;
        this.setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
