/*
 * Runs the screen that binds an account, given as a phone number or email, to the router. Text
 * watchers on the account and password fields keep two lengths. setLoginBtnStatus uses them to set
 * canPress and the bind button's look. bindOnClick checks the account and calls mUserManager.bind,
 * which answers on mHandler with message code 6. If no device is known yet, it first starts
 * discovery, and deviceFoundBind retries the bind once the delay ends. A successful answer shows a
 * success text, and a later LOADING_RETURN_MSG closes the screen.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.MD5;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.service.Deviceinfo;
import com.fenvilin.smart.service.DiscoveryService;
import com.fenvilin.smart.user.UserManager;

import java.net.HttpURLConnection;

/**
 * 类描述：绑定
 */

@SuppressLint("HandlerLeak" )
public class Bind extends Activity {
	/**
	 * Loading overlay shown while a bind or discovery is pending; the back key checks isShow to
	 * dismiss it before leaving the screen.
	 */
	private Loading mLoadingView;
	private UserManager mUserManager;
	
	private EditText accountEdit, pwdEdit;
	private ImageButton returnBtn,accountDeleteBtn,pwdDeleteBtn;
	private RelativeLayout pwdLayout;
	private CheckBox openPwd;
	private TextView title;
	private Button bindBtn;
	
	/**
	 * Set only by setLoginBtnStatus; while false, taps on the bind button do nothing.
	 */
	private boolean canPress = false;
	/**
	 * Lengths cached by the two text watchers and read by setLoginBtnStatus and the focus
	 * listeners, so the fields need not be re-read there.
	 */
	private int accountLength;
	private int pwdLength;
	
	private EditTextLimit editTextLimit;
	
