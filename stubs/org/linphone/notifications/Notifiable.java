// Stand-in for the linphone SDK's org.linphone.notifications.Notifiable: the id a notification is shown under.
package org.linphone.notifications;

public class Notifiable {
    private final int notificationId;

    public Notifiable(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
