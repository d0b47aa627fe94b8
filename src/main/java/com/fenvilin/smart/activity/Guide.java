/*
 * Runs a router's first-time setup wizard, in which a dialing-account page, a Wi-Fi page and a
 * router-name page share one layout and are swapped with slide animations, while two guide
 * overlays react to the detected WAN type. Pressing next on the Wi-Fi or router page sends
 * RouterManager.routerInitConfig with mHandler and shows a spinning progress view, and the reply
 * returns to mHandler as message 47. On a 200 reply a remote session polls router status every
 * five seconds, while a local one joins the new Wi-Fi network through WifiConnect, whose result
 * returns as message 350. Text watchers keep the length fields and can-next flags in step with the
 * inputs, and those flags gate the next buttons. onDestroy clears mHandler, and several handler
 * paths test it before acting.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.AnimationController;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.MD5;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.GetNetTypeDetectResponse;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;
import com.fenvilin.smart.service.Deviceinfo;

/**
 * The lint warning for the anonymous Handler that holds this activity is silenced; onDestroy nulls
 * mHandler so that the checked handler cases return early.
 */
@SuppressLint("HandlerLeak")
public class Guide extends Activity {

	/**
	 * The what value of the self-posted status poll in remote mode; it must differ from 47, 306,
	 * 350 and LOADING_RETURN_MSG because all of them share one switch.
	 */
	private static final int GET_ROUTER_CONFIG = 10000;

	private TextView title;
	private ImageView returnBtn;
	private ImageView smallSet;
	private ImageView bigSet;
	private AnimationController aController;

	private LinearLayout wifiLayout;
	private EditText wifiName;
	private EditText wifiPwd;
	private ImageButton wifiNameDelete;
	private ImageButton wifiPwdDelete;
	private CheckBox wifiEye;
	private Button wifiNext;
	/**
	 * True only while the Wi-Fi name is non-empty and the password has at least 8 characters; both
	 * Wi-Fi watchers write it.
	 */
	private boolean wifiCanNext;
	private Button wifiBack;

	private LinearLayout internetLayout;
	private EditText internetAccount;
	private EditText internetPwd;
	private ImageButton internetAccountDelete;
	private ImageButton internetPwdDelete;
	private CheckBox internetEye;
	private TextView noNeedDial;

	private Button internetNext;
	/**
	 * True only while both the dialing account and the dialing password are non-empty.
	 */
	private boolean internetCanNext;

	private LinearLayout routerLayout;
	private EditText routerName;
	private EditText adminPwd;
	private ImageButton routerNameDelete;
	private ImageButton adminPwdDelete;
	private CheckBox routerEye;
	private Button routerNext;
	/**
	 * True only while the router name is non-empty and the admin password has at least 6
	 * characters.
	 */
	private boolean routerCanNext;
	private Button routerBack;

	private Loading mLoading;
	private LinearLayout SettingLayout;

	private EditTextLimit editTextLimit;

	private RouterManager mRouterManager;

	/**
	 * Passed unchanged to routerInitConfig: "0" once both dialing fields have text, "1" by default
	 * and whenever either field is empty.
	 */
	private String network_type = "1";
	/**
	 * Read from DataCache on each submit; a value of "_5G" makes the local reconnect target the
	 * Wi-Fi name with "_5G" appended.
	 */
	private String wifiType = null;
	// Plain text of the admin password in the last setup request, stored on its success.
	private String sentAdminPwd = null;

	/**
	 * These mirror the current text length of each field; a watcher or the focus listener reads
	 * them to judge the paired field without touching its text.
	 */
	private int wifiNameLength ;
	private int wifiPwdLength ;

	private int routerNameLength ;
	private int adminPwdLength ;

	private int internetAccountLength ;
	private int internetPwdLength ;
	
	private View guideView_1;
	private View guideView_2;
	private Button dialBtn;
	private Button noDialBtn;
	private Button wan_retryBtn;
	private Button manualBtn;

	private Button retryBtn;

	private Button skipBtn;

	private LinearLayout setFailLayout;

	/**
	 * Counts status polls after a remote setup and is reset to 0 before the first one.
	 */
	private int getConfigCount = 0;

