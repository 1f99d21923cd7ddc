/** Stand-in for the cn.rick IM client's IMDBService (the original is not available): the client's local SQLite store of users, groups, messages, conversations and sync times, scoped by the owner's openid. */
package cn.rick.im.client.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMContactHistoryModel;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;

public class IMDBService {

    private static final String DB_NAME = "rick_im_client.db";
    private static final int DB_VERSION = 1;

    private static final String T_USER = "im_user";
    private static final String T_GROUP = "im_group";
    private static final String T_MESSAGE = "im_message";
    private static final String T_SYNC = "im_sync";

    /** The system account whose conversation holds friend and group applications. */
    public static final long SYS_OPENID_APPLY = 1L;

    /** Download states of a message's media file (see {@link #getMediaState(int)}). */
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_DOWNLOADING = 1;
    public static final int MEDIA_FAILED = 2;
    public static final int MEDIA_FINISHED = 3;

    private static final String MESSAGE_COLUMNS =
            "_id, starttime, fromuser, touser, subject, message, status, type, groupid";
    private static final String USER_COLUMNS =
            "openid, username, face, description, position, py, type, remarkname";
    private static final String GROUP_COLUMNS = "groupid, groupname, face, groupdesc, type";

    private static IMDBService instance;

    private final Context app;
    private final Helper helper;

    private IMDBService(Context app) {
        this.app = app;
        helper = new Helper(app);
    }

