/*
 * Shows the status of one router-hosted download app, keyed "thunder-rd", and lets the user start
 * or stop it and set its upload and download speed limits. Requests go out through RouterManager
 * with mHandler as the callback. Message 55 is routed to handleAppInfoResponse and message 57 to
 * handleAppControlResponse, and both end in refreshApp. refreshApp reloads appInfo from DataCache
 * and redraws every view from it. The mLoading overlay is shared by all requests. appInfo stays
 * null until refreshApp finds an entry, and the click handlers do nothing while it is null.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.AppInfo;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.AppControlResponse;
import com.fenvilin.smart.http.message.AppInfoResponse;
import com.fenvilin.smart.router.RouterManager;

import java.io.File;

/**
 * 模块控制-迅雷下载详情
 */
@SuppressLint("HandlerLeak")
public class AppXunLeiManagerDetial extends Activity {

    private TextView title;

    private RouterManager mRouterManager;
    private Loading mLoading;


    private ImageButton returnBtn;
    private ImageButton refreshBtn;

    private String app_id;
    private Button startAppImg;
    private TextView runningTime;

    private TextView cpu;
    private TextView memory;
    private TextView threadCount;
    private TextView downloadSpeed;

    private TextView uploadSpeed;
    private TextView start_stopTxt;


    private EditText upSpeedEdit;
    private TextView upSpeedTxt;
    private TextView upSpeedKB;
    private EditText downSpeedEdit;
    private TextView downSpeedTxt;
    private TextView downSpeedKB;
    private ImageButton upSpeedEditImg;
    private Button upSpeedConfirmBtn;
    private ImageButton downSpeedEditImg;
    private Button downSpeedConfirmBtn;
    private LinearLayout limitSpeedLayout;
    private ImageView start_stopBtn;