	/**
	 * Defaults to true; false sends the wizard straight to the Wi-Fi page and hides that page's
	 * back button.
	 */
	private boolean has_wan = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.guide);

		// Registers the activity with the shared DataCache, whose finishActivity is later used to
		// close the guide.
		DataCache.getInstance().addActivity(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.guide_internet_set);
		returnBtn = (ImageView) findViewById(R.id.return_img);

		// The four animations are built once here; the getters return them later for layoutSlide
		// and startSetting.
		aController = new AnimationController(this);
		aController.setSlide_right_in();
		aController.setSlide_left_in();
		aController.setClockwise_rotate();
		aController.setAnticlockwise_rotate();

		mRouterManager = new RouterManager();

		editTextLimit = new EditTextLimit(this);
		mLoading = new Loading(this, R.id.loading);

		returnBtn.setVisibility(View.GONE);
		// All pages are initialised before the prefill below, because setText fires the watchers,
		// which use the delete and next buttons created here. initWifi runs before has_wan is
		// read, so its own has_wan check sees the default true; the no-WAN branch further down
		// hides wifiBack itself.
		initFirstView();
		initInternet();
		initWifi();
		initRouter();

		Deviceinfo deviceinfo = DataCache.getInstance().getDeviceinfo();

		// Remote router status takes precedence over local device info, and both prefill the Wi-Fi
		// and router names with the same router name. When neither source exists, the fields stay
		// as the layout left them and has_wan stays true.
		if (DataCache.getInstance().isRemote()) {
			routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
			wifiName.setText(DataCache.getInstance().getmRouterStatus().getName());
			has_wan = DataCache.getInstance().getmRouterStatus().isHas_wan();
		} else if (deviceinfo != null) {
			wifiName.setText(deviceinfo.getRouter_name());
			routerName.setText(deviceinfo.getRouter_name());
			has_wan = "1".equals(deviceinfo.getHas_wan());
		}
		

		// Moves the cursor to the end of the prefilled text so typing appends.
		routerName.setSelection(routerName.getText().toString().length());
		wifiName.setSelection(wifiName.getText().toString().length());

		SettingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		smallSet = (ImageView) findViewById(R.id.small_set);
		bigSet = (ImageView) findViewById(R.id.big_set);
		
		settingTips = (TextView) findViewById(R.id.guide_sys_seting_tips);
		setFailLayout = (LinearLayout) findViewById(R.id.setting_fail_layout);
		
		retryBtn = (Button) findViewById(R.id.retry);
		// After a failed setup, returns to the Wi-Fi page; the progress view was already hidden by
		// hideSetting when the failure panel appeared.
		retryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText(R.string.guide_wifi_set);
				wifiLayout.setVisibility(View.VISIBLE);
				routerLayout.setVisibility(View.GONE);
				setFailLayout.setVisibility(View.GONE);
			}
		});
		
		skipBtn = (Button) findViewById(R.id.skip);
		// Closes the guide without any setup being sent.
		skipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(Guide.this,editTextLimit);
			}
		});
		
		
		// When the caller passes a netType it is applied at once; when it is absent or empty,
		// detection is requested and its reply arrives as message 306. The loading view starts
		// only if getNetTypeDetect reports the request as sent, and any other netType value leaves
		// both overlays as the layout set them.
		String netType = this.getIntent().getStringExtra("netType");

		if(has_wan) {
			if (netType != null && !netType.equals("")) {
				if (GetNetTypeDetectResponse.NETTYPE_DISCONNECT.equals(netType)) {
					guideView_1.setVisibility(View.VISIBLE);
					guideView_2.setVisibility(View.GONE);
				} else if (GetNetTypeDetectResponse.NETTYPE_DHCP.equals(netType)) {
	
					guideView_2.setVisibility(View.VISIBLE);
					title.setText(R.string.guide_wan_check);
					guideView_1.setVisibility(View.GONE);
				}
			} else {
				if (mRouterManager.getNetTypeDetect(mHandler)) {
					mLoading.onlyStart();
				}
			}
		} else {
			// Without a WAN port the dialing page is skipped and the Wi-Fi page is shown.
			internetLayoutNext();
			// 没有WAN口时不能返回上网设置页面
			wifiBack.setVisibility(View.GONE);
		}

	}

	private void initFirstView(){
		//首次进入引导的提醒
		guideView_1 = findViewById(R.id.guide_1);
		wan_retryBtn = (Button) findViewById(R.id.guide_1_retry);
		manualBtn = (Button) findViewById(R.id.guide_1_manual_set);
		// Reruns WAN detection; the reply is handled by handleGetNetTypeDetect, and a failed send
		// only shows a network-error toast.
		wan_retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRouterManager.getNetTypeDetect(mHandler)) {
					mLoading.onlyStart();
				} else {
					Toast.makeText(Guide.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		manualBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the overlay and leaves the dialing page underneath for manual entry.
				guideView_1.setVisibility(View.GONE);
			}
		});
		//首次进入引导的提醒
		
		//没有拨号的提醒
		guideView_2 =  findViewById(R.id.guide_2);
		dialBtn = (Button) findViewById(R.id.dial_btn); //有拨号按钮
		noDialBtn = (Button) findViewById(R.id.no_dial_btn);//没有拨号 按钮
		
		dialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only hides the overlay, so the user stays on the dialing page to enter an
				// account.
				guideView_2.setVisibility(View.GONE);
			}
		});
		
		noDialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				guideView_2.setVisibility(View.GONE);
				// Skips the dialing page and hides the Wi-Fi back button so the user cannot return
				// to it; network_type keeps whatever value the dialing watchers last set.
				internetLayoutNext();
				wifiBack.setVisibility(View.GONE);
			}
		});
		//没有拨号的提醒
	}
	
	
	
	
	// 初始化WiFi设置页面
	public void initWifi() {
		wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
		wifiName = (EditText) findViewById(R.id.wifi_name);

		wifiName.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next is enabled only when the password has more than 7 characters, that is at
				// least 8. Example: name "Home" with a 7-character password keeps the button off,
				// and the 8th password character turns it on once the password watcher runs.
				wifiNameLength = s.length();

				if (wifiNameLength == 0) {
					wifiNameDelete.setVisibility(View.GONE);
					wifiCanNext = false;
					wifiNext.setBackgroundResource(R.mipmap.btn_off);
				} else {
					// The delete button appears only while this field has focus, so prefilled text
					// alone does not show it.
					if (wifiName.hasFocus()) {
						wifiNameDelete.setVisibility(View.VISIBLE);
					}
					if (wifiPwdLength > 7) {
						wifiCanNext = true;
						wifiNext.setBackgroundResource(R.drawable.login_btn_press);
					} else {
						wifiCanNext = false;
						wifiNext.setBackgroundResource(R.mipmap.btn_off);
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// EditTextLimit receives the character just before the cursor together with the
				// length cap and selection. The selectionStart > 0 guard avoids charAt(-1) when
				// the cursor sits at the start, and an empty field skips the check entirely.
				selectionStart = wifiName.getSelectionStart();
				selectionEnd = wifiName.getSelectionEnd();
				if (s != null && s.length() != 0) {
					editTextLimit.setMsg("");
					if (selectionStart > 0) {
						editTextLimit.wifiNameLimit(s, s.charAt(selectionStart - 1), s.length(), Constants.WIFI_NAME_LENGTH, selectionStart,
								selectionEnd);
					}
				}

			}
		});

		wifiName.setOnFocusChangeListener(new OnFocusChangeImpl());

		wifiPwd = (EditText) findViewById(R.id.wifi_pwd);
		wifiPwd.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				wifiPwdLength = s.length();

				if (wifiPwdLength == 0) {
					wifiPwdDelete.setVisibility(View.GONE);
				} else if (wifiPwd.hasFocus()) {

					wifiPwdDelete.setVisibility(View.VISIBLE);
				}
				// Unlike the name watcher, this one checks both lengths, so clearing the name
				// while the password is valid still disables next.
				if (wifiNameLength != 0 && wifiPwdLength > 7) {
					wifiCanNext = true;
					wifiNext.setBackgroundResource(R.drawable.login_btn_press);
				} else {
					wifiCanNext = false;
					wifiNext.setBackgroundResource(R.mipmap.btn_off);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = wifiPwd.getSelectionStart();
				selectionEnd = wifiPwd.getSelectionEnd();
				if (s != null && s.length() != 0) {
					editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
					if (selectionStart > 0) {
						// The Wi-Fi password is capped at 32 characters, with the tips_wifi_pwd
						// message set just before.
						editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart,selectionEnd);
					}
				}

			}
		});

		wifiPwd.setOnFocusChangeListener(new OnFocusChangeImpl());

		wifiNameDelete = (ImageButton) findViewById(R.id.wifi_name_delete);
		wifiPwdDelete = (ImageButton) findViewById(R.id.wifi_pwd_delete);

		wifiEye = (CheckBox) findViewById(R.id.wifi_open_pwd);
		wifiEye.setOnCheckedChangeListener(new OnCheckChangeImpl());

		wifiNameDelete.setOnClickListener(new OnDeleteClick());
		wifiPwdDelete.setOnClickListener(new OnDeleteClick());

		wifiBack = (Button) findViewById(R.id.wifi_set_back_btn);
		wifiBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifiLayoutBack();
			}
		});
		
		if(!has_wan){
			wifiBack.setVisibility(View.GONE);
		}

		wifiNext = (Button) findViewById(R.id.wifi_set_next_btn);
		wifiNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name must pass both EditTextLimit checks before anything else; each check
				// returns here with no request sent. When the flag is still false, a toast appears
				// only for a short password, so an empty name just does nothing.
				editTextLimit.setMsg(getString(R.string.tips_wifi_name));
				if (!editTextLimit.startWithLetterAndNumber(wifiName.getText().toString())) {
					return;
				}

				if (editTextLimit.endWidthSpace(wifiName.getText().toString())) {
					return;
				}

				if (!wifiCanNext) {
					if (wifiPwdLength < 8) {
						Toast toast = Toast.makeText(Guide.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					String internet_account = internetAccount.getText().toString();
					String internet_pwd = internetPwd.getText().toString();
					String wifi_name = wifiName.getText().toString();
					String wifi_pwd = wifiPwd.getText().toString();
					// On this path the admin password sent is the MD5 of the Wi-Fi password, and
					// the Wi-Fi name doubles as the router name.
					String admin_pwd = MD5.md5(wifi_pwd);

					wifiType = DataCache.getInstance().getWifiType();
					sentAdminPwd = wifi_pwd;

					// Both Wi-Fi networks get the same password, and the second is named with
					// "_5G" appended, so "Home" becomes "Home_5G". The progress view is shown only
					// when routerInitConfig reports the request as sent; otherwise the page stays
					// unchanged.
					if (mRouterManager.routerInitConfig(mHandler, wifi_name, internet_account, internet_pwd,
							network_type, null, null, null, null, wifi_name, wifi_pwd, wifi_name + "_5G", wifi_pwd,
							admin_pwd)) {
						if (DataCache.getInstance().isRemote()) {
							settingTips.setText(R.string.guide_sys_remote_setting_tips);
						} else {
							settingTips.setText(R.string.guide_sys_setting_tips);
						}
						startSetting();
					}
				}

			}
		});

	}

	// 初始化路由器名称设置页面
	public void initRouter() {
		routerLayout = (LinearLayout) findViewById(R.id.router_layout);
		routerName = (EditText) findViewById(R.id.router_name);
		routerName.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				routerNameLength = s.length();

				if (routerNameLength == 0) {
					routerNameDelete.setVisibility(View.GONE);
					routerCanNext = false;
					routerNext.setBackgroundResource(R.mipmap.btn_off);
				} else {
					if (routerName.hasFocus()) {
						routerNameDelete.setVisibility(View.VISIBLE);
					}
					// Mirrors the rule in the admin password watcher: more than 5 characters means
					// at least 6.
					if (adminPwdLength > 5) {
						routerCanNext = true;
						routerNext.setBackgroundResource(R.drawable.login_btn_press);
					} else {
						routerCanNext = false;
						routerNext.setBackgroundResource(R.mipmap.btn_off);
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				selectionStart = routerName.getSelectionStart();
				selectionEnd = routerName.getSelectionEnd();
				if (s != null && s.length() != 0) {
					editTextLimit.setMsg(getString(R.string.tips_router_name));
					if (selectionStart > 0) {
						editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), Constants.ROUTER_NAME_LENGTH, selectionStart,
								selectionEnd);
					}
				}

			}
		});

		adminPwd = (EditText) findViewById(R.id.admin_pwd);
		adminPwd.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adminPwdLength = s.length();

				// Both conditions are checked here, so typing a valid admin password with an empty
				// router name keeps next disabled.
				if (routerNameLength == 0 || adminPwdLength <= 5) {
					routerCanNext = false;
					routerNext.setBackgroundResource(R.mipmap.btn_off);
				} else {
					routerCanNext = true;
					routerNext.setBackgroundResource(R.drawable.login_btn_press);
				}
				if (adminPwdLength == 0) {
					adminPwdDelete.setVisibility(View.GONE);
				} else if (adminPwd.hasFocus()) {
					adminPwdDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = adminPwd.getSelectionStart();
				selectionEnd = adminPwd.getSelectionEnd();
				if (s != null && s.length() != 0) {
					editTextLimit.setMsg(getString(R.string.tips_admin_password));
					if (selectionStart > 0) {
						// The admin password is capped at 32 characters.
						editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), 32, selectionStart,
								selectionEnd);
					}
				}

			}
		});

		routerName.setOnFocusChangeListener(new OnFocusChangeImpl());
		adminPwd.setOnFocusChangeListener(new OnFocusChangeImpl());

		routerNameDelete = (ImageButton) findViewById(R.id.router_name_delete);
		adminPwdDelete = (ImageButton) findViewById(R.id.admin_pwd_delete);

		routerNameDelete.setOnClickListener(new OnDeleteClick());
		adminPwdDelete.setOnClickListener(new OnDeleteClick());

		routerEye = (CheckBox) findViewById(R.id.router_open_pwd);
		routerEye.setOnCheckedChangeListener(new OnCheckChangeImpl());

		routerBack = (Button) findViewById(R.id.router_set_back_btn);
		routerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				routerLayoutBack();
			}
		});

		routerNext = (Button) findViewById(R.id.router_set_next_btn);
		routerNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!routerCanNext) {
					if (adminPwdLength < 6) {
						// String.replace swaps every '1' and then every '2' in the resource text,
						// wherever they appear, to produce the 5 and 32 limits shown in the toast.
						String tips = getString(R.string.tips_pwd_length_limit).replace("1", "5").replace("2", "32");
						Toast toast = Toast.makeText(Guide.this, tips, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {

					String router_name = routerName.getText().toString();
					// Here the admin password sent is the MD5 of the admin field, while the router
					// name comes from this page and the Wi-Fi values from the Wi-Fi page.
					String admin_pwd = MD5.md5(adminPwd.getText().toString());

					String internet_account = internetAccount.getText().toString();
					String internet_pwd = internetPwd.getText().toString();
					String wifi_name = wifiName.getText().toString();
					String wifi_pwd = wifiPwd.getText().toString();

					wifiType = DataCache.getInstance().getWifiType();
					// This is set before the router-name checks, so a name rejected below still
					// replaces the stored plain text.
					sentAdminPwd = adminPwd.getText().toString();

					editTextLimit.setMsg(getString(R.string.tips_router_name));
					if (!editTextLimit.startWithLetterAndNumber(router_name)) {
						return;
					}
					if (editTextLimit.endWidthSpace(router_name)) {
						return;
					}
					// Uses the same Wi-Fi and "_5G" naming as the Wi-Fi page, but with this page's
					// router name and admin password.
					if (mRouterManager.routerInitConfig(mHandler, router_name, internet_account, internet_pwd,
							network_type, null, null, null, null, wifi_name, wifi_pwd, wifi_name + "_5G", wifi_pwd, admin_pwd)) {
						if (DataCache.getInstance().isRemote()) {
							settingTips.setText(R.string.guide_sys_remote_setting_tips);
						} else {
							settingTips.setText(R.string.guide_sys_setting_tips);
						}
						startSetting();
					}

				}

			}
		});
	}

	// 初始化上网设置页面
	public void initInternet() {
		internetLayout = (LinearLayout) findViewById(R.id.internet_layout);
		internetAccount = (EditText) findViewById(R.id.internet_account);

		internetAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				internetAccountLength = s.length();

				if (internetAccountLength == 0) {
					internetAccountDelete.setVisibility(View.GONE);
				} else if (internetAccount.hasFocus()) {
					internetAccountDelete.setVisibility(View.VISIBLE);
				}

				// network_type follows the fields directly: account "a" with an empty password
				// gives "1", and filling the password switches it to "0".
				if (internetPwdLength == 0 || internetAccountLength == 0) {
					internetCanNext = false;
					network_type = "1";
					internetNext.setBackgroundResource(R.mipmap.btn_off);
				} else {
					internetCanNext = true;
					network_type = "0";
					internetNext.setBackgroundResource(R.drawable.login_btn_press);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		internetAccount.setOnFocusChangeListener(new OnFocusChangeImpl());

		internetPwd = (EditText) findViewById(R.id.internet_pwd);
		internetPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				internetPwdLength = s.length();

				if (internetPwdLength == 0) {
					internetPwdDelete.setVisibility(View.GONE);
				} else if (internetPwd.hasFocus()) {
					internetPwdDelete.setVisibility(View.VISIBLE);
				}

				// This repeats the account watcher's rule so that either field changing recomputes
				// the flag and network_type.
				if (internetPwdLength == 0 || internetAccountLength == 0) {
					internetCanNext = false;
					network_type = "1";
					internetNext.setBackgroundResource(R.mipmap.btn_off);
				} else {
					internetCanNext = true;
					network_type = "0";
					internetNext.setBackgroundResource(R.drawable.login_btn_press);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		internetPwd.setOnFocusChangeListener(new OnFocusChangeImpl());

		internetAccountDelete = (ImageButton) findViewById(R.id.internet_account_delete);
		internetPwdDelete = (ImageButton) findViewById(R.id.internet_pwd_delete);

		internetAccountDelete.setOnClickListener(new OnDeleteClick());
		internetPwdDelete.setOnClickListener(new OnDeleteClick());

		internetEye = (CheckBox) findViewById(R.id.internet_open_pwd);
		internetEye.setOnCheckedChangeListener(new OnCheckChangeImpl());

		noNeedDial = (TextView) findViewById(R.id.no_need_dial);
		noNeedDial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing the fields also fires both watchers, which set network_type to "1"
				// again and disable next; routerInitConfig then receives empty account strings.
				network_type = "1";

				internetAccount.setText("");
				internetPwd.setText("");

				internetLayoutNext();
			}
		});

		internetNext = (Button) findViewById(R.id.internet_set_next_btn);
		internetNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A press with either field empty is ignored silently, with no toast.
				if (!internetCanNext) {
					return;
				} else {

					internetLayoutNext();
				}

			}
		});

	}

	/**
	 * Handles both gaining and losing focus the same way, because hasFocus is not read: each case
	 * shows its own delete button if the field has text and hides the paired field's button.
	 */
	private class OnFocusChangeImpl implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			switch (v.getId()) {
			case R.id.router_name:
				OnFocusChange(routerNameLength, routerNameDelete, adminPwdDelete);
				break;
			case R.id.admin_pwd:
				OnFocusChange(adminPwdLength, adminPwdDelete, routerNameDelete);
				break;
			case R.id.internet_account:
				OnFocusChange(internetAccountLength, internetAccountDelete, internetPwdDelete);
				break;
			case R.id.internet_pwd:
				OnFocusChange(internetPwdLength, internetPwdDelete, internetAccountDelete);
				break;

			case R.id.wifi_name:
				OnFocusChange(wifiNameLength, wifiNameDelete, wifiPwdDelete);
				break;
			case R.id.wifi_pwd:
				OnFocusChange(wifiPwdLength, wifiPwdDelete, wifiNameDelete);
				break;

			}

		}

	}

	/**
	 * Shows or hides the password of whichever page's checkbox changed; adminPwd is the default
	 * when no case matches.
	 */
	public class OnCheckChangeImpl implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			EditText pwd = adminPwd;

			switch (buttonView.getId()) {
			case R.id.router_open_pwd:
				pwd = adminPwd;
				break;
			case R.id.internet_open_pwd:
				pwd = internetPwd;
				break;
			case R.id.wifi_open_pwd:
				pwd = wifiPwd;
				break;
			}
			if (isChecked) {
				// The email-address text variation displays characters in plain form, and the
				// selection is put back at the end because changing the input type can move the
				// cursor.
				pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				pwd.setSelection(pwd.getText().toString().length());
			} else {
				pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwd.setSelection(pwd.getText().toString().length());
			}

		}

	}

	/**
	 * Clearing a field with setText("") runs its watcher, which hides this delete button and
	 * disables the page's next button.
	 */
	public class OnDeleteClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.router_name_delete:
				routerName.setText("");
				break;
			case R.id.admin_pwd_delete:
				adminPwd.setText("");
				break;

			case R.id.internet_account_delete:
				internetAccount.setText("");
				break;

			case R.id.internet_pwd_delete:
				internetPwd.setText("");
				break;

			case R.id.wifi_name_delete:
				wifiName.setText("");
				break;
			case R.id.wifi_pwd_delete:
				wifiPwd.setText("");
				break;

			}

		}
	}

	public void layoutSlide(ViewGroup targetLayout, ViewGroup hidenLayout, int titleID, Animation animation) {
		// Clearing first stops a running slide so the new one starts from its beginning.
		targetLayout.clearAnimation();
		targetLayout.startAnimation(animation);
		title.setText(titleID);
		targetLayout.setVisibility(View.VISIBLE);
		hidenLayout.setVisibility(View.GONE);
	}

	public void routerLayoutBack() {
		layoutSlide(wifiLayout, routerLayout, R.string.guide_wifi_set, aController.getSlide_left_in());
	}

	public void internetLayoutNext() {
		layoutSlide(wifiLayout, internetLayout, R.string.guide_wifi_set, aController.getSlide_right_in());
	}

	/**
	 * Goes from the Wi-Fi page back to the dialing page.
	 */
	public void wifiLayoutBack() {
		layoutSlide(internetLayout, wifiLayout, R.string.guide_internet_set, aController.getSlide_left_in());
	}

	public void wifiLayoutNext() {
		layoutSlide(routerLayout, wifiLayout, R.string.guide_router_set, aController.getSlide_right_in());
	}

	/**
	 * Hides the keyboard through the currently focused view's window token, then spins the two
	 * images in opposite directions over the progress layout. Only the Wi-Fi layout is hidden
	 * here.
	 */
	public void startSetting() {
		title.setText(R.string.guide_sys_set);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		smallSet.clearAnimation();
		bigSet.clearAnimation();
		smallSet.startAnimation(aController.getClockwise_rotate());
		bigSet.startAnimation(aController.getAnticlockwise_rotate());
		SettingLayout.setVisibility(View.VISIBLE);
		wifiLayout.setVisibility(View.GONE);
	}

	private TextView settingTips;

	/**
	 * Stops both spins along with hiding the progress layout; the failure and retry paths depend
	 * on this.
	 */
	public void hideSetting() {
		SettingLayout.setVisibility(View.GONE);
		smallSet.clearAnimation();
		bigSet.clearAnimation();
	}

	/**
	 * Never hides the field's own button; an empty field simply leaves it as it was.
	 */
	public void OnFocusChange(int selfLength, ImageButton selfButton, ImageButton otherButton) {
		if (selfLength != 0) {
			selfButton.setVisibility(View.VISIBLE);
		}
		otherButton.setVisibility(View.GONE);
	}

	// 处理路由器初始化设置请求的返回结果
	public void handleRouterInitConfigRes(Message msg) {
		// A null result is treated like a failed reply: the failure panel with retry and skip is
		// shown.
		if (msg.obj == null) {
			setFailLayout.setVisibility(View.VISIBLE);
			hideSetting();
			return;
		}

		NoBodyResponse bodyResponse = (NoBodyResponse) msg.obj;
		if (bodyResponse.getStatusCode() == 200) {

			if (DataCache.getInstance().getUserInfo() != null) {
				// The plain text of the password that was sent is stored, and only for an admin user.
				if (DataCache.getInstance().getUserInfo().isAdmin())
					DataCache.getInstance().getUserInfo().setPassword(sentAdminPwd);
			}

			// Remote: the first status poll is posted 5 s after the reply. Local: the phone
			// reconnects to the new network with the Wi-Fi page's values, waiting up to the 20 s
			// delay, and the result comes back as message 350.
			if (DataCache.getInstance().isRemote()) {
				getConfigCount = 0;
				mHandler.sendEmptyMessageDelayed(GET_ROUTER_CONFIG, 5000);
			} else {

				String wifi_ssid = wifiName.getText().toString();
				String wifi_password = wifiPwd.getText().toString();

				// wifiType was captured at submit time, so the SSID matches the value read then.
				if (wifiType.equals("_5G")) {
					wifi_ssid = wifi_ssid + "_5G";
				}
				WifiConnect wifiConnect = new WifiConnect(this, mHandler);
				wifiConnect.setDefaultDelayTime(20 * 1000);
				wifiConnect.Connect(wifi_ssid, wifi_password, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
			}
		} else {
			setFailLayout.setVisibility(View.VISIBLE);
			// Marks the router as not configured before the retry or skip choice is offered.
			DataCache.getInstance().getmRouterStatus().setHas_config(false);
			hideSetting();
		}
	}

	// 处理router探测到的上网类型
	public void handleGetNetTypeDetect(Message msg) {
		// Ends the loading view first, so it stops on every path, including a null or non-200
		// reply, which otherwise leave the overlays unchanged.
		mLoading.end();
		if (msg.obj == null) {
			return;
		}
		GetNetTypeDetectResponse getNetTypeDetectResponse = (GetNetTypeDetectResponse) msg.obj;
		if (getNetTypeDetectResponse.getStatusCode() == 200) {
			if (GetNetTypeDetectResponse.NETTYPE_DISCONNECT.equals(getNetTypeDetectResponse.getNetType())) {
				guideView_1.setVisibility(View.VISIBLE);
				guideView_2.setVisibility(View.GONE);
			} else if (GetNetTypeDetectResponse.NETTYPE_DHCP.equals(getNetTypeDetectResponse.getNetType())) {

				guideView_2.setVisibility(View.VISIBLE);
				title.setText(R.string.guide_wan_check);
				guideView_1.setVisibility(View.GONE);
			} else {
				// Any other detected type hides both overlays and leaves the dialing page showing.
				guideView_1.setVisibility(View.GONE);
				guideView_2.setVisibility(View.GONE);
			}

		}

	}

	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 47:
				// Messages that arrive after onDestroy return here. 306 and LOADING_RETURN_MSG have no
				// such check, and 350 stops in wifiConnectSuccess.
				if (mHandler == null)
					return;
				handleRouterInitConfigRes(msg);
				break;

			case GET_ROUTER_CONFIG:
				if (mHandler == null)
					return;
				// The poll ends when the status shows a config and a reachable router. Counting:
				// checks with getConfigCount 0 to 15 each re-post, 16 in all, so the 17th check,
				// at about 85 s after the reply, finishes the guide.
				if (DataCache.getInstance().getmRouterStatus().isHas_config() && !DataCache.getInstance().getmRouterStatus().isIs_router_unreachable()) {
					// LOADING_RETURN_MSG closes the guide, LOADING_RETURN_TIME ms later.
					mHandler.sendEmptyMessageDelayed(Loading.LOADING_RETURN_MSG, Loading.LOADING_RETURN_TIME);
					mLoading.startSet(R.string.loading_txt_initialization_data_succeed);
					DataCache.getInstance().getmRouterStatus().setHas_config(true);
				} else {
					if(getConfigCount <= 15) {
						getConfigCount++;
						mHandler.sendEmptyMessageDelayed(GET_ROUTER_CONFIG, 5 * 1000);
					} else {
						DataCache.getInstance().finishActivity(Guide.this,editTextLimit);
					}
				}
				break;

			// Result of WAN detection, requested from onCreate or the overlay's retry button.
			case 306:
				handleGetNetTypeDetect(msg);
				break;
			// Result of the local WifiConnect attempt.
			case 350:
				wifiConnectSuccess(msg);
				break;

			case Loading.LOADING_RETURN_MSG:
				DataCache.getInstance().finishActivity(Guide.this,editTextLimit);
				break;

			}
		}
	};

	private void wifiConnectSuccess(Message msg) {
		// The setup succeeded on the router, so has_config is set to true whether or not the phone
		// rejoins the network.
		boolean connectSuccess = (Boolean) msg.obj;
		DataCache.getInstance().getmRouterStatus().setHas_config(true);
		if (connectSuccess) {
			// After onDestroy only the flag above is kept.
			if (mHandler == null)
				return;
			mHandler.sendEmptyMessageDelayed(Loading.LOADING_RETURN_MSG, Loading.LOADING_RETURN_TIME);
			mLoading.startSet(R.string.loading_txt_initialization_data_succeed);
		} else {
			// On failure the toast joins the success text with the connect-failure tip, and the
			// guide still closes.
			Toast.makeText(this, getResources().getString(R.string.loading_txt_initialization_data_succeed)+ getResources().getString(R.string.tips_wifi_connect_fail), Toast.LENGTH_SHORT).show();
			DataCache.getInstance().finishActivity(Guide.this, editTextLimit);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: from the Wi-Fi page with a visible back button it slides to the
		// dialing page, and from the router page it slides to the Wi-Fi page. In every other
		// state, such as the dialing page, the progress view or a no-WAN Wi-Fi page, it asks for
		// confirmation before exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wifiLayout.getVisibility() == View.VISIBLE && wifiBack.getVisibility() == View.VISIBLE) {
				wifiLayoutBack();
			} else if (routerLayout.getVisibility() == View.VISIBLE) {
				routerLayoutBack();
			} else {
				onCreateExitDialog().show();
			}
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 引导未完成时退出的确认Dialog
	public Dialog onCreateExitDialog() {
		// Cancel only dismisses the dialog; confirm calls DataCache.exitApp and then dismisses.
		CustomDialog.Builder builder = new CustomDialog.Builder(Guide.this);
		builder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.tips_guide_not_complete)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataCache.getInstance().exitApp();
						dialog.dismiss();
					}
				});

		return builder.create();
	}

	@Override
	protected void onDestroy() {
		// Nulling mHandler before super means delayed messages still reach the handler object,
		// where the checked cases return instead of acting on a destroyed activity. The layout is
		// then replaced with view_null.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
