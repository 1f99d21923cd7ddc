/*
 * Holds a face entry as a pair of strings, a text and a path, with getters and setters and no
 * other logic.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.core.bean.BaseBean;

public class FaceDto extends BaseBean {
    private String faceText;

    private String facePath;

    public FaceDto() {

    }

    public String getFaceText() {
        return faceText;
    }

    public void setFaceText(String faceText) {
        this.faceText = faceText;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    /**
     * Sets both values at once; the no-argument constructor leaves both null so they can be filled
     * through the setters.
     */
    public FaceDto(String faceText, String facePath) {
        super();
        this.faceText = faceText;
        this.facePath = facePath;
    }
}
