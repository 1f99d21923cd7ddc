// Stand-in for the cn.rick app framework's BaseListActivity(the original is not available); see the class comment.
package cn.rick.core.activity;

/**
 * Stand-in for the cn.rick app framework's BaseListActivity (the original is not available): base
 * of screens that mainly show a list; the app uses only the BaseCommonActivity behaviour.
 */
public abstract class BaseListActivity extends BaseCommonActivity {
}
