/*
 * Lets the user choose how the router reaches the internet (account dial, dynamic IP or static IP)
 * on three ViewPager pages kept in step with three radio buttons, then sends the choice through
 * RouterManager. onCreate requests the current network info. Its reply arrives on mHandler, where
 * initEdit fills every field and selects the matching page. Each field's TextWatcher stores its
 * length and calls setSaveBackground, which sets the shared canSave flag that saveOnClick checks
 * before it validates and sends. A save reply either reconnects Wi-Fi after a delay or closes the
 * screen, and isReboot blocks the back key in the meantime.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.R;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.ExpandAnimation;
import com.fenvilin.smart.common.WifiConnect;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.GetNetworkInfoResponse;
import com.fenvilin.smart.http.message.InternetSetResponse;
import com.fenvilin.smart.router.RouterManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 上网设置
 */
@SuppressLint("HandlerLeak")
public class InternetSet extends Activity {
	private TextView title;
	private ImageButton returnBtn;
	private ViewPager viewPager;
	private ViewPageAdapter pagerAdapter;
	// 虚拟拨号 相关信息
	private RadioButton dialBox ,dynamicBox, staticBox;	
	/**
	 * Pages inflated by initDialContent, initDynamicContent and initStaticContent. onCreate adds
	 * them to listViews in this order, which must match dialPage, dynamicPage and staticPage.
	 */
	private View dialContent, dynamicContent, staticContent;
	private EditText internetEdit;// 上网账号
	private ImageButton internetDeleteBtn;// 上网账号删除按钮
	private EditText pwdEdit;// 密码
	private ImageButton pwdDeleteBtn;// 密码删除按钮
	private CheckBox cBox;// 密码显示，隐藏的复选框
	private EditText dialDnsEdit;// DNS
	private ImageButton dialDnsdeleteBtn;// DNS删除按钮
	private EditText dialDnsbEdit;// DNSb
	private ImageButton dialDnsbdeleteBtn;// DNSb删除按钮
	private Button dialSaveBtn;
	/**
	 * dialDnsLayout holds the two custom DNS fields. dialDnsCheckLayout toggles dialDefineDns and
	 * animates this layout.
	 */
	private LinearLayout dialDnsLayout;
	private ImageView dialDnsCheckImg;
	private RelativeLayout dialDnsCheckLayout;
	
	// 动态IP 相关信息
	private LinearLayout dynamicDnsLayout;
	private ImageView dynamicDnsCheckImg;
	private RelativeLayout dynamicDnsCheckLayout;
	private EditText dynamicDnsEdit;// DNS
	private ImageButton dynamicDnsdeleteBtn;// DNS删除按钮
	private EditText dynamicDnsbEdit;// DNSb
	private ImageButton dynamicDnsbdeleteBtn;// DNS删除按钮
	private Button dynamicSaveBtn;

	// 静态IP 相关信息
	private EditText ipAddressEdit;// IP地址
	private ImageButton ipAddressdeleteBtn;// IP地址删除按钮
	private EditText subnetMaskEdit;// 子网掩码
	private ImageButton subnetMaskdeleteBtn;// 子网掩码删除按钮
	private EditText defaultGatewayEdit;// 默认网关
	private ImageButton defaultGatewaydeleteBtn;// 默认网关删除按钮
	private EditText dnsEdit;// DNS
	private ImageButton dnsdeleteBtn;// DNS删除按钮
	private EditText dnsbEdit;// DNSb
	private ImageButton dnsbdeleteBtn;// DNSb删除按钮
	private Button staticSaveBtn;
	// ViewPager Count
	private int dialPage = 0;
	/**
	 * Indices into listViews. onPageSelected and OnCheckedChangeImpl translate between these and
	 * the radio buttons.
	 */
	private int dynamicPage = 1;
	private int staticPage = 2;
	// 编辑框长度
	private int internetEditLength;
	/**
	 * Each length field is written by its field's TextWatcher on every change. It is read by
	 * setSaveBackground and the focus handlers, so the delete buttons and the save state work from
	 * these numbers rather than re-reading the text.
	 */
	private int pwdEditLength;
	private int dialDnsEditLength;
	private int dialDnsbEditLength;
	private int dynamicDnsEditLength;
	private int dynamicDnsbEditLength;
	private int ipAddressEditLength;
	private int subnetMaskEditLength;
	private int defaultGatewayEditLength;
	private int dnsEditLength;
	private int dnsbEditLength;
	// 账号长度
	private final static int ACCOUNT_LENGTH = 64;
	//
	private List<View> listViews = new ArrayList<View>();// ViewPager 内容
	/**
	 * Last network info from the router, replaced in handleGetNetworkInfoRes. saveOnClick compares
	 * the form with it to refuse an unchanged submission. It starts as an empty response, so those
	 * comparisons have an object even when the load fails.
	 */
	private GetNetworkInfoResponse getNetworkInfo;

	/**
	 * RouterManager calls take mHandler and return a boolean that this class treats as whether the
	 * request went out; false leads to the network-error toast.
	 */
	private RouterManager mRouterManager;
	private Loading mLoading;
	/**
	 * Set when a save request goes out. It is cleared on a failed reply, on a success that needs
	 * no reconnect, or when the Wi-Fi reconnect reports back. While true, onKeyDown ignores the
	 * back key.
	 */
	private boolean isReboot = false;// 开启 WIiFi连接线程 需等待重启完成
	/**
	 * Taken from DataCache at save time. The delayed reconnect uses the 5G credentials when this
	 * equals "_5G", otherwise the 2.4G ones.
	 */
	private String wifiType  = null;
	//
	private final static int WIFI_SET_DELAY = 1000;
	private final static int WIFI_SET_SUCCESS_DELAYED = 2000;
	// 判断是否能保存
	private boolean canSave;
	
	/**
	 * LAN gateway address used by isSameNetworkSegment. This default holds until initEdit copies
	 * lan_gateway from the router's reply.
	 */
	private String mLan_gateway = "192.168.188.1";
	/**
	 * Custom-DNS switches for the dial and dynamic pages, "0" off and "1" on. They are sent with
	 * the save request and checked by setSaveBackground.
	 */
	private String dialDefineDns = "0";
	private String dynamicDefineDns = "0";
	
