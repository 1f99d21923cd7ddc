/*
 * Static fields shared across the process: a default phone number, a Context, dictionary keys and
 * the labels of an edit menu.
 */
package com.selnorio.sell.constant;

import android.content.Context;

/**
 * 内存变量存储
 */
public class AppArrays {

    public static String default_tel = "400-0000-000";

    /**
     * Null until some code assigns it.
     */
    public static Context context;
    public static final String DICT_HOME_TYPE = "home_type";
    public static final String DICT_BANK = "bank_list";
    public static final String DICT_REGION = "house_region";
    public static String[] editMenu = new String[]{"删除"};

}
