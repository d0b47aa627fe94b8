/*
 * Activity with two ViewPager pages: a scrolling list of feedback categories, each with an
 * expandable text box and submit button, and a paged list of earlier feedback and replies loaded
 * from the server. Radio buttons and page swipes keep each other in step, and checking the history
 * button clears the list and requests its first page. The handler passed to UserManager receives
 * what codes 201 (submit result) and 203 (history page) and turns them into toasts, overlay
 * messages or list rows. Draft texts per category come from Database at start, are tracked in
 * EditTextMap while typing, and are written back in finishThis.
 */
package com.fenvilin.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.ExpandAnimation;
import com.fenvilin.smart.common.MyToast;
import com.fenvilin.smart.entity.Constants;
import com.fenvilin.smart.entity.QueryFeedback;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.QueryFeedbackResponse;
import com.fenvilin.smart.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"HandlerLeak","UseSparseArrays"})
public class Feedback extends Activity implements AbsListView.OnScrollListener {
    // Page size for each history request; handleQueryFeedbackResponse also compares the server
    // total against it.
    private static final int getMsgCount = 10;
    // Code for the delayed scroll message, kept apart from 201 and 203 so the handler's switch
    // cases never collide.
    private static final int PROBLEM_SCROLLVIEW_REFRESH = 1000;

    private LinearLayout problemLayout;
    private ScrollView problemScrollView;
    private ListView historyList;
    private HistoryListAdapter historyAdapter;
    private UserManager mUserManager;
    private String[] problemFeedback;
    private Loading mLoading;
    private RadioButton problemBox, historyBox;
    private TextView loadMoreTxt, title, haveReplyTxt;
    private ProgressBar loadMorePogreBar;
    private View mHistoryLoadMoreView, problemView;
    // Total count reported by the server; stays 0 until a successful response carries a non-empty
    // total.
    private long historyTotalCount;
    private String haveReply;
    private MyToast myToast;
    private ViewPager viewPager;
    private ViewPageAdapter pagerAdapter;
    private ImageButton returnBtn;
    // lastItem is one past the last visible row, footer included, as set by onScroll.
    // preOpenLayoutPosition is the category row most recently expanded, starting at row 0.
    private int lastItem, preOpenLayoutPosition = 0;
    // Blocks overlapping load-more requests; set from getFeedback's return value and cleared when
    // a 203 message arrives.
    private boolean isLoadingMore = false;
    // Category index to current draft text; AddProblemList fills an entry for each category before
    // its row is built.
    private Map<Integer, String> EditTextMap;
    private List<View> listViews = new ArrayList<View>();
    // Icons indexed in step with problemFeedback; AddProblemList reads both with the same index,
    // so the category string array must not have more than these seven entries.
    private int[] problemFeedbackImg = {R.mipmap.feedback_internet,
            R.mipmap.feedback_user,
            R.mipmap.feedback_file,
            R.mipmap.feedback_app,
            R.mipmap.feedback_terminal,
            R.mipmap.feedback_product_proposal,
            R.mipmap.feedback_other
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // onDestroy sets mHandler to null, so messages that arrive late stop here instead of
            // touching views of a destroyed activity.
            if (mHandler == null) {
                return;
            }

            switch (msg.what) {

                case 201:
                    handleSubmitFeedbackResponse(msg);
                    break;

                case 203:
                    handleQueryFeedbackResponse(msg);
                    break;
                case PROBLEM_SCROLLVIEW_REFRESH:
                    // obj is the boxed Integer offset computed by the category header's click
                    // listener.
                    int y = (Integer) msg.obj;
                    problemScrollView.scrollTo(0, y);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.feedback);
        // Registers with DataCache so that finishThis can close the activity through
        // finishActivity.
        DataCache.getInstance().addActivity(this);

        title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.user_back);

        myToast = new MyToast(getWindow().getDecorView());
        EditTextMap = new HashMap<Integer, String>();
        //初始话返回按键
        returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishThis();
            }
        });

        Intent intent = getIntent();
        // Count of unread replies passed as a string extra; it may be null, and initContent checks
        // it.
        haveReply = intent.getStringExtra("haveReply");
        haveReplyTxt = (TextView) this.findViewById(R.id.have_reply_count);
        haveReplyTxt.setText(haveReply);

        problemFeedback = getResources().getStringArray(R.array.feedback_problem_list);

        mLoading = new Loading(this, R.id.loading);
        mUserManager = new UserManager();



        problemBox = (RadioButton) findViewById(R.id.problem_box);
        historyBox = (RadioButton) findViewById(R.id.history_box);
