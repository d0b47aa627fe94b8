/*
 * Asks the user to confirm, then sends a disk-format request to the router through RouterManager
 * and shows a loading view while it waits. The reply comes back to mHandler as message 66. There
 * ResponseFormatRouterDiskMethod closes the loading view, shows the outcome, calls
 * routerStatus(null) and finishes the screen. The back key is ignored while the loading view is
 * shown.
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
 * Mifi格式化
 *
 */
@SuppressLint("HandlerLeak")
public class RouterFormat extends Activity {

    private TextView title;

    // loading框
    private RouterOperateLoading mLoadingView;

    // 路由器管理类
    private RouterManager mRouterManager;

    private ImageButton returnBtn;
    private Button routerOperate;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.router_format);
        DataCache.getInstance().addActivity(this);

        title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.router_format);

        // One manager per screen; its format request reports back to mHandler.
        mRouterManager = new RouterManager();
        mLoadingView = new RouterOperateLoading(this, R.id.operate_loading);

        returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(RouterFormat.this);
            }
        });

        routerOperate = (Button) this.findViewById(R.id.router_operate_btn);
        routerOperate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHintDialog().show();
            }
        });

    }

    /**
     * MiFi格式化应答消息处理方法
     */
    @SuppressWarnings("static-access")
    public void ResponseFormatRouterDiskMethod(Message mMessage) {
        // Every path ends the loading view, calls routerStatus(null) and finishes. A missing reply
        // and a 200 reply show the same errorcode_31026 message; any other status shows the
        // response's own error code.
        mLoadingView.end();
        if (mMessage.obj == null) {
            Toast.makeText(RouterFormat.this, R.string.errorcode_31026, Toast.LENGTH_SHORT).show();
            mRouterManager.routerStatus(null);
            this.finish();
            return;
        }
        NoBodyResponse mResponse = (NoBodyResponse) mMessage.obj;
        if (mResponse.getStatusCode() == 200) {
            Toast.makeText(RouterFormat.this, R.string.errorcode_31026, Toast.LENGTH_SHORT).show();
        } else {
            Constants.showErrowCode(RouterFormat.this, mResponse.getError_code());
        }
        mRouterManager.routerStatus(null);
        this.finish();
    }

    // 系统弹出确认对话框
    public Dialog onHintDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.tips_router_format_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // formatRouterDisk returns false when the request could not be sent; then
                        // only a network-error toast appears and the loading view stays hidden.
                        // The dialog closes either way.
                        if (mRouterManager.formatRouterDisk(mHandler)) {
                            mLoadingView.setText(R.string.start_format_router_disk);
                            mLoadingView.start();
                        } else {
                            Toast.makeText(RouterFormat.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
        // Create the dialog
        return builder.create();
    }

    /**
     * Created during activity construction, so messages run on the main thread and may touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy clears the field, so a reply arriving after the screen is gone is ignored.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                // 格式化应答
                case 66:
                    // 66 is the reply code for the format request sent with this handler.
                    ResponseFormatRouterDiskMethod(msg);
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
            // Returning false without calling super blocks back navigation while a format request
            // is pending.
            if (mLoadingView.isShow()) {
                return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler first turns later replies into no-ops; the empty layout and the gc
        // call run before the platform teardown.
        mHandler = null;
        this.setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
