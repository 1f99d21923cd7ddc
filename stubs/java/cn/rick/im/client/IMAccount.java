/** Stand-in for the cn.rick IM client's IMAccount (the original is not available): the IM login (user name = the user's numeric openid, password). */
package cn.rick.im.client;

import java.io.Serializable;

public class IMAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String password;

    public IMAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "IMAccount[" + username + "]";
    }
}
