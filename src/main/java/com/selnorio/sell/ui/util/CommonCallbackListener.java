/*
 * Screens implement callback; task code calls it with its CommonResultInfo, which may be null.
 */
package com.selnorio.sell.ui.util;

import cn.rick.core.bean.common.CommonResultInfo;

/**
 * Hands a task's result back to the screen that started it; the result may be null.
 */
public interface CommonCallbackListener {
	public void callback(CommonResultInfo result);
}
