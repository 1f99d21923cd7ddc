/** Stand-in for the cn.rick IM client's IMManager (the original is not available): the IM client facade; XMPP (Smack 3.2.1) connection, login, sending and receiving (pictures and voice clips through the upload URL), all stored in IMDBService and announced on the callback broadcast. */
package cn.rick.im.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.net.SocketFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.MessageData;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.updown.download.DFile;

public class IMManager {

    /** login(..) results. */
    public static final int LOGIN_SUCCESS = 21;
    public static final int LOGIN_REFUSED = 22;
    public static final int LOGIN_UNREACHABLE = 23;
    public static final int LOGIN_NO_ACCOUNT = 24;
    /** login(..) was called on the main thread: it goes on in the background. */
    public static final int LOGIN_PENDING = 25;

    /** Send results (IMBigDataTransListener.onResult) and getAllMessageOfUser() results. */
    public static final int SEND_SUCCESS = 31;
    public static final int SEND_NOT_CONNECTED = 32;
    public static final int SEND_FAILED = 33;
    public static final int SEND_BAD_FILE = 34;

    private static final String TAG = "IMManager";
    private static final String RESOURCE = "rickim";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final long PING_TIMEOUT_MS = 5000;
    /** Room history asked for when joining a group (duplicates are dropped by stanza id). */
    private static final int ROOM_HISTORY = 20;
    private static final int HTTP_TIMEOUT_MS = 30000;

    // message properties (Smack packet properties) carrying what an XMPP body cannot
    private static final String P_TYPE = "rick.type";
    private static final String P_SUBJECT = "rick.subject";
    private static final String P_STARTTIME = "rick.starttime";
    /** The system account (applications): a message from it means the server changed friends or groups. */
    private static final String SYS_USER = "1";

    private static final String PREFS = "rick_im_client";
    private static final String PREF_SOUND = "notification_sound";
    private static final String PREF_VIBRATE = "notification_vibrate";
    private static final int NOTIFICATION_ID = 0x1a3e;

    private static IMManager instance;

    private final Context context;
    private final IMConfiguration configuration;
    private final SharedPreferences prefs;
    /** Runs every connect/login/disconnect in order, off the caller's thread. */
    private final ExecutorService connectionWorker;
    /** Fetches the media files of incoming messages. */
    private final ExecutorService downloader;
    private final Map<String, Chat> chats = new HashMap<String, Chat>();
    private final Set<String> joinedRooms = new HashSet<String>();

    private volatile IMAccount account;
    private volatile XMPPConnection connection;
    private long lastReceiveStamp;

