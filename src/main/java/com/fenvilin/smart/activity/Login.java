/*
 * Runs the login screen in one of two modes chosen by the isAdminLogin intent extra: admin mode
 * asks only for a password, and user mode asks for an account and a password and offers saved
 * non-admin accounts in a drop-down list. Text watchers update the two length fields, and
 * setLoginBackground turns these into canLogin, which loginOnClick checks before it sends a
 * request through UserManager. Requests pass mHandler, and the loading view must already be
 * showing for handleLoginResponse to act on a reply. A successful reply leads to startMainPage,
 * and every exit path clears the cache folder before DataCache finishes the activity.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**管理员登陆界面
 * @ClassName: Login 
 */
@SuppressLint("HandlerLeak")
public class Login extends Activity {
    /**
     * Used as the request code for both Register and FindPassword, so onActivityResult treats both
     * results the same way and reads the "register" extra from either.
     */
    private static final int REGISTER = 1000;  // requestCode
    /**
     * Request code for the Bind screen; on return the activity closes only if DataCache then
     * reports a login.
     */
    private static final int FORBIND = 1001;
    private Loading mLoading;
    private UserManager mUserManager;
    /**
     * Holds the non-admin accounts loaded from the database, so a row picked in the drop-down can
     * also fill in its saved password.
     */
    private ArrayList<UserInfo> mDBUserList;
    /**
     * 登陆权限类型
     * 默认管理员登陆
     */
    private boolean isAdminLogin = true;
    private TextView loginChangeBtn;
    private RelativeLayout loginChangeLayout;
    private EditText accountEdit;
    private EditText pwdEdit;
    private RelativeLayout accountLayout;
    private TextView registerBtn;
    private TextView findPassword;
    private ImageButton accountDeleteBtn;
    private ImageButton accountMoreBtn;
    private ImageButton pwdDeleteBtn;
    private CheckBox openPwd;
    private TextView adminLoginTips;
    private Button loginBtn;
    private ImageButton returnBtn;
    /**
     * Written only by setLoginBackground; the button stays clickable but loginOnClick returns at
     * once while this is false.
     */
    private boolean canLogin;
    /**
     * The text watchers cache these lengths so that setLoginBackground can decide without reading
     * the fields again.
     */
    private int accountEditLength;
    private int pwdEditLength;
    private LinearLayout accountListLayout;
    private ListView accountList;
    private AnimationController aController;
    private ChangeSize changeSize;
    private TextView title;
    /**
     * Builds every view in one pass. The listeners read accountDeleteBtn and pwdDeleteBtn when
     * they fire, not when they are registered, which is why those fields can be assigned further
     * down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.login);
        // Defaults to admin mode when the extra is absent; the mode switch relaunches this class
        // with the opposite value.
        isAdminLogin = getIntent().getBooleanExtra("isAdminLogin", true);
        // Registers this activity with DataCache so that the later finishActivity calls can close
        // it.
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        mLoading.setLoadTxt(R.string.loading_txt_login);
        title = (TextView) findViewById(R.id.title);
        aController = new AnimationController(this);
        mUserManager = new UserManager();
        changeSize = new ChangeSize(this);
        mDBUserList = new ArrayList<UserInfo>();
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new loginOnClick());
        
        accountEdit = (EditText) findViewById(R.id.account);
        accountList = (ListView) findViewById(R.id.account_dropdown);
        accountListLayout = (LinearLayout) findViewById(R.id.account_dropdown_layout);
        accountListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDropDown();
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountEditLength = s.length();
                setLoginBackground();
                // The clear button is hidden when the field is empty, and it is shown only while
                // the field is focused, so typing into an unfocused field leaves it hidden.
                if(accountEditLength == 0) {
                    accountDeleteBtn.setVisibility(View.GONE);
                } else {
                    if(accountEdit.hasFocus()) {
                        accountDeleteBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Runs on both gaining and losing focus, because hasFocus is not read; it shows this
        // field's clear button when there is text and always hides the password's button.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(accountEditLength != 0)
                    accountDeleteBtn.setVisibility(View.VISIBLE);
                pwdDeleteBtn.setVisibility(View.GONE);
            }
        });
        accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
        accountDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, so a password filled in from the
                // drop-down is not left paired with another account.
                accountEdit.setText("");
                pwdEdit.setText("");
            }
        });
        accountMoreBtn = (ImageButton) findViewById(R.id.account_more_btn);
        accountMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        // Only user mode loads saved accounts. This call must come after accountMoreBtn is
        // assigned, because it may shrink that button's width to zero.
        if(!isAdminLogin) initAccountList(accountList);
        
        pwdEdit = (EditText) findViewById(R.id.password);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEditLength = s.length();
                setLoginBackground();
                if(pwdEditLength == 0) {
                    pwdDeleteBtn.setVisibility(View.GONE);
                } else {
                    if(pwdEdit.hasFocus()) {
                        pwdDeleteBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(pwdEditLength != 0)
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                accountDeleteBtn.setVisibility(View.GONE);
            }
        });
        pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
        pwdDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });
        openPwd = (CheckBox) findViewById(R.id.open_pwd);
        openPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // The email-address variation is not masked, so this shows the password as
                    // plain text; unchecking switches back to the masked password variation.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the caret back at the end of the text after the input type changes.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
        
        loginChangeBtn = (TextView) findViewById(R.id.login_change_btn);
        loginChangeLayout = (RelativeLayout) findViewById(R.id.login_change_layout);
        // Switches modes by starting a fresh Login with the flag inverted and then finishing this
        // one, rather than changing the current layout in place.
        loginChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Login.class);
                if(isAdminLogin) {
                    intent.putExtra("isAdminLogin", false);
                } else {
                    intent.putExtra("isAdminLogin", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
                DataCache.getInstance().finishActivity(Login.this);
            }
        });
        
        registerBtn = (TextView) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Register.class);
                startActivityForResult(intent, REGISTER);
            }
        });
        findPassword = (TextView) findViewById(R.id.find_password_btn);
        findPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        findPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, FindPassword.class);
                // Passes the account typed so far; the result comes back under REGISTER, so a
                // returned "register" extra refills the account field.
                intent.putExtra("account", accountEdit.getText().toString());
                startActivityForResult(intent, REGISTER);
            }
        });
        accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        adminLoginTips = (TextView) findViewById(R.id.admin_login_tips);
        
        // Admin mode hides the account row, the register link and password recovery and shows the
        // admin tips; user mode does the reverse. The password hint changes with the mode.
        if(isAdminLogin) {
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
        
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
                DataCache.getInstance().finishActivity(Login.this);
            }
        });
    }
    /**
     * Keeps only entries where !(isAdminLogin || info.isAdmin()) holds. This method runs only in
     * user mode, so that means non-admin users: with saved users A (admin) and B (not admin), only
     * B is listed and stored in mDBUserList. If none remain, the more button is given zero width,
     * which hides the drop-down trigger.
     */
    private void initAccountList(ListView accountList) {
        List<UserInfo> userInfoList = Database.getInstance().getUserInfo();
        ArrayList<UserInfo> infolist = new ArrayList<UserInfo>();
        // Cleared first so that mDBUserList mirrors exactly the rows added to the adapter.
        mDBUserList.clear();
        for(UserInfo info : userInfoList) {
            if(!(isAdminLogin || info.isAdmin())) {
                infolist.add(info);
                mDBUserList.add(info);
            }
        }
        if(infolist.size() == 0) {
            changeSize.changeViewWidth(accountMoreBtn, 0);
        }
        dropdownAdapter adapter = new dropdownAdapter(Login.this);
        if(!infolist.isEmpty()) {
            for(int i = 0; i < infolist.size(); i++) {
                adapter.add(infolist.get(i));
            }
        }
        accountList.setAdapter(adapter);
    }
    
