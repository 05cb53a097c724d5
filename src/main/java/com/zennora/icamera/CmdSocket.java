/*
 * Sends camera and Wi-Fi setting commands on background threads and reports each outcome to the
 * Handler given at construction. sendCMD goes through the native command socket of an
 * ICameraOperation and posts HandlerParams codes. sendCommand instead writes byte commands over
 * this class's own UDP socket and posts plain 0 or 1. The constructor opens both channels and then
 * queries the resolution list, so the Handler soon gets UPDATE_RESOLUTION with "width*height"
 * strings. stopSocket closes both channels, and a successful name change is also stored for
 * getDefaultWifiName.
 */
package com.zennora.icamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tallator.config.HandlerParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class CmdSocket {
	/**
	 * Used only by senddata; created in socketinit and closed by stopSocket.
	 */
	private DatagramSocket udpsocket = null;
	/**
	 * Resolved once in socketinit, so a later change to the DeviceIp preference needs a new
	 * CmdSocket.
	 */
	private InetAddress inetAddress = null;
	private DatagramPacket sendpacket = null;
	private Context context;
	private String cmdString = null;
	/**
	 * Reused by the clear-password branch of sendCommand, which overwrites all 14 bytes before
	 * each send.
	 */
	private byte[] cmdBuffer = new byte[14];
	/**
	 * Filled by the resolution query and handed to the Handler as msg.obj; the same list object is
	 * cleared and refilled on each query, so a receiver keeping it sees the later contents.
	 */
	private ArrayList<String> params = new ArrayList<String>();
	private Handler handler;
	private ICameraOperation iCameraOperation;

	/**
	 * Codes accepted by sendCMD and sendCommand; an unknown code makes either method do nothing.
	 */
	public static final int CMD_SET_WIFI_NAME = 1;
	public static final int CMD_SET_WIFI_PASSWORD = 2;
	public static final int CMD_SET_WIFI_CLEAR_PASSWORD = 3;
	public static final int CMD_SET_REBOOT = 4;
	public static final int CMD_SET_CAMERA_RESOLUTION = 8;
	public static final int CMD_GET_CAMERA_RESOLUTION = 9;

	private static final String TAG = "CmdSocket";
	/**
	 * Order matters: socketinit reads preferences through context, and iCameraInitSocket must run
	 * before the first sendCMD, which here starts the resolution query on its own thread.
	 */
	public CmdSocket(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		socketinit();
		iCameraOperation = new ICameraOperation(context);
		iCameraOperation.iCameraInitSocket();
		sendCMD(CMD_GET_CAMERA_RESOLUTION, null, null, 0, 0, 0);
	}

	/**
	 * 
	 * @param cmdType
	 *            指令
	 * @param wifiName
	 *            WiFi 名称
	 * @param password
	 *            WiFi 密码
	 * @param frameRate
	 *            帧率
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return 总是 true
	 */
	public boolean sendCMD(final int cmdType,final String wifiName,final String password, final int frameRate, final int width, final int height) {
		// Each call gets a new thread, so the caller never waits on the native call; the outcome
		// arrives only through handler, and the returned true says nothing about it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (cmdType) {
				case CMD_SET_WIFI_NAME:
					// A positive native result counts as success, and zero or negative posts
					// SET_FAIL; only on success is the name stored as the default.
					int ret = iCameraOperation.sendChangeName(wifiName);
					if (ret > 0) {
						handler.sendEmptyMessage(HandlerParams.SET_OK);
						setDefaultWifiName(wifiName);
					} else {
						handler.sendEmptyMessage(HandlerParams.SET_FAIL);
					}
					break;
				case CMD_SET_WIFI_PASSWORD:
					ret = iCameraOperation.sendChangePassword(password);
					if (ret > 0) {
						handler.sendEmptyMessage(HandlerParams.SET_OK);
					} else {
						handler.sendEmptyMessage(HandlerParams.SET_FAIL);
					}

					break;
				case CMD_SET_WIFI_CLEAR_PASSWORD:
					ret = iCameraOperation.sendClearPassword();
					if (ret > 0) {
						handler.sendEmptyMessage(HandlerParams.SET_OK);
					} else {
						handler.sendEmptyMessage(HandlerParams.SET_FAIL);
					}
					break;
				case CMD_SET_REBOOT:
					ret = iCameraOperation.sendReboot();
					Log.d(TAG, "ret:" + ret);
					if (ret > 0) {
						handler.sendEmptyMessage(HandlerParams.SET_OK);
					} else {
						handler.sendEmptyMessage(HandlerParams.SET_FAIL);
					}
					break;
				case CMD_SET_CAMERA_RESOLUTION:
					// Width and height are passed with a fixed 25 as the third argument.
					ret = iCameraOperation.sendChangeResolution(width, height, 25);
					if (ret > 0) {
						handler.sendEmptyMessage(HandlerParams.SET_OK);
					} else {
						handler.sendEmptyMessage(HandlerParams.SET_FAIL);
					}
					break;
				case CMD_GET_CAMERA_RESOLUTION:
					// Cleared first, so a new query never appends to the previous list.
					params.clear();
					byte[] buf_tmp = iCameraOperation.getResolution();
					if (buf_tmp != null && buf_tmp.length > 0) {
						// 首字节为条目数，之后每 5 字节一条：宽(低、高字节)、高(低、高字节)、帧率
						int count = Math.min(buf_tmp[0], (buf_tmp.length - 1) / 5);
						for (int i = 0; i < count; i++) {
							// The low byte goes through byteToInt so it counts 0..255, and the
							// high byte is shifted as is, e.g. bytes 0x80, 0x02 give 128 + 512 =
							// 640.
							int mWidth = (CmdSocket.byteToInt(buf_tmp[i * 5 + 1]))
									+ (buf_tmp[i * 5 + 2] << 8);
							int mHeight = (CmdSocket.byteToInt(buf_tmp[i * 5 + 3]))
									+ (buf_tmp[i * 5 + 4] << 8);
							// Read as a signed byte and used only in the log line.
							int fps = buf_tmp[i * 5 + 5];
							params.add(mWidth + "*" + mHeight);
							Log.e(TAG, Integer.toString(mWidth) + "*"
									+ mHeight + " " + fps);
						}
						// Posted for any non-empty reply, even one with no entries, so the
						// receiver can get an empty list; a null or empty reply posts nothing.
						Message msg = new Message();
						msg.obj = params;
						msg.what = HandlerParams.UPDATE_RESOLUTION;
						handler.sendMessage(msg);
					}
					break;
				default:
					break;
				}
			}
		}).start();

		return true;
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255 and 100 stays 100.
	 */
	private static int byteToInt(byte x) {
		int i = x;
		if (i < 0) {
			i = i + 256;
		}
		return i;
	}

	/**
	 * Text-command path over udpsocket instead of the native library; success, posted as 0, means
	 * only that some reply arrived within senddata's timeout, and failure is posted as 1.
	 */
	public void sendCommand(final int cmdType,final String wifiName,final String password,final int frameRate, final int width, final int height) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				switch (cmdType) {
				case CMD_SET_WIFI_NAME:
					// Built in the shared cmdString field and sent as its default-charset bytes.
					cmdString = "APNAME=" + wifiName;
					if (senddata(cmdString.getBytes()) > 0) {
						handler.sendEmptyMessage(0);
						setDefaultWifiName(wifiName);
					} else {
						handler.sendEmptyMessage(1);
					}
					break;

				case CMD_SET_WIFI_PASSWORD:
					cmdString = "APPASS=" + password;
					if (senddata(cmdString.getBytes()) > 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
					break;

				case CMD_SET_WIFI_CLEAR_PASSWORD:
					// The whole 14-byte array is sent, so its length is part of the command.
					cmdBuffer[0] = 0x43;
					cmdBuffer[1] = 0x6c;
					cmdBuffer[2] = 0x65;
					cmdBuffer[3] = 0x61;
					cmdBuffer[4] = 0x72;
					cmdBuffer[5] = 0x50;
					cmdBuffer[6] = 0x61;
					cmdBuffer[7] = 0x73;
					cmdBuffer[8] = 0x73;
					cmdBuffer[9] = 0x5f;
					cmdBuffer[10] = 0x5f;
					cmdBuffer[11] = 0x5f;
					cmdBuffer[12] = 0x5f;
					cmdBuffer[13] = 0x5f;

					if (senddata(cmdBuffer) > 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
					break;

				case CMD_SET_REBOOT:
					cmdString = "RestartServer_";
					if (senddata(cmdString.getBytes()) > 0) {
						handler.sendEmptyMessage(0);
					} else
						handler.sendEmptyMessage(1);
					break;

				}

			}
		}).start();
	}

	/**
	 * Each step logs and continues when it fails, leaving udpsocket or inetAddress null.
	 */
	private void socketinit() {
		try {
			// Bound to a free local port; the camera's reply comes back to this port, where
			// senddata reads it.
			udpsocket = new DatagramSocket();
			Log.e("", " Socket 创建成功！");
		} catch (SocketException e1) {
			Log.e("", " Socket 创建失败！");
			e1.printStackTrace();
		}
		try {
			// The camera's address is the "DeviceIp" setting.
			inetAddress = InetAddress.getByName(context.getSharedPreferences("DeviceIp",
					Context.MODE_PRIVATE).getString("DeviceIp", "192.168.10.123"));
			Log.e("", "Inetaddress 创建成功！");
		} catch (UnknownHostException e2) {
			Log.e("", "Inetaddress 创建失败！");
			e2.printStackTrace();
		}
	}

	/**
	 * Sends buffer to port 50000 at inetAddress and waits for one reply datagram; returns 1 if any
	 * reply arrives and 0 on timeout or an I/O error, and the reply is only logged.
	 */
	public int senddata(byte[] buffer) {
		int flag = 0;
		try {
			sendpacket = new DatagramPacket(buffer, buffer.length, inetAddress,
					50000);
			udpsocket.send(sendpacket);

			// Up to 1024 reply bytes are kept; the timeout set below makes receive throw
			// SocketTimeoutException, an IOException, after 500 ms, so the thread ends with 0
			// instead of blocking.
			byte[] recvBuf = new byte[1024];
			DatagramPacket getPacket = new DatagramPacket(recvBuf,
					recvBuf.length);
			// 设置超时
			udpsocket.setSoTimeout(500);
			// 接收数据
			udpsocket.receive(getPacket);

			// Only the received length is decoded, with the default charset.
			String backMessage = new String(recvBuf, 0, getPacket.getLength());
			Log.e("", backMessage);
			flag = 1;
		} catch (IOException e3) {
			Log.e("", "connect failed!");

		}
		return flag;
	}

	/**
	 * Closes the native channel first, then the UDP socket; worker threads already started are not
	 * stopped, and one waiting in receive gets an exception and reports failure.
	 */
	public void stopSocket() {
		if (iCameraOperation != null) {
			iCameraOperation.iCameraCloseSocket();
		}
		if (udpsocket != null) {
			udpsocket.close();
		}
	}

	/**
	 * Runs on the worker thread after a successful name change; commit writes synchronously before
	 * returning.
	 */
	public void setDefaultWifiName(String wifiName) {
		SharedPreferences sp = context.getSharedPreferences("DefaultWifiName",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("DefaultWifiName", wifiName);
		edit.commit();
	}

	/**
	 * Returns the name last saved by setDefaultWifiName, or a fixed default if none was saved.
	 */
	public String getDefaultWifiName() {
		SharedPreferences sp = context.getSharedPreferences("DefaultWifiName",
				Context.MODE_PRIVATE);
		String wifiName = sp.getString("DefaultWifiName", "FLY_SZB_fa");
		return wifiName;
	}

}
