/*
 * Response listener that keeps the shared online state in DataCache in step with request outcomes
 * and reports timeouts to a Handler. A one-shot timer task fires after a delay, stops the timer
 * and posts a timeout message, while OnResponse handles arrivals. A static failure counter, shared
 * by every instance, counts null responses and timeouts up to MAXCOUNT and then marks an admin
 * user offline on each later failure. Any non-null response resets the counter and may set the
 * user online. An error response also records its code and takes code-specific actions on router
 * status, device info or discovery.
 */
package com.fenvilin.smart.http.message;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.client.ResponseListener;
import com.fenvilin.smart.service.DiscoveryService;

import java.util.Timer;
import java.util.TimerTask;

public class HttpResponse implements ResponseListener {

    /**
     * One-shot task: schedule(task, delay) runs it once. It cancels the timer before reporting so
     * the timer thread ends.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            stopTimer();
            sendTimeOutMessage();

        }
    };

    protected Handler mHandler;

    protected Timer mTimer;

    public HttpResponse(Handler handler) {
        mHandler = handler;
        mTimer = new Timer();
    }

    protected static final int MAXCOUNT = 5;

    /**
     * Static, so failures from all instances add up together.
     */
    protected static int count = 0;//failed request count

    /**
     * Cancels any pending run and nulls mTimer, so a second call does nothing.
     */
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The default delay is 15 * 1000 ms, which is 15 s. Call one startTimer overload only once per
     * instance: a TimerTask can be scheduled only once, and after stopTimer mTimer is null.
     */
    public void startTimer() {
        mTimer.schedule(mTimerTask, 15 * 1000);
    }

    public void startTimer(long delay) {
        mTimer.schedule(mTimerTask, delay);
    }

    @Override
    public <R> void OnResponse(R response) {
        // A null response counts as a failure. Counts 0 through 4 are incremented, so from the
        // sixth failure in a row (count already 5) an admin user is set offline each time.
        if(response == null) {
            if(count < MAXCOUNT) {
                count ++;
            } else if(DataCache.getInstance().getUserInfo().isAdmin()){
                DataCache.getInstance().setOffLine();
            }
        } else {
            count = 0;
            boolean needonline = true;
            // Reads the code stored by the previous response, before this one overwrites it below.
            // When that stored code is "31221", this response does not set the user online. When
            // logged out, only an admin with device info goes online.
            if(DataCache.getInstance().getmRouterStatus().getErrorCode().equals("31221")) {
                needonline = false;
            } else if(DataCache.getInstance().getUserInfo().isLogout()) {
                if(DataCache.getInstance().getUserInfo().isAdmin() && DataCache.getInstance().getDeviceinfo() != null) {//未登录时，只有管理员且有设备信息才置为在线
                    needonline = true;
                } else {
                    needonline = false;
                }
            }

            if(needonline) {
                DataCache.getInstance().setOnLine();
            }

            // Every non-null response must be a ResponseMessage subclass; anything else throws
            // ClassCastException here.
            ResponseMessage responseMessage = (ResponseMessage) response;
            // A non-200 status with a null error code falls to the else branch and is handled like
            // success, clearing the stored code to "0".
            if(responseMessage.getStatusCode() != 200 && responseMessage.getError_code() != null){
                DataCache.getInstance().getmRouterStatus().setErrorCode(responseMessage.getError_code());
                if(responseMessage.getError_code().equals("31053")
                        || responseMessage.getError_code().equals("31044")
                        ) {
                    DataCache.getInstance().setOffLine();
                    DiscoveryService.getInstance().onConnectionOpened();
                } else if("31028".equals(responseMessage.getError_code())) {
                    DataCache.getInstance().getmRouterStatus().setIs_router_unreachable(true);
                    DataCache.getInstance().getmRouterStatus().setConnect_terminal("0");
                } else if("31029".equals(responseMessage.getError_code())){
                    DataCache.getInstance().getUserInfo().setRouter_mac(null); //清空路由器的mac地址
                } else if("31223".equals(responseMessage.getError_code())) {
                    DataCache.getInstance().setDeviceinfo(null);
                }
            }else{
                DataCache.getInstance().getmRouterStatus().setIs_router_unreachable(false);
                DataCache.getInstance().getmRouterStatus().setErrorCode("0");
            }
            Log.i("error_code", "**********************************************");
            Log.i("", DataCache.getInstance().getmRouterStatus().getErrorCode());
        }
    }

    /**
     * The timeout message is posted only when a handler was given. The failure count below is
     * updated either way, using the same rule as a null response.
     */
    protected void sendTimeOutMessage() {
        Message message = new Message();
        message.obj = "操作超时，请检查网络，重试!";
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }

        if(count < MAXCOUNT) {
            count ++;
        } else if(DataCache.getInstance().getUserInfo().isAdmin()){
            DataCache.getInstance().setOffLine();
        }
    }
}
