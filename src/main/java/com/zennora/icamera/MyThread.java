/*
 * Runs a background loop, started by the constructor, that every 500 ms posts FILE_NAME and then
 * SET_PATH_FILE_NAME, both with a null obj, to the Handler given by setHandler. Messages are
 * dropped until a Handler is set. stopThread ends the loop after its current sleep, and the thread
 * cannot be restarted.
 */
package com.zennora.icamera;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MyThread {
    /**
     * Set only by stopThread; the loop runs while it is false.
     */
    private volatile boolean isThread;
    private Handler mHandler;
    public static final int FILE_NAME = 1;
    public static final int SET_PATH_FILE_NAME = 2;

    public MyThread() {
        mRunThread();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private void mRunThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isThread) {
                    sendHandlerMessage(FILE_NAME, null);
                    sendHandlerMessage(SET_PATH_FILE_NAME, null);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void sendHandlerMessage(int code, Object msg) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = code;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    public void stopThread() {
        isThread = true;
        Log.e("MyThread", "线程关闭了");
    }
}
