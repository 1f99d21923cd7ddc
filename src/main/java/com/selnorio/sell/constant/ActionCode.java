/*
 * Holds the intent action strings used for broadcasts, including the platform boot-completed
 * action, together with integer request codes for photo capture and selection. Every custom action
 * ends in ".sell", the same suffix as the IM broadcast names given in FyApplication. The class
 * holds only static constants.
 */
package com.selnorio.sell.constant;

/**
 * Senders and receivers must use these exact strings, because a receiver registered for an action
 * matches the string itself.
 */
public class ActionCode {
    /**
     * 系统开机广播
     */
    public static final String ACTION_SYS_BOOT = "android.intent.action.BOOT_COMPLETED";

    /**
     * 切换城市
     */
    public static final String ACTION_CHANGE_CITY = "com.selnorio.action.CHANGE_CITY.sell";

    /**
     * 工作圈刷新
     */
    public static final String ACTION_TREND_REFRESH = "com.selnorio.action.refresh_trend.sell";

    /**
     * 卡片列表刷新
     */
    public static final String ACTION_CARD_LIST_REFRESH = "com.selnorio.action.refresh_card_list.sell";

    /**
     * alarm详情刷新
     */
    public static final String ACTION_ALARM_LIST_REFRESH = "com.selnorio.action.refresh_alarm_detail.sell";


    /**
     * 经验转发刷新
     */
    public static final String ACTION_EXPERIENCE_REFRESH = "com.selnorio.action.refresh_experience.sell";

    /**
     * 日报列表刷新
     */
    public static final String ACTION_DAILY_LIST_REFRESH = "com.selnorio.action.refresh_daily_list.sell";

    /**
     * 客户刷新
     */
    public static final String ACTION_CUSTOMER_REFRESH = "com.selnorio.action.refresh_customer.sell";

    /**
     * 客户详情刷新
     */
    public static final String ACTION_CUSTOMER_DETAIL_REFRESH = "com.selnorio.action.refresh_customer_DETAIL.sell";

    /**
     * IM Group刷新
     */
    public static final String ACTION_IM_GROUP_REFRESH = "com.selnorio.action.refresh_im_group.sell";

    /**
     * IM Group Info刷新
     */
    public static final String ACTION_IM_GROUP_INFO_CHANGE = "com.selnorio.action.im_group_info_change.sell";

    /**
     * IM User刷新
     */
    public static final String ACTION_IM_USER_REFRESH = "com.selnorio.action.refresh_im_user.sell";

    /**
     * IM同步任务完成
     */
    public static final String ACTION_IM_SYNC_TASK_COMPLETE = "com.selnorio.action.im_sync_task_complete.sell";

    /**
     * 我的资料
     */
    public static final String ACTION_USER_REFRESH = "com.selnorio.action.refresh_user.sell";
    /**
     * 我的资料消除
     */
    public static final String ACTION_USER_LOGOUT_REFRESH = "com.selnorio.action.refresh_user.logout.sell";


    /**
     * 提交申请加载完成
     */
    public static final String ACTION_APPLY_LOAD_COMPLETE = "com.selnorio.action.apply_load_compelte.sell";


    /**
     * 注册成功
     */
    public static final String ACTION_REG_SUCCESS = "com.selnorio.action.reg_success.sell";

    /**
     * 报备详情刷新
     */
    public static final String ACTION_HOUSE_DETAIL_REFRESH = "com.selnorio.action.refresh_house_detail.sell";

    /**
     * 菜单窗口消息数刷新
     */
    public static final String ACTION_MENU_MESSAGE_COUNT_REFRESH = "com.selnorio.action.refresh_menu_message_count.sell";

    /**
     * 动态删除刷新
     */
    public static final String ACTION_TREND_DETAIL_DEL_BROADCAST = "com.selnorio.action.trend_detail_del.sell";

    /**
     * 动态点赞评论刷新
     */
    public static final String ACTION_TREND_DETAIL_ZAN_COMMENT_BROADCAST = "com.selnorio.action.trend_detail_zan_comment.sell";


    /**
     * 闹铃广播
     */
    public static final String ACTION_ALARM_BROADCAST = "com.selnorio.alarm.sell";



    /**
     * Zero means no photo source; the three codes below are distinct, so a result handler can tell
     * camera, album and result apart.
     */
    public static final int PHOTO_NONE = 0;
    /**
     * Request code for a camera capture.
     */
    public static final int PHOTO_CAMERA = 12;
    /**
     * Request code for picking from the album.
     */
    public static final int PHOTO_ALBUM = 13;
    /**
     * Request code for the step after a photo has been taken or picked.
     */
    public static final int PHOTO_RESULT = 14;
}
