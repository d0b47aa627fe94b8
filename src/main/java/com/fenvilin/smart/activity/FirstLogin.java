/*
 * Runs the login screen in one of two modes, picked by the "isAdminLogin" intent extra (true when
 * the extra is missing). Admin mode asks only for a password. The other mode asks for an account
 * and a password, and offers a dropdown of stored non-admin accounts read from Database. Text
 * watchers record both field lengths, and setLoginBackground turns them into canLogin, which the
 * login click handler checks first. A login either reuses a matching DataCache session or calls
 * UserManager with mHandler, whose message what 4 goes to handleLoginResponse. Admin mode without
 * a cached device first starts DiscoveryService and retries through a delayed what 2000 message.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.UserInfo;
import com.fenvilin.smart.http.message.LoginResponse;
import com.fenvilin.smart.service.Deviceinfo;
import com.fenvilin.smart.service.DiscoveryService;
import com.fenvilin.smart.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面（默认为管理员登录）
 */
@SuppressLint("HandlerLeak")
public class FirstLogin extends Activity {
    /**
     * Request code shared by the Register and FindPassword screens. onActivityResult copies a
     * non-empty "register" extra from either result into the account field.
     */
    private static final int REGISTER = 1000;
    /**
     * Request code for the Bind screen. When Bind returns, MainActivity opens only if DataCache
     * then reports a logged-in session; otherwise this screen stays.
     */
    private static final int FORBIND = 10001;
    
    private ImageView returnBtn;
    private AnimationController aController;
    private Button loginBtn;
    private UserManager mUserManager;
    private CheckBox openPwd;
    /**
     * Overwritten in onCreate from the intent. It decides which views are shown, whether the
     * dropdown is filled and which login path loginOnClick takes.
     */
    private boolean isAdminLogin = true;
    
    // 帐号
    private EditText accountEdit;
    private ImageButton accountDeleteBtn;
    private ListView accountList;
    private LinearLayout accountListLayout;
    private ImageButton accountMoreBtn;
    /**
     * Filled by initAccountList with the same users as the dropdown. A dropdown row click looks
     * its account up here before filling the password.
     */
    private ArrayList<UserInfo> mDBUserList;
    
    // 密码
    private EditText pwdEdit;
    private ImageButton pwdDeleteBtn;
    /**
     * Kept up to date by the password watcher, so that setLoginBackground and the focus listeners
     * can test for emptiness without reading the text.
     */
    private int pwdEditLength;
    private int accountEditLength;
    private ChangeSize changeSize;
    private TextView adminLoginTips;
    private RelativeLayout accountLayout;
    
