/*
 * Screen for viewing and changing the router's WiFi names (a 2.4G field and, when the cached
 * router status reports 5G, a 5G field) and the shared password. onCreate asks RouterManager for
 * the current settings, and the replies come back as messages to mHandler. handleGetWifiInfoRes
 * fills the fields and caches the reply as the current WiFi. On save, saveOnClick blanks every
 * field that matches the cached values, checks the rest and sends them with setWifi.
 * handleSetWiFiResponse then either reconnects the phone with the new name and password or
 * schedules the screen to close. onDestroy nulls mHandler, which makes several handler cases drop
 * late messages.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.CurrentWiFi;
import com.fenvilin.smart.entity.RouterMainStatus;
import com.fenvilin.smart.http.message.GetWifiInfoResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that holds an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WiFiSet extends Activity {
    private EditText wifiEdit;
    /**
     * Mirror of the field's current text length, written only by the field's onTextChanged.
     * setSaveBackground, the focus listeners and handleGetWifiInfoRes read it, so it must stay in
     * step with the text.
     */
    private int wifiEditLength;
    private EditText FgWifiEdit;
    private int FgWifiEditLength;
    /**
     * Shown only when the cached router status reports 5G support; otherwise GONE, so the 5G name
     * field stays empty and its length stays 0.
     */
    private ViewGroup wifi_5g_Layout;
    private EditText pwdEdit;
    private int pwdEditLength;

    private ImageButton returnBtn;
    private ImageButton wifiDeleteBtn;
    private ImageButton FgWifiDeleteBtn;
    private ImageButton pwdDeleteBtn;
    private CheckBox cBox;
    
    private TextView title;
    private Button saveBtn;
    
    private Loading mLoading;
    /**
     * True whenever at least one of the three fields is non-empty, as set by setSaveBackground;
     * saveOnClick does nothing while it is false.
     */
    private boolean canSave;
    /**
     * Decides in handleSetWiFiResponse whether to reconnect the phone after a successful save; its
     * final value comes from isRemote, so remote sessions never reconnect.
     */
    private boolean needConnect;
    /**
     * Name and password chosen in saveOnClick for the band returned by getWifiType, with cached
     * values filling in unchanged fields; handleSetWiFiResponse passes them to WifiConnect.
     */
    private String WifiName;
    private String WifiPwd;
    private EditTextLimit editTextLimit;
    private RouterManager mRouterManager;
    
    /**
     * Handler message codes local to this screen, separate from the codes 35, 41 and 350 handled
     * in mHandler.
     */
    private static final int WIFI_SET_DELAY  = 1000;
    private static final int WIFI_SET_TIPS   = 1001;
    /**
     * Delay in milliseconds, used by sendEmptyMessageDelayed for both follow-up messages after a
     * successful save.
     */
    private static final int WIFI_SET_SUCCESS_DELAYED  = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wifi_set);
        DataCache.getInstance().addActivity(this);
        
        mLoading = new Loading(this, R.id.loading);
        
        mRouterManager = new RouterManager();
        // The loading view is started only when the request was issued, and handleGetWifiInfoRes
        // ignores any reply while that view is not shown.
        boolean ok = mRouterManager.getWifiInfo(mHandler);
        if (ok) {
            mLoading.start();
        } else {
            Toast.makeText(WiFiSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.wifi_set);
        
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new saveOnClick());
        
        editTextLimit = new EditTextLimit(this);
        
        wifi_5g_Layout = (ViewGroup) findViewById(R.id.wifi_5g_layout);
        // May be null, and then the 5G layout is hidden.
        RouterMainStatus mRouterMainStatus = DataCache.getInstance().getmRouterStatus();
        // 根据路由器是否支持5G频段，设置5G所在布局是否可见
        if (mRouterMainStatus != null && mRouterMainStatus.isHas_5g()) {
            wifi_5g_Layout.setVisibility(View.VISIBLE);
        } else {
            wifi_5g_Layout.setVisibility(View.GONE);
        }
        
        wifiEdit = (EditText) findViewById(R.id.wifi_name);
        // 5G WiFi name
        FgWifiEdit = (EditText) findViewById(R.id.fg_wifi_name);
        
        // Registered before wifiDeleteBtn and the other delete buttons are looked up, so these
        // callbacks rely on not firing until onCreate has assigned them.
        wifiEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Update the length before setSaveBackground so the enable check sees the new
                // text; the delete button appears only while the field has focus, so text set by
                // code on an unfocused field leaves it hidden.
                wifiEditLength = s.length();
                setSaveBackground();
                if (wifiEditLength == 0) {
                    wifiDeleteBtn.setVisibility(View.GONE);
                } else if (wifiEdit.hasFocus()){
                    wifiDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = wifiEdit.getSelectionStart();
                selectionEnd = wifiEdit.getSelectionEnd();   
                // Deleting the last character stops here before any limit check runs.
                if (s == null || s.length() == 0) {
                    return;
                }    
                editTextLimit.setMsg("");
                // The character just before the cursor is the one most recently typed. With text
                // "abc" and the cursor at 3, it is 'c', and it goes to wifiNameLimit with the
                // whole text, the length cap and the selection bounds.
                if (selectionStart > 0) {
                    char tempEditStringChar = s.charAt(selectionStart - 1);
                    editTextLimit.wifiNameLimit(s, tempEditStringChar, s.length(), Constants.WIFI_NAME_LENGTH, selectionStart, selectionEnd);
                }
            }
        });
        
        // Shows this field's delete button if it has text, and hides the other two, so at most the
        // button of the last focused field is visible.
        wifiEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (wifiEditLength != 0) {
                    wifiDeleteBtn.setVisibility(View.VISIBLE);
                }
                pwdDeleteBtn.setVisibility(View.GONE);
                FgWifiDeleteBtn.setVisibility(View.GONE);
            }
        });
        
        wifiDeleteBtn = (ImageButton) findViewById(R.id.wifi_name_delete);
        // Clearing the text also fires onTextChanged, which hides the button and updates the
        // length; setSaveBackground runs again here after that.
        wifiDeleteBtn.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                wifiEdit.setText("");
                setSaveBackground();
            }
        });
        
        
        // 5G WiFi Name Edit
        FgWifiEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same handling as the 2.4G name watcher, but for the 5G field and its own length
                // and delete button.
                FgWifiEditLength = s.length();
                setSaveBackground();
                if (FgWifiEditLength == 0) {
                    FgWifiDeleteBtn.setVisibility(View.GONE);
                } else if (FgWifiEdit.hasFocus()){
                    FgWifiDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = FgWifiEdit.getSelectionStart();
                selectionEnd = FgWifiEdit.getSelectionEnd();   
                if (s == null || s.length() == 0) {
                    return;
                }    
                editTextLimit.setMsg("");
                if (selectionStart > 0) {
                    char tempEditStringChar = s.charAt(selectionStart - 1);
                    editTextLimit.wifiNameLimit(s, tempEditStringChar, s.length(), Constants.WIFI_NAME_LENGTH, selectionStart, selectionEnd);
                }
            }
        });
        
        // 5G WiFi name
        FgWifiEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            // Mirror of the 2.4G focus listener: shows the 5G delete button if its field has text
            // and hides the other two.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (FgWifiEditLength != 0) {
                    FgWifiDeleteBtn.setVisibility(View.VISIBLE);
                }
                pwdDeleteBtn.setVisibility(View.GONE);
                wifiDeleteBtn.setVisibility(View.GONE);
            }
        });
        
        // 5G WiFi
        FgWifiDeleteBtn = (ImageButton) findViewById(R.id.wifi_5g_name_delete);
        // Empties the 5G name field; its watcher then sets its length to 0 and hides this button.
        FgWifiDeleteBtn.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FgWifiEdit.setText("");
                setSaveBackground();
            }
        });
        
        pwdEdit = (EditText) findViewById(R.id.password);
        // Password watcher: same length and delete-button handling as the name fields, but with a
        // different check on each typed character.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;  
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEditLength = s.length();
                setSaveBackground();
                if (pwdEditLength == 0) {
                    pwdDeleteBtn.setVisibility(View.GONE);
                } else if (pwdEdit.hasFocus()){
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = pwdEdit.getSelectionStart();
                selectionEnd = pwdEdit.getSelectionEnd();   
                if (s == null || s.length() <= 0) {
                    return;
                }    
                // The password message is set before the check so that ChineseAndLength works with
                // the password tip, not the name one.
                editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
                if (selectionStart > 0) {
                    char tempEditStringChar = s.charAt(selectionStart - 1);
                    // The password is capped at 32 characters here; the minimum of 8 is checked
                    // only on save.
                    editTextLimit.ChineseAndLength(s, tempEditStringChar, s.length(), 32, selectionStart, selectionEnd);
                }
            }
        });
        
        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pwdEditLength != 0) {
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                wifiDeleteBtn.setVisibility(View.GONE);
                FgWifiDeleteBtn.setVisibility(View.GONE);
            }
        });
        
        pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
        pwdDeleteBtn.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
                setSaveBackground();
            }
        });
        
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new android.view.View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        
        cBox = (CheckBox) findViewById(R.id.open_pwd);
        // Checked shows the password as plain text; unchecked sets the password variation, which
        // masks it.
        cBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
    }
    
    public void finishActivity() { 
        // Closing goes through DataCache together with editTextLimit, on every exit path: the back
        // button, the back key and both success paths.
        DataCache.getInstance().finishActivity(this, editTextLimit);
    }
    
    /**
     * Fields that equal the cached current WiFi are treated as unchanged and sent as empty
     * strings. If the 2.4G name is still "Home" and the password is now "newpass123", wifiEditStr
     * becomes "" and pwdEditStr stays "newpass123".
     */
    private class saveOnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canSave) {
                if (pwdEditLength > 0 && pwdEditLength < 8) {
                    Toast mToast= Toast.makeText(WiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                return;
            }
            // Reading getCurrentWiFi below assumes handleGetWifiInfoRes has already cached a
            // reply.
            String wifiEditStr = wifiEdit.getText().toString();
            String FgWifiEditStr = FgWifiEdit.getText().toString();
            String pwdEditStr = pwdEdit.getText().toString();
            CurrentWiFi mCurrentWiFi = DataCache.getInstance().getCurrentWiFi();
            
            // The password is compared only with the 2.4G password, and the same value is later
            // sent for both bands.
            if (wifiEditStr.equals(mCurrentWiFi.getName24g())) {
                wifiEditStr = "";
            }
            if (FgWifiEditStr.equals(mCurrentWiFi.getName5g())) {
                FgWifiEditStr = "";
            }
            if (pwdEditStr.equals(mCurrentWiFi.getPassword24g())) {
                pwdEditStr = "";
            }
            
            // All three unchanged means nothing to save, so the repeated-content tip is shown.
            if (wifiEditStr.equals("") && pwdEditStr.equals("") && FgWifiEditStr.equals("")) {
                Toast mToast= Toast.makeText(WiFiSet.this, R.string.tips_wifi_content_repeat, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
                return;
            }
            
            // Name checks run only on changed names. Any name that does not start with a letter or
            // digit, or that ends with a space, stops the save.
            editTextLimit.setMsg(getString(R.string.tips_wifi_name));
            if (!wifiEditStr.equals("")) {
                if (!editTextLimit.startWithLetterAndNumber(wifiEditStr)) {
                    return;
                }
                
                if (editTextLimit.endWidthSpace(wifiEditStr)) {
                    return;
                }
            }
            
            if (!FgWifiEditStr.equals("")) {
                if (!editTextLimit.startWithLetterAndNumber(FgWifiEditStr)) {
                    return;
                }
                
                if (editTextLimit.endWidthSpace(FgWifiEditStr)) {
                    return;
                }
            }
            
            // pwdEditLength is the full typed length, so a changed password such as "abc12" (5
            // characters) is rejected.
            if (!pwdEditStr.equals("") && pwdEditLength < 8) {
                Toast mToast= Toast.makeText(WiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
                return;
            }
            
            // Only the band reported by getWifiType decides which name and password the phone
            // reconnects with; blanks fall back to that band's cached values.
            if(DataCache.getInstance().getWifiType().equals("_5G")) {
                WifiName = FgWifiEditStr;
                WifiPwd = pwdEditStr;
                if (WifiName.equals("")) {
                    WifiName = DataCache.getInstance().getCurrentWiFi().getName5g();
                } 
                
                if (WifiPwd .equals("")) {
                    WifiPwd = DataCache.getInstance().getCurrentWiFi().getPassword5g();
                } 
            } else {
                WifiName = wifiEditStr;
                WifiPwd = pwdEditStr;
                
                if (WifiName.equals("")) {
                    WifiName = DataCache.getInstance().getCurrentWiFi().getName24g();
                } 
                
                if (WifiPwd .equals("")) {
                    WifiPwd = DataCache.getInstance().getCurrentWiFi().getPassword24g();
                } 
            }
            // Hides the keyboard before the loading view starts.
            DataCache.getInstance().hideInputMethodManager(WiFiSet.this);
            needConnect = true;
            // Blank strings here mark fields that stay as they are on the router.
            boolean ok = mRouterManager.setWifi(mHandler, wifiEditStr, pwdEditStr, null, FgWifiEditStr, pwdEditStr, null);
            // needConnect was set to true before the call and is overwritten after it: false for
            // remote sessions, true otherwise.
            if(DataCache.getInstance().isRemote()) {
                needConnect = false;
            } else {
                needConnect = true;
            }
            if (ok) {
                mLoading.start(R.string.loading_txt_save);
            } else {
                Toast.makeText(WiFiSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Save counts as enabled when any field has text; the background shows the state, and canSave
     * gates saveOnClick.
     */
    private void setSaveBackground() {
        if ((wifiEditLength == 0) && (FgWifiEditLength == 0) && (pwdEditLength == 0)) {
            canSave = false;
            saveBtn.setBackgroundResource(R.mipmap.btn_off);
        } else {
            canSave = true;
            saveBtn.setBackgroundResource(R.drawable.login_btn_press);
        }
    }
    
    /**
     * Handles message 350. msg.obj must be a non-null Boolean, because it is unboxed in the if.
     * Either result shows a toast, then the screen closes.
     */
    public void wifiConnectSuccess(Message msg) {
        mLoading.startSet(R.string.loading_txt_save_success);
        Boolean isConnect = (Boolean)msg.obj;
        if (isConnect) {
            Toast.makeText(this, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT).show();
        }
        
        finishActivity();
    }
    
    private void handleGetWifiInfoRes (Message msg) {
        // Drops replies when the loading view is not showing, for example when the request could
        // not be issued.
        if (!mLoading.isShow()) {
            return;
        }
        
        mLoading.end();
        
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        GetWifiInfoResponse res = (GetWifiInfoResponse) msg.obj;
        
        // Records for each band whether the router has a non-empty password; a null or empty one
        // sets the flag to false.
        if (res.getStatusCode() == 200) {
            //可以先判断是否有无线密码
            String password;
            password = res.getPassword24g();
            if( password == null || password.equals("")) {
                DataCache.getInstance().getmRouterStatus().setIs_24g_wifi_pwd_ok(false);
            } else {
                DataCache.getInstance().getmRouterStatus().setIs_24g_wifi_pwd_ok(true);
            }
            // setText fires the watcher, which updates wifiEditLength first, so setSelection then
            // puts the cursor at the end of the new name. Swapping the two lines would use the old
            // length.
            wifiEdit.setText(res.getName24g());
            wifiEdit.setSelection(wifiEditLength);
            // 5G WiFi 
            FgWifiEdit.setText(res.getName5g());
            FgWifiEdit.setSelection(FgWifiEditLength);
            
            password = res.getPassword5g();
            if( password == null || password.equals("")) {
                DataCache.getInstance().getmRouterStatus().setIs_5g_wifi_pwd_ok(false);
            } else {
                DataCache.getInstance().getmRouterStatus().setIs_5g_wifi_pwd_ok(true);
            }
            
            // The cached reply is the baseline saveOnClick compares against to detect unchanged
            // fields.
            DataCache.getInstance().setCurrentWiFi(res);
        } else {
            Constants.showErrowCode(this, res.getError_code());
        }
    }
    
    private void handleSetWiFiResponse(Message msg) {
        // A null reply counts as a network error and stops the loading view.
        if(msg.obj == null) {
            mLoading.end();
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        NoBodyResponse res = (NoBodyResponse) msg.obj;
        if(res.getStatusCode() == 200) {
            // The restart tip (WIFI_SET_TIPS) is queued 2000 ms ahead before the reconnect starts.
            // The screen then closes only through message 350, handled by wifiConnectSuccess.
            if(needConnect) {
                mLoading.setLoadTxt(R.string.loading_txt_save_success);
                // 此处决要假如延迟
                mHandler.sendEmptyMessageDelayed(WIFI_SET_TIPS, WIFI_SET_SUCCESS_DELAYED);
                WifiConnect wifiConnect = new WifiConnect(this, mHandler);
                wifiConnect.Connect(WifiName, WifiPwd, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
            } else {
                // Without a reconnect, the success text is shown and WIFI_SET_DELAY closes the
                // screen after 2000 ms.
                mLoading.startSet(R.string.loading_txt_save_success);
                mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_SUCCESS_DELAYED);
            }
        } else {
            mLoading.end();
            Constants.showErrowCode(this, res.getError_code());
        }
    }
    
    /**
     * Codes 35 and 41 carry the get-info and set-WiFi replies, and 350 carries the reconnect
     * result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 35:
                // mHandler is null only after onDestroy, so replies arriving after the screen is
                // gone are dropped instead of touching its views.
                if (mHandler == null) {
                    break;
                }
                handleGetWifiInfoRes(msg);
                break;
            case 41:
                if (mHandler == null) {
                    break;
                }
                handleSetWiFiResponse(msg);
                break;
            // WIFI_SET_DELAY and 350 skip the null check and act even after onDestroy.
            case WIFI_SET_DELAY:
                finishActivity();
                break;
            case 350:
                wifiConnectSuccess(msg);
                break;
            // Fires 2000 ms after a successful save that needs a reconnect, and swaps the loading
            // text to the restarting message.
            case WIFI_SET_TIPS:
                if (mHandler == null) {
                    break;
                }
                mLoading.setLoadTxt(R.string.loading_txt_restarting);
                Toast.makeText(WiFiSet.this, R.string.start_restart_save_net, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // While the loading view is shown, back returns false without calling super, so the
            // screen stays open during a request.
            if (mLoading.isShow()) {
                return false;
            }
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler is the signal the null checks in handleMessage test for.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
