/*
 * Stand-in for the WiFi camera and its native library (libicamera, libopenal), which can't be
 * had here: a Robolectric shadow of ICameraOperation, named in robolectric.properties. It
 * implements only the native methods that the project's code calls, and keeps one camera's
 * state (static); tests call reset() before each run.
 */
package camerastub;

import com.zennora.icamera.ICameraOperation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.imageio.ImageIO;

@Implements(ICameraOperation.class)
public class ShadowICameraOperation {
	/** The camera's modes: width, height, fps. */
	private static final int[][] MODES = { { 640, 480, 25 }, { 1280, 720, 25 }, { 320, 240, 30 } };
	private static final long FRAME_MILLIS = 40;

	private static int mode;
	private static boolean reachable;
	private static boolean serving;
	private static long frames;
	private static long nextFrameAt;
	private static OutputStream recording;
	private static boolean cmdOpen;
	private static final Deque<byte[]> uartEcho = new ArrayDeque<>();
	private static String wifiName;

	public static synchronized void reset() {
		mode = 0;
		reachable = true;
		serving = false;
		frames = 0;
		nextFrameAt = 0;
		closeRecording();
		cmdOpen = false;
		uartEcho.clear();
		wifiName = null;
	}

	/** Whether the camera's server answers iCameraServerStart. */
	public static synchronized void setReachable(boolean answers) {
		reachable = answers;
	}

	public static synchronized boolean isServing() {
		return serving;
	}

	public static synchronized String resolution() {
		return MODES[mode][0] + "*" + MODES[mode][1];
	}

	@Implementation
	protected int iCameraServerStart() {
		synchronized (ShadowICameraOperation.class) {
			serving = reachable;
			return reachable ? 1 : 0;
		}
	}

	@Implementation
	protected void iCameraServerStop() {
		synchronized (ShadowICameraOperation.class) {
			serving = false;
		}
	}

	/** The next frame, about 25 a second: a JPEG at the current mode, its count in white bars. */
	@Implementation
	protected byte[] iCameraGetFrame() throws InterruptedException {
		long count;
		int width;
		int height;
		long wait;
		synchronized (ShadowICameraOperation.class) {
			if (!serving) {
				return null;
			}
			long now = System.currentTimeMillis();
			wait = nextFrameAt - now;
			nextFrameAt = Math.max(now, nextFrameAt) + FRAME_MILLIS;
			count = ++frames;
			width = MODES[mode][0];
			height = MODES[mode][1];
		}
		if (wait > 0) {
			Thread.sleep(wait);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		int bar = width / 32;
		for (int bit = 0; bit < 32; bit++) {
			if ((count >> bit & 1) != 0) {
				g.fillRect(width - (bit + 1) * bar, 0, bar - 1, height / 8);
			}
		}
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", jpeg);
		} catch (IOException e) {
			return null;
		}
		return jpeg.toByteArray();
	}

	@Implementation
	protected void iCameraRecSetParams(int width, int height, int fps) {
		// The frames are stored as they come, so the recorder's size and rate change nothing.
	}

	/** Opens path for the frames, making its folders; they are stored one after another. */
	@Implementation
	protected void iCameraRecStart(String path) throws IOException {
		synchronized (ShadowICameraOperation.class) {
			closeRecording();
			File file = new File(path);
			file.getParentFile().mkdirs();
			recording = new FileOutputStream(file);
		}
	}

	@Implementation
	protected void iCameraRecInsertData(byte[] data, int size) throws IOException {
		synchronized (ShadowICameraOperation.class) {
			if (recording != null) {
				recording.write(data, 0, size);
			}
		}
	}

	@Implementation
	protected void iCameraRecStop() {
		synchronized (ShadowICameraOperation.class) {
			closeRecording();
		}
	}

	private static void closeRecording() {
		try {
			if (recording != null) {
				recording.close();
			}
		} catch (IOException e) {
			// the file stays as far as it was written
		}
		recording = null;
	}

	@Implementation
	protected int iCameraInitSocket() {
		synchronized (ShadowICameraOperation.class) {
			cmdOpen = true;
		}
		return 1;
	}

	@Implementation
	protected int iCameraCloseSocket() {
		synchronized (ShadowICameraOperation.class) {
			cmdOpen = false;
			uartEcho.clear();
		}
		return 1;
	}

	/** Passes the bytes to the robot's UART, which echoes them. */
	@Implementation
	protected void iCameraInsertCmdData(byte[] data, int len, int type, byte cmd) {
		synchronized (ShadowICameraOperation.class) {
			if (cmdOpen) {
				uartEcho.add(Arrays.copyOf(data, len));
			}
		}
	}

	@Implementation
	protected byte[] iCameraGetCmdData() {
		synchronized (ShadowICameraOperation.class) {
			return cmdOpen ? uartEcho.poll() : null;
		}
	}

	@Implementation
	protected int sendChangeName(String name) {
		synchronized (ShadowICameraOperation.class) {
			int length = name == null ? 0 : name.getBytes(StandardCharsets.UTF_8).length;
			if (!cmdOpen || length < 1 || length > 32) {
				return 0;
			}
			wifiName = name;
			return 1;
		}
	}

	@Implementation
	protected int sendChangePassword(String password) {
		synchronized (ShadowICameraOperation.class) {
			return cmdOpen && password != null && password.length() >= 8 && password.length() <= 63 ? 1 : 0;
		}
	}

	@Implementation
	protected int sendClearPassword() {
		return channelOpen();
	}

	@Implementation
	protected int sendReboot() {
		return channelOpen();
	}

	private static synchronized int channelOpen() {
		return cmdOpen ? 1 : 0;
	}

	@Implementation
	protected int sendChangeResolution(int width, int height, int bitRate) {
		synchronized (ShadowICameraOperation.class) {
			for (int i = 0; cmdOpen && i < MODES.length; i++) {
				if (MODES[i][0] == width && MODES[i][1] == height) {
					mode = i;
					return 1;
				}
			}
			return 0;
		}
	}

	/** The count of modes, then 5 bytes a mode: width low, high, height low, high, fps. */
	@Implementation
	protected byte[] getResolution() {
		synchronized (ShadowICameraOperation.class) {
			if (!cmdOpen) {
				return null;
			}
			byte[] reply = new byte[1 + MODES.length * 5];
			reply[0] = (byte) MODES.length;
			for (int i = 0; i < MODES.length; i++) {
				reply[i * 5 + 1] = (byte) MODES[i][0];
				reply[i * 5 + 2] = (byte) (MODES[i][0] >> 8);
				reply[i * 5 + 3] = (byte) MODES[i][1];
				reply[i * 5 + 4] = (byte) (MODES[i][1] >> 8);
				reply[i * 5 + 5] = (byte) MODES[i][2];
			}
			return reply;
		}
	}
}
