/*
 * Shows the router's basic information and lets the user rename it. On creation it requests base
 * info through RouterManager, and the reply arrives on mHandler. refreshState then copies the
 * reply's fields into the status array, updates the shared DataCache router status and reloads the
 * list adapter. The adapter pairs each value with a label from the status_list resource by
 * position. For renaming, the name label and edit box swap visibility, and a confirmed new name is
 * checked by EditTextLimit before an update request is sent.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RouterBaseInfoResponse;
import com.fenvilin.smart.router.RouterManager;

@SuppressLint("HandlerLeak")
public class RouterStatus extends Activity {
	private ListView list;
	private StateAdapter mAdapter;
	private RouterManager mRouterManager;
	private Loading mLoading;
	/**
	 * One value per list row, indexed in step with statusExplain; refreshState writes slots 0 to
	 * 11, so the label array needs at least 12 entries.
	 */
	private String[] status;
	private String[] statusExplain;
	private TextView title;
	private TextView routerName;
	private EditText routerNameEdit;
	private ImageButton returnBtn, editNameBtn;
	private Button editConfirmBtn;
	private EditTextLimit editTextLimit;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy nulls this field so replies arriving afterwards are ignored.
			if (mHandler == null)
				return;
			switch (msg.what) {
			case 21:
				handlerRouterStateRes(msg);
				break;
			case 68:
				handlerUpdateRouterNameRes(msg);
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_status);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.router_status);
		routerName = (TextView) findViewById(R.id.router_name);
		routerNameEdit = (EditText) findViewById(R.id.router_name_edit);
		// Prefills from the cached name so the screen shows a name before the base-info reply
		// arrives.
		if (!DataCache.getInstance().getmRouterStatus().getName().equals("")) {
			routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
			routerNameEdit.setText(DataCache.getInstance().getmRouterStatus().getName());
		}
		mRouterManager = new RouterManager();
		mLoading = new Loading(this, R.id.loading);
		statusExplain = getResources().getStringArray(R.array.status_list);
		status = new String[statusExplain.length];
		editTextLimit = new EditTextLimit(this);
		editTextLimit.setMsg(getString(R.string.tips_router_name));
		routerNameEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the character just before the cursor is passed on, so an edit with the
				// cursor at position 0 is not checked.
				selectionStart = routerNameEdit.getSelectionStart();
				selectionEnd = routerNameEdit.getSelectionEnd();
				if (s == null || s.length() == 0)
					return;
				if (selectionStart > 0) {
					char tempChar = s.charAt(selectionStart - 1);
					// Passes the newly typed character, the current length, the ROUTER_NAME_LENGTH
					// limit and the selection bounds to EditTextLimit.
					editTextLimit.ChineseAndLength(s, tempChar, s.length(), Constants.ROUTER_NAME_LENGTH, selectionStart, selectionEnd);
				}
			}
		});
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterStatus.this, editTextLimit);
			}
		});
		editNameBtn = (ImageButton) findViewById(R.id.name_edit);
		editNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				routerNameEdit.setVisibility(View.VISIBLE);
				routerName.setVisibility(View.GONE);
				editConfirmBtn.setVisibility(View.VISIBLE);
				editNameBtn.setVisibility(View.INVISIBLE);
				// Places the cursor at the end of the current name.
				routerNameEdit.setSelection(routerNameEdit.getText().toString().length());
			}
		});
		editConfirmBtn = (Button) findViewById(R.id.name_edit_confirm);
		editConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newRouterName = routerNameEdit.getText().toString();
				// An unchanged name leaves edit mode without sending any request.
				if (newRouterName.equals(DataCache.getInstance().getmRouterStatus().getName())) {
					returnEditName();
					return;
				}
				if (newRouterName.equals("")) {
					Toast.makeText(RouterStatus.this, R.string.tips_router_name_is_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// If either check fails, the handler returns with the edit box still open and
				// nothing sent.
				if (!editTextLimit.startWithLetterAndNumber(newRouterName)) {
					return;
				}
				if (editTextLimit.endWidthSpace(newRouterName)) {
					return;
				}
				// Edit mode is left and the label shows the new text before the server replies.
				returnEditName();
				if (mRouterManager.updateRouterName(mHandler, newRouterName)) {
					mLoading.startSet(R.string.loading_txt_modify);
				} else {
					Toast.makeText(RouterStatus.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		list = (ListView) findViewById(R.id.state_list);
		mAdapter = new StateAdapter(this);
		list.setAdapter(mAdapter);
		getStatus();
	}

	/**
	 * The loading view is shown only if the request was actually sent.
	 */
	public void getStatus() {
		if (mRouterManager.routerBaseInfo(mHandler)) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	public void refreshState(RouterBaseInfoResponse response) {
		// A missing or empty name shows a default label and leaves the cached name unchanged.
		if (response.getName() == null || response.getName().equals("")) {
			routerName.setText(R.string.SkyWorth_Router);
			routerNameEdit.setText(R.string.SkyWorth_Router);
		} else {
			routerName.setText(response.getName());
			routerNameEdit.setText(response.getName());
			DataCache.getInstance().getmRouterStatus().setName(response.getName());
		}
		// Model RN3 is shown as R3.
		if ("RN3".equals(response.getModel())) {
			response.setModel("R3");
		}
		status[0] = response.getModel();
		status[1] = response.getVersion();
		status[2] = Util.MBTranformtoFloat(response.getStore());
		status[3] = Util.MBTranformtoFloat(response.getFree());
		// An empty run time becomes 0 so Long.parseLong does not fail on it; the same minute count
		// feeds both the row text and the cached running time.
		if (response.getRun_time() == null || response.getRun_time().equals("")) {
			response.setRun_time("0");
		}
		status[4] = Util.minutesToString(Long.parseLong(response.getRun_time()));
		DataCache.getInstance().getmRouterStatus()
				.setRun_time(Util.minutesToRunningTime(Long.parseLong(response.getRun_time())));
		if (response.getConnect_terminal() == null || response.getConnect_terminal().equals("")) {
			status[5] = "0";
			DataCache.getInstance().getmRouterStatus().setConnect_terminal("0");
		} else {
			status[5] = response.getConnect_terminal();
			DataCache.getInstance().getmRouterStatus().setConnect_terminal(response.getConnect_terminal());
		}
		status[6] = Util.MBTranformtoFloat(response.getTotal_upload());
		status[7] = Util.MBTranformtoFloat(response.getTotal_download());
		// Only the exact value 1 counts as connected; null or any other value is shown as broken
		// and cached as not ok.
		if (response.getNetwork_status() != null && response.getNetwork_status().equals("1")) {
			status[8] = getString(R.string.tips_network_connect_normal);
			DataCache.getInstance().getmRouterStatus().setIs_network_status_ok(true);
		} else {
			status[8] = getString(R.string.tips_network_connect_break);
			DataCache.getInstance().getmRouterStatus().setIs_network_status_ok(false);
		}
		status[9] = response.getLan_ip();
		status[10] = response.getWan_ip();
		// The MAC row comes from the cache, not from this response.
		status[11] = DataCache.getInstance().getmRouterStatus().getMac();
		// Re-adds one item per slot; the items set only the row count, because getView reads
		// status and statusExplain by position.
		mAdapter.clear();
		for (int i = 0; i < status.length; i++) {
			mAdapter.add(status[i]);
		}
	}

	/**
	 * Hides the keyboard and swaps back to the label, copying the edit box text into it.
	 */
	public void returnEditName() {
		DataCache.getInstance().hideInputMethodManager(RouterStatus.this);
		routerNameEdit.setVisibility(View.GONE);
		routerName.setVisibility(View.VISIBLE);
		routerName.setText(routerNameEdit.getText().toString());
		editConfirmBtn.setVisibility(View.INVISIBLE);
		editNameBtn.setVisibility(View.VISIBLE);
	}

	public void handlerRouterStateRes(Message msg) {
		// A reply that arrives after back has closed the loading view is dropped, so the list is
		// not refreshed once the user has cancelled.
		if (!mLoading.isShow()) {
			return;
		}
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		RouterBaseInfoResponse response = (RouterBaseInfoResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			refreshState(response);
		} else {
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	/**
	 * Unlike the base-info handler, this one does not check whether loading is still shown. On
	 * status 200 the label is set from the cached name.
	 */
	public void handlerUpdateRouterNameRes(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
		} else {
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a running load, then leaves edit mode; only when neither applies does
		// it finish the activity. Returning false in the first two cases keeps super from handling
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			if (editConfirmBtn.getVisibility() == View.VISIBLE) {
				returnEditName();
				return false;
			}
			DataCache.getInstance().finishActivity(this, editTextLimit);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rows are inflated fresh on every call; the view passed in is not reused.
	 */
	private class StateAdapter extends ArrayAdapter<String> {
		private Context context;

		public StateAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.router_state_list_item, parent, false);
			View sp = view.findViewById(R.id.splite_line);
			// Divider colours cycle every three rows: position 4 gives 4 % 3 = 1, the second
			// colour.
			int mode = position % 3;
			if (mode == 0) {
				sp.setBackgroundColor(getResources().getColor(R.color.status_splite_one));
			} else if (mode == 1) {
				sp.setBackgroundColor(getResources().getColor(R.color.status_splite_two));
			} else {
				sp.setBackgroundColor(getResources().getColor(R.color.status_splite_three));
			}
			((TextView) view.findViewById(R.id.status_explain)).setText(statusExplain[position]);
			// A slot not yet filled leaves the value text as inflated.
			if (status[position] != null)
				((TextView) view.findViewById(R.id.status)).setText(status[position]);
			return view;
		}

	}

	@Override
	protected void onDestroy() {
		// Dropping the references and the handler before super.onDestroy keeps queued replies from
		// reaching released views.
		list = null;
		mAdapter = null;
		statusExplain = null;
		status = null;
		mRouterManager = null;
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
