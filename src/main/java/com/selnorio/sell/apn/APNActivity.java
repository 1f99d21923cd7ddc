/*
 * Acts as an empty trampoline opened from a push notification. It parses the notification's uri as
 * JSON with a type under "t" and a target under "o". A link opens the web page, a project opens
 * house detail with that id, and anything else opens the menu. Whatever the outcome, the activity
 * then finishes.
 */
package com.selnorio.sell.apn;

import android.content.Intent;
import android.os.Bundle;

import cn.rick.apn.client.dto.NotificationData;
import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.sell.MenuActivity;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import org.json.JSONObject;

/**
 * 此Activity是一个空页面。由其Activity决定将要启动的页面。
 * 
 * 
 */
public class APNActivity extends BaseCommonActivity {
	/**
	 * 跳转的类型，常量名
	 */
	public static final String APN_TYPE = "t";
	/**
	 * 跳转对象常量名
	 */
	public static final String APN_OBJECT = "o";
	
	/**
	 * Both type values are matched case-insensitively, so "LINK" also counts as a link.
	 */
	public static final String TYPE_LINK = "link";
	
	public static final String TYPE_PROJECT = "project";
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		NotificationData data = (NotificationData) getIntent().getSerializableExtra(
				"NOTIFICATION_DATA");
		try {
			// For example, {"t":"project","o":"42"} opens HouseDetailActvity with the id "42".
			JSONObject json = new JSONObject(data.getUri());
			String type = json.getString(APN_TYPE);
			String object =json.getString(APN_OBJECT);
			if(TYPE_LINK.equalsIgnoreCase(type)){
				Intent intent = new Intent(this, CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_URL, object);
				startActivity(intent);
			}else if(TYPE_PROJECT.equalsIgnoreCase(type)){
				Intent intent = new Intent(this, HouseDetailActvity.class);
				intent.putExtra("id", object);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, MenuActivity.class));
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			if (!ActivityUtil.isAppOnForeground(this,
					MenuActivity.class.getName())) {
				startActivity(new Intent(this, MenuActivity.class));
			}
		} finally {
			// Runs on every path, so this blank screen never stays on the back stack.
			finish();
			
		}

	}

}