    /**
     * clearAnimation cancels any fade that is still running before the new one starts, so quick
     * repeated taps don't stack animations.
     */
    public void showDropDown() {
        accountListLayout.clearAnimation();
        aController.setFade_in();
        accountListLayout.startAnimation(aController.getFade_in());
        accountListLayout.setVisibility(View.VISIBLE);
    }
    public void dismissDropDown() {
        accountListLayout.clearAnimation();
        aController.setFade_out();
        accountListLayout.startAnimation(aController.getFade_out());
        // Visibility is set right after the fade-out starts, so the layout stops taking touches at
        // once.
        accountListLayout.setVisibility(View.GONE);
    }
    
    /**
     * In admin mode only a non-empty password is needed; in user mode both fields must be
     * non-empty. Example: user mode with account "a" and an empty password gives false, so the
     * button shows btn_off.
     */
    private void setLoginBackground() {
        if(isAdminLogin ? pwdEditLength != 0 : accountEditLength != 0 && pwdEditLength != 0) {
            canLogin = true;
            loginBtn.setBackgroundResource(R.drawable.login_btn_press);
        } else {
            // 登陆按钮为不可点击状态
            canLogin = false;
            loginBtn.setBackgroundResource(R.mipmap.btn_off);
        }
    }
    /**
     * Handles the login button. In admin mode it either closes at once, waits for device
     * discovery, or sends the admin request; in user mode it calls skywifiUserLogin.
     */
    private class loginOnClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(!canLogin) return;
            if(isAdminLogin) {
                String pwd = pwdEdit.getText().toString();
                
                // If DataCache already holds a logged-in admin with this same password, the screen
                // just closes and no request is sent.
                if(DataCache.getInstance().isLogin() 
                        && DataCache.getInstance().getUserInfo().isAdmin()
                        && pwd.equals(DataCache.getInstance().getUserInfo().getPassword())) {
                    DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
                    DataCache.getInstance().finishActivity(Login.this);
                } else {
                    // With no known device, it shows the loading view, opens discovery and posts
                    // message 2000 after DEVICE_FIND_TIME; deviceFoundAdminLogin then checks again
                    // and either logs in or reports the missing device.
                    if(DataCache.getInstance().getDeviceinfo() == null) {
                        mLoading.start();
                        DiscoveryService.getInstance().onConnectionOpened();
                        Message msg = new Message();
                        msg.what = 2000;
                        mHandler.sendMessageDelayed(msg, Deviceinfo.DEVICE_FIND_TIME);
                    } else {
                        adminLogin(pwd);
                    }
                }
            } else {
                skywifiUserLogin();
            }
            // Hides the keyboard after every click that gets past the canLogin check.
            DataCache.getInstance().hideInputMethodManager(Login.this);
        }
        
        private void skywifiUserLogin() {
            String pwd = pwdEdit.getText().toString();
            String account = accountEdit.getText().toString();

            // The same shortcut as in admin mode: a matching account and password already cached
            // in DataCache closes the screen without a request.
            if(DataCache.getInstance().isLogin() 
                    && account.equals(DataCache.getInstance().getUserInfo().getAccount())
                    && pwd.equals(DataCache.getInstance().getUserInfo().getPassword())) {
                DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
                DataCache.getInstance().finishActivity(Login.this);
            } else {
                String mac = DataCache.getInstance().getMac();
                // The reply is handled by mHandler. A false return means the request was not sent,
                // so only a true return starts the loading view that handleLoginResponse requires.
                boolean state = mUserManager.login(mHandler, mac, account, pwd, Constants.TERMINAL_TYPE,
                        Constants.OS_TYPE, Build.VERSION.RELEASE, Build.MANUFACTURER, DataCache.getInstance().getDeviceID());
                DataCache.getInstance().hideInputMethodManager(Login.this);
                if(state) {
                    mLoading.start();
                } else {
                    Toast.makeText(Login.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        private void adminLogin(String pwd) {
            String mac = DataCache.getInstance().getMac();
            // Admin login sends only the MAC, the password and the device id, with no account.
            boolean state = mUserManager.login_p(mHandler, mac, pwd, DataCache.getInstance().getDeviceID());
            DataCache.getInstance().hideInputMethodManager(Login.this);
            if(state) {
                mLoading.start();
            } else {
                Toast.makeText(Login.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Created on the main thread with no explicit looper, so replies are handled on the UI thread.
     * Message 4 carries a login reply and 2000 marks the end of the discovery wait.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // onDestroy sets the field to null, so messages that arrive after destruction, such as
            // the delayed 2000, are dropped.
            if(mHandler == null) return;
            switch (msg.what) {
            case 4:
                handleLoginResponse(msg);
                break;
            case 2000:
                deviceFoundAdminLogin();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * A reply that arrives after the loading view was closed, for example by the back key, is
     * ignored. A null obj is shown as a network error, status 200 goes on to startMainPage, and
     * any other status has its error code shown.
     */
    private void handleLoginResponse(Message msg) {
        if(!mLoading.isShow())
            return;
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(Login.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        } else {
            LoginResponse response = (LoginResponse) msg.obj;
            if (response.getStatusCode() == 200) {
                startMainPage();
            } else {
                Constants.showErrowCode(Login.this, response.getError_code());
            }
        }
    }
    
    /**
     * The loading view started in loginOnClick stays up while the request is sent. It ends here
     * only on failure; on success handleLoginResponse ends it when the reply arrives.
     */
    private void deviceFoundAdminLogin() {
        if(DataCache.getInstance().getDeviceinfo() == null) {
            mLoading.end();
            DataCache.getInstance().deviceIsNull(Login.this);
        } else {
            String pwd = pwdEdit.getText().toString();
            String mac = DataCache.getInstance().getMac();
            boolean state = mUserManager.login_p(mHandler, mac, pwd, DataCache.getInstance().getDeviceID());
            if(!state) {
                mLoading.end();
                Toast.makeText(Login.this, R.string.tips_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public void startMainPage() {
        // An account with no bound device is sent to Bind under FORBIND, and onActivityResult
        // closes this screen later if a login then exists; any other user type closes it now.
        if(DataCache.getInstance().userType() == Constants.NO_BIND_USER) {
            Toast.makeText(Login.this, R.string.no_bind_tips, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Login.this, com.fenvilin.smart.activity.Bind.class);
            startActivityForResult(intent, FORBIND);
        } else {
            DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
            DataCache.getInstance().finishActivity(Login.this);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any non-null, non-empty "register" extra replaces the account
        // text, which also triggers the watcher and updates canLogin.
        if(requestCode == REGISTER) {
            if(data != null) {
                String account = data.getStringExtra("register");
                if(account != null && !account.equals("")) {
                    accountEdit.setText(account);
                }
            }
        } else if(requestCode == FORBIND) {
            if(DataCache.getInstance().isLogin()) {
                DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
                DataCache.getInstance().finishActivity(Login.this);
            }
        } 
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading view is showing, back only closes it and returns without calling
        // super, so the activity stays open and a late reply is dropped by handleLoginResponse.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            DataCache.getInstance().clearCacheFolder(getCacheDir(), System.currentTimeMillis());
            DataCache.getInstance().finishActivity(Login.this);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Drop-down rows of saved accounts. getView inflates login_dropdown itself, so the layout
     * given to the constructor is never used to draw rows.
     */
    private class dropdownAdapter extends ArrayAdapter<UserInfo> {
        private Context context;
        public dropdownAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View v = layoutInflater.inflate(R.layout.login_dropdown, parent, false);
            TextView account = (TextView) v.findViewById(R.id.dropdown_account);
            ImageButton delete = (ImageButton) v.findViewById(R.id.dropdown_delete);
            final UserInfo user = getItem(position);
            account.setText(user.getAccount());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes from both the database and the adapter, so the account is also gone
                    // the next time initAccountList loads the list.
                    Database.getInstance().deleteUserInfo(user.getAccount());
                    remove(user);
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountEdit.setText(user.getAccount());
                    accountEdit.setSelection(accountEdit.getText().length());
                    // Fills the password only when the account is in mDBUserList. Because every
                    // row comes from that list, picking a row fills in both fields.
                    for(UserInfo info: mDBUserList) {
                        if(info.getAccount().equals(user.getAccount())) {
                            pwdEdit.setText(user.getPassword());
                        }
                    }
                    dismissDropDown();
                }
            });
            return v;
        }
    }
    /**
     * Setting mHandler to null makes pending messages return early. The content view is replaced
     * with an empty layout and garbage collection is requested before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        mHandler = null;
        super.setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
    
}
