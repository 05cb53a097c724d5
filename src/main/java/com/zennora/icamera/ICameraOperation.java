/*
 * Drives the native camera library from Java. A capture thread connects to the camera server,
 * decodes and displays frames and, when flagged, saves a photo or feeds a recorder thread. A
 * separate command thread sends a fixed buffer and logs replies. takePhoto, startVideoRecord and
 * the stop methods only set volatile flags that these threads check on their next pass, and
 * setParams must come before startCapture or takePhoto because both use the Handler and PathConfig
 * it sets. Save folders come from SharedPreferences, and the CurPath root and SaveFileName folder
 * are read once in the constructor.
 */
package com.zennora.icamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.android.FileBrowser.FileUtil;
import com.tallator.activity.Applications;
import com.tallator.config.HandlerParams;
import com.tallator.config.PathConfig;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Java side of the native camera library: live capture, photos, recording and the command channel.
 * The control flags are read across threads, so they are volatile.
 */
public class ICameraOperation {
	/**
	 * Set by setParams; the capture, photo and record paths post HandlerParams codes to it.
	 */
	private Handler handler;
	private SurfaceView mSurfaceView;

	/**
	 * Ends the capture loop; stopCapture sets it, and the capture thread sets it again on exit.
	 */
	private volatile boolean isStop = false;
	private volatile boolean isStopCmd = false;
	private Thread captureThread;
	private Thread cmdThread;

	/**
	 * 录制的时候需要的参数
	 */
	private volatile boolean need_take_photo = false;
	/**
	 * While true, each decoded frame goes to the recorder, and the first such frame also starts
	 * it.
	 */
	private volatile boolean need_take_video = false;
	/**
	 * The recorder thread loops while this holds, from the first recorded frame until
	 * stopVideoRecord or stopCapture clears it.
	 */
	private volatile boolean isRecording = false;
	/**
	 * With recordData, forms a one-slot handoff from the capture thread to the recorder, which
	 * polls every 20 ms, so frames arriving faster replace one another and only the latest is
	 * inserted.
	 */
	private volatile boolean has_new_frame = false;
	private volatile byte[] recordData = null;
	/**
	 * Written by takePhoto and startRecordThread, and read by the capture thread when it saves.
	 */
	private String photoName;
	private String videoName;
	/**
	 * Command byte values passed to iCameraInsertCmdData.
	 */
	public static final byte CMD_UART_SENDDATA = 0x05;
	public static final byte CMD_UART_RECVDATA = 0x08;
    /**
     * Top folder used when IsSetPath is off; the constructor replaces this value with the
     * SaveFileName preference.
     */
    private String parentName="FLY_SZB";
    private Context context;

    /**
     * Reloaded from CurName before each save; it is static, so all instances share the last value.
     */
    public static String strName = "Default";
    private PathConfig mPathConfig;
    /**
     * Root of the video path, read once from CurPath at construction; photos go through
     * mPathConfig, which is given only the relative folder.
     */
    private String str_current_path;
    private static final String TAG = "ICameraOperation";
    /**
     * Makes HAS_GET_STREAM go out once per object, on the first decoded frame; a later
     * startCapture does not reset it.
     */
    private boolean is_first_enter = true;

    public ICameraOperation(Context context) {
        this.context = context;
        str_current_path = getCurPath();
        parentName = getStrFileName();
        Log.e(TAG, "strName=" + strName);
        Log.e(TAG, "str_current_path=" + str_current_path);
    }

	public void setParams(SurfaceView mSurfaceView, Handler handler, PathConfig pathConfig) {
		this.mSurfaceView = mSurfaceView;
		this.handler = handler;
        mPathConfig = pathConfig;
	}

