/*
 * Holds the Message.what codes that the camera classes post to a Handler to report command
 * results, recording start and stop, a full card, the first received frame and the resolution
 * list.
 */
package com.tallator.config;

/*
 * Handler 使用的消息编号
 */
public class HandlerParams {
	public static final int SET_OK = 0x21;
	public static final int SET_FAIL = 0x22;

	public static final int RECORD_START = 0x10;
	public static final int RECORD_STOP = 0x11;
	
	public static final int SDCARD_FULL = 0x12;
	
	public static final int UPDATE_RECORDTIME = 0x13;
	
	public static final int HAS_GET_STREAM = 0x14;
	
	public static final int UPDATE_RESOLUTION = 0x23;
}
