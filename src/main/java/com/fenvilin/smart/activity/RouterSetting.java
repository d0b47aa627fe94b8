/*
 * Shows the router settings screen. Each row opens another screen, most of them only after a login
 * and router-awake check. Badges for router and app updates, unread feedback replies and cache
 * size are filled from DataCache and from an asynchronous feedback-count query. onCreate binds the
 * views and calls initSet, which wires the row listeners and calls refreshActivity.
 * refreshActivity runs again from onActivityResult whenever a screen started for a result returns.
 * The feedback count reaches mHandler later and is applied by
 * HandleQueryFeedbacknoFirstReadNumRes, while clearing the cache and logging out each go through a
 * confirmation dialog built on demand.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.RouterMainStatus;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.fileexplorer.FileSizeHelper;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.message.QueryFeedbackNoFirstReadNumResponse;
import com.fenvilin.smart.user.UserManager;

import java.io.File;

/**
 * 
 * <b>Function:</b><br>
 * 路由器设置.
 * 
 */
@SuppressLint("HandlerLeak")
public class RouterSetting extends Activity {

    private ImageButton returnBtn;
    
    private TextView title_0, title;

    //设置
    private LinearLayout firstSetLayout;
    private RelativeLayout wifiSet;
    private RelativeLayout intentSet;
    private RelativeLayout homeAccount;
    private RelativeLayout modifyAPwd;
    private RelativeLayout routerSysUP;
    private RelativeLayout phoneUP;
    private RelativeLayout userFeedback;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout about;
    private Button logoutBtn;
    /**
     * Update badges, made visible by refreshActivity only when the cached router firmware or app
     * version is newer than the installed one.
     */
    private TextView routerSysUpImg;
    private TextView routerAppUpImg;
    /**
     * Unread-reply badge; its text is also passed to Feedback as the haveReply extra, so it is set
     * to "0" whenever it is hidden.
     */
    private TextView haveFeedbackReply;
    /**
     * Cache row label; its exact zero-size text doubles as the "nothing to clear" marker checked
     * in the click handler.
     */
    private TextView clearCacheLength;
    
    private ChangeSize changeSize;
    private UserManager mUserManager;
    
    /**
     * Receives replies posted by UserManager.queryNoFirstReadNum; code 205 carries a
     * QueryFeedbackNoFirstReadNumResponse, and every other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 反馈未读数查询响应
                case 205:
                    HandleQueryFeedbacknoFirstReadNumRes(msg);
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
        super.setContentView(R.layout.router_manager_set);
        changeSize = new ChangeSize(this);
        // Registered with DataCache, and the return button ends the screen through the same
        // DataCache.finishActivity.
        DataCache.getInstance().addActivity(this);
        title_0 = (TextView) findViewById(R.id.title_0);
        title = (TextView) findViewById(R.id.title);
        // Only the plain title is used on this screen; title_0 stays hidden.
        title_0.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(RouterSetting.this);
            }
        });

        initSet();
    }
    
    /**
     * 描述：初始化设置页面.
     */
    public void initSet() {
        firstSetLayout = (LinearLayout) findViewById(R.id.first_set_layout);
        wifiSet = (RelativeLayout) findViewById(R.id.wifi_set_layout);
        intentSet = (RelativeLayout) findViewById(R.id.intent_set_layout);
        homeAccount = (RelativeLayout) findViewById(R.id.home_account_layout);
        modifyAPwd = (RelativeLayout) findViewById(R.id.modify_admin_pwd_layout);
        
        routerSysUP = (RelativeLayout) findViewById(R.id.sys_update_layout);
        routerSysUpImg = (TextView) findViewById(R.id.have_update_img);
        routerAppUpImg = (TextView) findViewById(R.id.have_phone_update_img);
        phoneUP = (RelativeLayout) findViewById(R.id.phone_update_layout);
        userFeedback = (RelativeLayout) findViewById(R.id.user_back_layout);
        haveFeedbackReply=(TextView) findViewById(R.id.have_reply_count);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.delete_cache_layout);
        clearCacheLength = (TextView) findViewById(R.id.clear_cache);
        about = (RelativeLayout) findViewById(R.id.about_layout);
        logoutBtn = (Button) findViewById(R.id.safe_logout);

        // Each row gets its own OnClickListenerImpl, which tells rows apart by view id, so a new
        // row needs both a listener here and a case in onClick.
        wifiSet.setOnClickListener(new OnClickListenerImpl());
        intentSet.setOnClickListener(new OnClickListenerImpl());
        homeAccount.setOnClickListener(new OnClickListenerImpl());
        modifyAPwd.setOnClickListener(new OnClickListenerImpl());
        routerSysUP.setOnClickListener(new OnClickListenerImpl());
        phoneUP.setOnClickListener(new OnClickListenerImpl());
        userFeedback.setOnClickListener(new OnClickListenerImpl());
        clearCacheLayout.setOnClickListener(new OnClickListenerImpl());
        about.setOnClickListener(new OnClickListenerImpl());
        logoutBtn.setOnClickListener(new OnClickListenerImpl());
        
