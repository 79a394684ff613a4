/* Stand-in for JavaPNS 1.x's Device: JavaPNS 2.x's BasicDevice, which checks the token. */
package javapns.data;

public class Device extends javapns.devices.implementations.basic.BasicDevice {
	public Device(String name, String token) throws Exception {
		super(name, token, null);
	}
}
