/** Stand-in for the cn.rick IM client's IMBigDataTransListener (the original is not available): callback with the outcome of sending one message. */
package cn.rick.im.client;

public interface IMBigDataTransListener {

    /** @param result {@link IMManager#SEND_SUCCESS} (31) when sent, another code otherwise; called on the sending thread. */
    void onResult(int result);
}
