/*
 * Shows one router terminal, found by the "mac" intent extra, and lets the user rename it, change
 * its upload and download limits, flip its three access switches and blacklist it. Displayed
 * values come from the TerminalInfo snapshot that DataCache holds. Edits go out through
 * RouterManager, which is handed mHandler. Replies are handled on the main thread: the loading
 * notice ends, the result is shown and the views are reloaded from the cache. A Timer reloads only
 * the terminal logo every eight seconds. onDestroy nulls mHandler so that late messages are
 * ignored.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.TerminalInfo;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.router.RouterManager;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself with DataCache in onCreate and closes through
 * DataCache.finishActivity. Every view update is funnelled through mHandler, whether it is
 * triggered by a router reply or by the Timer thread.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class TerminalManagerDetial extends Activity {
    
    // terminalControl and setBlackList return a boolean. When it is false, the callers show a
    // network error toast instead of starting the loading notice.
    private RouterManager mRouterManager;

    private TextView title;
    // Started in onCreate. It is cancelled by the return button, by Back when no editor is open,
    // and in onDestroy.
    private Timer timer;
    
    private Intent mIntent;
    // Key for DataCache.getTerminal and for every router request. It is compared
    // case-insensitively with DataCache.getMac to detect when the terminal is this phone itself.
    private String mac;
    private ViewGroup setBlackLayout;
    
    private ChangeSize mChangeSize;
    
    private EditTextLimit mEditTextLimit;
    private EditText terminalName;
    private TextView terminalNameTxt;
    private ImageButton editTerminalName;
    private Button editConfirmBtn;
    
    private ImageButton returnBtn;
    
    private ImageView terminalType;
    private ImageView terminalTypeBg;
    
    private MySwitch internerAccess;
    private MySwitch privateAccess;
    private MySwitch publicAccess;
    
    private TextView totalTime;
    private TextView upSpeed;
    private TextView downSpeed;
    
    private TextView connectionType;
    private ImageView connectionStrength;
    private TextView totalFlow;
    private TextView ip_address;
    private TextView mac_address;
    
    private EditText upSpeedEdit;
    private TextView upSpeedTxt;
    private TextView upSpeedKB;
    
    private EditText downSpeedEdit;
    private TextView downSpeedTxt;
    private TextView downSpeedKB;

    private ImageButton upSpeedEditImg;
    private Button upSpeedConfirmBtn;
    private ImageButton downSpeedEditImg;
    private Button downSpeedConfirmBtn;
    
    private ViewGroup limitLayout;
    private ViewGroup priorityLayout;
    private TextView priority;

    private MySwitch setBlack;
    
    // Last non-null snapshot read from DataCache. It stays null until the cache has an entry for
    // mac, and refreshTerminal and refreshTerminalType skip all work while it is null.
    private TerminalInfo terminalInfo;
    
    private Loading mLoading;
    
    // The what value that refreshTask posts every period to reload the logo.
    private static final int REFRESH = 1000;
    
    // Created as a field, so it is bound to the thread that builds the activity. Messages posted
    // from the Timer thread are therefore handled on the UI thread.
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            
            // onDestroy nulls mHandler, so messages that arrive after the activity is destroyed,
            // such as the delayed NETWORK_SET_DELAY or a late router reply, are dropped here.
            if ( mHandler == null ) {
                return;
            }
            
            // For the router replies, obj carries a NoBodyResponse or null. Both reply handlers
            // check for null before casting.
            switch (msg.what) {
            // terminal control response
            case 53:
                handleTerminalControlResponse(msg);
                break;
            // blacklist response
            case 310:
                handleSetBlackListResponse(msg);
                break;
            case REFRESH:
                refreshTerminalType();
                break;
            // delayed end of the local save notice
            case Constants.NETWORK_SET_DELAY:
                mLoading.end();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.terminal_manager_detial);
        DataCache.getInstance().addActivity(this);
        
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.terminal_manager_detial);
        
        mRouterManager = new RouterManager();
        mLoading = new Loading(this, R.id.loading);
        
        mIntent = getIntent();
        // A missing extra leaves mac null. switchMethod checks for null before comparing it with
        // this phone's MAC.
        mac = mIntent.getStringExtra("mac");

        setBlackLayout = (ViewGroup) findViewById(R.id.set_black_layout);
        // The int extra is used directly as a visibility constant, and it falls back to GONE when
        // absent. refreshTerminal later hides the layout again for LAN terminals, whatever the
        // extra said.
        setBlackLayout.setVisibility(mIntent.getIntExtra("can_blacklist", View.GONE));
        
        mChangeSize = new ChangeSize(this);
        
        mEditTextLimit = new EditTextLimit(this);
        mEditTextLimit.setMsg(this.getString(R.string.tips_terminal_name));
        terminalName = (EditText) findViewById(R.id.terminal_name);
        terminalNameTxt = (TextView) findViewById(R.id.terminal_name_txt);
        editTerminalName = (ImageButton) findViewById(R.id.terminal_name_edit);
        editConfirmBtn = (Button) findViewById(R.id.terminal_name_edit_confirm);
        // Switches the name row from the read-only label to the editor. returnEditName reverses
        // each of these four visibility changes.
        editTerminalName.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                terminalName.setVisibility(View.VISIBLE);
                terminalNameTxt.setVisibility(View.GONE);
                editConfirmBtn.setVisibility(View.VISIBLE);
                editTerminalName.setVisibility(View.INVISIBLE);
            }
        });
        // The watcher keeps the range of the latest edit so that afterTextChanged can examine only
        // the inserted characters.
        terminalName.addTextChangedListener(new TextWatcher() {
            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is where the new text begins and count is how many characters were
                // inserted. A pure deletion gives count 0, so the loop below does nothing.
                changeStart = start;
                changeCount = count;
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {

                if (s == null || s.length() == 0) {
                    return;
                }

                // Every character this change inserted is checked, last first, so a pasted comma
                // or quote is removed wherever it lands. The special-character check is skipped
                // for a character the comma and quote check has already removed.
                int begin = changeStart;
                // Worked example: pasting "a,b" at index 2 gives changeStart 2 and changeCount 3,
                // so indexes 4, 3 and 2 are checked. Going from last to first means a removal does
                // not shift the indexes still to be checked. Math.min clamps the range to the
                // current text length.
                for (int i = Math.min(changeStart + changeCount, s.length()) - 1; i >= begin; i--) {
                    if ( !mEditTextLimit.CommaAndQuotationLimit(s, s.charAt(i), i + 1, i + 1) ) {
                        mEditTextLimit.SpecialCharacterLimit(s, s.charAt(i), i + 1, i + 1);
                    }
                }
            }
        });
        editConfirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String name = terminalName.getText().toString();
                // A valid name has 1 to 16 characters. A 17-character name gets the length toast
                // and the editor stays open.
                if(name.length() > 16 || name.equals("")){
                    Toast toast = Toast.makeText(TerminalManagerDetial.this, R.string.tips_terminal_name_length,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{
                    // A name with a leading or trailing space returns here, which leaves the
                    // editor open and sends nothing.
                    if ( mEditTextLimit.startWithSpace(name) ) {
                        return;
                    } else if ( mEditTextLimit.endWidthSpace(name) ) {
                        return;
                    }
                    
                    // The typed text is copied into the label before the comparison below. An
                    // unchanged name therefore just closes the editor without a request.
                    returnEditName();
                    
                    if(name.equals(terminalInfo.getName())){
                        return;
                    }
                    String model = DataCache.getInstance().getmRouterStatus().getModel();
                    // These two models store the name only on the phone, in Database and the
                    // terminal cache, instead of sending it to the router. The save notice is
                    // ended NETWORK_SET_SUCCESS_DELAYED ms later by message NETWORK_SET_DELAY.
                    if ( "RN340".equals(model) || "Router 1200S".equals(model) ) {
                        Database.getInstance().addTerminal(mac, name);
                        DataCache.getInstance().getTerminal(mac).setName(name);
                        mLoading.startSet(R.string.loading_txt_save_success);
                        mHandler.sendEmptyMessageDelayed(Constants.NETWORK_SET_DELAY, Constants.NETWORK_SET_SUCCESS_DELAYED);
                    } else {
                        // The name goes in the argument slot right after the handler. Every other
                        // setting slot is null, so only the name is sent.
                        if (mRouterManager.terminalControl(mHandler, name, mac, null, null, null, null, null)) {
                            DataCache.getInstance().hideInputMethodManager(TerminalManagerDetial.this);
                            mLoading.setLoadTxt(R.string.loading_txt_setting);
                            mLoading.start();
                        } else {
                            Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Stopping the timer before finishing means refreshTask does not keep posting to
                // this screen.
                if (timer != null) {
                    timer.cancel();
                }

                DataCache.getInstance().finishActivity(TerminalManagerDetial.this);
            }
        });
        
        terminalType = (ImageView) findViewById(R.id.terminal_type);
        terminalTypeBg = (ImageView) findViewById(R.id.terminal_type_bg);
        mChangeSize.changeViewHeight(terminalTypeBg, 115, 2.13d);
        mChangeSize.changeViewHeight(terminalType, 115, 2.13d);
        
        internerAccess = (MySwitch) findViewById(R.id.interner_access);
        privateAccess = (MySwitch) findViewById(R.id.private_access);
        publicAccess = (MySwitch) findViewById(R.id.public_access);

        totalTime = (TextView) findViewById(R.id.total_time);
        upSpeed = (TextView) findViewById(R.id.up_speed);
        downSpeed = (TextView) findViewById(R.id.down_speed);

        connectionType = (TextView) findViewById(R.id.connection_type);
        connectionStrength = (ImageView) findViewById(R.id.connection_strength);
        totalFlow = (TextView) findViewById(R.id.total_flow);
        ip_address = (TextView) findViewById(R.id.ip_address);
        mac_address = (TextView) findViewById(R.id.mac_address);
        
        upSpeedEdit = (EditText) findViewById(R.id.up_speed_edit);
        upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
        upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);

        downSpeedEdit = (EditText) findViewById(R.id.down_speed_edit);
        downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
        downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);
        upSpeedEditImg = (ImageButton) findViewById(R.id.up_speed_edit_img);
        upSpeedConfirmBtn = (Button) findViewById(R.id.up_speed_edit_confirm);
        // Opens the upload editor and sets the unit label to the KB string while editing.
        // returnEditUpSpeed later restores both the label and the text from terminalInfo.
        upSpeedEditImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                upSpeedTxt.setVisibility(View.GONE);
                upSpeedKB.setText(R.string.KB);
                upSpeedEdit.setVisibility(View.VISIBLE);
                upSpeedConfirmBtn.setVisibility(View.VISIBLE);
                upSpeedEditImg.setVisibility(View.INVISIBLE);
            }
        });

        upSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Worked example: an empty field shows a toast. "20000" is over 10000 and is
                // refused. "512" when the current limit is already "512" shows the repeat toast
                // and closes the editor. "256" sends a request.
                String inputCount = upSpeedEdit.getText().toString();
                if ( inputCount.equals("") ) {
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values above 10000, or too long to fit in a long, are refused before any
                // request.
                long inputCountSize;
                try {
                    inputCountSize = Long.valueOf(inputCount);
                } catch (NumberFormatException e) {
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (inputCountSize > 10000) {
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The current limit is parsed from terminalInfo so it can be compared numerically
                // with the input, which means "0512" and "512" count as equal.
                long limitSpeed = Long.valueOf(terminalInfo.getLimit_upload());

                if(inputCountSize != limitSpeed){
                    // The upload limit goes in the slot right after mac. The download slot and the
                    // three access slots stay null.
                    if (mRouterManager.terminalControl(mHandler, null, mac, String.valueOf(inputCountSize), null, null,
                            null, null)) {
                        
                        mLoading.start(R.string.loading_txt_speed_limit);
                        
                        DataCache.getInstance().hideInputMethodManager(TerminalManagerDetial.this);
                    } else {
                        Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_repeat, Toast.LENGTH_SHORT).show();
                    returnEditUpSpeed();
                }
            }
        });
        
        downSpeedEditImg = (ImageButton) findViewById(R.id.down_speed_edit_img);
        downSpeedConfirmBtn = (Button) findViewById(R.id.down_speed_edit_confirm);
        downSpeedEditImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                downSpeedTxt.setVisibility(View.GONE);
                downSpeedKB.setText(R.string.KB);
                downSpeedEdit.setVisibility(View.VISIBLE);
                downSpeedConfirmBtn.setVisibility(View.VISIBLE);
                downSpeedEditImg.setVisibility(View.INVISIBLE);
            }
        });

        // Mirrors the upload confirm button, but reads terminalInfo's download limit and fills the
        // argument slot after the upload one.
        downSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String inputCount = downSpeedEdit.getText().toString();
                if ( inputCount.equals("") ) {
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                long inputCountSize;
                try {
                    inputCountSize = Long.valueOf(inputCount);
                } catch (NumberFormatException e) {
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (inputCountSize > 10000) {
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_dowmSpeed_size, Toast.LENGTH_SHORT).show();
                    return;
                }
                long limitSpeed = Long.valueOf(terminalInfo.getLimit_download());
                if(inputCountSize != limitSpeed){
                    if (mRouterManager.terminalControl(mHandler, null, mac, null,String.valueOf(inputCountSize), null, null, null)) {
                        mLoading.start(R.string.loading_txt_speed_limit);
                        
                        DataCache.getInstance().hideInputMethodManager(TerminalManagerDetial.this);
                    } else {
                        Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_downSpeed_repeat, Toast.LENGTH_SHORT).show();
                    returnEditDownSpeed();
                }
            }
        });
        
        limitLayout = (ViewGroup) findViewById(R.id.limit_layout);
        priorityLayout = (ViewGroup) findViewById(R.id.priority_layout);
        priority = (TextView) findViewById(R.id.priority);
        
        // The views are filled once from the cache before the timer starts. The timer's first run,
        // at delay 0, then reloads only the logo.
        refreshTerminal();
        
        timer = new Timer();
        // Runs refreshTask at once, then every 8000 ms, on the Timer's own thread.
        timer.schedule(new refreshTask(), 0, 8 * 1000);
        
        // Each switch gets both a click listener and a MySwitchImpl. Both paths call switchMethod
        // with the switch's view id, so either kind of interaction sends the same request.
        internerAccess.setOnClickListener(new onClickListenerImpl());
        internerAccess.setMySwitchImpl(new onMySwitchImpl());
        
        privateAccess.setOnClickListener(new onClickListenerImpl());
        privateAccess.setMySwitchImpl(new onMySwitchImpl());
        
        publicAccess.setOnClickListener(new onClickListenerImpl());
        publicAccess.setMySwitchImpl(new onMySwitchImpl());
        
        setBlack = (MySwitch) findViewById(R.id.set_black);
        setBlack.setOnClickListener(new onClickListenerImpl());
        setBlack.setMySwitchImpl(new onMySwitchImpl());

        LinearLayout accessLayout = (LinearLayout) findViewById(R.id.access_layout);
        RelativeLayout uploadLayout = (RelativeLayout) findViewById(R.id.upload_speed_layout);
        RelativeLayout downloadLayout = (RelativeLayout) findViewById(R.id.download_speed_layout);
        RelativeLayout trafficLayout = (RelativeLayout) findViewById(R.id.total_traffic_layout);

        // For these two models the access, upload, download and traffic rows are hidden. This
        // matches the rename branch, which for the same models only stores the name on the phone.
        String model = DataCache.getInstance().getmRouterStatus().getModel();
        if("RN340".equals(model) || "Router 1200S".equals(model)) {
            accessLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            trafficLayout.setVisibility(View.GONE);
        }
    }
    
    // Asks for confirmation before blacklisting the phone's own MAC. switchMethod shows this
    // dialog instead of sending the request directly.
    public Dialog setBlackDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.tips_warm_prompt).setMessage(R.string.terminal_set_own_black_tips)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling unchecks the switch again, because the user's tap may already
                        // have changed its visual state.
                        setBlack.setChecked(false);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the same blacklist request as switchMethod does for another
                        // terminal. On success the reply goes to handleSetBlackListResponse
                        // through mHandler.
                        if (mRouterManager.setBlackList(mHandler, mac, "1")) {
                            mLoading.start(R.string.loading_txt_setting);
                        } else {
                            Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
        Dialog normalDialog = builder.create();
        return normalDialog;
    }
    
    // Expects Util.LimitKBTranform to return text with a comma. The part before the comma becomes
    // the number label and the part after it becomes the unit label.
    public void resetSpeed(String speed, TextView text, TextView textKB) {
        String speedStr = Util.LimitKBTranform(speed);
        String[] speeds = speedStr.split(",");
        text.setText(speeds[0]);
        textKB.setText(speeds[1]);
    }
    
    // Each access case sends the opposite of the current cached value. Worked example: if
    // can_internet is "0", "1" is sent, and any other value sends "0". Only one setting slot is
    // filled per request. The blacklist case either shows the confirmation dialog and returns, or
    // sends "1" directly.
    private void switchMethod(int id) {
        boolean request = false;
        switch (id) {
        case R.id.interner_access:
            String canInternet = "1";
            if (terminalInfo.getCan_internet().equals("0")) {
                canInternet = "1";
            } else {
                canInternet = "0";
            }
            request = mRouterManager.terminalControl(mHandler, null, mac, null, null, canInternet, null, null);
            break;
        case R.id.private_access:
            String canPrivate = "1";
            if (terminalInfo.getCan_store_private().equals("0")) {
                canPrivate = "1";
            } else {
                canPrivate = "0";
            }
            request = mRouterManager.terminalControl(mHandler, null, mac, null, null, null, canPrivate, null);
            break;
        case R.id.public_access:
            String canPublic = "1";
            if (terminalInfo.getCan_store_public().equals("0")) {
                canPublic = "1";
            } else {
                canPublic = "0";
            }
            request = mRouterManager.terminalControl(mHandler, null, mac, null, null, null, null, canPublic);
            break;
        case R.id.set_black:
            // Matches when the terminal's MAC equals this phone's own MAC, ignoring case. That
            // case needs confirmation first.
            if (mac != null && mac.equalsIgnoreCase(DataCache.getInstance().getMac())) {
                Dialog normalDialog = setBlackDialog();
                normalDialog.show();
                return;
            } else {
                request = mRouterManager.setBlackList(mHandler, mac, "1");
            }
            break;
        default:
            break;
        }
        // Every path that gets here starts the loading notice or shows a network error toast. The
        // own-MAC dialog path returns earlier and handles its own result.
        if (request) {
            mLoading.start(R.string.loading_txt_setting);
        } else {
            Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    // Click path from each MySwitch; it forwards the view id to switchMethod.
    private class onClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            
            switchMethod(v.getId());
        }
    }
    
    // MySwitch callback path; it forwards the id exactly as the click listener does.
    private class onMySwitchImpl implements MySwitchImpl {

        @Override
        public void switchClick(View v) {
            
            switchMethod(v.getId());
        }
    }
    
    // Closes the name editor and shows whatever was typed as the label, without checking it
    // against terminalInfo.
    public void returnEditName() {
        terminalName.setVisibility(View.GONE);
        terminalNameTxt.setVisibility(View.VISIBLE);
        terminalNameTxt.setText(terminalName.getText().toString());
        editConfirmBtn.setVisibility(View.INVISIBLE);
        editTerminalName.setVisibility(View.VISIBLE);
    }
    
    // Closes the upload editor and throws away the typed value. Both the label and the editor text
    // are reset from terminalInfo's upload limit.
    public void returnEditUpSpeed() {
        upSpeedEdit.setVisibility(View.GONE);
        upSpeedTxt.setVisibility(View.VISIBLE);
        resetSpeed(terminalInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
        upSpeedEdit.setText(terminalInfo.getLimit_upload());
        upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
        upSpeedEditImg.setVisibility(View.VISIBLE);
    }
    
    // Does the same as returnEditUpSpeed, but for the download limit.
    public void returnEditDownSpeed() {
        downSpeedEdit.setVisibility(View.GONE);
        downSpeedTxt.setVisibility(View.VISIBLE);
        resetSpeed(terminalInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
        downSpeedEdit.setText(terminalInfo.getLimit_download());
        downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
        downSpeedEditImg.setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is checked against the three confirm buttons because a confirm button is visible
        // exactly while its editor is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If any editor is open, Back closes all three editors, stays on this screen and
            // returns false. Otherwise the timer is stopped and the screen is finished.
            if (editConfirmBtn.getVisibility() == View.VISIBLE || upSpeedConfirmBtn.getVisibility() == View.VISIBLE || downSpeedConfirmBtn.getVisibility() == View.VISIBLE) {
                returnEditName();
                returnEditUpSpeed();
                returnEditDownSpeed();
                return false;
            } else {
                if (timer != null) {
                    timer.cancel();
                }

                DataCache.getInstance().finishActivity(TerminalManagerDetial.this);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // Swaps in the bitmap that DataCache holds for the terminal's logo path. When no bitmap is
    // available, the image already shown is kept.
    public void refreshTerminalType() {
        
        if (terminalInfo == null) {
            return;
        }
        
        Bitmap logoBitmap = DataCache.getInstance().getTerminalBitmap(terminalInfo.getLogo_path());
        if(logoBitmap != null) {
            terminalType.setImageBitmap(logoBitmap);
        }
    }
    
    // Runs on the Timer thread, so it only posts REFRESH and leaves the view work to mHandler.
    private class refreshTask extends TimerTask {
        
        @Override
        public void run() {
            Message message = new Message();
            message.what = REFRESH;
            // Copying the field to a local first means a null set by onDestroy between the check
            // and the send cannot cause a null dereference here.
            Handler handler = mHandler;
            if ( handler == null ) {
                return;
            }
            handler.sendMessage(message);
        }
    }
    
    // Reloads every displayed value from DataCache. It is called in onCreate and after each reply
    // that has a response object.
    public void refreshTerminal() {
        // When the cache no longer has this mac, the previous snapshot is kept, so the screen goes
        // on showing the last known values.
        TerminalInfo latest = DataCache.getInstance().getTerminal(mac);
        if (latest != null) {
            terminalInfo = latest;
        }
        
        if (terminalInfo != null) {
            terminalName.setText(terminalInfo.getName());
            terminalNameTxt.setText(terminalInfo.getName());
            // The connection type prefix picks the icon: "WiFi" uses the signal level, "LAN" uses
            // the wired icon, and anything else uses the unknown icon.
            if (terminalInfo.getCtype().startsWith("WiFi")) {
                // Signal values "1" to "4" map to the four Wi-Fi icons. Any other value leaves the
                // current image unchanged.
                if (terminalInfo.getSignal_value().equals("1")) {
                    connectionStrength.setImageResource(R.mipmap.terminal_wifi1);
                } else if (terminalInfo.getSignal_value().equals("2")) {
                    connectionStrength.setImageResource(R.mipmap.terminal_wifi2);
                } else if (terminalInfo.getSignal_value().equals("3")) {
                    connectionStrength.setImageResource(R.mipmap.terminal_wifi3);
                } else if (terminalInfo.getSignal_value().equals("4")) {
                    connectionStrength.setImageResource(R.mipmap.terminal_wifi4);
                }
            } else if (terminalInfo.getCtype().startsWith("LAN")) {
                connectionStrength.setImageResource(R.mipmap.terminal_wan);
                setBlackLayout.setVisibility(View.GONE);
                String model = DataCache.getInstance().getmRouterStatus().getModel();
                if("RN340".equals(model) || "Router 1200S".equals(model)) {
                    findViewById(R.id.run_time_layout).setVisibility(View.GONE);
                }
            } else {
                connectionStrength.setImageResource(R.mipmap.terminal_unknow);
            }

            // A switch is checked when the cached value is "0", and switchMethod sends the
            // opposite value.
            internerAccess.setChecked(terminalInfo.getCan_internet().equals("0"));
            privateAccess.setChecked(terminalInfo.getCan_store_private().equals("0"));
            publicAccess.setChecked(terminalInfo.getCan_store_public().equals("0"));
            // The time value is parsed as a long number of minutes. A non-numeric value would
            // throw NumberFormatException here.
            totalTime.setText(Util.minutesToString(Long.parseLong(terminalInfo.getTime())));

            upSpeed.setText(Util.KBTranform(terminalInfo.getUpload_speed()));
            downSpeed.setText(Util.KBTranform(terminalInfo.getDownload_speed()));

            connectionType.setText(terminalInfo.getCtype());

            totalFlow.setText(Util.MBTranformtoFloat(terminalInfo.getTransfer()));
            ip_address.setText(terminalInfo.getIp());
            if(terminalInfo.getMac() != null){
                mac_address.setText(terminalInfo.getMac().toUpperCase());
            }

            // With priority "0" or "1" both limits are shown and prefilled as "0". Otherwise the
            // cached limits are used.
            if (("0".equals(terminalInfo.getPriority()) || "1".equals(terminalInfo.getPriority()))) {
                resetSpeed("0", upSpeedTxt, upSpeedKB);
                upSpeedEdit.setText("0");
                resetSpeed("0", downSpeedTxt, downSpeedKB);
                downSpeedEdit.setText("0");
            } else {
                resetSpeed(terminalInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
                upSpeedEdit.setText(terminalInfo.getLimit_upload());
                resetSpeed(terminalInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
                downSpeedEdit.setText(terminalInfo.getLimit_download());
            }
            // Moves the cursor to the end of each prefilled value so that typing appends to it.
            upSpeedEdit.setSelection(upSpeedEdit.getText().toString().length());
            downSpeedEdit.setSelection(downSpeedEdit.getText().toString().length());

           // Limit_enable "1" hides the limit rows. Null or any other value shows them.
           if (terminalInfo.getLimit_enable() != null && "1".equals(terminalInfo.getLimit_enable())) {
               limitLayout.setVisibility(View.GONE);
           } else {
               limitLayout.setVisibility(View.VISIBLE);
           }
            
           // A non-empty priority shows the row: "1" is labelled advanced, "2" speed limit, and
           // anything else ordinary. A null or empty priority hides the row.
           if (terminalInfo.getPriority() != null && !"".equals(terminalInfo.getPriority())) {
               priorityLayout.setVisibility(View.VISIBLE);
               if ("1".equals(terminalInfo.getPriority())) {
                   priority.setText(R.string.terminal_qos_priority_advanced);
               } else if ("2".equals(terminalInfo.getPriority())) {
                   priority.setText(R.string.terminal_qos_priority_speed_limit);
               } else {
                   priority.setText(R.string.terminal_qos_priority_ordinary);
               }
            } else {
                priorityLayout.setVisibility(View.GONE);
            }
        }
    }
    
    // Handles replies to terminalControl, whether for a name, a limit or an access change. The
    // loading notice is ended first, whatever the outcome.
    private void handleTerminalControlResponse(Message msg) {
        
        mLoading.end();
        
        if (msg.obj == null) {
            Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        
        NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
        
        // On HTTP 200 both speed editors are closed from the current snapshot. The refresh below
        // then reloads from the cache.
        if (mResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            mLoading.startSet(R.string.loading_txt_set_success);
            returnEditDownSpeed();
            returnEditUpSpeed();
        } else {
            
            // Any non-200 status is passed to Constants.showErrowCode with the router's error
            // code.
            Constants.showErrowCode(this, mResponse.getError_code());
        }
        // Runs for both success and error, but not for a null reply, which returns earlier.
        refreshTerminal();
    }
    
    // Handles replies to setBlackList. A successful reply closes this screen.
    private void handleSetBlackListResponse(Message msg) {
        
        mLoading.end();
        
        // A null reply counts as success when the blacklisted MAC is this phone's own. For any
        // other terminal it is reported as a network error.
        if (msg.obj == null) {
            String mac = DataCache.getInstance().getMac();
            if (this.mac != null && this.mac.equalsIgnoreCase(mac)) {
                Toast.makeText(TerminalManagerDetial.this, R.string.terminal_set_own_black_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        
        NoBodyResponse mResponse = (NoBodyResponse) msg.obj;
        
        if (mResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            mLoading.startSet(R.string.loading_txt_set_success);
            // The screen is finished right after the success notice starts, because the
            // blacklisted terminal's detail page is no longer shown.
            DataCache.getInstance().finishActivity(TerminalManagerDetial.this);
        } else {
            
            Constants.showErrowCode(this, mResponse.getError_code());
        }
        refreshTerminal();
    }
    
    // Teardown order: first stop message handling, then the timer, then drop the views.
    @Override
    protected void onDestroy() {
        
        // Setting this to null makes handleMessage and refreshTask ignore anything that arrives
        // later.
        mHandler = null;
        if (timer != null) {
            timer.cancel();
        }
        // Swapping in an empty layout detaches this screen's view tree before the activity is
        // destroyed.
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