//        问题反馈和历史记录点击变色事件
        problemBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
        // Listeners are attached before initContent, so its setChecked(true) on the history box
        // for pending replies already fetches the first history page and switches the pager.
        historyBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
        // initContent must run first because AddProblemList adds rows to problemLayout, which
        // initContent inflates.
        initContent();
        AddProblemList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first dismisses a showing loading overlay and consumes the key without closing
            // the screen.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }

            finishThis();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void initContent() {
        problemView = LayoutInflater.from(this).inflate(R.layout.feedback_problem, null);
        problemScrollView = (ScrollView) problemView.findViewById(R.id.problem_scrollview);
        problemLayout = (LinearLayout) problemView.findViewById(R.id.problem_layout);
        historyList = new ListView(this);
        // The history list is built in code and fills the second pager page.
        historyList.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        historyList.setDivider(null);

        historyAdapter = new HistoryListAdapter(this);
        mHistoryLoadMoreView = getLayoutInflater().inflate(R.layout.feedback_foot_load, null);
        loadMoreTxt = (TextView) mHistoryLoadMoreView.findViewById(R.id.load_more_txt);
        loadMorePogreBar = (ProgressBar) mHistoryLoadMoreView.findViewById(R.id.progressBarLoading);
        // The footer is added before setAdapter, as older ListView versions require; it also
        // counts as one extra row in onScrollStateChanged.
        historyList.addFooterView(mHistoryLoadMoreView);
        historyList.setAdapter(historyAdapter);
        historyList.setOnScrollListener(this);
        //多页面切换
        listViews.add(problemView);
        listViews.add(historyList);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPageAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching radio button, which runs OnCheckedChangeImpl, so a
                // swipe to history also clears and reloads the list. The reply badge is hidden
                // after any page change.
                if (position == 0) {
                    problemBox.setChecked(true);
                } else {
                    historyBox.setChecked(true);
                    DataCache.getInstance().hideInputMethodManager(Feedback.this);
                }
                haveReplyTxt.setVisibility(View.GONE);
            }
        });


        //		有新回复时切换到历史记录

        if (haveReply != null && !haveReply.equals("") && Integer.valueOf(haveReply) > 0) {
            historyBox.setChecked(true);
            haveReplyTxt.setVisibility(View.VISIBLE);
        } else {
            haveReplyTxt.setVisibility(View.GONE);
        }


    }

    public void finishThis() {
        DataCache.getInstance().finishActivity(this);
        // Drafts are saved from EditTextMap after the finish request, so text typed before leaving
        // is kept for the next visit.
        Database.getInstance().addFeedbackDesc(EditTextMap);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with row 5 first and 6 rows visible, lastItem is 11.
        lastItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Because the footer is one extra row, lastItem equals count + 1 only when the footer is
        // on screen; with 10 rows that is 11. This fires only once scrolling stops.
        if (lastItem == historyAdapter.getCount() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHistoryLoadMoreView.setVisibility(View.VISIBLE);

            // More rows remain while the loaded count differs from the server total.
            if (historyTotalCount != historyAdapter.getCount()) {
                loadMoreTxt.setText(R.string.feedback_load);
                loadMorePogreBar.setVisibility(View.VISIBLE);
                loadMore();
            } else {
                loadMoreEnd();
            }
        }
    }

    public void loadMore() {
        if (isLoadingMore) {
            return;
        }
        // lastItem is sent as the start position; the first request starts at 1, so after 10 rows
        // the footer makes lastItem 11 and the next page starts there.
        isLoadingMore = mUserManager.getFeedback(mHandler, lastItem, getMsgCount);
    }

    public void loadMoreEnd() {
        loadMoreTxt.setText(R.string.feedback_load_end);
        loadMorePogreBar.setVisibility(View.GONE);
    }

    private void handleSubmitFeedbackResponse(Message msg) {
        // Ends the overlay that the submit button started, whatever the outcome.
        mLoading.end();
        // A null obj means the request got no response, which is shown as a network error.
        if (msg.obj == null) {
            Toast.makeText(Feedback.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            // History rows are dropped so the new entry appears when the history page is loaded
            // again.
            historyAdapter.clear();
            mLoading.startSet(R.string.loading_txt_feedback_submit_success);

        } else {
            Constants.showErrowCode(Feedback.this, response.getError_code());
        }
    }

    private void handleQueryFeedbackResponse(Message msg) {
        // Cleared first so a failed page never blocks later load-more attempts.
        isLoadingMore = false;
        if (msg.obj == null) {
            loadMoreTxt.setText(R.string.error_network_error);
            loadMorePogreBar.setVisibility(View.GONE);

            return;
        }

        QueryFeedbackResponse response = (QueryFeedbackResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            if (response.getTotal() != null && !response.getTotal().equals("")) {
                historyTotalCount = Long.valueOf(response.getTotal());
            }

            // New rows are appended after those already shown, in the server's order.
            if (response.getList() != null) {
                for (int i = 0; i < response.getList().size(); i++) {
                    historyAdapter.add(response.getList().get(i));
                }

                // No rows at all shows the end text. A total under 10 fits one page, so the footer
                // is hidden. Otherwise it is hidden until scrolling to the end shows it again.
                if (historyAdapter.getCount() == 0) {

                    loadMoreEnd();
                } else if (historyTotalCount < getMsgCount) {
                    mHistoryLoadMoreView.setVisibility(View.GONE);
                } else {
                    mHistoryLoadMoreView.setVisibility(View.GONE);
                    loadMorePogreBar.setVisibility(View.GONE);
                }
            } else {
                loadMoreTxt.setText(R.string.error_load_msg_fail);
                loadMorePogreBar.setVisibility(View.GONE);
            }
        } else {
            // Non-200 status shows a failure text in the footer and the error code through
            // Constants.
            loadMoreTxt.setText(R.string.error_load_msg_fail);
            loadMorePogreBar.setVisibility(View.GONE);
            Constants.showErrowCode(Feedback.this, response.getError_code());
        }
    }

    private class HistoryListAdapter extends ArrayAdapter<QueryFeedback> {
        private Context context;

        public HistoryListAdapter(Context context) {
            // Resource 0 is passed because getView always inflates its own layout.
            super(context, 0);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QueryFeedback item = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; recycled rows reuse
                // the holder stored in their tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.feedback_history_item, parent, false);
                holder = new ViewHolder();
                holder.mProblemClass = (TextView) convertView.findViewById(R.id.problem_class);
                holder.mProblem = (TextView) convertView.findViewById(R.id.problem);
                holder.mProblemReply = (TextView) convertView.findViewById(R.id.problem_reply);
                holder.mProblemSubmitTime = (TextView) convertView.findViewById(R.id.problem_submit_time);
                holder.mProblemReplyTime = (TextView) convertView.findViewById(R.id.problem_reply_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (item.getProblemClass() != null) {
                holder.mProblemClass.setText(item.getProblemClass());
            }

            if (item.getProblem() != null) {

                // Leading newlines are stripped and stored back into the item, so later calls see
                // the trimmed text.
                item.setProblem(deleteEnter(item.getProblem()));
                holder.mProblem.setText(item.getProblem());
            }
            if (item.getFeedback() != null) {
                holder.mProblemReply.setText(item.getFeedback());
            } else {
                // Items without a reply show a fixed no-reply text instead.
                holder.mProblemReply.setText(R.string.loading_txt_feedback_no_reply);
            }

            if (item.getSubmit_time() != null) {
                holder.mProblemSubmitTime.setText(item.getSubmit_time());
            }

            if (item.getReply_time() != null) {
                holder.mProblemReplyTime.setText(item.getReply_time());
            }

            return convertView;
        }

        class ViewHolder {
            TextView mProblem;
            TextView mProblemClass;
            TextView mProblemReply;
            TextView mProblemSubmitTime;
            TextView mProblemReplyTime;
        }
    }

    public void AddProblemList() {

        // Saved drafts are matched to categories by index; when the list is shorter, the remaining
        // categories start with an empty string.
        List<String> list = Database.getInstance().getFeedbackDesc();
        for (int i = 0; i < problemFeedback.length; i++) {
            final int position = i;
            if (list.size() > i) {
                EditTextMap.put(i, list.get(i));
            } else {
                EditTextMap.put(i, "");
            }

            View item = LayoutInflater.from(this).inflate(R.layout.feedback_problem_item, null);
            ImageView problemImg = (ImageView) item.findViewById(R.id.problem_img);
            final TextView mProblemClass = (TextView) item.findViewById(R.id.problem_class);
            final TextView mProblemLength = (TextView) item.findViewById(R.id.problem_length_limit);
            final EditText mProblem = (EditText) item.findViewById(R.id.problem);
            final CheckBox rightBtn = (CheckBox) item.findViewById(R.id.checkbox);
            Button button = (Button) item.findViewById(R.id.submit_log_btn);
            final ImageView mSubmitLogImg = (ImageView) item.findViewById(R.id.submit_log_img);
            final ViewGroup submitLogLayout = (ViewGroup) item.findViewById(R.id.submit_log_layout);
            final ViewGroup problemClassLayout = (ViewGroup) item.findViewById(R.id.problemclass_layout);


            final ViewGroup mProblemLayout = (ViewGroup) item.findViewById(R.id.problem_layout);
            problemImg.setImageResource(problemFeedbackImg[i]);
            mProblemClass.setText(problemFeedback[i]);


            // The watcher is attached before the draft is restored at setText below, so restoring
            // also fills the counter and EditTextMap.
            mProblem.addTextChangedListener(new TextWatcher() {
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    selectionStart = mProblem.getSelectionStart();
                    selectionEnd = mProblem.getSelectionEnd();
                    EditTextMap.put(position, s.toString());
                    // Past 250 characters, the character before the cursor and any selection are
                    // deleted, which re-enters this method. Example: typing the 251st character at
                    // the end removes range 250 to 251, and the nested call shows "250/250" and
                    // stores the trimmed text.
                    if (s.length() > 250 && selectionStart > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        return;
                    }
                    mProblemLength.setText(s.length() + "/250");


                }
            });
            mProblem.setText(EditTextMap.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                private String feedbackText;
                private String submitText;

                @Override
                public void onClick(View v) {
                    // Raw text is read here; the check and the request below both use it after
                    // deleteEnter.
                    submitText = mProblem.getText().toString();
                    // Text that is empty once leading newlines are stripped is rejected.
                    // Whitespace-only text without newlines still passes.
                    if (deleteEnter(submitText).equals("")) {
                        myToast.setText(R.string.loading_txt_feedback_msg_null);
                        myToast.start();
                        return;
                    }

                    try {
                        feedbackText = deleteEnter(submitText);
                        // The category name and client details go with the text. Overlay, collapse
                        // and clearing happen only when submitFeedback reports that the request
                        // started.
                        if (mUserManager.submitFeedback(mHandler,
                                problemFeedback[position],
                                feedbackText,
                                DataCache.getInstance().getVersionName(),
                                getResources().getString(R.string.app_name),
                                getClientPlatform())) {

                            mLoading.start(R.string.loading_txt_submit);
                            // Same 130 ms ExpandAnimation as the header click. Its
                            // getIsVisibleAfter result decides whether the body animates and the
                            // row's checkbox is unchecked.
                            ExpandAnimation animation = new ExpandAnimation(mProblemLayout, 130);
                            if (animation.getIsVisibleAfter()) {
                                mProblemLayout.startAnimation(animation);
                                rightBtn.setChecked(false);
                            }

                            // Clearing fires the watcher, which stores "" in EditTextMap, so a
                            // sent text is not saved as a draft on exit.
                            mProblem.setText("");
                            DataCache.getInstance().hideInputMethodManager(Feedback.this);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            problemClassLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The previously opened row is found by fixed child positions: child 1 is its
                    // body, child 0 its header, and the checkbox is the first child of the
                    // header's third child. feedback_problem_item must keep this structure.
                    ViewGroup openItemContent = (ViewGroup) ((ViewGroup) problemLayout.getChildAt(preOpenLayoutPosition)).getChildAt(1);
                    ViewGroup openItemClass = (ViewGroup) ((ViewGroup) problemLayout.getChildAt(preOpenLayoutPosition)).getChildAt(0);
                    CheckBox openItemCheckBox = (CheckBox) ((ViewGroup) openItemClass.getChildAt(2)).getChildAt(0);
                    // The tapped row opens only when its animation check says it is closed, and
                    // only then is it recorded as the open row.
                    ExpandAnimation animation = new ExpandAnimation(mProblemLayout, 130);
                    if (!animation.getIsVisibleAfter()) {
                        mProblemLayout.startAnimation(animation);
                        rightBtn.setChecked(true);
                        preOpenLayoutPosition = position;
                    }
                    // The row recorded before this click is then closed if its check says it is
                    // open, so at most one body stays expanded.
                    ExpandAnimation animation1 = new ExpandAnimation(openItemContent, 130);
                    if (animation1.getIsVisibleAfter()) {
                        openItemContent.startAnimation(animation1);
                        openItemCheckBox.setChecked(false);
                    }


                    //延时后移动ScrollView到所点击的问题类型


                    //创建消息
                    Message msg = new Message();
                    //定义消息的识别码
                    msg.what = PROBLEM_SCROLLVIEW_REFRESH;
                    //设置消息携带的额外数据对象：滚动的纵坐标
                    msg.obj = (int) ((mProblemClass.getBottom() + 0.5) * position);

                    //发送延时消息
                    mHandler.sendMessageDelayed(msg, 140);

                }
            });
            // Toggles between the two log-check images each time the layout is tapped.
            submitLogLayout.setOnClickListener(new View.OnClickListener() {
                private boolean isLogCheck = false;

                @Override
                public void onClick(View v) {
                    // Each row keeps its own isLogCheck, and only the tapped row's image
                    // changes.
                    if (isLogCheck) {
                        mSubmitLogImg.setImageResource(R.mipmap.l_file_check_off);
                        isLogCheck = false;
                    } else {
                        mSubmitLogImg.setImageResource(R.mipmap.l_file_check_on);
                        isLogCheck = true;
                    }
                }
            });

            problemLayout.addView(item);
        }
    }

    public String getClientPlatform() {
        // OS_TYPE and the release are joined directly, then a fixed apk name and the manufacturer
        // follow, separated by "/".
        String result = Constants.OS_TYPE + Build.VERSION.RELEASE + "/" + "SkyWiFiClient.apk" + "/" + Build.MANUFACTURER;

        return result;
    }

    @Override
    protected void onDestroy() {
        // Once this is null, handleMessage drops any messages still queued for this activity.
        mHandler = null;

        // The content is replaced by an empty layout before the superclass finishes destruction.
        setContentView(R.layout.view_null);
        System.gc();

        super.onDestroy();
    }

    public String deleteEnter(String str) {
        // Only leading "\n" characters are removed: "\n\nhi\n" becomes "hi\n", "\n" becomes "",
        // and spaces or "\r" stay.
        while (str.startsWith("\n")) {
            str = str.substring(1, str.length());
        }
        return str;
    }

    private class OnCheckedChangeImpl implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only the button being checked acts; unchecking the other one fires this listener
            // again with false, which is ignored.
            if (isChecked) {

                switch (buttonView.getId()) {

                    case R.id.problem_box:
                        historyBox.setChecked(false);
                        viewPager.setCurrentItem(0);
                        historyBox.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
                        problemBox.setTextColor(getResources().getColor(R.color.main_blue_color));

                        break;

                    case R.id.history_box:
                        problemBox.setChecked(false);
                        // Every switch to history clears the rows and requests from item 1. The
                        // footer shows loading only if getFeedback reports that the request
                        // started.
                        historyAdapter.clear();
                        if (mUserManager.getFeedback(mHandler, 1, getMsgCount)) {
                            loadMoreTxt.setText(R.string.feedback_load);
                            loadMorePogreBar.setVisibility(View.VISIBLE);
                        }
                        // Moving the pager fires onPageSelected, which checks this already checked
                        // button again, so no second change event follows.
                        viewPager.setCurrentItem(1);
                        problemBox.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
                        historyBox.setTextColor(getResources().getColor(R.color.main_blue_color));


                        break;


                    default:
                        break;
                }

            }

        }
    }
}
