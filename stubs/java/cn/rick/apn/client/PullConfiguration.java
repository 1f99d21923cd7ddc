/** Stand-in for the cn.rick push client's PullConfiguration (the original is not available): where the push server is and how its notifications are shown. */
package cn.rick.apn.client;

public class PullConfiguration {

    private final String serviceAction;
    private final String appTag;
    private final String notifyActivityClass;
    private final String notificationBroadcastAction;
    private final int notifyIconRes;
    private final String appKey;
    private final String host;
    private final int port;

    /**
     * @param serviceAction action of the push service
     * @param appTag tag of the app on the push server
     * @param notifyActivityClass activity a push notification opens (extra "NOTIFICATION_DATA")
     * @param notificationBroadcastAction action used instead when notifications are broadcast; may be null
     * @param notifyIconRes small icon of push notifications
     * @param appKey key of the app on the push server
     * @param host push server host
     * @param port push server port
     */
    public PullConfiguration(String serviceAction, String appTag, String notifyActivityClass,
            String notificationBroadcastAction, int notifyIconRes, String appKey, String host,
            int port) {
        this.serviceAction = serviceAction;
        this.appTag = appTag;
        this.notifyActivityClass = notifyActivityClass;
        this.notificationBroadcastAction = notificationBroadcastAction;
        this.notifyIconRes = notifyIconRes;
        this.appKey = appKey;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return serviceAction + " " + appTag + " -> " + host + ":" + port;
    }
}
