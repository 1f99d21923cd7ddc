/** Stand-in for the cn.rick push client's NotificationData (the original is not available): one push notification, handed to the notification's activity as extra "NOTIFICATION_DATA". */
package cn.rick.apn.client.dto;

import java.io.Serializable;

public class NotificationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uri;

    /** @param uri what the notification points at: JSON {"t": kind, "o": target} */
    public NotificationData(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
