/*
 * STAND-IN of a camera's network-switch port (the camera itself is not rebuilt here). It listens
 * on port 30002 of the loopback address given on its command line and answers one command per
 * connection: OPEROK to a command that starts with SWITCH (alone, or followed by ssid, auth,
 * cipher and password, some of them empty), ERROR to anything else. It prints each command.
 *
 *   java stubs/camera/CameraSwitchPort.java 127.0.0.2
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CameraSwitchPort {
	public static void main(String[] args) throws Exception {
		InetAddress address = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.2");
		if (!address.isLoopbackAddress())
			throw new IllegalArgumentException("a loopback address, please: " + address);
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(address, 30002));
		System.out.println("camera switch port on " + address.getHostAddress() + ":30002");
		while (true) {
			try (Socket camera = server.accept()) {
				InputStream in = camera.getInputStream();
				byte[] buffer = new byte[256];
				int n = in.read(buffer);
				String command = n > 0 ? new String(buffer, 0, n, "UTF-8") : "";
				System.out.println("got: " + command);
				OutputStream out = camera.getOutputStream();
				out.write((command.startsWith("SWITCH") ? "OPEROK" : "ERROR").getBytes("UTF-8"));
				out.flush();
			}
		}
	}
}
