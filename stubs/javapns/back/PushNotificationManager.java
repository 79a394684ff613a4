/* Stand-in for JavaPNS 1.x's PushNotificationManager: keeps named devices and sends 1.x's simple format,
 * which stopConnection does not wait on; the rest is JavaPNS 2.x. */
package javapns.back;

import java.util.HashMap;
import java.util.Map;
import javapns.data.Device;
import javapns.data.PayLoad;
import javapns.notification.AppleNotificationServerBasicImpl;
import javapns.notification.PushedNotification;

public class PushNotificationManager extends javapns.notification.PushNotificationManager {
	private static final PushNotificationManager instance = new PushNotificationManager();
	private final Map<String, Device> devices = new HashMap<String, Device>();

	public static PushNotificationManager getInstance() {
		return instance;
	}

	// A repeated name gets the new token.
	public void addDevice(String name, String token) throws Exception {
		devices.put(name, new Device(name, token));
	}

	public Device getDevice(String name) {
		return devices.get(name);
	}

	public void initializeConnection(String host, int port, String keystore, String password, String type) throws Exception {
		setEnhancedNotificationFormatEnabled(false);
		initializeConnection(new AppleNotificationServerBasicImpl(keystore, password, type, host, port));
	}

	public void sendNotification(Device device, PayLoad payload) throws Exception {
		PushedNotification sent = super.sendNotification(device, payload);
		if (!sent.isSuccessful()) {
			throw sent.getException();
		}
	}
}
