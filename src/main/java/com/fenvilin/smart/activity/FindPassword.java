/*
 * A two-step password recovery screen: the first page takes an account and a picture code, and the
 * second takes the message code and a new password. Captcha bitmaps are downloaded on background
 * threads, each tagged with a fresh id, and posted to mHandler. mHandler routes every result on
 * the main thread: the picture, the code-request reply (what 16), the recovery reply (what 18) and
 * the delayed finish. The text watchers cache field lengths, which decide whether the two action
 * buttons are enabled. onDestroy nulls mHandler, and every sender and receiver checks it before
 * touching views.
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
 * @Description: 用于找回密码
 */
@SuppressLint("HandlerLeak")
public class FindPassword extends Activity {

	/**
	 * Message code for a downloaded captcha bitmap; its Bundle carries the picture's id under
	 * "codeId".
	 */
	private static final int GET_CODE_IMG = 4000;

	private EditText codeEdit;
	private EditText pwdEdit;
	private EditText accountEdit;
	private EditText pictureCodeEdit;
	private CheckBox cBox;
	private ImageButton pwdDeleteBtn;
	private ImageButton returnBtn;
	private ImageButton accountDeleteBtn;
	private Button findPasswordBtn;//找回密码
	private Button getCodeBtn;//获取验证码
	private ImageView codeImg;

	private EditTextLimit editTextLimit;
	private UserManager mUserManager;
	/**
	 * Field lengths are cached by the text watchers so the enable checks and the 5–32 password
	 * check need not read the EditTexts.
	 */
	private int pwdEditLength;
	private int codeEditLength;
	private int pictureCodeLength;
	private int accountEditLength;

	/**
	 * Recomputed by setRegisterBackground on every code or password edit; the find-password click
	 * does nothing useful while it is false.
	 */
	private boolean canRegister;
	/**
	 * Recomputed by setGetCodeBtnground; true only when both the account and the picture code are
	 * non-empty.
	 */
	private boolean canGetCode;
	/**
	 * Id of the most recently delivered captcha, sent with the message-code request.
	 */
	private String getCodeID;
	private Loading mLoadingView;
	private ViewGroup getCodePage;
	private ViewGroup registerPage;
	private Bitmap codeBitmap;
	private TextView title;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, the main thread
	 * here, so all cases below may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// After onDestroy this is null, so messages still queued are dropped instead of
			// updating a destroyed screen.
			if (mHandler == null)
				return;

			switch (msg.what) {
				case GET_CODE_IMG:// 获取验证码图片
					// The id is stored even when the download failed, so the default image and the
					// id stay paired.
					getCodeID = msg.getData().getString("codeId");
					codeBitmap = (Bitmap) msg.obj;

					// A null obj means getCodeBitmap returned nothing, and the placeholder picture
					// is shown.
					if (msg != null && msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null) {
							codeImg.setImageBitmap(bitmap);
						}
					} else {
						codeImg.setImageResource(R.mipmap.code_default);

					}
					break;
				case 18:
					handleFindPasswordResponse(msg);
					break;
				case 16:
					handleGetMessageCodeResponse(msg);
					break;

