/* Stand-in for Apple's sandbox push gateway: a TLS server on this machine's port 2195 that prints
 * each notification as its token in hex, a space and its payload, and "closed " as a connection ends.
 * Arguments: PKCS12 file, password. */
package gateway;

import java.io.DataInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLServerSocketFactory;

public class SandboxGateway {
	public static void main(String[] args) throws Exception {
		System.setProperty("javax.net.ssl.keyStore", args[0]);
		System.setProperty("javax.net.ssl.keyStorePassword", args[1]);
		ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(2195, 50, InetAddress.getLoopbackAddress());
		while (true) {
			Socket client = server.accept();
			new Thread(() -> read(client)).start();
		}
	}

	static void read(Socket client) {
		try (DataInputStream in = new DataInputStream(client.getInputStream())) {
			while (true) {
				in.readByte();// command 0
				byte[] token = new byte[in.readUnsignedShort()];
				in.readFully(token);
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				System.out.printf("%0" + token.length * 2 + "x %s%n", new BigInteger(1, token), new String(payload, "UTF-8"));
			}
		} catch (Exception end) {
			System.out.println("closed ");
		}
	}
}
