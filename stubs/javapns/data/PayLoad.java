/* Stand-in for JavaPNS 1.x's PayLoad: JavaPNS 2.x's PushNotificationPayload. */
package javapns.data;

public class PayLoad extends javapns.notification.PushNotificationPayload {
}