    /** The store of the application (one per application object). */
    public static synchronized IMDBService getDBService(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) {
            instance = new IMDBService(app);
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_USER + " (owner INTEGER NOT NULL, openid INTEGER NOT NULL,"
                    + " username TEXT, face TEXT, description TEXT, position TEXT, py TEXT,"
                    + " type INTEGER NOT NULL DEFAULT 0, remarkname TEXT,"
                    + " PRIMARY KEY (owner, openid))");
            db.execSQL("CREATE TABLE " + T_GROUP + " (owner INTEGER NOT NULL, groupid INTEGER NOT NULL,"
                    + " groupname TEXT, face TEXT, groupdesc TEXT, type INTEGER NOT NULL DEFAULT 0,"
                    + " PRIMARY KEY (owner, groupid))");
            // owner: the account whose store the row belongs to (sender for outgoing rows);
            // readed: 0 = unread incoming row; packetid: XMPP stanza id (dedupe, error mapping);
            // localfile/mediastate: local copy of an incoming image/voice.
            db.execSQL("CREATE TABLE " + T_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " owner TEXT, starttime INTEGER NOT NULL, fromuser TEXT, touser TEXT,"
                    + " subject TEXT, message TEXT, status INTEGER NOT NULL DEFAULT 0,"
                    + " type INTEGER NOT NULL DEFAULT 0, groupid TEXT,"
                    + " readed INTEGER NOT NULL DEFAULT 1, packetid TEXT, localfile TEXT,"
                    + " mediastate INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE INDEX im_message_peer ON " + T_MESSAGE + " (fromuser, touser, starttime)");
            db.execSQL("CREATE INDEX im_message_group ON " + T_MESSAGE + " (groupid, starttime)");
            db.execSQL("CREATE INDEX im_message_packet ON " + T_MESSAGE + " (owner, packetid)");
            db.execSQL("CREATE TABLE " + T_SYNC + " (owner INTEGER PRIMARY KEY, synctime INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // only one schema version so far
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    // ------------------------------------------------------------------ users

    /** Seeds the system accounts of this owner (kept if already there). */
    public synchronized void initSysUsers(long owner) {
        UserDto apply = new UserDto();
        apply.setOpenid(SYS_OPENID_APPLY);
        apply.setUsername("验证消息");
        apply.setRemarkname("验证消息");
        apply.setType(UserDto.TYPE_SYS_MESSAGE);
        apply.setPy("#");
        db().insertWithOnConflict(T_USER, null, userValues(apply, owner),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The user with this openid in the store of the given owner (any type), or null.
     *
     * @param owner the owner's openid (the account whose contacts are searched)
     */
    public synchronized UserDto getUserByOpenid(long openid, long owner) {
        Cursor c = db().rawQuery("SELECT " + USER_COLUMNS + " FROM " + T_USER
                + " WHERE owner = ? AND openid = ?", args(owner, openid));
        try {
            return c.moveToFirst() ? readUser(c) : null;
        } finally {
            c.close();
        }
    }

    /** Stores the user for the owner (replacing an existing row of the same openid). */
    public synchronized void saveUser(UserDto user, long owner) {
        if (user == null) {
            return;
        }
        db().insertWithOnConflict(T_USER, null, userValues(user, owner),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Rewrites the stored row of this user; does nothing when the owner has no such user. */
    public synchronized void updateUser(UserDto user, long owner) {
        if (user == null) {
            return;
        }
        db().update(T_USER, userValues(user, owner), "owner = ? AND openid = ?",
                args(owner, user.getOpenid()));
    }

    public synchronized void deleteUser(UserDto user, long owner) {
        if (user == null) {
            return;
        }
        db().delete(T_USER, "owner = ? AND openid = ?", args(owner, user.getOpenid()));
    }

    /** The owner's users of one type (11 = friends), ordered by pinyin initial and name; a new mutable list. */
    public synchronized List<UserDto> queryUser(int type, long owner) {
        List<UserDto> users = new ArrayList<UserDto>();
        Cursor c = db().rawQuery("SELECT " + USER_COLUMNS + " FROM " + T_USER
                + " WHERE owner = ? AND type = ? ORDER BY py, username", args(owner, type));
        try {
            while (c.moveToNext()) {
                users.add(readUser(c));
            }
        } finally {
            c.close();
        }
        return users;
    }

    private static ContentValues userValues(UserDto user, long owner) {
        ContentValues v = new ContentValues();
        v.put("owner", owner);
        v.put("openid", user.getOpenid());
        v.put("username", user.getUsername());
        v.put("face", user.getFace());
        v.put("description", user.getDesc());
        v.put("position", user.getPosition());
        v.put("py", user.getPy());
        v.put("type", user.getType());
        v.put("remarkname", user.getRemarkname());
        return v;
    }

    private static UserDto readUser(Cursor c) {
        UserDto u = new UserDto();
        u.setOpenid(c.getLong(0));
        u.setUsername(c.getString(1));
        u.setFace(c.getString(2));
        u.setDesc(c.getString(3));
        u.setPosition(c.getString(4));
        u.setPy(c.getString(5));
        u.setType(c.getInt(6));
        u.setRemarkname(c.getString(7));
        return u;
    }

    // ------------------------------------------------------------------ groups

    public synchronized GroupinfoDto getGroupinfoDtoById(long groupid, long owner) {
        Cursor c = db().rawQuery("SELECT " + GROUP_COLUMNS + " FROM " + T_GROUP
                + " WHERE owner = ? AND groupid = ?", args(owner, groupid));
        try {
            return c.moveToFirst() ? readGroup(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void saveGroup(GroupinfoDto group, long owner) {
        if (group == null) {
            return;
        }
        db().insertWithOnConflict(T_GROUP, null, groupValues(group, owner),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Rewrites the stored row of this group; does nothing when the owner has no such group. */
    public synchronized void updateGroup(GroupinfoDto group, long owner) {
        if (group == null) {
            return;
        }
        db().update(T_GROUP, groupValues(group, owner), "owner = ? AND groupid = ?",
                args(owner, group.getGroupid()));
    }

    public synchronized void deleteGroup(GroupinfoDto group, long owner) {
        if (group == null) {
            return;
        }
        db().delete(T_GROUP, "owner = ? AND groupid = ?", args(owner, group.getGroupid()));
    }

    /** All groups of the owner (a new mutable list). */
    public synchronized List<GroupinfoDto> queryGroup(long owner) {
        List<GroupinfoDto> groups = new ArrayList<GroupinfoDto>();
        Cursor c = db().rawQuery("SELECT " + GROUP_COLUMNS + " FROM " + T_GROUP
                + " WHERE owner = ? ORDER BY groupid", args(owner));
        try {
            while (c.moveToNext()) {
                groups.add(readGroup(c));
            }
        } finally {
            c.close();
        }
        return groups;
    }

    private static ContentValues groupValues(GroupinfoDto group, long owner) {
        ContentValues v = new ContentValues();
        v.put("owner", owner);
        v.put("groupid", group.getGroupid());
        v.put("groupname", group.getGroupname());
        v.put("face", group.getFace());
        v.put("groupdesc", group.getGroupdesc());
        v.put("type", group.getType());
        return v;
    }

    private static GroupinfoDto readGroup(Cursor c) {
        GroupinfoDto g = new GroupinfoDto();
        g.setGroupid(c.getLong(0));
        g.setGroupname(c.getString(1));
        g.setFace(c.getString(2));
        g.setGroupdesc(c.getString(3));
        g.setType(c.getInt(4));
        return g;
    }

    // ------------------------------------------------------------------ sync time

    /** The dateline of the last applied sync entry of the owner; 0 = never synced. */
    public synchronized long getLastSynctime(long owner) {
        Cursor c = db().rawQuery("SELECT synctime FROM " + T_SYNC + " WHERE owner = ?",
                args(owner));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /**
     * Stores the owner's last sync time.
     *
     * @param isUpdate true when a row exists already (an update), false for the first insert;
     *            either way the row ends up holding the dateline
     */
    public synchronized void updateLastSynctime(long dateline, boolean isUpdate, long owner) {
        ContentValues v = new ContentValues();
        v.put("owner", owner);
        v.put("synctime", dateline);
        if (isUpdate && db().update(T_SYNC, v, "owner = ?", args(owner)) > 0) {
            return;
        }
        db().insertWithOnConflict(T_SYNC, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ------------------------------------------------------------------ messages

    /** Stores an outgoing message (owner = its sender, read) and returns its row id. */
    public synchronized int saveMessageDtoWithId(MessageDto dto) {
        ContentValues v = messageValues(dto);
        v.put("owner", dto.getFromuser());
        v.put("readed", 1);
        return (int) db().insert(T_MESSAGE, null, v);
    }

    /**
     * Stores a message received by the owner (unread) and returns its row id.
     *
     * @param packetId stanza id, used to drop a message delivered twice
     * @param localFile local copy of the media file of an image/voice message, or null
     */
    public synchronized int saveReceivedMessage(MessageDto dto, String owner, String packetId,
            String localFile) {
        ContentValues v = messageValues(dto);
        v.put("owner", owner);
        v.put("readed", 0);
        v.put("packetid", packetId);
        if (localFile != null) {
            v.put("localfile", localFile);
            v.put("mediastate", MEDIA_FINISHED);
        }
        return (int) db().insert(T_MESSAGE, null, v);
    }

    /** Whether the owner already has a message with this stanza id. */
    public synchronized boolean hasPacket(String owner, String packetId) {
        if (packetId == null) {
            return false;
        }
        Cursor c = db().rawQuery("SELECT 1 FROM " + T_MESSAGE
                + " WHERE owner = ? AND packetid = ? LIMIT 1", args(owner, packetId));
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Remembers the stanza id an outgoing message was sent with. */
    public synchronized void setPacketId(int id, String packetId) {
        ContentValues v = new ContentValues();
        v.put("packetid", packetId);
        db().update(T_MESSAGE, v, "_id = ?", args(id));
    }

    /** Sets the status of the message sent with this stanza id (e.g. failed on an error reply); the row id or 0. */
    public synchronized int updateSendStatusByPacketId(String owner, String packetId, int status) {
        Cursor c = db().rawQuery("SELECT _id FROM " + T_MESSAGE
                + " WHERE owner = ? AND packetid = ? LIMIT 1", args(owner, packetId));
        int id;
        try {
            id = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
        if (id > 0) {
            ContentValues v = new ContentValues();
            v.put("status", status);
            db().update(T_MESSAGE, v, "_id = ?", args(id));
        }
        return id;
    }

    /** The media state of a message ({@code MEDIA_*}) and its local file, or null for no such row. */
    public synchronized Object[] getMediaState(int id) {
        Cursor c = db().rawQuery("SELECT mediastate, localfile FROM " + T_MESSAGE
                + " WHERE _id = ?", args(id));
        try {
            return c.moveToFirst() ? new Object[] { c.getInt(0), c.getString(1) } : null;
        } finally {
            c.close();
        }
    }

    /** Sets the media state (and local file, when not null) of a message. */
    public synchronized void setMediaState(int id, int state, String localFile) {
        ContentValues v = new ContentValues();
        v.put("mediastate", state);
        if (localFile != null) {
            v.put("localfile", localFile);
        }
        db().update(T_MESSAGE, v, "_id = ?", args(id));
    }

    /** Sets the send status of the message (by row id) and of the dto: 11 sending, 12 failed, 1 sent. */
    public synchronized void updateSendMessageStatus(MessageDto dto, int status) {
        if (dto == null) {
            return;
        }
        dto.setStatus(status);
        ContentValues v = new ContentValues();
        v.put("status", status);
        db().update(T_MESSAGE, v, "_id = ?", args(dto.getId()));
    }

    /**
     * The newest {@code count} messages between the peer and me (skipping the {@code offset}
     * newest), oldest first.
     *
     * @param unused callers pass 0; it has no effect
     */
    public synchronized LinkedList<MessageDto> getMessageDtos(String peer, String me, int offset,
            int unused, int count) {
        return queryNewest(PEER_WHERE, args(peer, me, me, peer), offset, count);
    }

    /** The newest {@code count} messages of the group (skipping the {@code offset} newest), oldest first. */
    public synchronized LinkedList<MessageDto> getMessageDtos(String groupid, int offset,
            int unused, int count) {
        return queryNewest("groupid = ?", args(groupid), offset, count);
    }

    /** Messages between the peer and me newer than the given start time, oldest first. */
    public synchronized List<MessageDto> getMessageDtosAdds(String peer, String me, long after) {
        return queryAfter(PEER_WHERE, args(peer, me, me, peer), after);
    }

    /** Messages of the group newer than the given start time, oldest first. */
    public synchronized List<MessageDto> getMessageDtosAdds(String groupid, long after) {
        return queryAfter("groupid = ?", args(groupid), after);
    }

    /** Marks the messages the peer sent to me as read. */
    public synchronized void setMessageReaded(String peer, String me) {
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        db().update(T_MESSAGE, v, "groupid IS NULL AND fromuser = ? AND touser = ? AND readed = 0",
                args(peer, me));
    }

    /** Marks the messages of the group as read. */
    public synchronized void setMessageReaded(String groupid) {
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        db().update(T_MESSAGE, v, "groupid = ? AND readed = 0", args(groupid));
    }

    /** Deletes the conversation between the peer and me. */
    public synchronized void removeMessageOfUser(String peer, String me) {
        db().delete(T_MESSAGE, PEER_WHERE, args(peer, me, me, peer));
    }

    /** Deletes the conversation of the group. */
    public synchronized void removeMessageOfGroup(String groupid) {
        db().delete(T_MESSAGE, "groupid = ?", args(groupid));
    }

    private static final String PEER_WHERE = "groupid IS NULL AND ((fromuser = ? AND touser = ?)"
            + " OR (fromuser = ? AND touser = ?))";

    private LinkedList<MessageDto> queryNewest(String where, String[] whereArgs, int offset,
            int count) {
        LinkedList<MessageDto> list = new LinkedList<MessageDto>();
        if (count <= 0) {
            return list;
        }
        String[] all = new String[whereArgs.length + 2];
        System.arraycopy(whereArgs, 0, all, 0, whereArgs.length);
        all[whereArgs.length] = String.valueOf(count);
        all[whereArgs.length + 1] = String.valueOf(Math.max(0, offset));
        Cursor c = db().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM " + T_MESSAGE + " WHERE "
                + where + " ORDER BY starttime DESC, _id DESC LIMIT ? OFFSET ?", all);
        try {
            while (c.moveToNext()) {
                list.addFirst(readMessage(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<MessageDto> queryAfter(String where, String[] whereArgs, long after) {
        List<MessageDto> list = new ArrayList<MessageDto>();
        String[] all = new String[whereArgs.length + 1];
        System.arraycopy(whereArgs, 0, all, 0, whereArgs.length);
        all[whereArgs.length] = String.valueOf(after);
        Cursor c = db().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM " + T_MESSAGE + " WHERE "
                + where + " AND starttime > ? ORDER BY starttime, _id", all);
        try {
            while (c.moveToNext()) {
                list.add(readMessage(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ContentValues messageValues(MessageDto dto) {
        ContentValues v = new ContentValues();
        v.put("starttime", dto.getStarttime());
        v.put("fromuser", dto.getFromuser());
        v.put("touser", dto.getTouser());
        v.put("subject", dto.getSubject());
        v.put("message", dto.getMessage());
        v.put("status", dto.getStatus());
        v.put("type", dto.getType());
        String groupid = dto.getGroupid();
        if (groupid != null && groupid.length() == 0) {
            groupid = null;
        }
        v.put("groupid", groupid);
        return v;
    }

    private static MessageDto readMessage(Cursor c) {
        MessageDto m = new MessageDto(c.getLong(1), c.getString(2), c.getString(3),
                c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getString(8));
        m.setId(c.getInt(0));
        return m;
    }

    // ------------------------------------------------------------------ conversations

    /**
     * The owner's conversations with ordinary users and groups (system accounts excluded), in
     * no particular order; a new mutable list. A peer not in the store (a stranger) gets a
     * minimal user of type 12; conversations of groups the owner has left are not listed.
     */
    public synchronized List<IMContactHistoryModel> getContactHistory(String me) {
        List<IMContactHistoryModel> result = new ArrayList<IMContactHistoryModel>();
        long owner = parseId(me);
        for (String peer : peersOf(me)) {
            long peerId = parseId(peer);
            if (peerId < 0) {
                continue;
            }
            UserDto user = getUserByOpenid(peerId, owner);
            if (user != null && isSystemType(user.getType())) {
                continue;
            }
            if (user == null) {
                user = new UserDto();
                user.setOpenid(peerId);
                user.setUsername(peer);
                user.setType(UserDto.TYPE_STRANGER);
            }
            MessageDto last = lastMessage(PEER_WHERE, args(peer, me, me, peer));
            if (last != null) {
                result.add(new IMContactHistoryModel(false, user, null, unreadOfPeer(peer, me),
                        last));
            }
        }
        Cursor c = db().rawQuery("SELECT DISTINCT groupid FROM " + T_MESSAGE
                + " WHERE owner = ? AND groupid IS NOT NULL", args(me));
        List<String> groupids = new ArrayList<String>();
        try {
            while (c.moveToNext()) {
                groupids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String groupid : groupids) {
            long gid = parseId(groupid);
            GroupinfoDto group = gid < 0 ? null : getGroupinfoDtoById(gid, owner);
            if (group == null) {
                continue;
            }
            MessageDto last = lastMessage("groupid = ?", args(groupid));
            if (last != null) {
                result.add(new IMContactHistoryModel(true, null, group,
                        count("groupid = ? AND readed = 0", args(groupid)), last));
            }
        }
        return result;
    }

    /**
     * The owner's conversations with system accounts (types 1 and 2), by openid; a new mutable
     * list. A type 2 account is always listed (with an empty text message as "last" when it has
     * none yet), a type 1 account only once it has messages.
     */
    public synchronized List<IMContactHistoryModel> getContatHistorySys(String me) {
        List<IMContactHistoryModel> result = new ArrayList<IMContactHistoryModel>();
        long owner = parseId(me);
        List<UserDto> sysUsers = new ArrayList<UserDto>();
        Cursor c = db().rawQuery("SELECT " + USER_COLUMNS + " FROM " + T_USER
                + " WHERE owner = ? AND type IN (?, ?) ORDER BY openid",
                args(owner, UserDto.TYPE_SYS_SPECIAL, UserDto.TYPE_SYS_MESSAGE));
        try {
            while (c.moveToNext()) {
                sysUsers.add(readUser(c));
            }
        } finally {
            c.close();
        }
        for (UserDto user : sysUsers) {
            String peer = String.valueOf(user.getOpenid());
            MessageDto last = lastMessage(PEER_WHERE, args(peer, me, me, peer));
            if (last == null) {
                if (user.getType() != UserDto.TYPE_SYS_MESSAGE) {
                    continue;
                }
                last = new MessageDto(0L, peer, me, "", "", MessageDto.STATUS_SENT,
                        MessageDto.TYPE_TEXT, null);
            }
            result.add(new IMContactHistoryModel(false, user, null, unreadOfPeer(peer, me), last));
        }
        return result;
    }

    private List<String> peersOf(String me) {
        List<String> peers = new ArrayList<String>();
        Cursor c = db().rawQuery("SELECT DISTINCT CASE WHEN fromuser = ? THEN touser ELSE fromuser END"
                + " FROM " + T_MESSAGE + " WHERE owner = ? AND groupid IS NULL"
                + " AND (fromuser = ? OR touser = ?)", args(me, me, me, me));
        try {
            while (c.moveToNext()) {
                String peer = c.getString(0);
                if (peer != null && !peers.contains(peer)) {
                    peers.add(peer);
                }
            }
        } finally {
            c.close();
        }
        Collections.sort(peers);
        return peers;
    }

    private MessageDto lastMessage(String where, String[] whereArgs) {
        LinkedList<MessageDto> newest = queryNewest(where, whereArgs, 0, 1);
        return newest.isEmpty() ? null : newest.getFirst();
    }

    private int unreadOfPeer(String peer, String me) {
        return count("groupid IS NULL AND fromuser = ? AND touser = ? AND readed = 0",
                args(peer, me));
    }

    private int count(String where, String[] whereArgs) {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + T_MESSAGE + " WHERE " + where,
                whereArgs);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static boolean isSystemType(int type) {
        return type == UserDto.TYPE_SYS_SPECIAL || type == UserDto.TYPE_SYS_MESSAGE;
    }

    private static long parseId(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return -1L;
        }
    }
}
