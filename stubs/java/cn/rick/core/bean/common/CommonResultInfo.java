// Stand-in for the cn.rick app framework's CommonResultInfo(the original is not available); see the class comment.
package cn.rick.core.bean.common;

import cn.rick.core.bean.BaseBean;

/** Stand-in for the cn.rick app framework's CommonResultInfo (the original is not available): the server envelope {"result","msg","data"}, with data kept as raw JSON text. */
public class CommonResultInfo extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int result;
    private String msg;
    private String data;

    public CommonResultInfo() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
