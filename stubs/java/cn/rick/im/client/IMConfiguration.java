/** Stand-in for the cn.rick IM client's IMConfiguration (the original is not available): where the IM server is and which actions/activities the client uses. */
package cn.rick.im.client;

public class IMConfiguration {

    private final String notifyActivityClass;
    private final String broadcastAction;
    private final String heartbeatAction;
    private final String sysAction;
    private final String appName;
    private final int notifyIconRes;
    private final String appKey;
    private final String host;
    private final int port;
    private final String fileUploadUrl;
    private final String mainActivityClass;

    /**
     * @param notifyActivityClass activity a new-message notification opens
     * @param broadcastAction action of the callback broadcast the client sends for IM events
     * @param heartbeatAction action of the client's keep-alive alarm
     * @param sysAction action the app sends after server-side roster/group changes
     * @param appName title of notifications
     * @param notifyIconRes small icon of notifications
     * @param appKey key of the app on the IM server
     * @param host IM (XMPP) server host; also the XMPP domain
     * @param port IM (XMPP) server port
     * @param fileUploadUrl HTTP endpoint media files are uploaded to (multipart part "file"; answers the file's URL)
     * @param mainActivityClass the app's main activity
     */
    public IMConfiguration(String notifyActivityClass, String broadcastAction,
            String heartbeatAction, String sysAction, String appName, int notifyIconRes,
            String appKey, String host, int port, String fileUploadUrl, String mainActivityClass) {
        this.notifyActivityClass = notifyActivityClass;
        this.broadcastAction = broadcastAction;
        this.heartbeatAction = heartbeatAction;
        this.sysAction = sysAction;
        this.appName = appName;
        this.notifyIconRes = notifyIconRes;
        this.appKey = appKey;
        this.host = host;
        this.port = port;
        this.fileUploadUrl = fileUploadUrl;
        this.mainActivityClass = mainActivityClass;
    }

    public String getNotifyActivityClass() {
        return notifyActivityClass;
    }

    public String getBroadcastAction() {
        return broadcastAction;
    }

    public String getSysAction() {
        return sysAction;
    }

    public String getAppName() {
        return appName;
    }

    public int getNotifyIconRes() {
        return notifyIconRes;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getFileUploadUrl() {
        return fileUploadUrl;
    }
}
