/*
 * Stand-in for the camera's UDP command port (50000 on the camera), which can't be had here:
 * listens on a given port of 127.0.0.1, keeps each datagram it gets and answers it with the
 * same bytes. The run or test that needs it starts it and closes it.
 */
package camerastub;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UdpCameraStub implements Closeable {
	private final DatagramSocket socket;
	private final List<String> received = new CopyOnWriteArrayList<>();

	public UdpCameraStub(int port) throws IOException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread listener = new Thread(this::answer, "udp-camera-stub");
		listener.setDaemon(true);
		listener.start();
	}

	private void answer() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				received.add(new String(packet.getData(), 0, packet.getLength()));
				socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** The datagrams got so far, as text. */
	public List<String> received() {
		return received;
	}

	@Override
	public void close() {
		socket.close();
	}
}
