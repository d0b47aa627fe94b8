/*
 * Runs HTTP commands one at a time on a single background thread that the first getInstance call
 * starts. pushTask wraps each command, its client and its listener in a WorkerMessage and pushes
 * it on a stack, so the worker always takes the newest message first. No more than six messages
 * wait at once; each extra push drops the earliest waiting message and hands its listener a null
 * response. Before each command runs, the worker starts the listener's timer and sets up the
 * client with the current token, remote flag and secret key.
 */
package com.fenvilin.smart.service;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.client.FmsHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.HttpResponse;

import java.util.Stack;

public class WorkerService implements Runnable {
    /**
     * Example: a seventh message pushed while six wait makes the earliest pushed one be dropped.
     */
    private int MAX_MESSAGE_COUNT = 6;
    private static WorkerService mService;
    /**
     * LIFO despite its name: pop returns the most recently pushed message.
     */
    private Stack<WorkerMessage> mTaskQueue = new Stack<WorkerMessage>();
    private Object mSyncObject = new Object();

    private WorkerService() {
    }

    /**
     * Synchronized so that only one instance, and one worker thread, is ever created.
     */
    public static synchronized WorkerService getInstance() {
        if (mService == null) {
            mService = new WorkerService();
            new Thread(mService).start();
        }
        return mService;
    }

    /**
     * Does nothing; the worker thread is already running once getInstance returns.
     */
    public void start() {
    }

    public void pushTask(FmsHttpCommand<?> command, HttpResponse resListener, FmsHttpClient<?> httpClient) {
        WorkerMessage workerMessage = new WorkerMessage();
        workerMessage.setCommand(command);
        workerMessage.setResListener(resListener);
        workerMessage.setHttpClient(httpClient);
        pushTask(workerMessage);
    }

    public void pushTask(WorkerMessage workerMessage) {

        synchronized (mSyncObject) {

            mTaskQueue.push(workerMessage);
            // drop the oldest messages once the limit is exceeded
            while (mTaskQueue.size() > MAX_MESSAGE_COUNT) {
                WorkerMessage msg = mTaskQueue.firstElement();
                // The dropped message's listener is called while mSyncObject is held, so a
                // listener that calls pushTask again re-enters the same lock on the same thread.
                msg.getResListener().OnResponse(null);
                mTaskQueue.remove(msg);
            }
        }
        notifyRun();
    }

    public void notifyRun() {
        synchronized (mSyncObject) {
            mSyncObject.notify();
        }
    }

    @Override
    public void run() {

        while (true) {
            synchronized (mSyncObject) {
                try {
                    // Each pass runs at most one message. execute runs while mSyncObject is
                    // held, so pushTask callers wait until it returns; the worker waits only when
                    // nothing is queued, so a message pushed while it was busy is not left behind.
                    if (mTaskQueue.isEmpty()) {
                        mSyncObject.wait();
                    }

                    if (!mTaskQueue.isEmpty()) {
                        WorkerMessage msg = mTaskQueue.pop();
                        if (msg != null) {
                            msg.getResListener().startTimer();
                            msg.getHttpClient().setToken(DataCache.getInstance().getToken());

                            // The token, remote flag and secret key are read fresh for each
                            // message, so changes made to them apply from the next request.
                            boolean isRemote = DataCache.getInstance().isRemote();
                            String secretKey = DataCache.getInstance().getUserInfo().getSecret_key();
                            msg.getHttpClient().init(isRemote, secretKey);
                            msg.getHttpClient().execute(msg.getCommand());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