	/**
	 * Account passed in the "register" extra; when present it replaces any account prefilled from
	 * the cache.
	 */
	private String fromRegister;
	/**
	 * From the "SkyAccount" extra; when true, a successful bind sets a result with "bind" = true
	 * before closing.
	 */
	private boolean fromSkyAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.bind);
		DataCache.getInstance().addActivity(this);
		
		mUserManager = new UserManager();
		
		mLoadingView = new Loading(this, R.id.firstlogin_layout_loading);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.bind_router);
		
		editTextLimit = new EditTextLimit(this);

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		fromRegister = getIntent().getStringExtra("register");
				
		pwdLayout = (RelativeLayout)findViewById(R.id.pwd_layout);

		accountEdit = (EditText) findViewById(R.id.account);
		fromSkyAccount = getIntent().getBooleanExtra("SkyAccount", false);

		// This watcher uses accountDeleteBtn, which is looked up further down; the first text
		// change comes from setText near the end of onCreate, after both clear buttons are found.
		accountEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				accountLength = s.length();
				setLoginBtnStatus();
				if (accountLength == 0) {
                    accountDeleteBtn.setVisibility(View.GONE);
                } else {
                	// The clear button is shown only for the focused field, so typing never
                	// reveals the clear button of the other field.
                	if(accountEdit.hasFocus()){
                		accountDeleteBtn.setVisibility(View.VISIBLE);
                	}
                }
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				
			}
		});
		accountDeleteBtn = (ImageButton) findViewById(R.id.account_delete);
		accountDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountEdit.setText("");
			}
		});
		// Runs on every focus change: it shows the account clear button whenever the field has
		// text and always hides the password one; the password listener below does the reverse.
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(accountLength==0){
					
				}else{
					accountDeleteBtn.setVisibility(View.VISIBLE);
				}
				pwdDeleteBtn.setVisibility(View.GONE);
			}
		});
		
		pwdEdit = (EditText) findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwdLength = s.length();
				setLoginBtnStatus();
				if (pwdLength == 0) {
                    pwdDeleteBtn.setVisibility(View.GONE);
                } else {
                	if(pwdEdit.hasFocus()){
                		pwdDeleteBtn.setVisibility(View.VISIBLE);
                	}
                }
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			// Passes the character before the cursor to editTextLimit with a 32-character limit;
			// the cursor must be past the start, so a change leaving it at 0 is not checked.
			public void afterTextChanged(Editable s) {
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				if (s != null && s.length() != 0) {
					editTextLimit.setMsg(getResources().getString(R.string.tips_admin_password));
					if (selectionStart > 0) {
						// Example: text "ab" with the cursor after "b" gives selectionStart 2, so
						// 'b' and length 2 are checked against the limit of 32.
						editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), 
								s.length(), 32, selectionStart, selectionEnd);
					}
				}
			}
		});
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(pwdLength==0){
					
				}else{
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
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
		
		openPwd = (CheckBox)findViewById(R.id.open_pwd);
		// Checked uses the email-address text variation, which shows the password in plain text;
		// unchecked uses the password variation, which masks it. The cursor is then put back at
		// the end.
		openPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( isChecked ) {
					pwdEdit.setInputType( InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		        } else {
		        	pwdEdit.setInputType( InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        }
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});
		
		bindBtn = (Button)findViewById(R.id.bind_btn);
		bindBtn.setOnClickListener(new bindOnClick());

		/* 当用户是管路员,并且本地保存登录过;不用填写路由器密码 */
		if (DataCache.getInstance().getUserInfo().isAdmin() 
				&& DataCache.getInstance().getUserInfo().isLogined()) {
			pwdLayout.setVisibility(View.GONE);
		} else { /*---- 当用户是普通用户,或者没有本地登录过,需要输入路由器密码-----*/
			pwdLayout.setVisibility(View.VISIBLE);
		}
		
		
		// Cached account is prefilled only for NO_BIND_USER; the "register" extra below overrides
		// it because it is set afterwards.
		if (DataCache.getInstance().userType() == Constants.NO_BIND_USER) {
			accountEdit.setText(DataCache.getInstance().getUserInfo().getAccount());
		}
		
		if (fromRegister != null) {
			accountEdit.setText(fromRegister);
		}
		
		// When an account is already filled in, focus moves straight to the password.
		if (!(accountEdit.getText().toString().equals(""))) {
			pwdEdit.requestFocus();
		}
	}
	
	public void finishActivity() {
		
		// editTextLimit is handed over together with the activity when the screen closes.
		DataCache.getInstance().finishActivity(this, editTextLimit);	
	}
	
	/**
	 * NO_BIND_USER needs both fields non-empty; any other user type needs only the account.
	 * Example: another user type with account "a" and no password gives canPress true.
	 */
	public void setLoginBtnStatus() {
		if (DataCache.getInstance().userType() == Constants.NO_BIND_USER) {
			if (accountLength != 0 && pwdLength != 0) {
				canPress = true;
			} else {
				canPress = false;
			}
		} else {
			if (accountLength != 0) {
				canPress = true;
			} else {
				canPress = false;
			}
		}
		if (canPress == true) {
			bindBtn.setBackgroundResource(R.drawable.login_btn_press);
		} else {
			bindBtn.setBackgroundResource(R.mipmap.btn_off);
		}
	}
	
	/** 绑定按钮点击事件 */
	private class bindOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// Ignores taps until setLoginBtnStatus has allowed them.
			if (!canPress) {
				return;
			}
			
			String account = accountEdit.getText().toString();
			// The account must pass the phone-number or the email check of DataCache; otherwise a
			// centred toast is shown and nothing is sent.
			if (!(DataCache.getInstance().isPhoneNumber(account) 
					|| DataCache.getInstance().isEmail(account))) {
				Toast toast = Toast.makeText(Bind.this, R.string.tips_phone_or_email_invalid, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
			// Without device info the bind cannot be sent yet: discovery is started and message
			// 2000 is posted after Deviceinfo.DEVICE_FIND_TIME, which runs deviceFoundBind.
			if (DataCache.getInstance().getDeviceinfo() == null) {
				mLoadingView.setLoadTxt(R.string.loading_txt_bind);
				mLoadingView.start();
				// 触发设备发现
				DiscoveryService.getInstance().onConnectionOpened();

				Message message = new Message();
		    	message.what = 2000;
		    	mHandler.sendMessageDelayed(message, Deviceinfo.DEVICE_FIND_TIME);	
		    	
	    		return;
			}	
			String username = accountEdit.getText().toString();
			String password = null;

			/* 当用户是管路员,并且本地保存登录过;不用填写路由器密码 */
			if (!DataCache.getInstance().getUserInfo().isAdmin() || !DataCache.getInstance().getUserInfo().isLogined()) {
				password = MD5.md5(pwdEdit.getText().toString());
			} 
			// bind returns false when the request could not be started; the loading view is then
			// not shown and a network-error toast appears instead.
			if (mUserManager.bind(mHandler, username, password)) {
				mLoadingView.setLoadTxt(R.string.loading_txt_bind);
				mLoadingView.start();
			} else {
				Toast.makeText(Bind.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
			
			DataCache.getInstance().hideInputMethodManager(Bind.this);
		}
	}
	
	@SuppressWarnings({ "rawtypes" })
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// mHandler is cleared in onDestroy, so delayed 2000 or LOADING_RETURN_MSG messages that
			// arrive later are dropped.
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
				case 6:
					handleBindResponse(msg);
					break;
				case Loading.LOADING_RETURN_MSG:
					if (fromSkyAccount) {
						Intent intent = new Intent();
						intent.putExtra("bind", true);
						// Result code 0 with the "bind" extra lets the caller see that binding
						// succeeded.
						setResult(0, intent);
					}
					finishActivity();
					break;
				case 2000:
					deviceFoundBind();
					break; 
				default:
					break;
			}
		}
	};

	/** 处理绑定应答 */
	private void handleBindResponse(Message msg) {
		// Ends the loading view first; only the success branch puts it back with the success text.
		mLoadingView.end();
		// A null message object is treated as a network failure.
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		// On success the loading view stays up with the success text, and the screen closes
		// LOADING_RETURN_TIME ms later through LOADING_RETURN_MSG.
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) { /* 绑定成功 */
			mLoadingView.startSet(R.string.loading_txt_bind_success);
			mHandler.sendEmptyMessageDelayed(Loading.LOADING_RETURN_MSG, Loading.LOADING_RETURN_TIME);
		} else if ("31023".equals(response.getError_code())) { /*---- 路由器没有被云平台注册 ----*/	
			Toast.makeText(this, R.string.error_router_no_register, Toast.LENGTH_SHORT).show();
		} else { /*---- 绑定失败 ----*/
			Constants.showErrowCode(Bind.this, response.getError_code());
		}
	}

	/** 设备异步连接超时处理 */
	public void deviceFoundBind() {
		// If the device is still unknown 6 s after discovery started, the wait ends here.
		// Otherwise the bind is sent again, and its response ends the loading view, or the view
		// ends here if the request could not be started.
		if (DataCache.getInstance().getDeviceinfo() == null) {
			mLoadingView.end();
			DataCache.getInstance().deviceIsNull(Bind.this);
		} else {
			// Builds the same username and password as bindOnClick, reading the fields again at
			// the time the delay ends.
			String username = accountEdit.getText().toString();
			String password = null;

			/* 当用户是管路员,并且本地保存登录过;不用填写路由器密码 */
			if (!DataCache.getInstance().getUserInfo().isAdmin() || !DataCache.getInstance().getUserInfo().isLogined()) {
				password = MD5.md5(pwdEdit.getText().toString());
			} 

			if (!mUserManager.bind(mHandler, username, password)) {
				mLoadingView.end();
				Toast.makeText(Bind.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mLoadingView.isShow()) {
				mLoadingView.end();
				return false;
			} else {
				finishActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	protected void onDestroy() {
		// Cleared first so that the handler's null check drops messages still pending; the empty
		// layout replaces the views before super.onDestroy.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
