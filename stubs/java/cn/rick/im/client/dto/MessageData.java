/** Stand-in for the cn.rick IM client's MessageData (the original is not available): payload of the IM callback broadcast (event namespace and the chater it concerns). */
package cn.rick.im.client.dto;

import android.content.Intent;

public class MessageData {

    /** New message(s); as a receiver namespace it also means "every event". */
    public static final String NAMESPACE_ALL = "rick:message:all";
    /** The offline/history fetch finished. */
    public static final String NAMESPACE_HISTORY = "rick:message:history";
    /** A media file of an incoming message is now available locally. */
    public static final String NAMESPACE_DOWNLOADED = "rick:message:downloaded";

    private static final String EXTRA_NAMESPACE = "cn.rick.im.client.extra.NAMESPACE";
    private static final String EXTRA_CHATER = "cn.rick.im.client.extra.CHATER";
    private static final String EXTRA_MESSAGE_ID = "cn.rick.im.client.extra.MESSAGE_ID";

    private final String namespace;
    private final String chater;
    private final int messageId;

    /**
     * @param chater peer openid or group id the event concerns; "" for none in particular
     * @param messageId local row id of the message concerned, 0 for none
     */
    public MessageData(String namespace, String chater, int messageId) {
        this.namespace = namespace == null ? "" : namespace;
        this.chater = chater == null ? "" : chater;
        this.messageId = messageId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getChater() {
        return chater;
    }

    /** The broadcast carrying this event. */
    public Intent toIntent(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_NAMESPACE, namespace);
        intent.putExtra(EXTRA_CHATER, chater);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        return intent;
    }

    /** Reads an event from a broadcast made by {@link #toIntent(String)}; null if it is none. */
    public static MessageData fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NAMESPACE)) {
            return null;
        }
        return new MessageData(intent.getStringExtra(EXTRA_NAMESPACE),
                intent.getStringExtra(EXTRA_CHATER), intent.getIntExtra(EXTRA_MESSAGE_ID, 0));
    }

    @Override
    public String toString() {
        return "MessageData[" + namespace + "," + chater + "," + messageId + "]";
    }
}
