/** Stand-in for the cn.rick IM client's MessageReceiver (the original is not available): receiver of the IM callback broadcast that hands the events a subclass asked for to dealMessage. */
package cn.rick.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rick.im.client.dto.MessageData;

public abstract class MessageReceiver extends BroadcastReceiver {

    public MessageReceiver() {
    }

    /** Peer openid or group id whose events are wanted; "" (or null) for every chater. */
    public abstract String getChater();

    /** Event namespace wanted; "rick:message:all" for every event. */
    public abstract String getNamespace();

    public abstract void dealMessage(MessageData messageData);

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageData data = MessageData.fromIntent(intent);
        if (data == null) {
            return;
        }
        String namespace = getNamespace();
        boolean namespaceMatches = namespace == null
                || MessageData.NAMESPACE_ALL.equals(namespace)
                || namespace.equals(data.getNamespace());
        if (!namespaceMatches) {
            return;
        }
        String chater = getChater();
        boolean chaterMatches = chater == null || chater.length() == 0
                || data.getChater().length() == 0 || chater.equals(data.getChater());
        if (chaterMatches) {
            dealMessage(data);
        }
    }
}
