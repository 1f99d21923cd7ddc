// Stand-in for the cn.rick app framework's Share(the original is not available); see the class comment.
package cn.rick.core.sop.bean;

import cn.rick.core.bean.BaseBean;

/** Stand-in for the cn.rick app framework's Share (the original is not available): the content of a share (title, description, thumbnail, link). */
public class Share extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String thumbUrl;
    private String webpageUrl;

    public Share() {
    }

    public Share(String title, String description, String thumbUrl, String webpageUrl) {
        this.title = title;
        this.description = description;
        this.thumbUrl = thumbUrl;
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