	/**
	 * Created on the main thread, so every router and Wi-Fi reply is handled there by msg.what.
	 * onDestroy clears this field, and delayed or late messages can still be delivered, so the
	 * null checks stop that work from touching a destroyed screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 37 carries a GetNetworkInfoResponse, or null, for the initial load.
			case 37:
				if (mHandler == null) {
					return;
				}
				handleGetNetworkInfoRes(msg);
				break;
			// Codes 39, 43 and 45 all carry an InternetSetResponse, so one handler serves every
			// save reply.
			case 39:
			case 43:
			case 45:
				if (mHandler == null) {
					return;
				}
				handleInternetResponse(msg);
				break;
			// msg.obj is read as a Boolean in wifiConnectSuccess.
			case 350:
				wifiConnectSuccess(msg);
				break;
			// Posted 2000 ms after a successful save that needs no Wi-Fi reconnect; it closes the
			// screen.
			case WIFI_SET_DELAY:
				DataCache.getInstance().finishActivity(InternetSet.this);
				break;
			// Posted 2000 ms after a local save whose reply asks for a network restart. It
			// reconnects to the Wi-Fi using the credentials now in DataCache and passes mHandler
			// so the result can come back here.
			case WIFI_SET_SUCCESS_DELAYED:
				if (mHandler == null) {
					return;
				}
				mLoading.setLoadTxt(R.string.loading_txt_restarting);
				WifiConnect wifiConnect = new WifiConnect(InternetSet.this, mHandler);
				// 使用更新缓存数据的 WIFI信息连接WIFI
				if (wifiType.equals("_5G")) {
					wifiConnect.Connect(DataCache.getInstance().getCurrentWiFi()
							.getName5g(), DataCache.getInstance().getCurrentWiFi()
							.getPassword5g(),
							WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				} else {
					wifiConnect.Connect(DataCache.getInstance().getCurrentWiFi()
							.getName24g(), DataCache.getInstance().getCurrentWiFi()
							.getPassword24g(),
							WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				}
				break;
			}
		};
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.internet_set);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		// The request is sent before any view is looked up. Its reply is handled on this same main
		// thread after onCreate returns, so the fields exist by then. The loading overlay started
		// here is what handleGetNetworkInfoRes checks before it accepts the reply.
		if (mRouterManager.getNetworkInfo(mHandler)) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(InternetSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.internet_set);
		// Placeholder so the save comparisons have an object if the load fails.
		getNetworkInfo = new GetNetworkInfoResponse();
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(InternetSet.this);
			}
		});
		
		// The three RadioButtons act as tabs. OnCheckedChangeImpl unchecks the other two by hand
		// and moves the pager.
		dialBox = (RadioButton) findViewById(R.id.dial_box);
		dynamicBox = (RadioButton) findViewById(R.id.dynamic_box);
		staticBox = (RadioButton) findViewById(R.id.static_box);		
		dialBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		dynamicBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		staticBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		// 虚拟拨号 相关信息
		initDialContent();
		// 动态IP 相关信息
		initDynamicContent();
		// 静态IP 相关信息
		initStaticContent();
		// The order here fixes the page indices 0, 1 and 2 used by dialPage, dynamicPage and
		// staticPage.
		listViews.add(dialContent);
		listViews.add(dynamicContent);
		listViews.add(staticContent);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPageAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		// Swiping checks the matching box, whose listener then calls setCurrentItem on the page
		// already shown. setChecked(true) on a box that is already checked does not notify again,
		// so the two listeners do not loop.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (position == dialPage) {
							dialBox.setChecked(true);
						} else if (position == dynamicPage) {
							dynamicBox.setChecked(true);
						} else if (position == staticPage) {
							staticBox.setChecked(true);
						}
					}
				});
	}
	
	/**
	 * Decides from the stored lengths whether the visible page may be saved, and paints that
	 * page's button. Dial needs account and password, plus a primary DNS when custom DNS is on.
	 * Dynamic needs only a primary DNS, and only when custom DNS is on. Static needs IP, mask,
	 * gateway and primary DNS; the secondary DNS is optional. Example: dial with account "a",
	 * password "b", dialDefineDns "1" and an empty DNS gives false.
	 */
	private void setSaveBackground(){
		if(dialBox.isChecked()){
			if(internetEditLength == 0 ||  pwdEditLength == 0){
				canSave(false,dialSaveBtn);
			}else if("0".equals(dialDefineDns) || (!"0".equals(dialDefineDns) && dialDnsEditLength != 0)) {
				canSave(true,dialSaveBtn);
			}else{
				canSave(false,dialSaveBtn);
			}
		}else if(dynamicBox.isChecked()){
			if(dynamicDefineDns.equals("0") || (!dynamicDefineDns.equals("0") && dynamicDnsEditLength != 0)){
				canSave(true,dynamicSaveBtn);
			}else{
				canSave(false,dynamicSaveBtn);
			}
		}else if(staticBox.isChecked()){
			if(ipAddressEditLength != 0 && subnetMaskEditLength != 0 && defaultGatewayEditLength != 0 && dnsEditLength != 0){
				canSave(true,staticSaveBtn);
			}else{
				canSave(false,staticSaveBtn);
			}
		}
	}
	
	/**
	 * Stores the flag read by saveOnClick and swaps the button background. One flag is shared by
	 * all three pages, so it reflects the most recent call for whichever page was current.
	 */
	public void canSave(boolean f,Button saveBtn) {
		canSave = f;
		saveBtn.setBackgroundResource(f ? R.drawable.login_btn_press:R.mipmap.btn_off);
	}

