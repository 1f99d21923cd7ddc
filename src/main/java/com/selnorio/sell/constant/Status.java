/*
 * Maps integer status codes to display text and to a progress step from 1 to 5. The codes run from
 * -3 to 20, skipping 15, plus 101 to 103.
 */
package com.selnorio.sell.constant;

import cn.rick.core.bean.BaseBean;

/**
 * The fields are static but not final, so reassigning one changes what both methods return.
 */
public class Status extends BaseBean {

    public static int STATUS_UN_REG = -1;
    public static int STATUS_INVALIDATE = -2;
    public static int STATUS_APPLY = -3;

    public static int STATUS_REG = 1;
    public static int STATUS_REG_UN_CHECKED = 2;
    public static int STATUS_REG_CHECKED = 3;

    public static int STATUS_DATE = 4;
    public static int STATUS_DATE_INVALIDATE = 5;
    public static int STATUS_DATE_VALIDATE = 6;

    public static int STATUS_PRE_BUY = 7;
    public static int STATUS_PRE_BUY_INVALIDATE = 8;
    public static int STATUS_PRE_BUY_VALIDATE = 9;


    public static int STATUS_BUY = 10;
    public static int STATUS_BUY_INVALIDATE = 11;
    public static int STATUS_BUY_VALIDATE = 12;

    public static int STATUS_DONE = 13;
    public static int STATUS_DONE_INVALIDATE = 14;

    public static int STATUS_DONE_MANAGER_INFO_UPLOAD = 16;
    public static int STATUS_DONE_MANAGER_APPLY = 17;
    public static int STATUS_DONE_OPERATION_CHECK_INVALIDATE = 18;
    public static int STATUS_DONE_OPERATION_CHECK_VALIDATE = 19;
    public static int STATUS_DONE_VALIDATE = 20;

    public static int STATUS_UN_ARRANGEMENT = 101;
    public static int STATUS_ARRANGEMENT = 102;
    public static int STATUS_DATE_REG = 103;

    /**
     * Tests the codes one after another in a chained ternary; a code that matches none, e.g. 15 or
     * 18, yields "".
     */
    public static String getStatusDesc(int status) {
        return status == STATUS_UN_REG ? "未报备"
                : status == STATUS_REG ? "已报备"
                : status == STATUS_REG_CHECKED ? "已接收"
                : status == STATUS_REG_UN_CHECKED ? "审核未通过"
                : status == STATUS_DATE ? "预约到访"
                : status == STATUS_DATE_INVALIDATE ? "到期未到访"
                : status == STATUS_DATE_VALIDATE ? "已到访"
                : status == STATUS_PRE_BUY ? "申请认购"
                : status == STATUS_PRE_BUY_INVALIDATE ? "未认购"
                : status == STATUS_PRE_BUY_VALIDATE ? "已认购"
                : status == STATUS_BUY ? "申请签约"
                : status == STATUS_BUY_INVALIDATE ? "未签约"
                : status == STATUS_BUY_VALIDATE ? "已签约"
                : status == STATUS_DONE ? "申请结佣"
                : status == STATUS_DONE_INVALIDATE ? "结佣未通过"
                : status == STATUS_DONE_VALIDATE ? "已结佣"
                : status == STATUS_INVALIDATE ? "无效客户"
                : status == STATUS_APPLY ? "我的申诉"
                : status == STATUS_DATE_REG ? "已到访登记"
                : status == STATUS_DONE_MANAGER_INFO_UPLOAD ? "待结佣"
                : status == STATUS_DONE_MANAGER_APPLY ? "待复核"
                : status == STATUS_DONE_OPERATION_CHECK_INVALIDATE ? "审核中"
                : status == STATUS_DONE_OPERATION_CHECK_VALIDATE ? "待打款"
                : status == STATUS_UN_ARRANGEMENT ? "未分配"
                : status == STATUS_ARRANGEMENT ? "已分配"
                : "";
    }

    /**
     * Anything at or below STATUS_REG_CHECKED (3), including negatives, is step 1; 4 to 6 give 2,
     * 7 to 9 give 3, 10 to 12 give 4 and 13 to 20 give 5. Codes above 20 fall back to 1, so 102
     * gives 1 while 8 gives 3.
     */
    public static int getStep(int status) {
        if (status > STATUS_REG_CHECKED)
            return status <= Status.STATUS_DATE_VALIDATE ? 2
                    : status <= Status.STATUS_PRE_BUY_VALIDATE ? 3
                    : status <= Status.STATUS_BUY_VALIDATE ? 4
                    : status <= Status.STATUS_DONE_VALIDATE ? 5
                    : 1;
        else
            return 1;
    }

}