    /**
     * Latest snapshot from DataCache, replaced on every refreshApp; null until the cache holds an
     * entry for app_id.
     */
    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.xunlei_app_manager_detial);
        // Registers with DataCache so that finishActivity, used by the return button and the back
        // key, can close this screen.
        DataCache.getInstance().addActivity(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_remote_download);

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(AppXunLeiManagerDetial.this);
            }
        });

        mLoading = new Loading(this, R.id.loading);

        mRouterManager = new RouterManager();
        getAppInfo();

        refreshBtn = (ImageButton) findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getAppInfo();
            }
        });

        // The same id is the DataCache lookup key in refreshApp and the target of every appControl
        // request.
        app_id = "thunder-rd";//迅雷下载
        startAppImg = (Button) findViewById(R.id.app_start_img);

        runningTime = (TextView) findViewById(R.id.total_running_time);

        cpu = (TextView) findViewById(R.id.cpu);
        memory = (TextView) findViewById(R.id.memory);
        threadCount = (TextView) findViewById(R.id.thread_count);
        start_stopBtn = (ImageView) findViewById(R.id.app_stop_or_start);
        start_stopBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appInfo == null) {
                    return;
                }
                // Either branch may leave result false, which means RouterManager did not send the
                // request; the user then gets the network-error toast instead of the overlay.
                boolean result = false;
                // A running app ("1") can be stopped only when can_stop is "1"; otherwise the
                // click is ignored. Any other running value sends "start".
                if (appInfo.getRunning().equals("1")) {//停止
                    if (appInfo.getCan_stop().equals("1")) {
                        result = mRouterManager.appControl(mHandler, app_id, null,
                                null, "stop");
                        mLoading.setLoadTxt(R.string.loading_txt_stop);
                    } else {
                        return;
                    }
                } else { // 启动
                    result = mRouterManager.appControl(mHandler, app_id, null,
                            null, "start");
                    mLoading.setLoadTxt(R.string.loading_txt_start);
                }
                if (result) {
                    mLoading.start();
                } else {
                    Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        start_stopTxt = (TextView) findViewById(R.id.stop_or_start_txt);
        uploadSpeed = (TextView) findViewById(R.id.upload_speed);
        downloadSpeed = (TextView) findViewById(R.id.download_speed);
        upSpeedEdit = (EditText) findViewById(R.id.up_speed_edit);
        upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
        upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);
        downSpeedEdit = (EditText) findViewById(R.id.down_speed_edit);
        downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
        downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);

        upSpeedEditImg = (ImageButton) findViewById(R.id.up_speed_edit_img);
        upSpeedConfirmBtn = (Button) findViewById(R.id.up_speed_edit_confirm);
        // Switches the upload row into edit mode: shows the text field and confirm button, and
        // hides the display text and the pencil button. returnEditUpSpeed reverses this.
        upSpeedEditImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                upSpeedEdit.setVisibility(View.VISIBLE);
                upSpeedKB.setText(R.string.KB);
                upSpeedTxt.setVisibility(View.GONE);
                upSpeedConfirmBtn.setVisibility(View.VISIBLE);
                upSpeedEditImg.setVisibility(View.INVISIBLE);
            }
        });
        upSpeedConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appInfo == null) {
                    return;
                }
                // Checks run in order: empty, not a number, over 10000, same as the current limit.
                // Only input that passes all four is sent, as the upload argument of appControl.
                // For example, with a current limit of "300", typing "500" sends "500", while
                // typing "300" only shows the repeat toast and leaves edit mode.
                String text = upSpeedEdit.getText().toString();
                if (text.equals("")) {
                    Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT).show();
                } else {
                    long speed;
                    try {
                        speed = Long.valueOf(text);
                    } catch (NumberFormatException e) {
                        Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (speed > 10000) {
                        Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
                    } else if (speed == Long.valueOf(appInfo.getLimit_upload())) {
                        Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_upSpeed_repeat, Toast.LENGTH_SHORT).show();
                        returnEditUpSpeed();
                    } else {
                        // The speed goes in the third argument and the download slot stays null,
                        // so only the upload limit changes. The download confirm handler below
                        // mirrors this with the slots swapped.
                        if (mRouterManager.appControl(mHandler, app_id, String.valueOf(speed), null, null)) {
                            mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
                            mLoading.start();
                            DataCache.getInstance().hideInputMethodManager(AppXunLeiManagerDetial.this);
                        } else {
                            Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        downSpeedEditImg = (ImageButton) findViewById(R.id.down_speed_edit_img);
        downSpeedConfirmBtn = (Button) findViewById(R.id.down_speed_edit_confirm);
        // Download counterpart of the upload edit toggle; returnEditDownSpeed reverses it.
        downSpeedEditImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                downSpeedEdit.setVisibility(View.VISIBLE);
                downSpeedKB.setText(R.string.KB);
                downSpeedTxt.setVisibility(View.GONE);
                downSpeedConfirmBtn.setVisibility(View.VISIBLE);
                downSpeedEditImg.setVisibility(View.INVISIBLE);
            }
        });
        downSpeedConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appInfo == null) {
                    return;
                }
                String text = downSpeedEdit.getText().toString();
                if (text.equals("")) {
                    Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT).show();
                } else {
                    long speed;
                    try {
                        speed = Long.valueOf(text);
                    } catch (NumberFormatException e) {
                        Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (speed > 10000) {
                        Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
                    } else if (speed == Long.valueOf(appInfo.getLimit_download())) {
                        Toast.makeText(AppXunLeiManagerDetial.this, R.string.tips_limit_downSpeed_repeat, Toast.LENGTH_SHORT).show();
                        returnEditDownSpeed();
                    } else {
                        // The download limit goes in the fourth argument, leaving the upload slot
                        // null.
                        if (mRouterManager.appControl(mHandler, app_id, null, String.valueOf(speed), null)) {
                            mLoading.setLoadTxt(R.string.loading_txt_speed_limit);
                            mLoading.start();
                            DataCache.getInstance().hideInputMethodManager(AppXunLeiManagerDetial.this);
                        } else {
                            Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        limitSpeedLayout = (LinearLayout) findViewById(R.id.limit_speed_layout);
    }

    /**
     * The result arrives later as message 55. The overlay starts only if the request was accepted,
     * and handleAppInfoResponse relies on that overlay being shown.
     */
    public void getAppInfo() {
        if (mRouterManager.getAppInfo(mHandler)) {
            mLoading.start(R.string.loading);
        } else {
            Toast.makeText(AppXunLeiManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Util.LimitKBTranform must return at least two comma-separated parts: part 0 is the number
     * shown in txt and part 1 is the unit shown in kb. A result with no comma makes arr[1] throw.
     */
    public void resetSpeed(String text, TextView txt, TextView kb) {
        String[] arr = Util.LimitKBTranform(text).split(",");
        txt.setText(arr[0]);
        kb.setText(arr[1]);
    }

    /**
     * Leaves upload edit mode, discards any typed value by reloading the current limit into the
     * field, and restores the display text from appInfo. Requires a non-null appInfo.
     */
    public void returnEditUpSpeed() {
        resetSpeed(appInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
        upSpeedEdit.setText(appInfo.getLimit_upload());
        upSpeedEdit.setVisibility(View.GONE);
        upSpeedTxt.setVisibility(View.VISIBLE);
        upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
        upSpeedEditImg.setVisibility(View.VISIBLE);
    }

    /**
     * Download counterpart of returnEditUpSpeed; it also requires a non-null appInfo.
     */
    public void returnEditDownSpeed() {
        downSpeedEdit.setVisibility(View.GONE);
        downSpeedTxt.setVisibility(View.VISIBLE);
        resetSpeed(appInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
        downSpeedEdit.setText(appInfo.getLimit_download());
        downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
        downSpeedEditImg.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the whole screen from the cached entry. If DataCache has no entry, the old views
     * stay as they were.
     */
    public void refreshApp() {
        appInfo = DataCache.getInstance().getApp(app_id);
        if (appInfo == null) {
            return;
        }
        if (isInstallByread("com.xunlei.tvassistant")) {//已安装
            startAppImg.setText(R.string.app_immediately_experience);
        } else {//未安装
            startAppImg.setText(R.string.app_xunlei_install_now);
        }
        // A new listener is set on every refresh and replaces the previous one. Install state is
        // checked again at click time, so the action matches the current state even if the label
        // is stale.
        startAppImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isInstallByread("com.xunlei.tvassistant")) {//已安装
                    launchApp("com.xunlei.tvassistant");
                } else {//未安装
                    Intent intent = new Intent(AppXunLeiManagerDetial.this, XunleiStart.class);
                    // The result is not inspected. onActivityResult simply refreshes the screen so
                    // that the button label reflects whether the install happened.
                    startActivityForResult(intent, 0);
                }
            }
        });
        startAppImg.setVisibility(View.VISIBLE);
        uploadSpeed.setText(Util.KBTranform(appInfo.getUpload_speed()));
        downloadSpeed.setText(Util.KBTranform(appInfo.getDownload_speed()));
        upSpeedEdit.setText(appInfo.getLimit_upload());
        downSpeedEdit.setText(appInfo.getLimit_download());

        resetSpeed(appInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
        resetSpeed(appInfo.getLimit_download(), downSpeedTxt, downSpeedKB);


        // CPU is shown only while the app is running; a stopped app shows "0%" whatever the cached
        // value.
        if (appInfo.getRunning().equals("1")) {//运行
            start_stopBtn.setImageResource(R.mipmap.app_stop);
            cpu.setText(appInfo.getCpu() + "%");
            start_stopTxt.setText(R.string.stop);
        } else {//关闭
            start_stopBtn.setImageResource(R.mipmap.app_start);
            start_stopTxt.setText(R.string.start);
            cpu.setText("0%");
        }

        runningTime.setText(Util.minutesToString(Long.parseLong(appInfo.getRun_time())));
        memory.setText(appInfo.getMemory() + "%");
        threadCount.setText(appInfo.getThread());

        // This runs after the running/stopped icon is set, so the gray icon overrides it. The
        // start/stop handler ignores clicks in this case only while the app is running.
        if (appInfo.getCan_stop().equals("0")) {//不可关闭
            start_stopBtn.setImageResource(R.mipmap.app_stop_gray);
        }
        // Nothing in this class makes the layout visible again once it is hidden.
        if (appInfo.getCan_limit().equals("0")) {//不可编辑
            limitSpeedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 检测APP是否安装
     */

    private boolean isInstallByread(String packageName) {
        // Reports an app as installed when a directory with its package name exists under
        // /data/data.
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 启动APP
     */
    private void launchApp(String packageName) {
        // Starts the launch intent PackageManager returns for the package, but only if the install
        // check passes again.
        if (isInstallByread(packageName)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        }
    }

    /**
     * Unlike the app-info path, this is not gated on the overlay being shown. refreshApp runs
     * before the status check, so the screen reflects the cache on success and on failure alike.
     * On 200, both speed rows also leave edit mode.
     */
    private void handleAppControlResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        refreshApp();
        AppControlResponse response = (AppControlResponse) msg.obj;
        if (response.getStatusCode() == 200) {//成功
            mLoading.startSetDefault();
            returnEditDownSpeed();
            returnEditUpSpeed();
        } else {//失败
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    /**
     * A response that arrives while mLoading does not report itself shown is dropped. This is the
     * case after onKeyDown has ended the overlay on back.
     */
    private void handleAppInfoResponse(Message msg) {
        if (!mLoading.isShow()) {
            return;
        }
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        AppInfoResponse response = (AppInfoResponse) msg.obj;
        // A non-200 status shows the error code but still falls through to refreshApp.
        if (response.getStatusCode() != 200) {//失败
            Constants.showErrowCode(this, response.getError_code());
        }
        refreshApp();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            // Only codes 55 and 57 are handled; any other message is ignored.
            switch (msg.what) {
                case 55:
                    handleAppInfoResponse(msg);
                    break;
                case 57:
                    handleAppControlResponse(msg);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes before calling super so the install-dependent button label updates after
        // returning from XunleiStart.
        refreshApp();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three steps. First it dismisses a shown overlay; then it leaves edit
        // mode if either confirm button is visible; only otherwise does it close the screen. The
        // first two steps return without calling super, so super.onKeyDown does not see the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            if (appInfo != null && (upSpeedConfirmBtn.getVisibility() == View.VISIBLE || downSpeedConfirmBtn.getVisibility() == View.VISIBLE)) {
                returnEditUpSpeed();
                returnEditDownSpeed();
                return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