	// 保存按钮点击 事件处理
	private class saveOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// One listener serves all three save buttons. The checked radio button, not the
			// clicked view, decides which form is sent.
			if(!canSave)return;
			boolean f = false;
			if (dialBox.isChecked()) {
				String internetName = "";
				internetName = internetEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				String dns = dialDnsEdit.getText().toString();
				String dnsb = dialDnsbEdit.getText().toString();
				// Refuses a dial save that matches the router's current settings: type "0", same
				// account and password, same custom-DNS switch, and, only when that switch is "1",
				// the same primary and secondary DNS.
				if ("0".equals(getNetworkInfo.getNetwork_type())
						&& internetName.equals(getNetworkInfo.getAccount())
						&& pwd.equals(getNetworkInfo.getPassword())
						&& dialDefineDns.equals(getNetworkInfo.getIs_defined_dns())
						&& (dialDefineDns.equals("0") ? true:(dialDefineDns.equals("1") && dns.equals(getNetworkInfo.getDefined_dns()) && dnsb.equals(getNetworkInfo.getDefined_dns_b()) ? true:false))) {
					Toast toast = Toast.makeText(InternetSet.this,
							R.string.tips_broad_band_repeat,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else {
					// 判断IP规则
					if (dialDefineDns.equals("1")) {
						if (!checkIP(dns)) {
							showToast(R.string.tips_dns_invalid);
							return;
						} else if (!checkIP(dnsb)) {
							showToast(R.string.tips_dns_invalid);
							return;
						}
					}else{
						dns = null;
						dnsb = null;
					}
				}
				// f records whether the request went out. It stays false if no box is checked.
				f = mRouterManager.setDial(mHandler, dialDefineDns, internetName, pwd,dns, dnsb);
			} else if (dynamicBox.isChecked()) {
				String dns = dynamicDnsEdit.getText().toString();
				String dnsb = dynamicDnsbEdit.getText().toString();
				// Same duplicate check for the dynamic page, using the dhcp-specific fields that
				// handleGetNetworkInfoRes may have filled from the dial ones. Type "1" is the
				// value this check compares against.
				if ("1".equals(getNetworkInfo.getNetwork_type())
						&& dynamicDefineDns.equals(getNetworkInfo.getIs_defined_dns_dhcp())
						&& (dynamicDefineDns.equals("0") ? true:(dynamicDefineDns.equals("1") && dns.equals(getNetworkInfo.getDefined_dns_dhcp()) && dnsb.equals(getNetworkInfo.getDefined_dns_b_dhcp()) ? true:false))) {
					Toast toast = Toast.makeText(InternetSet.this,
							R.string.tips_webacces_method_repeat,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else {
					// 判断IP规则
					if (dynamicDefineDns.equals("1")) {
						if (!checkIP(dns)) {
							showToast(R.string.tips_dns_invalid);
							return;
						} else if (!checkIP(dnsb)) {
							showToast(R.string.tips_dns_invalid);
							return;
						}
					}else{
						dns = null;
						dnsb = null;
					}
				}
				f = mRouterManager.setDynamicIP(mHandler,dynamicDefineDns,dns, dnsb);
			} else if (staticBox.isChecked()) {
				String ip = ipAddressEdit.getText().toString();
				String subnetMask = subnetMaskEdit.getText().toString();
				String defaultGateway = defaultGatewayEdit.getText().toString();
				String dns = dnsEdit.getText().toString();
				String dnsb = dnsbEdit.getText().toString();
				// 判断IP规则
				if (!checkIP(ip)) {
					showToast(R.string.tips_ip_address_invalid);
					return;
				} else if (!checkIP(subnetMask) || !checkSubnetMask(subnetMask)) {
					showToast(R.string.tips_subnetMask_invalid);
					return;
				} else if (!checkIP(defaultGateway)) {
					showToast(R.string.tips_default_gateway_invalid);
					return;
				} else if (!checkIP(dns)) {
					showToast(R.string.tips_dns_invalid);
					return;
				} else if (!checkIP(dnsb)) {
					showToast(R.string.tips_dns_invalid);
					return;
				} else if (isSameNetworkSegment(ip, subnetMask)) {
					showToast(R.string.tips_wanIP_equal_lanIP);
					return;
				} else {
					// Only after every format check passes is the form compared with the current
					// static settings, type "2".
					if (ip.equals(getNetworkInfo.getIp_address())
							&& subnetMask.equals(getNetworkInfo.getSubnet_mask())
							&& defaultGateway.equals(getNetworkInfo.getDefault_gateway())
							&& dns.equals(getNetworkInfo.getDns())
							&& dnsb.equals(getNetworkInfo.getDns_b())
							&& "2".equals(getNetworkInfo.getNetwork_type())) {
						showToast(R.string.tips_static_ip_repeat);
						return;
					}else{
						// Empty DNS strings are sent as null.
						dns = dns.equals("") ? null:dns;
						dnsb = dnsb.equals("") ? null:dnsb;
					}
				}
				f = mRouterManager.setStaticIP(mHandler, defaultGateway,dns, dnsb,ip, subnetMask);
			}
			// Captured now because the delayed reconnect in mHandler needs it after the reply
			// arrives.
			wifiType = DataCache.getInstance().getWifiType();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			if (f) {// 请求成功再开启后续操作
				isReboot = true;// 配置成功 需等待重启完成
				mLoading.setLoadTxt(R.string.loading_txt_save);
				mLoading.start();
			} else {
				Toast.makeText(InternetSet.this, R.string.error_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Inflates the dial page and wires its fields. Each TextWatcher updates its length field, the
	 * save state and its delete button. Account and password are capped at ACCOUNT_LENGTH, and the
	 * custom-DNS row toggles dialDefineDns.
	 */
	public void initDialContent() {
		dialContent = LayoutInflater.from(InternetSet.this).inflate(
				R.layout.internet_set_dial, null);
		internetEdit = (EditText) dialContent
				.findViewById(R.id.internet_name_edit);
		internetEdit.addTextChangedListener(new TextWatcher() {
			private int editStart ;  
			private int editEnd ;  
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length is stored before setSaveBackground runs, because that method reads
				// only the stored lengths.
				internetEditLength = s.length();  
				setSaveBackground();
				editTxtchange(internetEditLength, internetEdit, internetDeleteBtn);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = internetEdit.getSelectionStart();
				editEnd = internetEdit.getSelectionEnd();  
				// Past 64 characters, shows a toast and deletes the character just before the
				// cursor. That delete fires the watchers again with the shorter text.
				if (s == null || s.length() == 0) {  
				} else if (s.length() > ACCOUNT_LENGTH) {// 最多64位
					// Every "1" in the tips_account_length string is replaced with "64" to build
					// the message.
					String showCharLen = InternetSet.this.getString(R.string.tips_account_length).replace("1", ACCOUNT_LENGTH + "");
					Toast toast = Toast.makeText(InternetSet.this, showCharLen, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(editStart - 1, editEnd);  
				}  
			}
		});
		internetEdit
				.setOnFocusChangeListener(new OnFocusChangeImpl());
		internetDeleteBtn = (ImageButton) dialContent
				.findViewById(R.id.internet_name_delete);
		internetDeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		pwdEdit = (EditText) dialContent.findViewById(R.id.password_edit);
		pwdDeleteBtn = (ImageButton) dialContent.findViewById(R.id.pwd_delete);
		// Same length tracking, limit and toast as the account field.
		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int editStart ;  
			private int editEnd ;  
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwdEditLength = s.length();
				setSaveBackground();
				editTxtchange(pwdEditLength, pwdEdit, pwdDeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = pwdEdit.getSelectionStart();
				editEnd = pwdEdit.getSelectionEnd();
				if (s == null || s.length() == 0) {
				} else if (s.length() > ACCOUNT_LENGTH) {// 最多64位
					String showCharLen = InternetSet.this.getString(R.string.tips_account_length).replace("1", ACCOUNT_LENGTH + "");
					Toast toast = Toast.makeText(InternetSet.this, showCharLen, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(editStart - 1, editEnd);
				}
			}
		});
		pwdEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		pwdDeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		cBox = (CheckBox) dialContent.findViewById(R.id.open_pwd);
		// Checked shows the password as plain text; unchecked masks it. The cursor is then put
		// back at the end using the stored length.
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
				if (ischeck) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				pwdEdit.setSelection(pwdEditLength);
			}
		});
		
		dialDnsEdit = (EditText) dialContent.findViewById(R.id.dial_dns_edit);
		dialDnsdeleteBtn = (ImageButton) dialContent.findViewById(R.id.dial_dns_delete);
		// The DNS watchers only track length. Address format is checked at save time by checkIP.
		dialDnsEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dialDnsEditLength = s.length();  
				setSaveBackground();
				editTxtchange(dialDnsEditLength, dialDnsEdit, dialDnsdeleteBtn);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialDnsEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dialDnsdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		dialDnsbEdit = (EditText) dialContent.findViewById(R.id.dial_dnsb_edit);
		dialDnsbdeleteBtn = (ImageButton) dialContent.findViewById(R.id.dial_dnsb_delete);
		dialDnsbEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dialDnsbEditLength = s.length();  
				setSaveBackground();
				editTxtchange(dialDnsbEditLength, dialDnsbEdit, dialDnsbdeleteBtn);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialDnsbEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dialDnsbdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		dialSaveBtn = (Button) dialContent.findViewById(R.id.dial_save_btn);
		dialSaveBtn.setOnClickListener(new saveOnClick());
		
		dialDnsLayout = (LinearLayout) dialContent.findViewById(R.id.dial_define_dns_layout);
		dialDnsCheckImg = (ImageView) dialContent.findViewById(R.id.dial_define_dns_cheak_img);
		dialDnsCheckLayout = (RelativeLayout) dialContent.findViewById(R.id.dial_define_dns_cheak_layout);
		// Flips dialDefineDns between "0" and "1", runs ExpandAnimation on the DNS layout and
		// swaps the check icon. It then rechecks the save state, because the DNS requirement has
		// changed.
		dialDnsCheckLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ExpandAnimation ea = new ExpandAnimation(dialDnsLayout,130);
				dialDnsLayout.startAnimation(ea);
				if("0".equals(dialDefineDns)){
					dialDefineDns = "1";
					dialDnsCheckImg.setImageResource(R.mipmap.l_file_check_on);
				}else{
					dialDefineDns = "0";
					dialDnsCheckImg.setImageResource(R.mipmap.l_file_check_off);
				}
				setSaveBackground();
			}
		});
	}
	
	/**
	 * Builds the dynamic page the same way as the dial page, with only the two DNS fields and its
	 * own custom-DNS switch.
	 */
	public void initDynamicContent() {
		dynamicContent = LayoutInflater.from(InternetSet.this).inflate(
				R.layout.internet_set_dynamic, null);
		
		dynamicDnsEdit = (EditText) dynamicContent.findViewById(R.id.dynamic_dns_edit);
		dynamicDnsdeleteBtn = (ImageButton) dynamicContent.findViewById(R.id.dynamic_dns_delete);
		dynamicDnsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dynamicDnsEditLength = s.length();  
				setSaveBackground();
				editTxtchange(dynamicDnsEditLength, dynamicDnsEdit, dynamicDnsdeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dynamicDnsEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dynamicDnsdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		dynamicDnsbEdit = (EditText) dynamicContent.findViewById(R.id.dynamic_dnsb_edit);
		dynamicDnsbdeleteBtn = (ImageButton) dynamicContent.findViewById(R.id.dynamic_dnsb_delete);
		dynamicDnsbEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dynamicDnsbEditLength = s.length();  
				setSaveBackground();
				editTxtchange(dynamicDnsbEditLength, dynamicDnsbEdit, dynamicDnsbdeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dynamicDnsbEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dynamicDnsbdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		dynamicSaveBtn = (Button) dynamicContent.findViewById(R.id.dynamic_save_btn);
		dynamicSaveBtn.setOnClickListener(new saveOnClick());
		
		dynamicDnsLayout = (LinearLayout) dynamicContent.findViewById(R.id.dynamic_define_dns_layout);
		dynamicDnsCheckImg = (ImageView) dynamicContent.findViewById(R.id.dynamic_define_dns_cheak_img);
		dynamicDnsCheckLayout = (RelativeLayout) dynamicContent.findViewById(R.id.dynamic_define_dns_cheak_layout);
		// Same toggle as on the dial page, for dynamicDefineDns.
		dynamicDnsCheckLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ExpandAnimation ea = new ExpandAnimation(dynamicDnsLayout,130);
				dynamicDnsLayout.startAnimation(ea);
				if("0".equals(dynamicDefineDns)){
					dynamicDefineDns = "1";
					dynamicDnsCheckImg.setImageResource(R.mipmap.l_file_check_on);
				}else{
					dynamicDefineDns = "0";
					dynamicDnsCheckImg.setImageResource(R.mipmap.l_file_check_off);
				}
				setSaveBackground();
			}
		});
	}

	/**
	 * Builds the static page. The watchers use the delete-button fields that are assigned further
	 * down. They run only when text changes, which happens after this method has returned.
	 */
	public void initStaticContent() {
		staticContent = LayoutInflater.from(InternetSet.this).inflate(
				R.layout.internet_set_static, null);
		ipAddressEdit = (EditText) staticContent
				.findViewById(R.id.ip_address_edit);
		subnetMaskEdit = (EditText) staticContent
				.findViewById(R.id.subnet_mask_edit);
		defaultGatewayEdit = (EditText) staticContent
				.findViewById(R.id.default_gateway_edit);
		dnsEdit = (EditText) staticContent.findViewById(R.id.dns_edit);
		dnsbEdit = (EditText) staticContent.findViewById(R.id.dnsb_edit);
		ipAddressEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		subnetMaskEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		defaultGatewayEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dnsEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dnsbEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		ipAddressEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ipAddressEditLength = s.length();
				setSaveBackground();
				editTxtchange(ipAddressEditLength, ipAddressEdit, ipAddressdeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		subnetMaskEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				subnetMaskEditLength = s.length();
				setSaveBackground();
				editTxtchange(subnetMaskEditLength, subnetMaskEdit, subnetMaskdeleteBtn);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		defaultGatewayEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				defaultGatewayEditLength = s.length();
				setSaveBackground();
				editTxtchange(defaultGatewayEditLength, defaultGatewayEdit, defaultGatewaydeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dnsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dnsEditLength = s.length();
				setSaveBackground();
				editTxtchange(dnsEditLength, dnsEdit, dnsdeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dnsbEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dnsbEditLength = s.length();
				setSaveBackground();
				editTxtchange(dnsbEditLength, dnsbEdit, dnsbdeleteBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ipAddressdeleteBtn = (ImageButton) staticContent
				.findViewById(R.id.ip_address_delete);
		subnetMaskdeleteBtn = (ImageButton) staticContent
				.findViewById(R.id.subnet_mask_delete);
		defaultGatewaydeleteBtn = (ImageButton) staticContent
				.findViewById(R.id.default_gateway_delete);
		dnsdeleteBtn = (ImageButton) staticContent.findViewById(R.id.dns_delete);
		dnsbdeleteBtn = (ImageButton) staticContent
				.findViewById(R.id.dnsb_delete);
		ipAddressdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		subnetMaskdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		defaultGatewaydeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		dnsdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		dnsbdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		staticSaveBtn = (Button) staticContent.findViewById(R.id.static_save_btn);
		staticSaveBtn.setOnClickListener(new saveOnClick());
	}

	/**
	 * Hides the delete button when the field is empty. When the field has text, the button is
	 * shown only if the field has focus; otherwise its visibility is left to the focus handlers.
	 */
	public void editTxtchange(int editLen, EditText edit, ImageButton deleteBtn) {
		if (editLen == 0) {
			deleteBtn.setVisibility(View.GONE);
		} else {
			if (edit.hasFocus()) {
				deleteBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	// 编辑框获取焦点监听事件
	private class OnFocusChangeImpl implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			// Any focus change on a page, gained or lost, first hides all of that page's delete
			// buttons, then shows the one for this field if the field holds text.
			switch (arg0.getId()) {
			case R.id.internet_name_edit:
				OnDialFoucsChange(internetEditLength, internetDeleteBtn);
				break;
			case R.id.password_edit:
				OnDialFoucsChange(pwdEditLength, pwdDeleteBtn);
				break;
			case R.id.dial_dns_edit:
				OnDialFoucsChange(dialDnsEditLength, dialDnsdeleteBtn);
				break;
			case R.id.dial_dnsb_edit:
				OnDialFoucsChange(dialDnsbEditLength, dialDnsbdeleteBtn);
				break;	
			case R.id.dynamic_dns_edit:
				OnDynamicFoucsChange(dynamicDnsEditLength, dynamicDnsdeleteBtn);
				break;
			case R.id.dynamic_dnsb_edit:
				OnDynamicFoucsChange(dynamicDnsbEditLength, dynamicDnsbdeleteBtn);
				break;
			case R.id.ip_address_edit:
				OnStaticFoucsChange(ipAddressEditLength, ipAddressdeleteBtn);
				break;
			case R.id.subnet_mask_edit:
				OnStaticFoucsChange(subnetMaskEditLength, subnetMaskdeleteBtn);
				// On entering an empty mask field, fills a class-based default from the IP field.
				if (hasFocus) {
					setSubnetMask(subnetMaskEdit, ipAddressEdit.getText().toString());
				}
				break;
			case R.id.default_gateway_edit:
				OnStaticFoucsChange(defaultGatewayEditLength, defaultGatewaydeleteBtn);
				// On entering an empty gateway field, fills a default from the IP and mask fields.
				if (hasFocus) {
					setDefaultGateway(defaultGatewayEdit, ipAddressEdit.getText().toString(),subnetMaskEdit.getText().toString());
				}
				break;
			case R.id.dns_edit:
				OnStaticFoucsChange(dnsEditLength, dnsdeleteBtn);
				break;
			case R.id.dnsb_edit:
				OnStaticFoucsChange(dnsbEditLength, dnsbdeleteBtn);
				break;
			}
		}
	}

	// 删除按钮点击事件
	private class OnDeleteBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Clearing the text fires the field's TextWatcher, which zeroes its length, hides the
			// button and updates the save state.
			switch (arg0.getId()) {
			case R.id.internet_name_delete:
				internetEdit.setText("");
				break;
			case R.id.pwd_delete:
				pwdEdit.setText("");
				break;
			case R.id.dynamic_dns_delete:
				dynamicDnsEdit.setText("");
				break;
			case R.id.dynamic_dnsb_delete:
				dynamicDnsbEdit.setText("");
				break;
			case R.id.ip_address_delete:
				ipAddressEdit.setText("");
				break;
			case R.id.subnet_mask_delete:
				subnetMaskEdit.setText("");
				break;
			case R.id.default_gateway_delete:
				defaultGatewayEdit.setText("");
				break;
			case R.id.dns_delete:
				dnsEdit.setText("");
				break;
			case R.id.dnsb_delete:
				dnsbEdit.setText("");
				break;
			case R.id.dial_dns_delete:
				dialDnsEdit.setText("");
				break;
			case R.id.dial_dnsb_delete:
				dialDnsbEdit.setText("");
				break;		
			}
		}
	}

    /**
     * Hides all four dial delete buttons, then shows imbtn if changedCount is nonzero.
     * changedCount is the stored length of the field whose focus changed.
     */
    public void OnDialFoucsChange(int changedCount, ImageButton imbtn) {
        internetDeleteBtn.setVisibility(View.GONE);
        pwdDeleteBtn.setVisibility(View.GONE);
        dialDnsdeleteBtn.setVisibility(View.GONE);
		dialDnsbdeleteBtn.setVisibility(View.GONE);
        if (changedCount != 0)
            imbtn.setVisibility(View.VISIBLE);

    }
    
    /**
     * Same as the dial version, for the two dynamic DNS buttons.
     */
    public void OnDynamicFoucsChange(int changedCount, ImageButton imbtn) {
    	dynamicDnsdeleteBtn.setVisibility(View.GONE);
    	dynamicDnsbdeleteBtn.setVisibility(View.GONE);
		if (changedCount != 0)
			imbtn.setVisibility(View.VISIBLE);
		
	}

    /**
     * Same as the dial version, for the five static buttons.
     */
    public void OnStaticFoucsChange(int changedCount, ImageButton imbtn) {
		ipAddressdeleteBtn.setVisibility(View.GONE);
		subnetMaskdeleteBtn.setVisibility(View.GONE);
		defaultGatewaydeleteBtn.setVisibility(View.GONE);
		dnsdeleteBtn.setVisibility(View.GONE);
		dnsbdeleteBtn.setVisibility(View.GONE);
		if (changedCount != 0)
			imbtn.setVisibility(View.VISIBLE);
	}

	// RadioButton点击事件
	private class OnCheckedChangeImpl implements
			RadioButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
			// Only a box becoming checked acts. The unchecks done below call back with ischeck
			// false and are ignored, which stops the recursion.
			if (ischeck) {
				switch (arg0.getId()) {
				case R.id.dial_box:
					dynamicBox.setChecked(false);
					staticBox.setChecked(false);
					viewPager.setCurrentItem(dialPage);
					setBoxTxtColor(dialBox,dynamicBox,staticBox);
					break;
				case R.id.dynamic_box:
					dialBox.setChecked(false);
					staticBox.setChecked(false);
					viewPager.setCurrentItem(dynamicPage);
					setBoxTxtColor(dynamicBox,dialBox,staticBox);
					break;
				case R.id.static_box:
					dynamicBox.setChecked(false);
					dialBox.setChecked(false);
					viewPager.setCurrentItem(staticPage);
					setBoxTxtColor(staticBox,dialBox,dynamicBox);
					break;

				}
				// The save state is recomputed for the newly shown page.
				setSaveBackground();
			}
		}
	}

	/**
	 * Highlights the selected box in the main blue and greys out the other two.
	 */
	public void setBoxTxtColor(RadioButton selectedBox, RadioButton otherBox1,
			RadioButton otherBox2) {
		selectedBox.setTextColor(getResources().getColor(R.color.main_blue_color));
		otherBox1.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
		otherBox2.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
	}

	public void changeMainContent(LinearLayout yes, LinearLayout no,
			LinearLayout no1) {
		// Shows the first layout and hides the other two.
		yes.setVisibility(View.VISIBLE);
		no.setVisibility(View.GONE);
		no1.setVisibility(View.GONE);
	}

	/**
	 * Short toast centred on the screen, used for validation messages.
	 */
	public void showToast(int txt) {
		Toast toast = Toast.makeText(InternetSet.this, txt, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// IP地址与路由器IP在同一网段
	public boolean isSameNetworkSegment(String ip, String subnetMask) {
		if (mLan_gateway == null || mLan_gateway.equals("")) {
			return false;
		}
		String ip_s[] = ip.split("\\.");
		String gateway_s[] = mLan_gateway.split("\\.");
		String subnet_s[] = subnetMask.split("\\.");
		String ipNetwork = "";
		String gatewayNetwork = "";
		for (int i = 0; i < ip_s.length; i++) {
			ipNetwork += (Integer.valueOf(ip_s[i]) & Integer.valueOf(subnet_s[i]));
			gatewayNetwork += (Integer.valueOf(gateway_s[i]) & Integer.valueOf(subnet_s[i]));
		}
		if (ipNetwork.equals(gatewayNetwork)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 根据ip设置默认的子掩码
	 * A类IP：1.0.0.1-126.255.255.254;默认网络掩码:255.0.0.0
	 * B类IP：128.1.0.1-191.255.255.254；默认网络掩码:255.255.0.0
	 * C类IP：192.0.1.1-223.255.254.254；默认网络掩码:255.255.255.0
	 */
	public void setSubnetMask(EditText subnetMaskEdit,String ipAddress) {
		if(!subnetMaskEdit.getText().toString().equals("")){	//防止重复调用
			return;
		}
		// An empty or invalid IP drops focus, hides the keyboard and shows the reason, leaving the
		// mask empty.
		if(ipAddress.equals("")){
			subnetMaskEdit.clearFocus();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			showToast(R.string.tips_please_input_IP);
			return;
		}else if(!checkIP(ipAddress)){
			subnetMaskEdit.clearFocus();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			showToast(R.string.tips_ip_address_invalid);
			return;
		}
		int ip = Integer.valueOf(ipAddress.split("\\.")[0]);
		if(ip >= 0 && ip < 128){
			subnetMaskEdit.setText("255.0.0.0");
		}else if(ip >= 128 && ip < 192){
			subnetMaskEdit.setText("255.255.0.0");
		}else if(ip >= 192 && ip < 224){
			subnetMaskEdit.setText("255.255.255.0");
		}
	}
	
	/**
	 * 根据ip所属类别设置默认网关
	 * @param defaultGatewayEdit
	 * @param ipAddress
	 * @param subnetMask
	 */
	public void setDefaultGateway(EditText defaultGatewayEdit,String ipAddress,String subnetMask) {
		if(!defaultGatewayEdit.getText().toString().equals("")){	//防止重复调用
			return;
		}
		// Needs a valid IP and a valid contiguous mask. Each failure clears focus, hides the
		// keyboard and shows its own toast.
		if(ipAddress.equals("")){
			defaultGatewayEdit.clearFocus();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			showToast(R.string.tips_please_input_IP);
			return;
		}else if(subnetMask.equals("")){
			defaultGatewayEdit.clearFocus();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			showToast(R.string.tips_please_input_subnetMask);
			return;
		}else if(!checkIP(ipAddress)){
			defaultGatewayEdit.clearFocus();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			showToast(R.string.tips_ip_address_invalid);
			return;
		}else if(!checkIP(subnetMask) || !checkSubnetMask(subnetMask)){
			defaultGatewayEdit.clearFocus();
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			showToast(R.string.tips_subnetMask_invalid);
			return;
		} 
		String ip_s[] = ipAddress.split("\\.");
		int ip = Integer.valueOf(ip_s[0]);
		if(ip >= 0 && ip < 128){
			defaultGatewayEdit.setText(ip_s[0]+".1.1.1");
			return;
		}else if(ip >= 128 && ip < 192){
			defaultGatewayEdit.setText(ip_s[0]+"."+ip_s[1]+".1.1");
			return;
		}else if(ip >= 192 && ip < 224){
			defaultGatewayEdit.setText(ip_s[0]+"."+ip_s[1]+"."+ip_s[2]+".1");
			return;
		}
	}

	// 规则是 * * * *
	public boolean checkIP(String ip) {
		if (ip.equals("")) {
			return true;
		} else {
			// 切割“.”
			String ips[] = ip.split("\\.");
			if (ips.length == 4) {
				int ip1, ip2, ip3, ip4;
				try {
					ip1 = Integer.parseInt(ips[0]);
					ip2 = Integer.parseInt(ips[1]);
					ip3 = Integer.parseInt(ips[2]);
					ip4 = Integer.parseInt(ips[3]);
				} catch (NumberFormatException e) {
					return false;
				}
				// 没有位数限制
				if (ip1 >= 0 && ip1 <= 255 & ip2 >= 0 & ip2 <= 255 & ip3 >= 0
						& ip3 <= 255 & ip4 >= 0 & ip4 <= 255) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean checkSubnetMask(String subnetMask) {
		// 切割“.”
		String ips[] = subnetMask.split("\\.");
		// 期望的格式是 **.**.**.**
		String binaryStr = "";
		for (int i = 0; i < ips.length; i++) {
			int binary = Integer.parseInt(ips[i]);
			String binaryStr1 = Integer.toBinaryString(binary);
			// 二进制不足8位时在前面补0
			Integer len = 8 - binaryStr1.length();
			for (int j = 0; j < len; j++) {
				binaryStr1 = "0" + binaryStr1;
			}
			binaryStr += binaryStr1;
		}
		if (binaryStr.matches("^[1]*[0]*$")) {
			return true;
		}
		return false;
	}

	/**
	 * Handles every save reply. Null means no reply: loading stops, isReboot clears and an error
	 * toast shows. Any status other than 200 shows the router's error code instead.
	 */
	private void handleInternetResponse(Message msg) {
		if (msg.obj == null) {
			mLoading.end();
			isReboot = false;// 停止loading 图片，停止等待重启倒计时
			Toast.makeText(InternetSet.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		InternetSetResponse response = (InternetSetResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			// On a local connection, when is_restart_network is not "0", the code waits 2000 ms
			// and then reconnects Wi-Fi. Any other success shows the success text and closes the
			// screen after 2000 ms.
			if (!DataCache.getInstance().isRemote()
					&& !"0".equals(response.getIs_restart_network())) {
				mLoading.setLoadTxt(R.string.loading_txt_save_success);
				mHandler.sendEmptyMessageDelayed(WIFI_SET_SUCCESS_DELAYED,
						WIFI_SET_SUCCESS_DELAYED);
			} else {
				mLoading.startSet(R.string.loading_txt_save_success);
				isReboot = false;// 停止loading 图片，停止等待重启倒计时
				mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, WIFI_SET_SUCCESS_DELAYED);
			}

		} else {
			mLoading.end();
			isReboot = false;// 停止loading 图片，停止等待重启倒计时
			Constants.showErrowCode(InternetSet.this,
					response.getError_code());
		}
	}

	/**
	 * Ignores the reply if the loading overlay is no longer shown, as after the user dismissed it
	 * with back. On failure, both custom-DNS layouts get ExpandAnimation and an error is shown.
	 */
	private void handleGetNetworkInfoRes(Message msg) {
		if (!mLoading.isShow()) {
			return;
		}
		mLoading.end();
		if (msg.obj == null) {
			ExpandAnimation ea = new ExpandAnimation(dynamicDnsLayout,130);
			dynamicDnsLayout.startAnimation(ea);
			ExpandAnimation ea2 = new ExpandAnimation(dialDnsLayout,130);
			dialDnsLayout.startAnimation(ea2);
			Toast.makeText(InternetSet.this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		GetNetworkInfoResponse response = (GetNetworkInfoResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			if (response != null) {
				getNetworkInfo = response;
				// When the router sends only the dial DNS set, it is copied into the dhcp fields,
				// so the dynamic page and its duplicate check have values.
				if(getNetworkInfo.getIs_defined_dns_dhcp() == null){
					getNetworkInfo.setIs_defined_dns_dhcp(getNetworkInfo.getIs_defined_dns());
					getNetworkInfo.setDefined_dns_dhcp(getNetworkInfo.getDefined_dns());
					getNetworkInfo.setDefined_dns_b_dhcp(getNetworkInfo.getDefined_dns_b());
				}
				initEdit(response);
			}
		} else {
			ExpandAnimation ea = new ExpandAnimation(dynamicDnsLayout,130);
			dynamicDnsLayout.startAnimation(ea);
			ExpandAnimation ea3 = new ExpandAnimation(dialDnsLayout,130);
			dialDnsLayout.startAnimation(ea3);
			Constants.showErrowCode(InternetSet.this,
					response.getError_code());
		}
	}
	
	/**
	 * Selects the page for network_type. "0" selects dial, or dynamic if the dial box is hidden;
	 * "1" or "3" selects dynamic; any other value selects static; null is treated like "0".
	 * Setting each text fires its TextWatcher, so lengths, delete buttons and save state follow.
	 * Finally, the two custom-DNS switches are restored from is_defined_dns and
	 * is_defined_dns_dhcp.
	 */
	private void initEdit(GetNetworkInfoResponse getNetworkInfo) {
		if(getNetworkInfo.getLan_gateway() != null){
			mLan_gateway = getNetworkInfo.getLan_gateway();
		}
		if (getNetworkInfo.getNetwork_type() != null) {
			if (getNetworkInfo.getNetwork_type().equals("0")) {
				if (dialBox.getVisibility() == View.VISIBLE) {
					dialBox.setChecked(true);
				} else {
					dynamicBox.setChecked(true);
				}
			} else if (getNetworkInfo.getNetwork_type().equals("1") || getNetworkInfo.getNetwork_type().equals("3")) {
				dynamicBox.setChecked(true);
			} else {
				staticBox.setChecked(true);
			}
		} else {
			if (dialBox.getVisibility() == View.VISIBLE) {
				dialBox.setChecked(true);
			} else {
				dynamicBox.setChecked(true);
			}
		}
		if (getNetworkInfo.getAccount() != null) {
			internetEdit.setText(getNetworkInfo.getAccount());
		}
		if (getNetworkInfo.getPassword() != null) {
			pwdEdit.setText(getNetworkInfo.getPassword());
		}
		if (getNetworkInfo.getDefined_dns_dhcp() != null) {
			dynamicDnsEdit.setText(getNetworkInfo.getDefined_dns_dhcp());
		}
		if (getNetworkInfo.getDefined_dns() != null) {
			dialDnsEdit.setText(getNetworkInfo.getDefined_dns());
		}
		if (getNetworkInfo.getDefined_dns_b_dhcp() != null) {
			dynamicDnsbEdit.setText(getNetworkInfo.getDefined_dns_b_dhcp());
		}
		if (getNetworkInfo.getDefined_dns_b() != null) {
			dialDnsbEdit.setText(getNetworkInfo.getDefined_dns_b());
		}
		if (getNetworkInfo.getIp_address() != null) {
			ipAddressEdit.setText(getNetworkInfo.getIp_address());
		}
		if (getNetworkInfo.getSubnet_mask() != null) {
			subnetMaskEdit.setText(getNetworkInfo.getSubnet_mask());
		}
		if (getNetworkInfo.getDefault_gateway() != null) {
			defaultGatewayEdit.setText(getNetworkInfo.getDefault_gateway());
		}
		if (getNetworkInfo.getDns() != null) {
			dnsEdit.setText(getNetworkInfo.getDns());
		}
		if (getNetworkInfo.getDns_b() != null) {
			dnsbEdit.setText(getNetworkInfo.getDns_b());
		}
		// Switch on: icon on and the layout animated. Switch off: the layout is hidden.
		if(getNetworkInfo.getIs_defined_dns() != null && "1".equals(getNetworkInfo.getIs_defined_dns())){
			dialDefineDns = "1";
			dialDnsCheckImg.setImageResource(R.mipmap.l_file_check_on);
			ExpandAnimation ea3 = new ExpandAnimation(dialDnsLayout,130);
			dialDnsLayout.startAnimation(ea3);
		}else{
			dialDnsLayout.setVisibility(View.GONE);
			dialDefineDns = "0";
			dialDnsCheckImg.setImageResource(R.mipmap.l_file_check_off);
		}
		if(getNetworkInfo.getIs_defined_dns_dhcp() != null && "1".equals(getNetworkInfo.getIs_defined_dns_dhcp())){
			ExpandAnimation ea = new ExpandAnimation(dynamicDnsLayout,130);
			dynamicDnsLayout.startAnimation(ea);
			
			dynamicDefineDns = "1";
			dynamicDnsCheckImg.setImageResource(R.mipmap.l_file_check_on);
		}else{
			dynamicDnsLayout.setVisibility(View.GONE);
			dynamicDefineDns = "0";
			dynamicDnsCheckImg.setImageResource(R.mipmap.l_file_check_off);
		}
	}

    /**
     * Ends the wait, reports the reconnect result from the Boolean in msg.obj, and closes the
     * screen in both cases.
     */
    public void wifiConnectSuccess(Message msg) {
        mLoading.startSet(R.string.loading_txt_save_success);
        isReboot = false;// 停止loading 图片，停止等待重启倒计时
        boolean isSuccess = (Boolean) msg.obj;
        if (isSuccess) {
            Toast.makeText(InternetSet.this, R.string.tips_wifi_connect_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(InternetSet.this, R.string.tips_wifi_connect_fail, Toast.LENGTH_SHORT).show();
        }
        DataCache.getInstance().finishActivity(InternetSet.this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored while a save is pending. If only the loading overlay is up, back
		// dismisses it, which also makes handleGetNetworkInfoRes drop a late reply. Returning
		// false skips super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isReboot) {// 设置成功后自动重启，这个过程不能使用返回键。
				return false;
			}
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			// Otherwise the screen is closed through DataCache before the default handling runs.
			DataCache.getInstance().finishActivity(InternetSet.this);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		// Cleared first, so messages still queued on the handler find null and stop before they
		// touch views.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	};
}