    // 切换登录
    private TextView loginChangeBtn;
    private RelativeLayout loginChangeLayout;
    private TextView registerBtn;
    private TextView findPassword;
    private TextView title;
    /**
     * True only after setLoginBackground has seen every field the current mode needs holding text.
     * While it is false, a login tap does nothing.
     */
    private boolean canLogin;
    private Loading mLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.login);
        // A missing extra means admin mode. Switching modes restarts this activity with the flag
        // inverted.
        isAdminLogin = getIntent().getBooleanExtra("isAdminLogin", true);
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        
        title = (TextView) findViewById(R.id.title);
        aController = new AnimationController(this);
        mUserManager = new UserManager();

        changeSize = new ChangeSize(this);
        mDBUserList = new ArrayList<UserInfo>();
        
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new loginOnClick());
        
        // 帐号
        accountEdit = (EditText) findViewById(R.id.account);
        accountList = (ListView) findViewById(R.id.account_dropdown);
        accountListLayout = (LinearLayout) findViewById(R.id.account_dropdown_layout);
        accountListLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	dismissDropDown();
            }
        });
        
        // This listener and the focus listener read accountDeleteBtn and pwdDeleteBtn, which are
        // assigned further down in onCreate. They depend on firing only after those assignments.
        accountEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                accountEditLength = text.length();
                setLoginBackground();
                // Empty text always hides the clear button. Non-empty text shows it only while
                // this field has focus, so typing into an unfocused field leaves the button as it
                // was.
                if (accountEditLength == 0) {
                    
                    accountDeleteBtn.setVisibility(View.GONE);
                } else if (accountEdit.hasFocus()) {
                    
                    accountDeleteBtn.setVisibility(View.VISIBLE);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });
        
        // hasFocus is not checked, so this also runs when the field loses focus. It shows this
        // field's clear button if it holds text and hides the password clear button.
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 输入有内容显示按钮
                if (accountEditLength != 0) {
                    accountDeleteBtn.setVisibility(View.VISIBLE);
                }
                pwdDeleteBtn.setVisibility(View.GONE);
            }
        });
        
        accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
        accountDeleteBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clears the password as well, so a password filled in from a dropdown pick is not
                // left behind for a different account.
                accountEdit.setText("");
                pwdEdit.setText("");
            }
        });
        
        accountMoreBtn = (ImageButton) findViewById(R.id.account_more_btn);
        accountMoreBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        
        // Only user mode fills the dropdown. In admin mode no adapter is set and the account row
        // is hidden further down.
        if (!isAdminLogin) {
            initAccountList(accountList);
        }
        
        // 密码
        pwdEdit = (EditText) findViewById(R.id.password);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                pwdEditLength = text.length();
                setLoginBackground();
                if (pwdEditLength == 0) {
                    
                    pwdDeleteBtn.setVisibility(View.GONE);
                } else if (pwdEdit.hasFocus()) {
                    
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });
        
        // Mirrors the account focus listener: shows this field's clear button when it has text and
        // hides the account clear button.
        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 输入有内容显示按钮
                if (pwdEditLength != 0) {
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                accountDeleteBtn.setVisibility(View.GONE);
            }
        });
        
        pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
        pwdDeleteBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });
        
        // 显示密码
        openPwd = (CheckBox) findViewById(R.id.open_pwd);
        openPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    // The email variation leaves the characters visible, while the password
                    // variation masks them. The selection call afterwards puts the cursor back at
                    // the end of the text after the type change.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
        
        // 登录切换
        loginChangeBtn = (TextView) findViewById(R.id.login_change_btn);
        loginChangeLayout = (RelativeLayout) findViewById(R.id.login_change_layout);
        // Switches mode by starting a new FirstLogin with the opposite flag, so onCreate rebuilds
        // every view for the other mode. For example, admin true gives a new instance with false.
        // The cache folder is then cleared and this instance is handed to
        // DataCache.finishActivity.
        loginChangeLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(FirstLogin.this, FirstLogin.class);
                if (isAdminLogin) {
                    mIntent.putExtra("isAdminLogin", false);
                } else {
                    mIntent.putExtra("isAdminLogin", true);
                }
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                DataCache.getInstance().clearCacheFolder(getCacheDir(),
                        System.currentTimeMillis());
                DataCache.getInstance().finishActivity(FirstLogin.this);
            }
        });

        // 注册
        registerBtn = (TextView) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstLogin.this, Register.class);
                // The result comes back to onActivityResult under REGISTER, where a returned
                // account name fills the account field.
                startActivityForResult(intent, REGISTER);
            }
        });

        // 忘记密码
        findPassword = (TextView) findViewById(R.id.find_password_btn);
        findPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstLogin.this, FindPassword.class);
                // Passes the account typed so far to FindPassword.
                intent.putExtra("account", accountEdit.getText().toString());
                // Reuses REGISTER, so a "register" extra returned by FindPassword also fills the
                // account field.
                startActivityForResult(intent, REGISTER);
            }
        });

        // 管理员登录模式不显示帐号
        accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        adminLoginTips = (TextView) findViewById(R.id.admin_login_tips);

        // Admin mode hides the account row, the register link and the forgot-password link, and
        // shows the admin tips. User mode shows them and hides the tips.
        if (isAdminLogin) {
            title.setText(R.string.admin_login);
            loginChangeBtn.setText(R.string.login_by_skiwifi);
            accountLayout.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            pwdEdit.setHint(getResources().getString(R.string.admin_password_hint));
            findPassword.setVisibility(View.GONE);
            adminLoginTips.setVisibility(View.VISIBLE);
        } else {
            title.setText(R.string.skywifi_login);
            loginChangeBtn.setText(R.string.login_by_admin);
            accountLayout.setVisibility(View.VISIBLE);
            registerBtn.setVisibility(View.VISIBLE);
            pwdEdit.setHint(getResources().getString(R.string.skywifi_password_hint));
            findPassword.setVisibility(View.VISIBLE);
            adminLoginTips.setVisibility(View.GONE);
        }

        returnBtn = (ImageView) findViewById(R.id.return_img);
        // The back arrow is never shown on this screen. The back key is handled in onKeyDown
        // instead.
        returnBtn.setVisibility(View.GONE);
    }

    /**
     * Keeps only database users that are not admins. When none are left, ChangeSize sets the
     * dropdown button's width to 0, and an empty adapter is still set on the list.
     */
    private void initAccountList(ListView listView) {
        List<UserInfo> dbList = Database.getInstance().getUserInfo();
        List<UserInfo> list = new ArrayList<UserInfo>();
        // Cleared first so that calling this again does not add duplicate entries.
        mDBUserList.clear();
        for (UserInfo userInfo : dbList) {
            if (!isAdminLogin && !userInfo.isAdmin()) {
                list.add(userInfo);
                mDBUserList.add(userInfo);
            } 
        }
        if (list.size() == 0) {
            changeSize.changeViewWidth(accountMoreBtn, 0);
        }
        
        dropdownAdapter mAdapter = new dropdownAdapter(this);
        if (!list.isEmpty()) {
            
            for (int i = 0; i < list.size(); i++) {
                mAdapter.add(list.get(i));
            }
        }
        
        listView.setAdapter(mAdapter);
    }
    
    /**
     * 显示帐号下拉列表
     */
    public void showDropDown() {
        // Any running fade is dropped before the new one starts, so quick taps on the button and
        // the backdrop don't pile up animations.
        accountListLayout.clearAnimation();
        aController.setFade_in();
        accountListLayout.startAnimation(aController.getFade_in());
        accountListLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏帐号下拉列表
     */
    public void dismissDropDown() {
        // The view is set to GONE straight after the fade-out starts, not when the animation ends.
        accountListLayout.clearAnimation();
        aController.setFade_out();
        accountListLayout.startAnimation(aController.getFade_out());
        accountListLayout.setVisibility(View.GONE);
    }
    
    // 判断帐号和密码是否有输入，如果都有输入则登录按钮点亮
    private void setLoginBackground() {
        if (isAdminLogin) {
            if (pwdEditLength != 0) {
                canLogin = true;
                loginBtn.setBackgroundResource(R.drawable.login_btn_press);
            } else {
                canLogin = false;
                loginBtn.setBackgroundResource(R.mipmap.btn_off);
            }
        } else {
            if (accountEditLength != 0 && pwdEditLength != 0) {
                canLogin = true;
                loginBtn.setBackgroundResource(R.drawable.login_btn_press);
            } else {
                canLogin = false;
                loginBtn.setBackgroundResource(R.mipmap.btn_off);
            }
        }
    }
    
    /**
     * Each getView call inflates R.layout.login_dropdown for the row and ignores convertView and
     * the layout given to super. Every row gets its own delete and select listeners, which capture
     * that row's UserInfo.
     */
    private class dropdownAdapter extends ArrayAdapter<UserInfo> {
        
        private Context context;
        
        public dropdownAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            this.context = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.login_dropdown, parent, false);
            TextView name = (TextView) view.findViewById(R.id.dropdown_account);
            ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.dropdown_delete);
            final UserInfo user = getItem(position);
            name.setText(user.getAccount());
            
            deleteBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Deletes the account from Database and from this adapter, and the list
                    // redraws without the row. mDBUserList is not changed here.
                    Database.getInstance().deleteUserInfo(user.getAccount());
                    remove(user);
                }
            });
            
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // setText fires the account watcher, so canLogin and the clear button update.
                    // The password is written only when the account appears in mDBUserList, and it
                    // comes from the clicked user.
                    accountEdit.setText(user.getAccount());
                    accountEdit.setSelection(accountEdit.getText().length());
                    for (UserInfo userInfo : mDBUserList) {
                        if (userInfo.getAccount().equals(user.getAccount())) {

                            pwdEdit.setText(user.getPassword());

                        }
                    }
                    dismissDropDown();
                }
            });
            
            return view;
        }
        
    }
    
    private class loginOnClick implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // A tap with the required fields empty is ignored; the button then uses the btn_off
            // background.
            if (!canLogin) {
                return;
            }
            if (isAdminLogin) {
                String password = pwdEdit.getText().toString();

                // Shortcut: when an admin session is already cached and the password matches it,
                // MainActivity opens without any request.
                if (DataCache.getInstance().isLogin() && DataCache.getInstance().getUserInfo().isAdmin()
                        && password.equals(DataCache.getInstance().getUserInfo().getPassword())) {

                    Intent intent = new Intent(FirstLogin.this, MainActivity.class);
                    startActivity(intent);
                    DataCache.getInstance().clearCacheFolder(getCacheDir(),
                            System.currentTimeMillis());
                    DataCache.getInstance().finishActivity(FirstLogin.this);
                    return;
                }
                
                // With no device cached, discovery is started and the loading view is shown. A
                // what 2000 message is posted after DEVICE_FIND_TIME, so deviceFoundAdminLogin
                // checks again once discovery has had time to run.
                if (DataCache.getInstance().getDeviceinfo() == null) {
                    // 设备未发现时先启动发现服务，延时后再尝试登录
                    mLoading.start(R.string.loading_txt_login);
                    DiscoveryService.getInstance().onConnectionOpened();
                    Message message = new Message();
                    message.what = 2000;
                    mHandler.sendMessageDelayed(message, Deviceinfo.DEVICE_FIND_TIME);
                } else {
                    adminLogin(password);
                }
            } else {
                skywifiUserLogin();
            }
            // Hides the keyboard on every path that gets here. The two login helpers also hide it
            // after sending.
            DataCache.getInstance().hideInputMethodManager(FirstLogin.this);
        }
        
        private void skywifiUserLogin() {
            String password = pwdEdit.getText().toString();
            String account = accountEdit.getText().toString();
            // Shortcut: if DataCache already has a session with this exact account and password,
            // MainActivity opens and no request is made.
            if (DataCache.getInstance().isLogin() && account.equals(DataCache.getInstance().getUserInfo().getAccount())
                    && password.equals(DataCache.getInstance().getUserInfo().getPassword())) {
                Intent intent = new Intent(FirstLogin.this, MainActivity.class);
                startActivity(intent);
                DataCache.getInstance().clearCacheFolder(getCacheDir(),
                        System.currentTimeMillis());
                DataCache.getInstance().finishActivity(FirstLogin.this);
                return;
            }
            // When login returns true, the loading view is shown, and handleLoginResponse only
            // acts while it is showing. When it returns false, only the network tip is shown.
            boolean re = mUserManager.login(mHandler,
                    DataCache.getInstance().getMac(), account, password,
                    Constants.TERMINAL_TYPE, Constants.OS_TYPE, android.os.Build.VERSION.RELEASE,
                    android.os.Build.MANUFACTURER,
                    DataCache.getInstance().getDeviceID());
            DataCache.getInstance().hideInputMethodManager(FirstLogin.this);
            if (re) {
                mLoading.setLoadTxt(R.string.loading_txt_login);
                mLoading.start();
            } else {
                Toast.makeText(FirstLogin.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
            }
        }
        
        private void adminLogin(String password) {
            // Admin login sends only the password along with the MAC and device ID from DataCache.
            // The reply is expected on mHandler in the same way as the user login.
            boolean re = mUserManager.login_p(mHandler,
                    DataCache.getInstance().getMac(), password,
                    DataCache.getInstance().getDeviceID());
            DataCache.getInstance().hideInputMethodManager(FirstLogin.this);
            if (re) {
                mLoading.setLoadTxt(R.string.loading_txt_login);
                mLoading.start();
            } else {
                Toast.makeText(FirstLogin.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // An absent or empty "register" extra leaves the account field as it is.
        if (requestCode == REGISTER) {
            if (data != null) {
                String account = data.getStringExtra("register");
                if (account != null && !account.equals("")) {
                    accountEdit.setText(account);
                }
            }
        }
        else if (requestCode == FORBIND) {
            // Bind's result code is not checked. Only the DataCache login state decides whether to
            // go on to MainActivity.
            if (DataCache.getInstance().isLogin()) {
                Intent mIntent = new Intent(FirstLogin.this, MainActivity.class);
                startActivity(mIntent);
                DataCache.getInstance().clearCacheFolder(getCacheDir(),
                        System.currentTimeMillis());
                DataCache.getInstance().finishActivity(FirstLogin.this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handler's only job is routing: what 4 goes to handleLoginResponse and what 2000 to
     * deviceFoundAdminLogin, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so a message delivered after that, such as the
            // delayed 2000, is dropped here.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
            case 4: {
                handleLoginResponse(msg);
            }
                break;
            case 2000:{
                deviceFoundAdminLogin();
            }
                break;
            }
        }
    };
    
    /**
     * Runs after the discovery delay. If DataCache still has no device, the loading view is closed
     * and DataCache.deviceIsNull is called with this activity. Otherwise the admin login is sent
     * with the password as it reads now.
     */
    private void deviceFoundAdminLogin(){
        if (DataCache.getInstance().getDeviceinfo() == null) {
            mLoading.end();
            DataCache.getInstance().deviceIsNull(FirstLogin.this);
            return;
        }
        String password = pwdEdit.getText().toString();
        // Once the request is sent, the loading view started before the delay stays open until the
        // what 4 response closes it in handleLoginResponse.
        boolean re = mUserManager.login_p(mHandler,
                DataCache.getInstance().getMac(), password,
                DataCache.getInstance().getDeviceID());
        // On a false return the loading view is closed here, since no what 4 reply will come to
        // close it.
        if (!re) {
            mLoading.end();
            Toast.makeText(FirstLogin.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 处理登录响应
     */
    private void handleLoginResponse(Message msg) {
        // A reply that arrives after the loading view has closed, for example after the back key
        // ended it, is ignored entirely.
        if(!mLoading.isShow()){
            return;
        }
        
        mLoading.end();
        
        // A null message object is shown as a network error. Anything else is cast to
        // LoginResponse.
        if (msg.obj == null) {
            Toast.makeText(FirstLogin.this, R.string.error_network_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        LoginResponse loginResponse = (LoginResponse) msg.obj;
        // Status 200 goes to startMainPage. Any other status passes the response's error code to
        // Constants.showErrowCode for display.
        if (loginResponse.getStatusCode() == 200) {
            startMainPage();
        } else {
            Constants.showErrowCode(FirstLogin.this,
                    loginResponse.getError_code());
        }
    }
    
    /**
     * 登录成功跳转主页面
     */
    public void startMainPage() {
        // A NO_BIND_USER is sent to Bind for a result while this screen stays open.
        // onActivityResult then opens MainActivity only if a session exists.
        if (DataCache.getInstance().userType() == Constants.NO_BIND_USER) {
            Toast.makeText(FirstLogin.this, R.string.no_bind_tips,
                    Toast.LENGTH_SHORT).show();
            Intent mIntent = new Intent(FirstLogin.this, Bind.class);
            startActivityForResult(mIntent, FORBIND);
        } else {
            Intent mIntent = new Intent(FirstLogin.this, MainActivity.class);
            startActivity(mIntent);
            DataCache.getInstance().clearCacheFolder(getCacheDir(),
                    System.currentTimeMillis());
            DataCache.getInstance().finishActivity(FirstLogin.this);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While loading is shown, the first back press only closes it, and handleLoginResponse
        // then drops the late reply. Otherwise the activity is removed from DataCache and
        // System.exit(0) ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            DataCache.getInstance().removeActivity(this);
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
       // Nulling the handler makes handleMessage drop any message still queued, including the
       // delayed what 2000 retry.
       mHandler = null;
       setContentView(R.layout.view_null);
       System.gc();
       super.onDestroy();
    }
    
}
