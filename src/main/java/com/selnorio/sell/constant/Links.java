/*
 * Web page addresses built on one base URL plus query strings naming a touch module and page.
 */
package com.selnorio.sell.constant;

/**
 * Changing TOUCH_BASE_URL moves every link, because each constant is built from it.
 */
public class Links {

    public static final String TOUCH_BASE_URL = "http://www.housesale.example";
    public static final String ABOUT = TOUCH_BASE_URL
            + "/index.php?m=touch&c=about";
    public static final String DOWNLOAD = TOUCH_BASE_URL
            + "/index.php?m=touch&c=download";
    public static final String TEAM_INVITE = TOUCH_BASE_URL
            + "/index.php?m=touch&c=rule&a=team";
    public static final String REG_XIEYI = TOUCH_BASE_URL
            + "/index.php?m=touch&c=xieyi";
    /**
     * Ends with "pid=", so the caller appends a project id.
     */
    public static final String REPORT_XIEYI = TOUCH_BASE_URL
            + "/index.php?m=touch&c=xieyi&a=project&pid=";
    public static final String GAMES = TOUCH_BASE_URL
            + "/index.php?m=touch&c=game_center";
    public static final String POINT = TOUCH_BASE_URL
            + "/index.php?m=touch&c=rule&a=point";
    public static final String CREDIT = TOUCH_BASE_URL
            + "/index.php?m=touch&c=rule&a=credit";
    public static final String BRING = TOUCH_BASE_URL
            + "/index.php?m=touch&c=rank&a=bring";
    public static final String INTEGRAL_MALL = TOUCH_BASE_URL
            + "/index.php?m=touch&c=scoremall&a=index";
    /**
     * Also ends with "pid=" and needs a project id appended.
     */
    public static final String SHARE = TOUCH_BASE_URL
            + "/index.php?m=touch&c=share&a=project&pid=";
}
