/** Stand-in for the cn.rick push client's PullAccount (the original is not available): the account a device registers with at the push server. */
package cn.rick.apn.client;

import java.io.Serializable;

public class PullAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String password;
    private final int accountType;
    private final String appTag;

    public PullAccount(String username, String password, int accountType, String appTag) {
        this.username = username;
        this.password = password;
        this.accountType = accountType;
        this.appTag = appTag;
    }

    @Override
    public String toString() {
        return "PullAccount[" + username + ",type=" + accountType + "," + appTag + "]";
    }
}
