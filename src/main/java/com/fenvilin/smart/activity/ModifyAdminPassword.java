/*
 * Lets the user change the admin password with an old-password field, a new-password field,
 * per-field clear buttons and show-password check boxes. Each text watcher records its field's
 * length and calls setSaveBackground, which sets canSave and the confirm button's look. When the
 * confirm button is clicked and both lengths pass, the change is sent through UserManager with
 * mHandler. If the app is not remote and no device is cached, a discovery broadcast runs first,
 * and a delayed message resumes the change in deviceFoundModify. Replies come back on mHandler,
 * and onDestroy nulls that handler so late messages are dropped.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.service.Deviceinfo;
import com.fenvilin.smart.service.DiscoveryService;
import com.fenvilin.smart.user.UserManager;

@SuppressLint("HandlerLeak")
public class ModifyAdminPassword extends Activity {

    /**
     * Runs on the UI thread. Code 12 goes to the password-change reply handler, and code 2000 is
     * the delayed message this activity sends itself after starting device discovery.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so a message still queued after destroy, such as
            // the delayed discovery check, is ignored here.
            if(mHandler==null){
                return;
            }
            switch (msg.what) {

            // 修改管理员密码返回
            case 12:
                handleAdminPasswordChangeResponse(msg);
                break;

            // 设备是否在线返回接口
            case 2000:
                deviceFoundModify();
                break;

            }

            super.handleMessage(msg);
        }
    };

    private TextView title;

    private Button confirmBtn;

    // 旧密码
    private EditText oldPwd;

    // 新密码
    private EditText newPwd;

    private ImageButton oldPwdDeleteBtn;

    private ImageButton newPwdDeleteBtn;

    private ImageButton returnBtn;

    // 用户管理
    private UserManager mUserManager;

    // 显示loading的节点
    private Loading mLoading;

    // 输入框限制
    private EditTextLimit editTextLimit;

    /**
     * True only while both fields hold at least 5 characters; the click handler reads it instead
     * of rechecking the lengths.
     */
    private boolean canSave;

    private CheckBox cBox;
    private CheckBox oldBox;

    private int newPwdLength;

    private int oldPwdLength;

    /**
     * 重写onCreate方法
     *
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.modify_admin_password);

        DataCache.getInstance().addActivity(this);

        mLoading = new Loading(this, R.id.loading);

        mUserManager = new UserManager();

        title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.modify_admin_pwd);

        editTextLimit = new EditTextLimit(this);

        confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new saveOnClick());

        oldPwd = (EditText) this.findViewById(R.id.old_pwd);

        // 监听输入框字符变化
        oldPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // The length is stored before setSaveBackground runs, because that method compares
                // both stored lengths.
                oldPwdLength = s.length();
                setSaveBackground();
                if (oldPwdLength == 0) {
                    oldPwdDeleteBtn.setVisibility(View.GONE);
                } else {
                    // The clear button appears only for the focused field, so typing shows it and
                    // the focus listeners below hand it between the two fields.
                    if (oldPwd.hasFocus()) {
                        oldPwdDeleteBtn.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 旧密码输入框
                if (oldPwdLength != 0) {
                    oldPwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                // Focus on either field hides the other field's clear button, so at most one clear
                // button shows at a time.
                newPwdDeleteBtn.setVisibility(View.GONE);

            }
        });

        oldPwdDeleteBtn = (ImageButton) this.findViewById(R.id.old_pwd_delete);
        oldPwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oldPwd.setText("");
            }
        });

        newPwd = (EditText) this.findViewById(R.id.new_pwd);

        newPwd.addTextChangedListener(new TextWatcher() {

            private int selectionEnd;

            private int selectionStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                newPwdLength = s.length();
                setSaveBackground();
                if (newPwdLength == 0) {
                    newPwdDeleteBtn.setVisibility(View.GONE);
                } else {
                    if (newPwd.hasFocus()) {
                        newPwdDeleteBtn.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The selection is read after the edit, so selectionStart - 1 is the character
                // just typed at the cursor.
                selectionStart = newPwd.getSelectionStart();
                selectionEnd = newPwd.getSelectionEnd();

                // 密码输入
                if (s != null && s.length() != 0) {

                    editTextLimit
                            .setMsg(getString(R.string.tips_admin_password));

                    // At cursor 0 there is no character before the cursor, and charAt(-1) would
                    // throw, so the check is skipped.
                    if (selectionStart > 0) {// 字节长度限定

                        // The tips message is set first so EditTextLimit has it ready, then it
                        // gets the last typed character, the current length, the cap of 32 and the
                        // selection.
                        editTextLimit.ChineseAndLength(s,
                                s.charAt(selectionStart - 1), s.length(),
                                // 长度为32
                                32, selectionStart, selectionEnd);
                    }
                }

            }// end of 输入值改变
        });

        newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 新密码输入框
                if (newPwdLength != 0) {
                    newPwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                oldPwdDeleteBtn.setVisibility(View.GONE);

            }
        });

        newPwdDeleteBtn = (ImageButton) this.findViewById(R.id.new_pwd_delete);
        newPwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                newPwd.setText("");
            }
        });

        // 返回上一层
        returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This closes through DataCache, passing editTextLimit along, rather than calling
                // finish() directly; the back key and a successful change take the same path.
                DataCache.getInstance()
                        .finishActivity(ModifyAdminPassword.this, editTextLimit);
            }
        });

        cBox = (CheckBox) this.findViewById(R.id.open_pwd);
        oldBox = (CheckBox) findViewById(R.id.open_old_pwd);
        // 点击可显示密码

        oldBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // The checked state uses the email-address variation, which shows the characters
                // in plain text, and the unchecked state masks them as a password.
                if (isChecked) {
                    oldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    oldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                oldPwd.setSelection(oldPwd.getText().toString().length());
            }
        });
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }

                // The cursor is put back at the end after the input type changes, the same as for
                // the old-password field.
                newPwd.setSelection(newPwd.getText().toString().length());
            }
        });

    }

    /**
     * 根据输入长度更新保存按钮状态
     */
    private void setSaveBackground() {

        // Both fields must reach 5 characters. For example, old 6 and new 4 gives false and the
        // "off" background, while old 5 and new 5 gives true.
        if (oldPwdLength < 5 || newPwdLength < 5) {
            canSave = false;
            confirmBtn.setBackgroundResource(R.mipmap.btn_off);
        } else {
            canSave = true;
            confirmBtn.setBackgroundResource(R.drawable.login_btn_press);
        }
    }

    // 保存新密码
    private class saveOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // When saving is blocked, only a toast explains why; nothing is sent.
            if (!canSave) {

                String msg = null;

                // 新密码
                if (newPwdLength < 5) {
                    msg = getString(R.string.tips_new_pwd_limit);

                }

                // 旧密码，若两者都不足则优先提示旧密码
                if (oldPwdLength < 5) {
                    msg = getString(R.string.tips_old_pwd_limit);

                }

                if (msg != null) {

                    // 密码长度限制在5~32
                    String msg2 = getString(R.string.tips_pwd_length_limit)
                                    .replace("1", "5").replace("2", "32");

                    Toast toast = Toast.makeText(ModifyAdminPassword.this,
                                    msg + "," + msg2, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return;
            }

            // 如果不是远程访问，并且本地搜索的结果DeviceInfo是空的
            if (!DataCache.getInstance().isRemote()
                            && DataCache.getInstance().getDeviceinfo() == null) {
                // 广播查找同局域网设备
                mLoading.setLoadTxt(R.string.loading_txt_modify_pwd);
                mLoading.start();
                DiscoveryService.getInstance().onConnectionOpened();
                Message msg = new Message();
                msg.what = 2000;

                mHandler.sendMessageDelayed(msg, Deviceinfo.DEVICE_FIND_TIME);
                return;
            }

            String old_admin_pwd = oldPwd.getText().toString();
            String admin_pwd = newPwd.getText().toString();
            // Equal old and new passwords are rejected before any request. The same check is
            // repeated in deviceFoundModify because the discovery branch returns before reaching
            // it.
            if (old_admin_pwd.equals(admin_pwd)) {
                Toast toast = Toast.makeText(ModifyAdminPassword.this,
                                R.string.tips_pwd_new_like_old,
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // A false return means the request could not be issued, so the generic network error
            // is shown and no loading view starts. On true, the reply later arrives on mHandler
            // with code 12.
            if (mUserManager.adminPasswordChange(mHandler, old_admin_pwd,
                            admin_pwd)) {
                mLoading.setLoadTxt(R.string.loading_txt_modify_pwd);
                mLoading.start();

            } else {
                Toast.makeText(ModifyAdminPassword.this,
                                R.string.error_network_error, Toast.LENGTH_SHORT)
                                .show();
            }

        }
    }

    /**
     * 处理修改管理员密码的请求回调
     *
     * @param msg
     */
    private void handleAdminPasswordChangeResponse(Message msg) {

        // The loading view is closed on every reply, whatever the outcome.
        mLoading.end();

        // A null payload is treated as a network failure.
        if (msg.obj == null) {

            Toast.makeText(ModifyAdminPassword.this,
                            R.string.error_network_error, Toast.LENGTH_SHORT)
                            .show();

            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {

            mLoading.startSet(R.string.loading_txt_modify_pwd_success);

            // 修改缓存的管理员密码
            if (DataCache.getInstance().getUserInfo() != null
                            && DataCache.getInstance().getUserInfo().isAdmin()) {
                DataCache.getInstance().getUserInfo()
                                .setPassword(newPwd.getText().toString());
            }

            DataCache.getInstance()
                            .finishActivity(ModifyAdminPassword.this,
                                            editTextLimit);

        } else {// 如果有错误码，向用户提示
            // Error code "31049" gets its own message; every other code is looked up through
            // Constants.showErrowCode.
            if (response.getError_code().equals("31049")) {
                Toast.makeText(this, R.string.error_pwd_error,
                                Toast.LENGTH_SHORT).show();
            } else {
                Constants.showErrowCode(ModifyAdminPassword.this,
                                response.getError_code());
            }
        }
    }

    /**
     * Runs when the discovery delay ends. If discovery found no device, DataCache.deviceIsNull
     * handles it; otherwise the same-password check and the send are repeated as in the click
     * handler.
     */
    public void deviceFoundModify() {

        if (DataCache.getInstance().getDeviceinfo() == null) {
            mLoading.end();
            
            DataCache.getInstance().deviceIsNull(this);
            return;
        }
        String old_admin_pwd = oldPwd.getText().toString();
        String admin_pwd = newPwd.getText().toString();

        if (old_admin_pwd.equals(admin_pwd)) {
            mLoading.end();
            Toast toast = Toast.makeText(ModifyAdminPassword.this,
                            R.string.tips_pwd_new_like_old,
                            Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The loading view started before discovery stays open while the request is pending. It is
        // closed here only when the request cannot be issued, and otherwise by the reply handler.
        if (!mUserManager.adminPasswordChange(mHandler, old_admin_pwd, admin_pwd)) {
            mLoading.end();
            Toast.makeText(ModifyAdminPassword.this,
                            R.string.error_network_error, Toast.LENGTH_SHORT)
                            .show();
        }
    }

    /**
     * 监听Back键按下事件,注意: super.onKeyDown(keyCode, event)表示继续传递
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While loading is shown, back only closes the loading view and returns false, leaving
            // the activity open.
            if (mLoading.isShow()) {

                mLoading.end();

                return false;
            }

            // Otherwise the activity is closed through DataCache, and the event still goes to the
            // superclass.
            DataCache.getInstance()
                            .finishActivity(ModifyAdminPassword.this,
                                            editTextLimit);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        // Nulling the handler makes any queued message a no-op through the check in handleMessage.
        mHandler = null;

        // The content is swapped for an empty layout before the activity is destroyed.
        setContentView(R.layout.view_null);

        System.gc();
        super.onDestroy();
    }

}