				// Posted with a delay by handleFindPasswordResponse after a successful reset.
				case Loading.LOADING_RETURN_MSG:
					findPasswordFinish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		super.setContentView(R.layout.findpassword);
		DataCache.getInstance().addActivity(this);
		mUserManager = new UserManager();
		mLoadingView = new Loading(this, R.id.firstlogin_layout_loading);

		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.skywifi_find_password);
		editTextLimit = new EditTextLimit(this);

		returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finishActivity gets editTextLimit as well as the activity, as it does at every
				// exit from this screen.
				DataCache.getInstance().finishActivity(FindPassword.this, editTextLimit);
			}
		});

		getCodePage = (ViewGroup) this.findViewById(R.id.first_page);
		registerPage = (ViewGroup) this.findViewById(R.id.second_page);
		codeImg = (ImageView) this.findViewById(R.id.code_img);
		// The first captcha is fetched at once; the download runs off the main thread, and its
		// result comes back as GET_CODE_IMG.
		new Thread(new getCodePicTask()).start();

		codeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the picture fetches a new one with a new id, which replaces getCodeID
				// when it arrives.
				new Thread(new getCodePicTask()).start();

			}
		});

		accountEdit = (EditText) this.findViewById(R.id.account);
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length must be stored before setGetCodeBtnground reads it.
				accountEditLength = s.length();
				setGetCodeBtnground();
				if (accountEditLength == 0) {
					// accountDeleteBtn is assigned further down; the watcher first fires from the
					// setText at the end of onCreate, after that assignment.
					accountDeleteBtn.setVisibility(View.GONE);
				} else {
					if (accountEdit.hasFocus()) {
						accountDeleteBtn.setVisibility(View.VISIBLE);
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
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, since hasFocus is not checked.
				if (accountEditLength != 0) {
					accountDeleteBtn.setVisibility(View.VISIBLE);
				}
				pwdDeleteBtn.setVisibility(View.INVISIBLE);
			}
		});
		accountDeleteBtn = (ImageButton) this.findViewById(R.id.account_delete);
		accountDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountEdit.setText("");
			}
		});

		pictureCodeEdit = (EditText) this.findViewById(R.id.picture_code);
		pictureCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pictureCodeLength = s.length();
				setGetCodeBtnground();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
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
		getCodeBtn = (Button) this.findViewById(R.id.get_code_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled-looking button still receives clicks, so the flag is checked here.
				if (!canGetCode) {
					return;
				}
				String username = accountEdit.getText().toString();
				String code = pictureCodeEdit.getText().toString();
				// isInputInvalid shows its own toast, so returning is enough.
				if (isInputInvalid(username))
					return;
				DataCache.getInstance().hideInputMethodManager(FindPassword.this);
				// False means the request was not sent. Otherwise the reply comes back through
				// mHandler as what 16 with the picture id that was current at the time of the
				// click.
				boolean isok = mUserManager.getMessageCode(mHandler, username, code, getCodeID,
						"findpwd");
				if (isok) {
					mLoadingView.start();
				} else {
					Toast.makeText(FindPassword.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});

		codeEdit = (EditText) this.findViewById(R.id.code);
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Length is stored before setRegisterBackground reads it.
				codeEditLength = s.length();
				setRegisterBackground();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwdDeleteBtn.setVisibility(View.INVISIBLE);
				accountDeleteBtn.setVisibility(View.INVISIBLE);
			}
		});

		pwdEdit = (EditText) this.findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			/** 记录光标的位置 */
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdEditLength = s.length();
				setRegisterBackground();

				if (pwdEditLength == 0) {
					pwdDeleteBtn.setVisibility(View.GONE);
				} else {
					if (pwdEdit.hasFocus()) {
						pwdDeleteBtn.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The caret is read before the empty check; ChineseAndLength needs the position of
				// the character just typed.
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				// 要在afterTextChanged方法中做修改
				/* 避免空指针异常 */
				if (s == null || s.length() == 0)
					return;

				editTextLimit.setMsg(
						getResources().getString(R.string.tips_user_password));

				// Guards charAt(selectionStart - 1). For example, after typing "abc" the caret is
				// at 3 and 'c' is checked, with 32 as the length cap.
				if (selectionStart > 0) {
					editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1),
							s.length(), 32, selectionStart, selectionEnd);
				}

			}
		});
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwdEditLength != 0) {
					pwdDeleteBtn.setVisibility(View.VISIBLE);
				}
				accountDeleteBtn.setVisibility(View.INVISIBLE);
			}
		});
		pwdDeleteBtn = (ImageButton) this.findViewById(R.id.pwd_delete);
		pwdDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdEdit.setText("");
			}
		});
		findPasswordBtn = (Button) this.findViewById(R.id.find_password_btn);
		findPasswordBtn.setOnClickListener(new findPasswordOnClick());

		cBox = (CheckBox) this.findViewById(R.id.open_pwd);
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The class and variation occupy separate bits, so adding them combines them.
					// The email variation shows the text as typed, and the password variation
					// masks it.
					pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + InputType.TYPE_CLASS_TEXT);
				} else {
					pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
				}
				// Changing the input type moves the caret, so it is put back at the end of the
				// text.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});
		// 接收帐号
		accountEdit.setText(this.getIntent().getStringExtra("account"));
		// The setText above has already run the watcher, so accountEditLength holds the passed
		// account's length, or 0 when no extra was given.
		accountEdit.setSelection(accountEditLength);
	}

	/**
	 * Returns true and shows a centred toast when the account is unusable. The English locale
	 * accepts only an email, and other locales accept a phone number or an email.
	 */
	private boolean isInputInvalid(String username) {
		if (DataCache.getInstance().isEnglish()) {
			if (!DataCache.getInstance().isEmail(username)) {
				Toast toast = Toast.makeText(FindPassword.this, R.string.tips_phone_or_email_invalid,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return true;
			}
		} else {
			if (!DataCache.getInstance().isPhoneNumber(username) && !DataCache.getInstance().isEmail(username)) {
				Toast toast = Toast.makeText(FindPassword.this, R.string.tips_phone_or_email_invalid,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return true;
			}
		}

		return false;
	}

	private class findPasswordOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only a length problem gets a message; an empty account or code returns silently.
			if (!canRegister) {
				if (pwdEditLength < 5 || pwdEditLength > 32) {
					String sMax = getString(R.string.tips_pwd_length_limit);
					// The digits 1 and 2 in the resource text are treated as the minimum and
					// maximum slots. For example, "1 to 2 characters" becomes "5 to 32
					// characters".
					sMax = sMax.replace("1", "5");
					sMax = sMax.replace("2", "32");
					Toast toast = Toast.makeText(FindPassword.this, sMax, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				return;
			}
			String pwd = pwdEdit.getText().toString();
			String username = accountEdit.getText().toString();
			String code = codeEdit.getText().toString();

			if (isInputInvalid(username))
				return;

			// Only the BqsPwdEnc output is passed to UserManager; the reply arrives as what 18.
			String encPwd = BqsPwdEnc.enc(pwd);
			boolean isok = mUserManager.findPassword(mHandler, username, code, encPwd);
			if (isok) {
				mLoadingView.start(R.string.loading_txt_find_password);
				DataCache.getInstance().hideInputMethodManager(FindPassword.this);
			} else {
				Toast.makeText(FindPassword.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 注册背景
	 */
	private void setRegisterBackground() {
		// A password shorter than 5 keeps the button off; the upper bound of 32 is enforced while
		// typing by editTextLimit.
		if (accountEditLength == 0 || pwdEditLength < 5 || codeEditLength == 0) {
			canRegister = false;
			findPasswordBtn.setBackgroundResource(R.mipmap.btn_off);
		} else {
			canRegister = true;
			findPasswordBtn.setBackgroundResource(R.drawable.login_btn_press);
		}
	}

	private void setGetCodeBtnground() {
		if (accountEditLength == 0 || pictureCodeLength == 0) {
			canGetCode = false;
			getCodeBtn.setBackgroundResource(R.mipmap.btn_off);
		} else {
			canGetCode = true;
			getCodeBtn.setBackgroundResource(R.drawable.login_btn_press);
		}
	}


	/**
	 * Handles what 18. A null obj is treated as no response and reported as a network error.
	 */
	private void handleFindPasswordResponse(Message msg) {
		mLoadingView.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			// Instead of closing at once, the screen shows the success text and finishes after
			// Loading.LOADING_RETURN_TIME through LOADING_RETURN_MSG.
			mHandler.sendEmptyMessageDelayed(Loading.LOADING_RETURN_MSG, Loading.LOADING_RETURN_TIME);
			mLoadingView.startSet(R.string.loading_txt_find_password_success);

		} else {
			Constants.showErrowCode(FindPassword.this, response.getError_code());
		}
	}

	public void findPasswordFinish() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("register", accountEdit.getText().toString());
		// Result code 0 with the account under "register", so the caller can reuse the account.
		setResult(0, returnIntent);
		DataCache.getInstance().finishActivity(this, editTextLimit);
	}


	/**
	 * Handles what 16. Every failure path refreshes the captcha and clears the typed picture code,
	 * so the next attempt pairs a new picture with its new id.
	 */
	public void handleGetMessageCodeResponse(Message msg) {
		mLoadingView.end();
		if (msg.obj == null) {
			new Thread(new getCodePicTask()).start();
			pictureCodeEdit.setText("");
			Toast.makeText(FindPassword.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		String username = accountEdit.getText().toString();
		if (response.getStatusCode() == 200) {
			int resId;
			// An "@" marks the account as an email, which selects the email wording over the SMS
			// wording.
			if (username.contains("@")) {
				resId = R.string.get_mail_code_success;
			} else {
				resId = R.string.get_message_code_success;
			}
			Toast.makeText(FindPassword.this, resId, Toast.LENGTH_LONG).show();
			// Success moves from the account page to the page for the code and new password.
			getCodePage.setVisibility(View.GONE);
			registerPage.setVisibility(View.VISIBLE);
		} else {
			new Thread(new getCodePicTask()).start();
			pictureCodeEdit.setText("");
			// Two error codes get messages specific to the account type; any other code goes to
			// Constants.showErrowCode.
			if ("31209".equals(response.getError_code())) {

				int resId;
				if (username.contains("@")) {
					resId = R.string.get_message_code_fail_2;
				} else {
					resId = R.string.get_message_code_fail_1;
				}
				Toast.makeText(FindPassword.this, resId, Toast.LENGTH_LONG).show();
			} else if ("31220".equals(response.getError_code())) {
				int resId;
				if (username.contains("@")) {
					resId = R.string.errorcode_31220_2;
				} else {
					resId = R.string.errorcode_31220_1;
				}
				Toast.makeText(FindPassword.this, resId, Toast.LENGTH_LONG).show();
			} else {
				Constants.showErrowCode(FindPassword.this, response.getError_code());
			}
		}


	}

	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading, back only closes the loading view and skips super, so the screen
			// stays open. A reply that arrives later is still handled.
			if (mLoadingView.isShow()) {
				mLoadingView.end();
				return false;
			} else {
				// After this, super.onKeyDown still runs the default back handling.
				DataCache.getInstance().finishActivity(this, editTextLimit);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获取验证码图片 线程
	private class getCodePicTask extends TimerTask {
		@Override
		public void run() {
			// Each fetch makes a new 32-character id. A later code request sends the id of the
			// picture shown last, so the typed picture code must belong to the displayed picture.
			String codeId = UUID.randomUUID().toString().replaceAll("-", "");
			// A blocking download, so it must stay off the main thread; a null result is passed on
			// and shown as the default image.
			Bitmap bitmap = VCodePictureDownload.getCodeBitmap(codeId);
			Message message = new Message();
			message.obj = bitmap;
			message.what = GET_CODE_IMG;
			Bundle data = new Bundle();
			data.putString("codeId", codeId);
			message.setData(data);
			// The field is read once into a local, so onDestroy nulling it between the check and
			// the send cannot cause a NullPointerException.
			Handler handler = mHandler;
			if (handler == null) {
				return;
			}
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		// Nulled first so that running download threads and queued messages stop reaching views.
		mHandler = null;
		// Swapping in an empty layout detaches this screen's views before the activity is
		// destroyed.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
