// Stand-in for the cn.rick app framework's BaseMenuActivity(the original is not available); see the class comment.
package cn.rick.core.activity;

/**
 * Stand-in for the cn.rick app framework's BaseMenuActivity (the original is not available): base
 * of the pages shown from the main menu; the app uses only the BaseCommonActivity behaviour.
 */
public abstract class BaseMenuActivity extends BaseCommonActivity {
}
