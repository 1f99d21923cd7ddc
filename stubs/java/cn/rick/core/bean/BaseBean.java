// Stand-in for the cn.rick app framework's BaseBean(the original is not available); see the class comment.
package cn.rick.core.bean;

import java.io.Serializable;

/** Stand-in for the cn.rick app framework's BaseBean (the original is not available): serializable base type of the app's data beans. */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseBean() {
    }
}
