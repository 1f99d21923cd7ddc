/*
 * Push server host and port.
 */
package com.selnorio.sell.constant;

public class ServerInfo {

    public static final String APN_SERVER = "push.housesale.example";
    public static final int APN_PORT = 5222;
}