	/**
	 * Starts a thread only if none is alive, and clears isStop first so that an earlier
	 * stopCapture does not end the new loop at once.
	 */
	public void startCapture() {
		if (captureThread == null || !captureThread.isAlive()) {
			isStop = false;
			captureThread = new Thread(new Runnable() {
				@Override
				public void run() {
					/* 连接服务器 */
					int ret = iCameraServerStart();
					// Retries every 100 ms until the native start returns a positive value or
					// stopCapture is called.
					while (ret <= 0 && !isStop) {
						ret = iCameraServerStart();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					/* 采集视频 */
					while (!isStop) {
						// Null or empty means no frame yet; the loop sleeps 5 ms and polls again.
						byte[] data = iCameraGetFrame();
						if(data==null||data.length<=0){
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						
						// Data that fails to decode is dropped without a pause.
						if(bmp == null) 
							continue;
						
						//获得第一次图片
						if(is_first_enter) {
							handler.sendEmptyMessage(HandlerParams.HAS_GET_STREAM);
							is_first_enter = false;
						}

						mSurfaceView.setBitmap(bmp);

						// The folder is chosen three ways: IsSetPath on with
						// Applications.isSetSavePath gives CurName/PHOTOS, IsSetPath on without it
						// gives Default/PHOTOS, and IsSetPath off gives
						// SaveFileName/CurName/PHOTOS; the saved bytes are the raw frame, not the
						// bitmap.
						if (need_take_photo) {
                            strName = getCurName();
                            if (getBooleanState()) {
                                if (Applications.isSetSavePath) {
                                    mPathConfig.savePhoto(strName + "/PHOTOS", photoName, data);
                                    Log.e(TAG, "000000000000000---");
                                } else {
                                    mPathConfig.savePhoto("Default" + "/PHOTOS", photoName, data);
                                    Log.e(TAG, "1111111111111111---");
                                }
                            } else {
                                mPathConfig.savePhoto(parentName + "/" + strName +"/PHOTOS",photoName,data);
                                Log.e(TAG, "2222222222222---");
                            }
							// Cleared after saving, so one takePhoto saves one frame.
							need_take_photo = false;
						}

						// The first frame after startVideoRecord starts the recorder with that
						// frame, and every frame from then on, that one included, is offered to
						// it.
						if (need_take_video) {
							if (!isRecording) {
								isRecording = true;
								startRecordThread(data, data.length);
							}
							setRecordData(data, data.length);
						}
					}
					// Reached after stopCapture, even while still connecting; the native server is
					// stopped on this thread once the last frame is handled.
					isStop = true;
					iCameraServerStop();
				}
			});
			captureThread.start();
		}
	}

	public void takePhoto() {

        // Photos need more than 100 and video more than 300, in the units getSdcardAvailableSize
        // returns.
        if (mPathConfig.getSdcardAvailableSize() > 100) {
            // The name is a 14-digit local timestamp to the second, so two photos taken within the
            // same second get the same name.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            long time = System.currentTimeMillis();
            Date curDate = new Date(time);
            String str = format.format(curDate);
            photoName = str + ".jpg";
            // Set after photoName, which the capture thread reads once it sees the flag.
            need_take_photo = true;
        } else {
            // No flag is set, so nothing is saved.
            handler.sendEmptyMessage(HandlerParams.SDCARD_FULL);
        }
	}

	/**
	 * Only arms recording; the capture thread starts the recorder on its next decoded frame, so
	 * nothing is recorded unless capture is running.
	 */
	public void startVideoRecord() {
        if (mPathConfig.getSdcardAvailableSize() > 300) {
            need_take_video = true;
        } else {
            handler.sendEmptyMessage(HandlerParams.SDCARD_FULL);
        }
	}

	/**
	 * Clearing isRecording ends the recorder loop within about 20 ms, after which it posts
	 * RECORD_STOP; iCameraRecStop runs immediately on the caller's thread, not after that loop
	 * ends.
	 */
	public void stopVideoRecord() {
		isRecording = false;
		need_take_video = false;
		iCameraRecStop();
	}

	/**
	 * The array is kept by reference, not copied, and an empty array is ignored.
	 */
	private void setRecordData(byte[] data, int len) {
		if (data.length > 0) {
			recordData = data;
			has_new_frame = true;
		}
	}

	/**
	 * Names the video and its cover image from one timestamp, saves the first frame as a .jpg in
	 * the same folder, starts the native recorder at 640x480 and 15 fps, then starts a thread that
	 * inserts the latest frame every 20 ms while isRecording holds.
	 */
	private void startRecordThread(final byte[] imageData, final int imageSize) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		long time = System.currentTimeMillis();
		Date curDate = new Date(time);
		String str = format.format(curDate);
		// Overwrites photoName, which takePhoto also uses.
		photoName = str + ".jpg";
		videoName = str + ".avi";

		String videoPath = null;
        strName = getCurName();
		// Uses the same three-way folder choice as photos, under VIDEOS, with the .avi path built
		// on str_current_path.
		if (getBooleanState()) {
			if (Applications.isSetSavePath) {
				mPathConfig.savePhoto(strName + "/VIDEOS", photoName, imageData);
				videoPath = str_current_path +"/" +strName+"/" + "/VIDEOS/" + videoName;
			} else {
				mPathConfig.savePhoto("Default" + "/VIDEOS", photoName, imageData);
				videoPath = str_current_path+"/"+ "Default"+"/" + "/VIDEOS/" + videoName;
			}
            Log.e(TAG, videoPath);
		} else {
			mPathConfig.savePhoto(parentName + "/" + strName + "/VIDEOS", photoName, imageData);
			videoPath = str_current_path +"/" +parentName+"/" +strName +"/"+ "/VIDEOS/" + videoName;
            Log.e(TAG, videoPath);
        }
        Log.e(TAG, "videoPath=" + videoPath);

        // RECORD_START is posted before the native recorder is set up and opened.
        handler.sendEmptyMessage(HandlerParams.RECORD_START);
		// Parameters are set before the recorder opens videoPath.
		iCameraRecSetParams(640, 480, 15);
		iCameraRecStart(videoPath);

		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRecording) {
					if (has_new_frame) {
						has_new_frame = false;
						byte[] frame = recordData;
						iCameraRecInsertData(frame, frame.length);
					}

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Posted once when the loop ends, whether stopVideoRecord or stopCapture cleared
				// isRecording.
				handler.sendEmptyMessage(HandlerParams.RECORD_STOP);
			}
		}).start();
	}

	/**
	 * Only sets flags; each thread notices them on its next pass, and the capture thread stops the
	 * native server on its way out.
	 */
	public void stopCapture() {
		need_take_photo = false;
		need_take_video = false;
		isRecording = false;
		isStop = true;
	}

	/**
	 * Starts a thread only if none is alive; each pass sends a fixed 7-byte buffer with type 1 and
	 * CMD_UART_SENDDATA, waits 500 ms, reads a reply and waits 30 ms more when none came.
	 */
	public void startCmdThread() {
		if (cmdThread == null || !cmdThread.isAlive()) {
			isStopCmd = false;
			cmdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!isStopCmd) {
						byte[] senddata = { 'a', 'b', 'c', 'd', 'e', 'f', 'g' };
						iCameraInsertCmdData(senddata, senddata.length, 1,
								CMD_UART_SENDDATA);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						byte[] data = iCameraGetCmdData();

						if (data != null && data.length > 0) {
							Log.e(TAG, "data len:" + data.length + " data:"
									+ new String(data));
						} else {
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			cmdThread.start();
		}
	}

	/**
	 * The loop ends after its current sleep, but the native socket is closed at once, without
	 * waiting for the thread.
	 */
	public void stopCmdSocket() {
		isStopCmd = true;
		iCameraCloseSocket();
	}

	/**
	 * A positive result means connected; startCapture retries on zero or less.
	 */
	public native int iCameraServerStart();

	public native int iCameraGetTotalFrame();

	public native double iCameraGetTotalTime();

	public native byte[] iCameraGetFrame();

	public native byte[] iCameraGetVoice(double time);

	public native byte[] iCameraGetOneSecond(double time);

	public native byte[] iCameraGetOneFrame(int index);

	public native void iCameraOpenFile(String path);

	public native void iCameraCloseFile();

	public native void iCameraOpenVoice();

	public native void iCameraCloseVoice();

	public native void iCameraWriteData(byte[] data);

	public native void iCameraServerStop();

	public native void iCameraRecStart(String path);

	public native void iCameraRecInsertData(byte[] data, int size);

	public native void iCameraRecSetParams(int width, int height, int fps);

	public native void iCameraRecStop();

	/**
	 * Called by CmdSocket's constructor before any send call.
	 */
	public native int iCameraInitSocket();

	public native void iCameraInsertCmdData(byte[] data, int len, int type,
			byte cmd);

	public native byte[] iCameraGetCmdData();

	public native int iCameraCloseSocket();

	/**
	 * 改名称
	 * 
	 * @param name
	 * @return handler server's return value
	 */
	public native int sendChangeName(String name);

	/**
	 * 改密码
	 * 
	 * @param password
	 * @return handler server's return value
	 */
	public native int sendChangePassword(String password);

	/**
	 * 清除密码
	 * 
	 * @return handler server's return value
	 */
	public native int sendClearPassword();

	/**
	 * 改分辨率
	 * 
	 * @param width
	 * @param height
	 * @return handler server's return value
	 */
	public native int sendChangeResolution(int width, int height, int bit_rate);

	/**
	 * 重启服务
	 * 
	 * @return handler server's return value
	 */
	public native int sendReboot();
	
	/**
	 * Returns the packed list that CmdSocket decodes: a count byte, then five bytes per entry.
	 */
	public native byte[] getResolution();

    static {
        // Loaded when the class is first used, with openal ahead of the library that declares
        // these natives.
        System.loadLibrary("openal");
        System.loadLibrary("icamera");
    }

    /**
     * Re-read on every save, so a changed CurName applies to the next photo or video without a new
     * object.
     */
    public String getCurName() {

        SharedPreferences user = context.getSharedPreferences("CurName", Context.MODE_PRIVATE);
        String result = user.getString("CurName", "Default");
        Log.e(TAG, "IC里面的====" +result);
        return result;

    }
    public String getSetPathFileName() {

        SharedPreferences user = context.getSharedPreferences("SetPathFileName", Context.MODE_PRIVATE);
        String result = user.getString("SetPathFileName", "Default");
        Log.e(TAG, "保存在的文件夹名=" + result);
        return result;

    }

    /**
     * Falls back to FileUtil.getSDPath() when CurPath is unset.
     */
    public String getCurPath() {
        SharedPreferences user = context.getSharedPreferences("CurPath", Context.MODE_PRIVATE);
        String path = user.getString("CurPath", FileUtil.getSDPath());
        Log.e(TAG, "path==" + path);
        return path;
    }

    public String getStrFileName() {
        SharedPreferences user = context.getSharedPreferences("SaveFileName", Context.MODE_PRIVATE);
        String name = user.getString("SaveFileName", "FLY_SZB");
        Log.e(TAG, "name==" + name);
        return name;
    }

    /**
     * Reads the same CurPath key as getCurPath but falls back to a fixed folder name instead.
     */
    private String getCurrentPath() {
        SharedPreferences user = context.getSharedPreferences("CurPath", Context.MODE_PRIVATE);
        String path = user.getString("CurPath", "FLY_SZB");
        Log.e(TAG, "---------path==" + path);
        return path;
    }

    /**
     * Selects the folder layout in the save branches; false when unset.
     */
    public boolean getBooleanState() {
        SharedPreferences user = context.getSharedPreferences("IsSetPath", Context.MODE_PRIVATE);
        boolean bool = user.getBoolean("IsSetPath", false);
        Log.e(TAG, "bool=" + bool);
        return bool;
    }

}