    private IMManager(Context context, IMConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.connectionWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "rick-im-connection");
                t.setDaemon(true);
                return t;
            }
        });
        this.downloader = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "rick-im-download");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Sets up the client; called once when the application starts. No connection is made here. */
    public static synchronized void init(Context context, IMConfiguration configuration) {
        if (instance != null) {
            instance.disconnect();
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        instance = new IMManager(app, configuration);
        instance.listenForSysAction();
    }

    /**
     * The app sends the sys action after server-side friend/group changes and before fetching
     * history: the client then enters the rooms of groups it has not joined yet.
     */
    private void listenForSysAction() {
        if (configuration.getSysAction() == null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (instance != IMManager.this) {
                    return;
                }
                final XMPPConnection current = connection;
                if (current != null && current.isAuthenticated()) {
                    connectionWorker.execute(new Runnable() {
                        @Override
                        public void run() {
                            joinGroups(current);
                        }
                    });
                }
            }
        };
        IntentFilter filter = new IntentFilter(configuration.getSysAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static synchronized IMManager getIMManager() {
        return instance;
    }

    // ------------------------------------------------------------------ account and settings

    public void setAccount(IMAccount account) {
        this.account = account;
    }

    /** Forgets the account (on logout). */
    public void cleanAccount() {
        this.account = null;
    }

    /** The account set with setAccount (its user name is the own openid); before one is set, an empty one. */
    public IMAccount getPullAccount() {
        IMAccount acc = account;
        return acc != null ? acc : new IMAccount("", "");
    }

    public String getCallbackBrocastAction() {
        return configuration.getBroadcastAction();
    }

    public String getCallbackSystAction() {
        return configuration.getSysAction();
    }

    public boolean isNotificationSoundEnabled() {
        return prefs.getBoolean(PREF_SOUND, true);
    }

    public void setNotificationSoundEnable(boolean enable) {
        prefs.edit().putBoolean(PREF_SOUND, enable).apply();
    }

    public boolean isNotificationVibrateEnabled() {
        return prefs.getBoolean(PREF_VIBRATE, true);
    }

    public void setNotificationVibrateEnable(boolean enable) {
        prefs.edit().putBoolean(PREF_VIBRATE, enable).apply();
    }

    // ------------------------------------------------------------------ connection

    /**
     * Connects to the configured server and logs in with the account (registering it in-band
     * when the server does not know it yet). Blocks until done, except on the main thread,
     * where it returns {@link #LOGIN_PENDING} at once and goes on in the background.
     *
     * @param reconnect true: replace a connection that is not logged in by a new one; false:
     *            only report whether a logged-in connection is there
     * @return 21 logged in, 22 refused, 23 no server answered, 24 no account, 25 pending
     */
    public int login(final boolean reconnect) {
        Future<Integer> result = connectionWorker.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return doLogin(reconnect);
            }
        });
        if (isMainThread()) {
            return LOGIN_PENDING;
        }
        try {
            return result.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return LOGIN_UNREACHABLE;
        } catch (ExecutionException e) {
            Log.w(TAG, "login failed", e.getCause());
            return LOGIN_UNREACHABLE;
        }
    }

    /** Closes the connection (in the background; a later login waits for it). */
    public void disconnect() {
        final XMPPConnection old;
        synchronized (this) {
            old = connection;
            connection = null;
            forgetSession();
        }
        if (old != null) {
            connectionWorker.execute(new Runnable() {
                @Override
                public void run() {
                    closeQuietly(old);
                }
            });
        }
    }

    /** Whether a logged-in connection is open (as far as the socket knows). */
    public boolean isConnected() {
        XMPPConnection c = connection;
        return c != null && c.isConnected() && c.isAuthenticated();
    }

    /**
     * Whether the connection is open and the server answers a ping (XEP-0199). On the main
     * thread no ping is made (it would block the UI) and this equals isConnected().
     */
    public boolean isConnectedWithCheckPackage() {
        XMPPConnection c = connection;
        if (c == null || !c.isConnected() || !c.isAuthenticated()) {
            return false;
        }
        if (isMainThread()) {
            return true;
        }
        return ping(c);
    }

    /**
     * Fetches what the server holds for the user: offline messages (delivered at login, stored
     * by the message listener) and the recent history of every group (by joining the rooms not
     * joined yet). Then announces "rick:message:history".
     *
     * @return 31 done, 32 not connected, 33 the server does not answer
     */
    public int getAllMessageOfUser() {
        XMPPConnection c = connection;
        if (c == null || !c.isConnected() || !c.isAuthenticated()) {
            return SEND_NOT_CONNECTED;
        }
        if (!isMainThread() && !ping(c)) {
            return SEND_FAILED;
        }
        joinGroups(c);
        broadcast(new MessageData(MessageData.NAMESPACE_HISTORY, "", 0));
        return SEND_SUCCESS;
    }

    /**
     * The chat with a peer (openid) when logged in, else null. For a group of the account it
     * enters the group's room (group messages go there, not through a chat) and returns null.
     */
    public Chat getChat(String chater) {
        XMPPConnection c = connection;
        if (chater == null || chater.length() == 0 || c == null || !c.isConnected()
                || !c.isAuthenticated()) {
            return null;
        }
        if (isOwnGroup(chater)) {
            joinRoom(c, chater);
            return null;
        }
        return chatWith(c, chater);
    }

    private Chat chatWith(XMPPConnection c, String chater) {
        synchronized (chats) {
            Chat chat = chats.get(chater);
            if (chat == null) {
                chat = c.getChatManager().createChat(userJid(c, chater), null);
                chats.put(chater, chat);
            }
            return chat;
        }
    }

    private boolean isOwnGroup(String chater) {
        IMAccount acc = account;
        if (acc == null) {
            return false;
        }
        try {
            return IMDBService.getDBService(context).getGroupinfoDtoById(Long.parseLong(chater),
                    Long.parseLong(acc.getUsername())) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private Integer doLogin(boolean reconnect) {
        IMAccount acc = account;
        if (acc == null) {
            return LOGIN_NO_ACCOUNT;
        }
        if (instance != this) {
            return LOGIN_REFUSED; // replaced by a new init: this client stays off
        }
        XMPPConnection c = connection;
        if (c != null && c.isConnected() && c.isAuthenticated()
                && acc.getUsername().equals(StringUtils.parseName(c.getUser()))) {
            return LOGIN_SUCCESS;
        }
        if (!reconnect) {
            return LOGIN_UNREACHABLE;
        }
        synchronized (this) {
            connection = null;
            forgetSession();
        }
        closeQuietly(c);
        try {
            c = openConnection();
        } catch (XMPPException e) {
            Log.w(TAG, "IM server " + configuration.getHost() + ":" + configuration.getPort()
                    + " does not answer: " + e.getMessage());
            return LOGIN_UNREACHABLE;
        }
        try {
            c.login(acc.getUsername(), acc.getPassword(), RESOURCE);
        } catch (XMPPException refused) {
            // A server that has never seen this user: register the account, then log in.
            closeQuietly(c);
            try {
                c = openConnection();
                if (!register(c, acc)) {
                    Log.w(TAG, "login refused for " + acc.getUsername() + ": "
                            + refused.getMessage());
                    closeQuietly(c);
                    return LOGIN_REFUSED;
                }
                c.login(acc.getUsername(), acc.getPassword(), RESOURCE);
            } catch (XMPPException e) {
                Log.w(TAG, "login refused for " + acc.getUsername() + ": " + e.getMessage());
                closeQuietly(c);
                return LOGIN_REFUSED;
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "connection lost during login: " + e.getMessage());
            closeQuietly(c);
            return LOGIN_UNREACHABLE;
        }
        if (account != acc) {
            // the account changed (or was cleared) meanwhile: this session is not wanted
            closeQuietly(c);
            return LOGIN_REFUSED;
        }
        synchronized (this) {
            connection = c;
        }
        joinGroups(c);
        Log.i(TAG, "logged in as " + c.getUser());
        return LOGIN_SUCCESS;
    }

    /** A connected (not logged-in) connection with the message listener in place. */
    private XMPPConnection openConnection() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(configuration.getHost(),
                configuration.getPort());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(true);
        config.setCompressionEnabled(false);
        config.setReconnectionAllowed(false);
        config.setRosterLoadedAtLogin(false);
        config.setSocketFactory(new TimeoutSocketFactory());
        final XMPPConnection c = new XMPPConnection(config);
        c.connect();
        // before login: offline messages are flushed right after the initial presence
        c.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                try {
                    onMessage((Message) packet);
                } catch (RuntimeException e) {
                    Log.e(TAG, "incoming message not stored", e);
                }
            }
        }, new PacketTypeFilter(Message.class));
        c.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                Log.w(TAG, "IM connection lost: " + e.getMessage());
                synchronized (IMManager.this) {
                    if (connection == c) {
                        connection = null;
                        forgetSession();
                    }
                }
            }
        });
        return c;
    }

    /** In-band registration (XEP-0077); false when the server allows none or the name is taken. */
    private boolean register(XMPPConnection c, IMAccount acc) {
        AccountManager manager = c.getAccountManager();
        try {
            if (!manager.supportsAccountCreation()) {
                return false;
            }
            manager.createAccount(acc.getUsername(), acc.getPassword());
            return true;
        } catch (XMPPException e) {
            XMPPError error = e.getXMPPError();
            Log.w(TAG, "registration of " + acc.getUsername() + " failed: "
                    + (error != null ? error.getCondition() : e.getMessage()));
            return false;
        }
    }

    private boolean ping(XMPPConnection c) {
        IQ ping = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<ping xmlns=\"urn:xmpp:ping\"/>";
            }
        };
        ping.setType(IQ.Type.GET);
        ping.setTo(c.getServiceName());
        PacketCollector collector = c.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        try {
            c.sendPacket(ping);
            // any answer, even an error, shows the stream is alive
            return collector.nextResult(PING_TIMEOUT_MS) != null;
        } catch (IllegalStateException e) {
            return false;
        } finally {
            collector.cancel();
        }
    }

    /** Joins the room of every group of the account not joined yet. */
    private void joinGroups(XMPPConnection c) {
        IMAccount acc = account;
        if (acc == null) {
            return;
        }
        long owner;
        try {
            owner = Long.parseLong(acc.getUsername());
        } catch (NumberFormatException e) {
            return;
        }
        List<GroupinfoDto> groups = IMDBService.getDBService(context).queryGroup(owner);
        for (GroupinfoDto group : groups) {
            joinRoom(c, String.valueOf(group.getGroupid()));
        }
    }

    /** Enters the group's room (XEP-0045) with the own openid as nickname. */
    private void joinRoom(XMPPConnection c, String groupid) {
        IMAccount acc = account;
        if (acc == null) {
            return;
        }
        synchronized (joinedRooms) {
            if (!joinedRooms.add(groupid)) {
                return;
            }
        }
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(roomJid(c, groupid) + "/" + acc.getUsername());
        presence.addExtension(new MucJoin(ROOM_HISTORY));
        try {
            c.sendPacket(presence);
        } catch (IllegalStateException e) {
            synchronized (joinedRooms) {
                joinedRooms.remove(groupid);
            }
        }
    }

    private void forgetSession() {
        synchronized (chats) {
            chats.clear();
        }
        synchronized (joinedRooms) {
            joinedRooms.clear();
        }
    }

    private static void closeQuietly(XMPPConnection c) {
        if (c == null) {
            return;
        }
        try {
            c.disconnect();
        } catch (RuntimeException e) {
            Log.w(TAG, "disconnect: " + e.getMessage());
        }
    }

    private static String userJid(XMPPConnection c, String openid) {
        return openid + "@" + c.getServiceName();
    }

    private static String roomJid(XMPPConnection c, String groupid) {
        return groupid + "@conference." + c.getServiceName();
    }

    private static boolean isMainThread() {
        Looper main = Looper.getMainLooper();
        return main != null && main.getThread() == Thread.currentThread();
    }

    // ------------------------------------------------------------------ sending

    public void sendText(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        deliver(chat, dto, listener);
    }

    /** The message body is the local path of the image (see moveFileToIM); the file is uploaded and its URL sent. */
    public void sendImage(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        deliver(chat, dto, listener);
    }

    /** The message body is the local path of the .amr clip; the file is uploaded and its URL sent. */
    public void sendVoice(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        deliver(chat, dto, listener);
    }

    public void sendVcard(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        deliver(chat, dto, listener);
    }

    public void sendWap(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        deliver(chat, dto, listener);
    }

    public void sendH5(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        deliver(chat, dto, listener);
    }

    private void deliver(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
        int result = send(chat, dto);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Stores the message (when it has no row yet), sends it (1:1 through the chat, group
     * messages to the group's room) and records the outcome in its status: 1 sent, 12 failed.
     */
    private int send(Chat chat, MessageDto dto) {
        if (dto == null) {
            return SEND_FAILED;
        }
        IMDBService db = IMDBService.getDBService(context);
        if (dto.getId() <= 0) {
            dto.setId(db.saveMessageDtoWithId(dto));
        }
        XMPPConnection c = connection;
        if (c == null || !c.isConnected() || !c.isAuthenticated()) {
            db.updateSendMessageStatus(dto, MessageDto.STATUS_FAILED);
            return SEND_NOT_CONNECTED;
        }
        try {
            Message packet = toPacket(dto);
            db.setPacketId(dto.getId(), packet.getPacketID());
            if (dto.isGroupMessage()) {
                joinRoom(c, dto.getGroupid());
                packet.setTo(roomJid(c, dto.getGroupid()));
                packet.setType(Message.Type.groupchat);
                c.sendPacket(packet);
            } else {
                Chat target = chat;
                if (target == null || !dto.getTouser().equals(
                        StringUtils.parseName(target.getParticipant()))) {
                    target = chatWith(c, dto.getTouser());
                }
                target.sendMessage(packet);
            }
            db.updateSendMessageStatus(dto, MessageDto.STATUS_SENT);
            return SEND_SUCCESS;
        } catch (MediaUnreadable e) {
            Log.w(TAG, "media file of message " + dto.getId() + " unreadable: " + e.getMessage());
            db.updateSendMessageStatus(dto, MessageDto.STATUS_FAILED);
            return SEND_BAD_FILE;
        } catch (IOException e) {
            Log.w(TAG, "media file of message " + dto.getId() + " not uploaded: " + e.getMessage());
            db.updateSendMessageStatus(dto, MessageDto.STATUS_FAILED);
            return SEND_FAILED;
        } catch (XMPPException e) {
            Log.w(TAG, "message " + dto.getId() + " not sent: " + e.getMessage());
            db.updateSendMessageStatus(dto, MessageDto.STATUS_FAILED);
            return SEND_FAILED;
        } catch (RuntimeException e) {
            // e.g. IllegalStateException: the connection closed meanwhile
            Log.w(TAG, "message " + dto.getId() + " not sent: " + e.getMessage());
            db.updateSendMessageStatus(dto, MessageDto.STATUS_FAILED);
            return SEND_FAILED;
        }
    }

    /** The stanza of a message: body plus type/subject/start time properties; media as the URL of the uploaded file. */
    private Message toPacket(MessageDto dto) throws IOException {
        Message packet = new Message();
        packet.setType(Message.Type.chat);
        String body = dto.getMessage() == null ? "" : dto.getMessage();
        if (isMedia(dto.getType())) {
            File file = new File(body);
            if (!file.isFile() || !file.canRead()) {
                throw new MediaUnreadable(body);
            }
            body = upload(file);
        }
        packet.setBody(body);
        packet.setProperty(P_TYPE, Integer.valueOf(dto.getType()));
        packet.setProperty(P_SUBJECT, dto.getSubject() == null ? "" : dto.getSubject());
        packet.setProperty(P_STARTTIME, Long.valueOf(dto.getStarttime()));
        return packet;
    }

    private static boolean isMedia(int type) {
        return type == MessageDto.TYPE_IMAGE || type == MessageDto.TYPE_VOICE;
    }

    /** The media file of an outgoing message cannot be read. */
    private static class MediaUnreadable extends IOException {
        MediaUnreadable(String path) {
            super(path);
        }
    }

    /** Posts the file (multipart part "file") to the upload URL; answers the URL the server keeps it at. */
    private String upload(File file) throws IOException {
        String boundary = "----rickim" + System.nanoTime();
        HttpURLConnection http = (HttpURLConnection) new URL(configuration.getFileUploadUrl())
                .openConnection();
        try {
            http.setConnectTimeout(CONNECT_TIMEOUT_MS);
            http.setReadTimeout(HTTP_TIMEOUT_MS);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = http.getOutputStream();
            try {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                out.write(readFile(file));
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            JSONObject answer = new JSONObject(new String(readAll(http.getInputStream()), "UTF-8"));
            String url = answer.optString("data", "");
            if (answer.optInt("result") != 1 || !url.startsWith("http")) {
                throw new IOException("upload refused: " + answer.optString("msg"));
            }
            return url;
        } catch (JSONException e) {
            throw new IOException("upload: bad answer", e);
        } finally {
            http.disconnect();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ receiving

    /** Stores an incoming message and announces it; marks an own message failed on an error reply. */
    private void onMessage(Message packet) {
        IMAccount acc = account;
        if (acc == null) {
            return;
        }
        String me = acc.getUsername();
        IMDBService db = IMDBService.getDBService(context);
        String from = packet.getFrom() == null ? "" : packet.getFrom();
        if (packet.getType() == Message.Type.error) {
            int id = db.updateSendStatusByPacketId(me, packet.getPacketID(),
                    MessageDto.STATUS_FAILED);
            if (id > 0) {
                broadcast(new MessageData(MessageData.NAMESPACE_ALL, StringUtils.parseName(from),
                        id));
            }
            return;
        }
        if (packet.getBody() == null) {
            return; // room subject, chat states
        }
        String fromuser;
        String touser;
        String groupid = null;
        if (packet.getType() == Message.Type.groupchat) {
            groupid = StringUtils.parseName(from);
            fromuser = StringUtils.parseResource(from);
            if (fromuser.length() == 0 || fromuser.equals(me)) {
                return; // a room notice, or the echo of an own message
            }
            touser = groupid;
        } else {
            fromuser = StringUtils.parseName(from);
            if (fromuser.length() == 0) {
                fromuser = from;
            }
            touser = me;
        }
        if (db.hasPacket(me, packet.getPacketID())) {
            return; // delivered before (room history)
        }
        int type = intProperty(packet.getProperty(P_TYPE));
        Object subject = packet.getProperty(P_SUBJECT);
        MessageDto dto = new MessageDto(nextReceiveStamp(), fromuser, touser,
                subject == null ? "" : subject.toString(), packet.getBody(),
                MessageDto.STATUS_SENT, type, groupid);
        dto.setId(db.saveReceivedMessage(dto, me, packet.getPacketID(), null));
        String chater = groupid != null ? groupid : fromuser;
        if (isMedia(type)) {
            download(dto, chater);
        }
        broadcast(new MessageData(MessageData.NAMESPACE_ALL, chater, dto.getId()));
        notifyNewMessage(dto);
        if (groupid == null && SYS_USER.equals(fromuser)) {
            // the server changed friends or groups: the app syncs on the sys action "2"
            Intent sys = new Intent(configuration.getSysAction());
            sys.putExtra("NOTIFICATION_DATA", "2");
            sys.setPackage(context.getPackageName());
            context.sendBroadcast(sys);
        }
    }

    /**
     * Local receive time, strictly increasing, so that "messages after the last shown one"
     * never misses a row (the sender's clock is not trusted for ordering).
     */
    private synchronized long nextReceiveStamp() {
        long now = System.currentTimeMillis();
        lastReceiveStamp = Math.max(now, lastReceiveStamp + 1);
        return lastReceiveStamp;
    }

    private static int intProperty(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return MessageDto.TYPE_TEXT;
            }
        }
        return MessageDto.TYPE_TEXT;
    }

    /**
     * Fetches the media file of an incoming message (its body is the file's URL) into the IM
     * folder in the background; then announces "rick:message:downloaded".
     */
    private void download(final MessageDto dto, final String chater) {
        final IMDBService db = IMDBService.getDBService(context);
        db.setMediaState(dto.getId(), IMDBService.MEDIA_DOWNLOADING, null);
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                String url = dto.getMessage() == null ? "" : dto.getMessage();
                String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
                File file = new File(imFolder(), "r" + dto.getId() + "_" + name);
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                    http.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    http.setReadTimeout(HTTP_TIMEOUT_MS);
                    byte[] bytes;
                    try {
                        bytes = readAll(http.getInputStream());
                    } finally {
                        http.disconnect();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    db.setMediaState(dto.getId(), IMDBService.MEDIA_FINISHED, file.getAbsolutePath());
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "media of message " + dto.getId() + " not downloaded: " + e.getMessage());
                    db.setMediaState(dto.getId(), IMDBService.MEDIA_FAILED, null);
                }
                broadcast(new MessageData(MessageData.NAMESPACE_DOWNLOADED, chater, dto.getId()));
            }
        });
    }

    /**
     * Download state of the media file of an incoming image/voice message: type 3 (finished)
     * with the local path once available; null when the message has no media file.
     */
    public DFile isDownLoaded(MessageDto dto) {
        if (dto == null || dto.getId() <= 0) {
            return null;
        }
        Object[] state = IMDBService.getDBService(context).getMediaState(dto.getId());
        if (state == null) {
            return null;
        }
        int mediaState = ((Integer) state[0]).intValue();
        String localFile = (String) state[1];
        if (localFile == null) {
            return null;
        }
        if (mediaState == IMDBService.MEDIA_FINISHED && !new File(localFile).isFile()) {
            mediaState = IMDBService.MEDIA_FAILED; // deleted meanwhile
        }
        return new DFile(mediaState, localFile);
    }

    /**
     * Moves a picked/taken picture into the IM folder (copying when it cannot be moved);
     * returns the new path, or null when it fails.
     */
    public String moveFileToIM(String localPath) {
        if (localPath == null) {
            return null;
        }
        File source = new File(localPath);
        if (!source.isFile()) {
            return null;
        }
        File target = new File(imFolder(), "s" + System.currentTimeMillis() + "_"
                + source.getName().replaceAll("[^A-Za-z0-9._-]", "_"));
        if (source.renameTo(target)) {
            return target.getAbsolutePath();
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(readFile(source));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "moveFileToIM " + localPath + ": " + e.getMessage());
            target.delete();
            return null;
        }
        source.delete();
        return target.getAbsolutePath();
    }

    private File imFolder() {
        File folder = new File(context.getFilesDir(), "im");
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder;
    }

    // ------------------------------------------------------------------ announcing

    /** Sends the callback broadcast that MessageReceiver subclasses receive. */
    private void broadcast(MessageData data) {
        Intent intent = data.toIntent(configuration.getBroadcastAction());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Posts a notification for an incoming message while the app is not in the foreground. */
    private void notifyNewMessage(MessageDto dto) {
        String target = configuration.getNotifyActivityClass();
        if (target == null || isAppInForeground()) {
            return;
        }
        try {
            boolean sound = isNotificationSoundEnabled();
            boolean vibrate = isNotificationVibrateEnabled();
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            Intent open = new Intent();
            open.setClassName(context, target);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pending = PendingIntent.getActivity(context, 0, open, flags);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "rick_im" + (sound ? "_s" : "") + (vibrate ? "_v" : "");
                NotificationChannel channel = new NotificationChannel(channelId,
                        configuration.getAppName(), NotificationManager.IMPORTANCE_DEFAULT);
                if (!sound) {
                    channel.setSound(null, null);
                }
                channel.enableVibration(vibrate);
                manager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
                builder.setDefaults((sound ? Notification.DEFAULT_SOUND : 0)
                        | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
            }
            builder.setSmallIcon(configuration.getNotifyIconRes())
                    .setContentTitle(configuration.getAppName())
                    .setContentText(previewOf(dto))
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setWhen(dto.getStarttime());
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (RuntimeException e) {
            Log.w(TAG, "notification not posted: " + e.getMessage());
        }
    }

    private static String previewOf(MessageDto dto) {
        switch (dto.getType()) {
        case MessageDto.TYPE_IMAGE:
            return "[图片]";
        case MessageDto.TYPE_VOICE:
            return "[语音]";
        case MessageDto.TYPE_VCARD:
            return "[名片]";
        case MessageDto.TYPE_WAP:
            return "[订阅信息]";
        case MessageDto.TYPE_H5:
            return "[分享]";
        default:
            return dto.getMessage();
        }
    }

    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ helpers

    /** XEP-0045 join element, asking for the last messages of the room. */
    private static class MucJoin implements PacketExtension {
        private final int history;

        MucJoin(int history) {
            this.history = history;
        }

        @Override
        public String getElementName() {
            return "x";
        }

        @Override
        public String getNamespace() {
            return "http://jabber.org/protocol/muc";
        }

        @Override
        public String toXML() {
            return "<x xmlns=\"" + getNamespace() + "\"><history maxstanzas=\"" + history
                    + "\"/></x>";
        }
    }

    /** Plain sockets that give up connecting after CONNECT_TIMEOUT_MS. */
    private static class TimeoutSocketFactory extends SocketFactory {

        @Override
        public Socket createSocket() {
            return new Socket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException {
            Socket socket = new Socket();
            socket.bind(new InetSocketAddress(localHost, localPort));
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                int localPort) throws IOException {
            Socket socket = new Socket();
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
            return socket;
        }
    }
}
