/*
 * Lets the user view and change the router's guest WiFi: the on/off switch, password or open mode,
 * and how many hours it stays on. onCreate binds the views and asks RouterManager for the current
 * settings, and the reply arrives on mHandler and fills in the form. Saving checks the password
 * and duration and sends them through RouterManager. The reply then picks the next step through
 * delayed messages on the same handler: either close the screen, or reconnect the phone to the
 * main WiFi with WifiConnect and close once that reports back. cryptType and wifiType are the
 * state shared between the click handlers and the message handling.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.GetGuestWiFiResponse;
import com.fenvilin.smart.http.message.InternetSetResponse;
import com.fenvilin.smart.router.RouterManager;

@SuppressLint("HandlerLeak")
public class GuestWiFi extends Activity {

    /**
     * Used as message codes, so they must stay different from 302, 304 and 350 in the same switch.
     * WIFI_SET_SUCCESS_DELAYED is also passed as the 2000 ms delay for both follow-up messages.
     */
    private static final int    WIFI_SET_DELAY              = 1000;
    private static final int    WIFI_SET_SUCCESS_DELAYED        = 2000;

    private ImageButton         returnBtn;

    private TextView            title;

    private MySwitch            mySwitch;

    private TextView            wifiName;
    private TextView            wifi5gName;
    private EditText            wifiPwd;

    private EditText            openTime;

    private CheckBox            openPwdBox;

    private ImageView           pwdImgTag;

    private ImageView           noPwdImgTag;

    private ViewGroup           pwdLayout;
    private ViewGroup           noPwdLayout;

    private ViewGroup           pwdEditLayout;

    private Button              saveBtn;

    private Loading             mLoading;

    private RouterManager       mRouterManager;

    // "1" means the guest WiFi has no password
    private String              cryptType                   = "0";

    /**
     * Band the phone is on, read from DataCache just before the save request. When reconnecting,
     * "_5G" selects the 5G credentials and any other value selects the 2.4G ones.
     */
    private String              wifiType                    = null;

    private EditTextLimit       editTextLimit;

    /**
     * Created while the activity is constructed on the main thread, so replies from RouterManager
     * and WifiConnect are handled on the UI thread. onDestroy sets this field to null, and the
     * checks below use that to tell that the activity is gone.
     */
    private Handler             mHandler                    = new Handler() {

                                                                public void handleMessage(
                                                                        android.os.Message msg) {
                                                                    switch (msg.what) {
                                                                    case 302:// guest WiFi info received
                                                                        handleGetGuestWifiInfoRes(msg);

                                                                        break;

                                                                    case 304:// guest WiFi settings saved
                                                                        handleSetGuestWifiInfoRes(msg);

                                                                        break;

                                                                    case 350:// WiFi reconnect finished
                                                                        wifiConnectSuccess(msg);
                                                                        break;
                                                                    // Reached 2000 ms after a save that needs no network
                                                                    // restart, and closes the screen.
                                                                    case WIFI_SET_DELAY:
                                                                        DataCache.getInstance().finishActivity(
                                                                                GuestWiFi.this,
                                                                                editTextLimit);
                                                                        break;
                                                                    case WIFI_SET_SUCCESS_DELAYED:
                                                                        // A delayed message can still arrive after onDestroy
                                                                        // has nulled mHandler; returning here skips the
                                                                        // reconnect.
                                                                        if (mHandler == null) {
                                                                            return;
                                                                        }
                                                                        mLoading.setLoadTxt(R.string.loading_txt_restarting);
                                                                        // WifiConnect receives mHandler, and its 350 reply
                                                                        // leads to wifiConnectSuccess, which closes the
                                                                        // screen. The credentials come from the cached
                                                                        // current WiFi for the band in wifiType, and both
                                                                        // branches pass WPA.
                                                                        WifiConnect wifiWpa = new WifiConnect(
                                                                                GuestWiFi.this,
                                                                                mHandler);
                                                                        if (wifiType
                                                                                .equals("_5G")) {
                                                                            wifiWpa.Connect(
                                                                                    DataCache.getInstance().getCurrentWiFi().getName5g(),
                                                                                    DataCache.getInstance().getCurrentWiFi().getPassword5g(),
                                                                                    WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                                                                        } else {
                                                                            wifiWpa.Connect(
                                                                                    DataCache.getInstance().getCurrentWiFi().getName24g(),
                                                                                    DataCache.getInstance().getCurrentWiFi().getPassword24g(),
                                                                                    WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                                                                        }
                                                                        break;
                                                                    default:
                                                                        break;
                                                                    }
                                                                    super.handleMessage(msg);
                                                                };

                                                            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.guestwifi);
        DataCache.getInstance().addActivity(this);

        mLoading = new Loading(this, R.id.loading);
        mRouterManager = new RouterManager();
        editTextLimit = new EditTextLimit(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.guest_wifi);// 设置页头标题
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(GuestWiFi.this, editTextLimit);
            }

        });

        mySwitch = (MySwitch) findViewById(R.id.open_wifi);
        mySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

        wifiName = (TextView) findViewById(R.id.wifi_name);
        wifi5gName = (TextView) findViewById(R.id.wifi_5g_name);
        wifiPwd = (EditText) findViewById(R.id.wifi_pwd);
        wifiPwd.addTextChangedListener(new TextWatcher() {

            private int selectionEnd;

            private int selectionStart;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are read after the edit, and empty text is skipped. When the
                // cursor is past the start, the character just before it goes to ChineseAndLength
                // together with the length, a limit of 32 and the selection range. The
                // selectionStart > 0 guard keeps charAt from receiving -1.
                selectionStart = wifiPwd.getSelectionStart();
                selectionEnd = wifiPwd.getSelectionEnd();
                if (s == null || s.length() == 0)
                    return;
                editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
                if (selectionStart > 0) {
                    editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1),
                            s.length(), 32, selectionStart, selectionEnd);
                }

            }

        });
        openTime = (EditText) findViewById(R.id.open_time);
        // Default of 8 hours, replaced by the router's on_duration when the info reply carries
        // one.
        openTime.setText("8"); // 默认8小时

        openPwdBox = (CheckBox) findViewById(R.id.open_pwd);
        openPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // When checked, the password is shown as plain text; when unchecked, it is
                    // masked.
                    wifiPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    wifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so the cursor is put back at the
                // end of the text.
                wifiPwd.setSelection(wifiPwd.getText().toString().length());
            }
        });

        pwdLayout = (ViewGroup) findViewById(R.id.pwd_layout);
        // The password row selects encrypted mode (cryptType "0"), and the no-password row below
        // selects open mode (cryptType "1").
        pwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEncryptionStatus(false);
            }

        });

        noPwdLayout = (ViewGroup) findViewById(R.id.no_pwd_layout);
        noPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEncryptionStatus(true);
            }

        });

        pwdEditLayout = (ViewGroup) findViewById(R.id.wifi_pwd_layout);

        pwdImgTag = (ImageView) findViewById(R.id.pwd_img);
        noPwdImgTag = (ImageView) findViewById(R.id.no_pwd_img);

        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // enable is sent as the string "1" when the switch is on, and "0" otherwise.
                String enable = "0";
                if (mySwitch.isMyChecked()) {
                    enable = "1";
                }

                String pwd = wifiPwd.getText().toString();

                String onDuration = openTime.getText().toString();
                // The password length is checked only in encrypted mode. In open mode whatever
                // password text is present, even an empty one, is sent unchanged.
                if (cryptType.equals("0")) {
                    if (pwd.length() < 8) {
                        Toast.makeText(GuestWiFi.this, R.string.tips_wifi_pwd_length,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // For these two models the hours row is hidden in onCreate and the duration is
                // forced to 24, so whatever the field holds is ignored.
                if ("RN340".equals(DataCache.getInstance().getmRouterStatus().getModel())
                        || "Router 1200S".equals(DataCache.getInstance().getmRouterStatus().getModel())) {
                    onDuration = "24";
                }

                // Leading zeros are stripped before checking: "008" becomes "8", while "000"
                // becomes empty and fails the next check.
                while (onDuration.startsWith("0")) {
                    onDuration = onDuration.substring(1, onDuration.length());
                }
                if (onDuration.equals("")) {
                    Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length is checked before parsing, so Integer.valueOf sees at most three digits,
                // and the value must then be between 1 and 72. For example, "0100" becomes "100",
                // passes the length check and is then rejected as over 72.
                if (onDuration.length() > 3) {
                    Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit_max,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (onDuration.equals("") || Integer.valueOf(onDuration) < 1) {
                        Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit,
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!onDuration.equals("") && Integer.valueOf(onDuration) > 72) {
                            Toast.makeText(GuestWiFi.this, R.string.guest_open_time_limit_max,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Read at this point, so that the later reconnect uses the band that was
                    // current when the user saved.
                    wifiType = DataCache.getInstance().getWifiType();

                    // Loading starts only when setGuestWiFi returns true. The 304 reply then
                    // either ends the loading view or moves it on to the next step.
                    if (mRouterManager.setGuestWiFi(mHandler, enable, cryptType, pwd, onDuration)) {
                        mLoading.start();
                    } else {
                        Toast.makeText(GuestWiFi.this, R.string.error_network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // Hides the hours row for the two models whose duration is fixed at 24 when saving.
        if ("RN340".equals(DataCache.getInstance().getmRouterStatus().getModel())
                || "Router 1200S".equals(DataCache.getInstance().getmRouterStatus().getModel())) {
            findViewById(R.id.open_time_layout).setVisibility(View.GONE);
        }

        // Requested last, after every view that the 302 reply writes into has been found.
        getGuestWiFiInfo();

    }

    private void getGuestWiFiInfo() {
        if (mRouterManager.getGuestWiFiInfo(mHandler)) {
            mLoading.start();
        } else {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void wifiConnectSuccess(Message msg) {
        // msg.obj is the Boolean result from WifiConnect. The loading text switches to the saved
        // message before the toast, and the screen closes in both cases.
        mLoading.startSet(R.string.loading_txt_save_success);
        if ((Boolean) msg.obj) {
            Toast.makeText(this, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT).show();
        }
        DataCache.getInstance().finishActivity(this, editTextLimit);
    }

    private void handleGetGuestWifiInfoRes(Message msg) {
        // Loading ends first, whatever the reply; a null obj means there was no usable reply.
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        GetGuestWiFiResponse resDetails = (GetGuestWiFiResponse) msg.obj;

        if (resDetails.getStatusCode() == 200) {

            // Name fields are overwritten only with non-empty values, while the password is set
            // whenever it is non-null, even when empty.
            if (resDetails.getName() != null && !"".equals(resDetails.getName())) {
                wifiName.setText(resDetails.getName());
            }
            if (resDetails.getName_5g() != null && !"".equals(resDetails.getName_5g())) {
                wifi5gName.setText(resDetails.getName_5g());
            }
            if (resDetails.getPassword() != null) {
                wifiPwd.setText(resDetails.getPassword());
            }
            if (resDetails.getOn_duration() != null && !"".equals(resDetails.getOn_duration())) {
                openTime.setText(resDetails.getOn_duration());
                openTime.setSelection(openTime.getText().length());
            }

            // crypt_type "1" selects open mode, and any other value, including null, selects
            // password mode. The switch is on only when enable_wifi is "1".
            setEncryptionStatus(("1".equals(resDetails.getCrypt_type())) ? true : false);

            if ("1".equals(resDetails.getEnable_wifi())) {
                mySwitch.setChecked(true);
            } else {
                mySwitch.setChecked(false);
            }

        } else {
            // Error 31209 is shown with the message for code 3 through Constants.showErrowCode.
            if ("31209".equals(resDetails.getError_code())) {
                resDetails.setError_code("3");
            }
            Constants.showErrowCode(this, resDetails.getError_code());
        }
    }

    private void handleSetGuestWifiInfoRes(Message msg) {
        if (msg.obj == null) {
            mLoading.end();
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        InternetSetResponse resDetails = (InternetSetResponse) msg.obj;

        if (resDetails.getStatusCode() == 200) {
            // On success the loading view stays up with the saved text, because a delayed step
            // follows.
            mLoading.setLoadTxt(R.string.loading_txt_save_success);
            if (mHandler == null) {
                return;
            }
            // For remote sessions, or when is_restart_network is "0", the handler waits 2000 ms
            // and then closes the screen. Otherwise, after 2000 ms it reconnects the phone to the
            // main WiFi.
            if (DataCache.getInstance().isRemote()
                    || "0".equals(resDetails.getIs_restart_network())) {
                mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_SUCCESS_DELAYED);
            } else {
                mHandler.sendEmptyMessageDelayed(WIFI_SET_SUCCESS_DELAYED,
                        WIFI_SET_SUCCESS_DELAYED);
            }

        } else {
            mLoading.end();
            if ("31209".equals((resDetails.getError_code()))) {
                resDetails.setError_code("3");
            }
            Constants.showErrowCode(this, resDetails.getError_code());
        }
    }

    private void setEncryptionStatus(boolean isOpen) {
        // isOpen true means no password: cryptType becomes "1" and the password row is hidden. The
        // two tag images swap their checked icon to mark the chosen mode.
        if (isOpen) {
            pwdImgTag.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
            noPwdImgTag.setImageResource(R.mipmap.healthy_wifi_model_check);
            cryptType = "1";
            pwdEditLayout.setVisibility(View.GONE);
        } else {
            pwdImgTag.setImageResource(R.mipmap.healthy_wifi_model_check);
            noPwdImgTag.setImageResource(R.mipmap.healthy_wifi_model_nocheck);
            cryptType = "0";
            pwdEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {

        // Nulling the field makes queued delayed messages skip their work in handleMessage, and
        // stops handleSetGuestWifiInfoRes from posting new ones.
        mHandler = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen through DataCache with the EditTextLimit, as the return button
        // does, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this, editTextLimit);
        }
        return super.onKeyDown(keyCode, event);
    }

}
