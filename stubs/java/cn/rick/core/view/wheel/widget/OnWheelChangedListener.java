package cn.rick.core.view.wheel.widget;

/**
 * Stand-in for the cn.rick app framework's OnWheelChangedListener (the original is not
 * available): told when the current item of a WheelView changes (oldValue/newValue are indexes).
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
