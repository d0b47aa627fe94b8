/*
 * Runs a two-page sign-up screen. On the first page the user enters an account and the text of a
 * picture code, then asks for a code by SMS or mail. On the second page the user enters that code
 * and a password, then registers. Picture codes are downloaded on worker threads, each under a
 * fresh random id, and come back through mHandler; the latest id is kept in getCodeID and sent
 * with the code request. Text watchers keep field lengths in fields that decide whether the
 * buttons are enabled. After a successful registration the screen either opens Bind (if the
 * register-and-bind button was used) or shows a success text and then returns the account to its
 * caller. onDestroy nulls mHandler so that late worker results are dropped.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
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

import com.fenvilin.smart.common.BqsPwdEnc;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.VCodePictureDownload;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.user.UserManager;

import java.util.TimerTask;
import java.util.UUID;

/**
 * 注册
 */
@SuppressLint("HandlerLeak")
public class Register extends Activity {

    /**
     * The handler is created on the main thread, so every case runs there and may touch views.
     * Message codes: GET_CODE_IMG picture, 2 register reply, 16 SMS code reply,
     * Loading.LOADING_RETURN_MSG finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so a message that was already queued is ignored
            // here instead of touching the views of a destroyed screen.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case GET_CODE_IMG: {
                    // The id is stored even when the download gave no bitmap, so getCodeID always
                    // follows the latest attempt and not the last picture that loaded.
                    getCodeID = msg.getData().getString("id");
                    codeBitmap = (Bitmap) msg.obj;
                    // A null obj means the download failed, so the default placeholder image is
                    // shown instead.
                    if (msg.obj != null) {
                        Bitmap bp = (Bitmap) msg.obj;
                        if (bp != null) {
                            codeImg.setImageBitmap(bp);
                        }
                    } else {
                        codeImg.setImageResource(R.mipmap.code_default);
                    }
                    break;
                }
                // 注册返回
                case 2: {
                    handleRegisterResponse(msg);
                    break;
                }
                // 获取验证码返回
                case 16: {
                    handleGetMessageCodeResponse(msg);
                    break;
                }
                // 注册完成
                case Loading.LOADING_RETURN_MSG: {
                    registerFinish();
                    break;
                }
                default:
                    break;
            }
        }
    };
    private Button getCodeBtn;
    private Button registerBtn;
    private Button registerAndBind;
    private EditText accountEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pictureCodeEdit;
    /**
     * These four lengths are updated by the text watchers, so setGetCodeBtnground and
     * setRegisterBackground can work without reading the views.
     */
    private int accountEditLength;
    private int codeEditLength;
    private int pwdEditLength;
    private int pictureCodeLength;
    private ImageButton accountDeleteBtn;
    private ImageButton pwdDeleteBtn;
    private CheckBox cBox;
    private UserManager mUserManager;
    private Bitmap codeBitmap;
    private ImageView codeImg;
    /**
     * The what code for picture replies that getCodePicTask posts to mHandler.
     */
    private static final int GET_CODE_IMG = 4000;
    /**
     * The id of the picture most recently downloaded; getMessageCode sends it with the typed
     * picture code.
     */
    private String getCodeID;
    /**
     * Only one of these two pages is visible at a time; a successful code request hides
     * getCodePage and shows registerPage.
     */
    private ViewGroup getCodePage;
    private ViewGroup registerPage;
    private ImageButton returnBtn;
    private TextView title;
    /**
     * Both flags are worked out again on every keystroke; a disabled button only changes its
     * background, so its click handler checks these flags itself.
     */
    private boolean canGetCode;
    private boolean canRegister;
    private Loading mLoadingView;
    private EditTextLimit editTextLimit;
    /**
     * Set by whichever register button was clicked, and read later when the register reply arrives
     * in handleRegisterResponse.
     */
    private boolean needBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.register);
        DataCache.getInstance().addActivity(this);
        mUserManager = new UserManager();
        // The loading overlay is tied to the firstlogin_layout_loading view in this layout.
        mLoadingView = new Loading(this, R.id.firstlogin_layout_loading);
        editTextLimit = new EditTextLimit(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.skywifi_register);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen through DataCache, passing editTextLimit along with it, in the
                // same way as registerFinish and the back key.
                DataCache.getInstance().finishActivity(Register.this, editTextLimit);
            }
        });
        getCodePage = (ViewGroup) findViewById(R.id.first_page);
        registerPage = (ViewGroup) findViewById(R.id.second_page);
        codeImg = (ImageView) findViewById(R.id.code_img);

        // ********************************图片验证码********************************/
        Thread codeTread = new Thread(new getCodePicTask());
        codeTread.start();
        // Every tap starts another download with a new id. Whichever reply arrives last sets both
        // the picture and getCodeID.
        codeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Thread t = new Thread(new getCodePicTask());
                t.start();
            }
        });

        // ********************************账号********************************/
        accountEdit = (EditText) findViewById(R.id.account);
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountEditLength = s.length();
                setGetCodeBtnground();
                // The delete button is shown only while the field has text and focus; clearing the
                // field hides it even if the field keeps focus.
                if (accountEditLength == 0) {
                    accountDeleteBtn.setVisibility(View.GONE);
                } else if (accountEdit.hasFocus()) {
                    accountDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs when focus is gained and when it is lost. The account delete button is
                // shown whenever text is present, and the password delete button is always hidden.
                if (accountEditLength != 0) {
                    accountDeleteBtn.setVisibility(View.VISIBLE);
                }
                pwdDeleteBtn.setVisibility(View.GONE);
            }
        });
        accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
        accountDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                accountEdit.setText("");
            }
        });

        // ********************************图片验证码********************************/
        pictureCodeEdit = (EditText) findViewById(R.id.picture_code);
        pictureCodeEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The picture code length takes part only in the get-code check, not in the
                // register check.
                pictureCodeLength = s.length();
                setGetCodeBtnground();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        pictureCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdDeleteBtn.setVisibility(View.GONE);
                accountDeleteBtn.setVisibility(View.GONE);
            }
        });

        // ********************************获取短信验证码********************************/
        getCodeBtn = (Button) findViewById(R.id.get_code_btn);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // False when the account or the picture code is empty.
                if (!canGetCode) {
                    return;
                }
                String account = accountEdit.getText().toString();
                String code = pictureCodeEdit.getText().toString();
                // isInputInvalid shows its own toast, so the click just stops here.
                if (isInputInvalid(account)) {
                    return;
                }

                // The keyboard is hidden before the loading overlay appears.
                DataCache.getInstance().hideInputMethodManager(Register.this);
                // Sends the account, the typed picture code, the id of the latest picture and the
                // purpose "register". A true return starts the loading view; a false return shows
                // a network error at once.
                if (mUserManager.getMessageCode(mHandler, account, code, getCodeID, "register")) {
                    mLoadingView.start();
                } else {
                    Toast.makeText(Register.this, R.string.error_network_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // ********************************手机验证码********************************/
        codeEdit = (EditText) findViewById(R.id.code);
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The SMS or mail code only needs to be non-empty; setRegisterBackground does not
                // check its length further.
                codeEditLength = s.length();
                setRegisterBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdDeleteBtn.setVisibility(View.GONE);
            }
        });

        // ********************************密码********************************/
        pwdEdit = (EditText) findViewById(R.id.password);
        pwdEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEditLength = s.length();
                setRegisterBackground();
                if (pwdEditLength == 0) {
                    pwdDeleteBtn.setVisibility(View.GONE);
                } else if (pwdEdit.hasFocus()) {
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            int selectionStart, selectionEnd;

            public void afterTextChanged(Editable s) {
                selectionStart = pwdEdit.getSelectionStart();
                selectionEnd = pwdEdit.getSelectionEnd();
                // Empty text is skipped. selectionStart > 0 makes sure there is a character before
                // the cursor. For example, after typing "abc" the cursor is at 3, so 'c' is
                // checked, with the maximum length set to 32.
                if (s != null && s.length() != 0) {
                    editTextLimit.setMsg(getString(R.string.tips_user_password));
                    if (selectionStart > 0) {
                        editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart, selectionEnd);
                    }
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pwdEditLength != 0) {
                    pwdDeleteBtn.setVisibility(View.VISIBLE);
                }
                accountDeleteBtn.setVisibility(View.GONE);
            }
        });
        pwdDeleteBtn = (ImageButton) findViewById(R.id.pwd_delete);
        pwdDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pwdEdit.setText("");
            }
        });
        // 注册
        registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new registerOnClick());

        // 注册并绑定
        registerAndBind = (Button) findViewById(R.id.register_and_bind_btn);
        // The register-and-bind button is offered only when DataCache holds device info.
        if (DataCache.getInstance().getDeviceinfo() == null) {
            registerAndBind.setVisibility(View.GONE);
        } else {
            registerAndBind.setVisibility(View.VISIBLE);
        }
        // Both buttons share one listener class, which tells them apart by view id in onClick.
        registerAndBind.setOnClickListener(new registerOnClick());

        // 密码可见与不可见
        cBox = (CheckBox) findViewById(R.id.open_pwd);
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            private String pwd;

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // When checked, the email-address text variation shows the password in plain text;
                // when unchecked, the password variation masks it again.
                if (arg1) {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                // After the input type changes, the cursor is moved back to the end of the text,
                // for example to position 8 for an eight-character password.
                pwd = pwdEdit.getText().toString();
                int textLength = pwd.length();
                pwdEdit.setSelection(textLength);
            }
        });
    }

    /**
     * Returns true after showing a centred toast when the account is not acceptable. If DataCache
     * reports English, only an email is accepted; otherwise a phone number or an email is
     * accepted.
     */
    private boolean isInputInvalid(String account) {
        Toast toast;
        boolean isEnglish = DataCache.getInstance().isEnglish();
        if (isEnglish) {
            if (!DataCache.getInstance().isEmail(account)) {
                toast = Toast.makeText(this, R.string.tips_phone_or_email_invalid,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return true;
            }
        } else {
            if (!DataCache.getInstance().isPhoneNumber(account)
                    && !DataCache.getInstance().isEmail(account)) {
                toast = Toast.makeText(this, R.string.tips_phone_or_email_invalid,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return true;
            }
        }
        return false;
    }

    private void setRegisterBackground() {
        // Registering needs a password of at least 5 characters and any non-empty code. For
        // example, a 4-character password turns both register buttons off.
        if (pwdEditLength < 5 || codeEditLength == 0) {
            canRegister = false;
            registerBtn.setBackgroundResource(R.mipmap.btn_off);
            registerAndBind.setBackgroundResource(R.mipmap.btn_off);
        } else {
            canRegister = true;
            registerBtn.setBackgroundResource(R.drawable.login_btn_press);
            registerAndBind.setBackgroundResource(R.drawable.login_btn_press);
        }
    }

    private void setGetCodeBtnground() {
        // Both the account and the picture code must be non-empty. Their format is checked only on
        // click, by isInputInvalid.
        if (accountEditLength == 0 || pictureCodeLength == 0) {
            canGetCode = false;
            getCodeBtn.setBackgroundResource(R.mipmap.btn_off);
        } else {
            canGetCode = true;
            getCodeBtn.setBackgroundResource(R.drawable.login_btn_press);
        }
    }

    /**
     * Handles clicks from both register buttons: it checks the input, encodes the password,
     * records needBind and starts the request.
     */
    private class registerOnClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (!canRegister) {
                // A toast appears only for a bad password length. With an 8-character password and
                // an empty code, the click returns without any message.
                if (pwdEditLength < 5 || pwdEditLength > 32) {
                    // Digits in the template are replaced as text: "1" becomes "5", then "2"
                    // becomes "32". For example, "1-2 characters" becomes "5-32 characters".
                    String tips = getString(R.string.tips_pwd_length_limit).replace("1", "5");
                    tips = tips.replace("2", "32");
                    Toast toast = Toast.makeText(Register.this, tips, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return;
            }
            String pwd = pwdEdit.getText().toString();
            String account = accountEdit.getText().toString();
            // The account is checked again because it can be edited while the second page is not
            // shown.
            if (isInputInvalid(account)) {
                return;
            }
            String code = codeEdit.getText().toString();
            //加密密码
            String encPwd = BqsPwdEnc.enc(pwd);
             //注册
            switch (arg0.getId()) {
                case R.id.register_and_bind_btn:
                    needBind = true;
                    break;
                case R.id.register_btn:
                    needBind = false;
                    break;
            }
            // The device id from DataCache is sent along with the code, account and encoded
            // password.
            if (mUserManager.register(mHandler, code, account, encPwd,DataCache.getInstance().getDeviceID())) {
                mLoadingView.setLoadTxt(R.string.loading_txt_register);
                mLoadingView.start();
            } else {
                Toast.makeText(Register.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 注册返回处理 需要绑定时跳转到绑定页面，否则提示用户注册成功1s后结束注册
     *
     * @param msg
     **/
    private void handleRegisterResponse(Message msg) {
        // The loading view is ended first, so every path, including the network error path,
        // removes it.
        mLoadingView.end();
        if (msg.obj == null) {
            Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        NoBodyResponse res = (NoBodyResponse) msg.obj;
        if (res.getStatusCode() == 200) {
            if (needBind) {
                Intent intent = new Intent(Register.this, Bind.class);
                // The account is passed to Bind as the "register" extra. Request code 1 makes
                // onActivityResult close this screen when Bind returns.
                intent.putExtra("register", accountEdit.getText().toString());
                startActivityForResult(intent, 1);
            } else {
                // The success text stays on the loading view for LOADING_RETURN_TIME ms.
                // LOADING_RETURN_MSG then calls registerFinish.
                mHandler.sendEmptyMessageDelayed(Loading.LOADING_RETURN_MSG, Loading.LOADING_RETURN_TIME);
                mLoadingView.startSet(R.string.tips_register_success);
            }
        } else {
            // Any status other than 200 shows the server's error code through
            // Constants.showErrowCode.
            String errorCode = res.getError_code();
            Constants.showErrowCode(Register.this, errorCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 ends registration whatever resultCode Bind returns.
        if (requestCode == 1) {
            registerFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注册完成 返回数据
     */
    public void registerFinish() {
        // Result code 0 is the value of RESULT_CANCELED, so callers tell that an account was
        // registered from the "register" extra and not from the result code.
        Intent intent = new Intent();
        intent.putExtra("register", accountEdit.getText().toString());
        setResult(0, intent);
        DataCache.getInstance().finishActivity(Register.this, editTextLimit);
    }

    /***
     * 获取验证码返回
     *
     * @param msg
     */
    public void handleGetMessageCodeResponse(Message msg) {
        mLoadingView.end();
        if (msg.obj == null) {
            // Both failure paths download a fresh picture and clear the picture code field, so the
            // next request uses the new id and code.
            Thread codeTread = new Thread(new getCodePicTask());
            codeTread.start();
            pictureCodeEdit.setText("");
            Toast.makeText(Register.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        NoBodyResponse res = (NoBodyResponse) msg.obj;
        String account = accountEdit.getText().toString();
        if (res.getStatusCode() == 200) {
            // An "@" in the account decides whether the mail or the SMS success text is shown.
            if (account.contains("@")) {
                Toast.makeText(Register.this, R.string.get_mail_code_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Register.this, R.string.get_message_code_success, Toast.LENGTH_LONG).show();
            }
            // Moves to the second page, where the code and password are entered.
            getCodePage.setVisibility(View.GONE);
            registerPage.setVisibility(View.VISIBLE);
        } else {
            Thread codeTread = new Thread(new getCodePicTask());
            codeTread.start();
            pictureCodeEdit.setText("");
            String errorCode = res.getError_code();
            // For these two error codes, the message is chosen by whether the account contains
            // "@"; any other code goes to Constants.showErrowCode.
            if ("31209".equals(errorCode)) {
                if (account.contains("@")) {
                    Toast.makeText(Register.this, R.string.get_message_code_fail_2,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Register.this, R.string.get_message_code_fail_1,
                            Toast.LENGTH_LONG).show();
                }
            } else if ("31220".equals(errorCode)) {
                if (account.contains("@")) {
                    Toast.makeText(Register.this, R.string.errorcode_31220_2, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(Register.this, R.string.errorcode_31220_1, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Constants.showErrowCode(Register.this, errorCode);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press while the loading view is showing only hides it. super is not called,
            // so the screen stays open.
            if (mLoadingView.isShow()) {
                mLoadingView.end();
                return false;
            }
            // Otherwise the screen is closed through DataCache before the default back handling in
            // super runs.
            DataCache.getInstance().finishActivity(this, editTextLimit);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The handler is nulled before anything else, so a running getCodePicTask and queued
        // messages find null and drop their results.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

    /**
     * Although this is a TimerTask, the code shown here only runs it on new Threads.
     */
    private class getCodePicTask extends TimerTask {
        @Override
        public void run() {
            // Each download uses a fresh id: a random UUID with its hyphens removed, 36 characters
            // becoming 32 hex characters.
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            // The download blocks this worker thread; a null bitmap is still posted and shows the
            // default image.
            Bitmap bitmap = VCodePictureDownload.getCodeBitmap(id);
            Message m = new Message();
            m.obj = bitmap;
            m.what = GET_CODE_IMG;
            Bundle data = new Bundle();
            data.putString("id", id);
            m.setData(data);
            // mHandler is read once into a local, so a null set by onDestroy between the check and
            // the send cannot cause a NullPointerException.
            Handler handler = mHandler;
            if (handler == null) {
                return;
            }
            handler.sendMessage(m);
        }
    }
}
