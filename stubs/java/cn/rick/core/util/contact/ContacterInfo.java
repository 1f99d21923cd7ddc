// Stand-in for the cn.rick app framework's ContacterInfo(the original is not available); see the class comment.
package cn.rick.core.util.contact;

import cn.rick.core.bean.BaseBean;

/** Stand-in for the cn.rick app framework's ContacterInfo (the original is not available): one phone-book contact (name and number). */
public class ContacterInfo extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String contact_name;
    private String contact_phone;

    public ContacterInfo() {
    }

    public ContacterInfo(String contact_name, String contact_phone) {
        this.contact_name = contact_name;
        this.contact_phone = contact_phone;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }
}
