/*
 * Asks for confirmation, sends a router shutdown request and shows a loading view while it runs,
 * then closes the screen a minute after the router accepts. The confirm button in onHintDialog
 * calls RouterManager.shutdown with mHandler. The reply arrives as code 27 and goes to
 * ResponseMethod, which on status 200 schedules an OPERATE_DELAY message 60000 ms later. That
 * delayed message ends the loading view and finishes the screen through DataCache.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.RouterOperateLoading;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

/**
 * 
 * <b>Function:</b><br>
 * 路由器关机.
 * 
 */
@SuppressLint("HandlerLeak")
public class RouterShutdown extends Activity {
    /**
     * Used as a message code, not as a time; the wait itself is the 60000 ms set in
     * ResponseMethod.
     */
    private static final int OPERATE_DELAY = 1000;
	private TextView title;
    private Button routerOperate;
    private ImageButton returnBtn;
    private RouterManager mRouterManager;
    private RouterOperateLoading mLoadingView;

    /**
     * Code 27 carries the shutdown reply, and OPERATE_DELAY arrives once the wait after an
     * accepted reply has passed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 关机请求响应
            case 27:
                ResponseMethod(msg);
                break;
            case OPERATE_DELAY:
                mLoadingView.end();
                // The success toast appears a second time here, since ResponseMethod already
                // showed it when the reply was accepted.
                Toast.makeText(RouterShutdown.this, R.string.router_shutdown_success, Toast.LENGTH_SHORT).show();
                DataCache.getInstance().finishActivity(RouterShutdown.this);
                break;
             default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.router_shutdown);
        DataCache.getInstance().addActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.router_shut);
        
        mRouterManager = new RouterManager();
        
        mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(RouterShutdown.this);
            }
        });
        routerOperate = (Button) findViewById(R.id.router_operate_btn);
        routerOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHintDialog().show();
            }
        });
    }

    /**
     * A null reply counts as failure. Status 200 keeps the loading view running and schedules the
     * delayed finish, while any other status ends loading and shows the reply's error code through
     * Constants.showErrowCode.
     */
    public void ResponseMethod(Message msg) {
        if (msg.obj == null) {
            mLoadingView.end();
            Toast.makeText(RouterShutdown.this, R.string.router_shutdown_fail, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse mNoBodyResponse = (NoBodyResponse) msg.obj;
            if (mNoBodyResponse.getStatusCode() == 200) {
                mHandler.sendEmptyMessageDelayed(OPERATE_DELAY, 60000);
                Toast.makeText(RouterShutdown.this, R.string.router_shutdown_success, Toast.LENGTH_SHORT).show();
            } else {
                mLoadingView.end();
                Constants.showErrowCode(RouterShutdown.this, mNoBodyResponse.getError_code());
            }
        }
    }

    public Dialog onHintDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_warm_prompt)
                .setMessage(R.string.tips_router_shutdown_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Loading starts only when shutdown returns true; false shows a network
                        // error and leaves the screen idle.
                        if (mRouterManager.shutdown(mHandler)) {
                            mLoadingView.setText(R.string.start_shut_router);
                            mLoadingView.start();
                        } else {
                            Toast.makeText(RouterShutdown.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
        return customBuilder.create();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While loading is shown, back returns false without calling super, so default back
        // handling does not run during shutdown; otherwise the screen is finished through
        // DataCache.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoadingView.isShow()) {
                return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // Removing all pending messages keeps a scheduled OPERATE_DELAY from acting on a destroyed
        // screen; only after that is the field cleared.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