        // For either of the two listed model strings the whole manager_layout block is hidden;
        // getmRouterStatus is dereferenced twice here, so router status must already be set.
        if ("RN340".equals(DataCache.getInstance().getmRouterStatus().getModel()) ||
                "Router 1200S".equals(DataCache.getInstance().getmRouterStatus().getModel())) {
            findViewById(R.id.manager_layout).setVisibility(View.GONE);
        }
        
        // mUserManager must exist before refreshActivity sends the feedback query through it, and
        // before the logout dialog calls logout on it.
        mUserManager = new UserManager();
        
        refreshActivity();
    }
    /**
     * 描述：刷新界面显示.
     */
    private void refreshActivity() {
        // The query is asynchronous: its reply lands on mHandler and updates the badge later, so
        // every refresh queries again.
        mUserManager.queryNoFirstReadNum(mHandler);
        // 是否显示接入设置
        RouterMainStatus mRouterMainStatus = DataCache.getInstance().getmRouterStatus();
        // With a WAN port the first group shows two rows, so its height becomes 2 ×
        // set_item_height and the internet row is shown; otherwise the height is one item and that
        // row is hidden.
        if (mRouterMainStatus != null && mRouterMainStatus.isHas_wan()) {
            changeSize.changeViewHeight(firstSetLayout, 
                    (int)getResources().getDimension(R.dimen.set_item_height) * 2);
            intentSet.setVisibility(View.VISIBLE);
        } else {
            changeSize.changeViewHeight(firstSetLayout, 
                    (int)getResources().getDimension(R.dimen.set_item_height));
            intentSet.setVisibility(View.GONE);
        }
        // 是否显示路由器系统更新
        if (Util.CompareApkVersion.compare(mRouterMainStatus.getNew_version(), 
                mRouterMainStatus.getOld_version()) > 0) {
            // Shown only when compare returns above 0, meaning the new router version is greater;
            // an equal or older version hides the badge.
            routerSysUpImg.setVisibility(View.VISIBLE);
        } else {
            routerSysUpImg.setVisibility(View.GONE);
        }

        // 是否显示手机APP更新
        if (Util.CompareApkVersion.compare(DataCache.getInstance().getmApkVersionItem().version, 
                DataCache.getInstance().getVersionName()) > 0) {
            // Same rule for the app: the cached APK version is compared with this app's version
            // name.
            routerAppUpImg.setVisibility(View.VISIBLE);
        } else {
            routerAppUpImg.setVisibility(View.GONE);
        }
        
        // Runs only when a default path is configured; otherwise the label keeps whatever text the
        // layout gave it.
        if (DataCache.getInstance().getConfig().getDefaultPath() != null) {
            File file = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath());
            File cachefile = new File(DataCache.getInstance().getConfig().getCachePath());
            // Cache size is the sum of the download folder and the cache folder, each counted only
            // if it exists.
            long cacheLength = 0;
            if (file.exists()) {
                cacheLength += FileSizeHelper.getFolderSize(file);
            }
            if (cachefile.exists()) {
                cacheLength += FileSizeHelper.getFolderSize(cachefile);
            }
            // A nonzero size is written as label + " (" + convertStorage(size) + ")" with a space,
            // while zero is label + "(0.0MB)" with none; the delete row relies on that exact zero
            // text.
            if (cacheLength != 0) {
                clearCacheLength.setText(getResources().getString(R.string.tips_clear_cache)
                        + " (" + FileTool.convertStorage(cacheLength) + ")");
            } else {
                clearCacheLength.setText(getResources().getString(R.string.tips_clear_cache) + "(0.0MB)");
            }
        }
        // 只要登录了就显示退出，不管是否是管理员
        if (DataCache.getInstance().isLogin()) {
            logoutBtn.setVisibility(View.VISIBLE);
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Gate for rows that need a logged-in, awake router; it returns true only when the user is
     * logged in and the router is not asleep. Otherwise it resets user info to a logged-out
     * UserInfo and starts Login, or starts RouterSleepOrWake, in both cases for a result, and
     * returns false so the caller opens nothing. refreshActivity then runs when that screen
     * returns.
     */
    public boolean startLogin() {
        Intent intent = new Intent();
        if (!DataCache.getInstance().isLogin()) {
            // 没登陆
            DataCache.getInstance().setUserInfo(new UserInfo(false));
            intent.setClass(this, Login.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return false;
        } else if (DataCache.getInstance().getmRouterStatus().isRoutersleep()) {
            intent.setClass(this, RouterSleepOrWake.class);
            startActivityForResult(intent, 0);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * 描述：显示清除缓存对话框
     */
    public Dialog clearCacheDialog() {
        // Builds a new dialog on each call; the caller must show it.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_warm_prompt)
                .setMessage(R.string.tips_clear_cache_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the same two folders that refreshActivity sums, then writes the
                        // zero label so a second tap only toasts that there is no cache.
                        FileTool.DeleteFile(DataCache.getInstance().getConfig().getCachePath());
                        FileTool.DeleteFile(DataCache.getInstance().getConfig().getDefaultDownloadPath());
                        Toast.makeText(RouterSetting.this, R.string.tips_clear_cache_finish, Toast.LENGTH_SHORT).show();
                        clearCacheLength.setText(getString(R.string.tips_clear_cache) + "(0.0MB)");
                        dialog.dismiss();
                    }
                });
        return customBuilder.create();
    }
    
    /**
     * 描述：显示登出对话框 "确定"按钮点击接口.
     */
    public Dialog onCreateSafeExitDialog() {
        // Builds a new logout confirmation dialog on each call; the caller must show it.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.tips_logout_account)
                .setMessage(R.string.tips_logout_account_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 请求之前删除之前的请求
                        FmsAbstractHttpClient.removeALlPrevReq();
                        // The logout request is sent after pending requests are dropped, and local
                        // state is then reset at once instead of waiting for a server reply.
                        mUserManager.logout();
                        //以下伪装退出的状态
                        DataCache.getInstance().logOut();
                        // A blank RouterMainStatus replaces the old one, so later reads see
                        // defaults rather than the previous router's state.
                        DataCache.getInstance().setmRouterStatus(new RouterMainStatus());
                        DataCache.getInstance().setUserInfo(new UserInfo(false));
                        
                        // Login is started without a request code, so onActivityResult will not
                        // refresh this screen when Login returns.
                        Intent intent = new Intent(RouterSetting.this, Login.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        dialog.dismiss();
                    }
                });
        return customBuilder.create();
    }
    
    /**
     * 点击事件实现.
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        /**
         * Dispatches by view id. Rows that touch router settings go through startLogin first,
         * while app update and About open without it. Screens started for a result (system update,
         * app update, feedback) make refreshActivity run on return.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.wifi_set_layout:
                    if(startLogin()){
                        intent.setClass(RouterSetting.this, WiFiSet.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.intent_set_layout:
                    if (startLogin()) {
                        intent.setClass(RouterSetting.this, InternetSet.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.home_account_layout:
                    if (startLogin()) {
                        intent.setClass(RouterSetting.this, SkyAccount.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.modify_admin_pwd_layout:
                    if (startLogin()) {
                        intent.setClass(RouterSetting.this, ModifyAdminPassword.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.sys_update_layout:
                    if (startLogin()) {
                        intent.setClass(RouterSetting.this, RouterSysUpdate.class);
                        startActivityForResult(intent, 0);
                    }
                    break;
                case R.id.phone_update_layout:
                    intent.setClass(RouterSetting.this, RouterAppUpdate.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.user_back_layout:
                    if (startLogin()) {
                        intent.setClass(RouterSetting.this, Feedback.class);
                        // Passes the badge text, which is "0" when there are no unread replies.
                        intent.putExtra("haveReply", haveFeedbackReply.getText().toString());
                        startActivityForResult(intent, 0);
                    }
                    break;
                case R.id.delete_cache_layout:
                    // Only the exact zero label written by refreshActivity or the clear dialog
                    // counts as empty; any other label text opens the confirm dialog.
                    if (clearCacheLength.getText().toString().equals(getString(R.string.tips_clear_cache) + "(0.0MB)")) {
                        Toast.makeText(RouterSetting.this, R.string.tips_no_cache, Toast.LENGTH_SHORT).show();
                    } else {
                        clearCacheDialog().show();
                    }
                    break;
                case R.id.about_layout:
                    intent.setClass(RouterSetting.this, About.class);
                    startActivity(intent);
                    break;
                case R.id.safe_logout:
                    onCreateSafeExitDialog().show();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A null object or a status other than 200 leaves the badge untouched. A null or "0" count
     * hides the badge and resets its text to "0", and any other string, e.g. "3", is shown as is.
     */
    public void HandleQueryFeedbacknoFirstReadNumRes(Message msg) {
        if (msg.obj == null) {
            return ;
        }
        QueryFeedbackNoFirstReadNumResponse mQueryFeedbackNoFirstReadNumResponse = 
                (QueryFeedbackNoFirstReadNumResponse) msg.obj;
        if (mQueryFeedbackNoFirstReadNumResponse.getStatusCode() == 200) {
            String noFirstReadNum = mQueryFeedbackNoFirstReadNumResponse.getNoFirstReadNum();
            if (noFirstReadNum == null || noFirstReadNum.equals("0")) {
                haveFeedbackReply.setVisibility(View.GONE);
                haveFeedbackReply.setText("0");
            } else {
                haveFeedbackReply.setVisibility(View.VISIBLE);
                haveFeedbackReply.setText(noFirstReadNum);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears the handler field when the screen is destroyed.
        mHandler = null;
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen started with startActivityForResult triggers a full refresh on return,
        // whatever its result code. This re-queries feedback and recomputes the badges and cache
        // size.
        refreshActivity();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
