// Stand-in for the cn.rick app framework's VersionInfo(the original is not available); see the class comment.
package cn.rick.core.bean;

/** Stand-in for the cn.rick app framework's VersionInfo (the original is not available): the server's "newest app version" answer, filled by ReflectUtil from the data of common.update. */
public class VersionInfo extends BaseBean {

    private static final long serialVersionUID = 1L;

    /** version name of the newest build, e.g. "2.1.0" */
    private String version;
    /** numeric version code of the newest build */
    private int code;
    /** download address of the package */
    private String url;
    /** release notes */
    private String desc;
    /** 1 = the update is mandatory */
    private int force;

    public VersionInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
