/*
 * Tests reminders, which live in the phone's own database through AlarmDBService and are armed
 * with AlarmManager, and follow-up logs, which live on the backend, reusing CustomerTest's helpers
 * to open screens, tap rows and return activity results. Each test starts from a fresh database
 * and a logged-in user, and stored inserts reminders for customer "10" and uid "1" straight into
 * the table without arming an alarm. Alarm trigger times are checked against addtime, which is in
 * seconds, times 1000. Result-returning screens are driven by peeking at the started intent before
 * next consumes it and handing that intent to returnResult.
 */
package com.selnorio.sell;

import static com.selnorio.sell.CustomerTest.answerDialog;
import static com.selnorio.sell.CustomerTest.app;
import static com.selnorio.sell.CustomerTest.click;
import static com.selnorio.sell.CustomerTest.clickRow;
import static com.selnorio.sell.CustomerTest.list;
import static com.selnorio.sell.CustomerTest.login;
import static com.selnorio.sell.CustomerTest.longClickRow;
import static com.selnorio.sell.CustomerTest.open;
import static com.selnorio.sell.CustomerTest.pickTime;
import static com.selnorio.sell.CustomerTest.returnResult;
import static com.selnorio.sell.CustomerTest.rows;
import static com.selnorio.sell.CustomerTest.shows;
import static com.selnorio.sell.CustomerTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.model.LogData;
import com.selnorio.sell.ui.alarm.AddOrEditAlarmActivity;
import com.selnorio.sell.ui.alarm.AlarmDBService;
import com.selnorio.sell.ui.alarm.AlarmDetailActivity;
import com.selnorio.sell.ui.alarm.AlarmListActivity;
import com.selnorio.sell.ui.alarm.AlarmRegCustomerActivity;
import com.selnorio.sell.ui.custom.CustomerActivity;
import com.selnorio.sell.ui.custom.CustomerDetailActivity;
import com.selnorio.sell.ui.daily.AddOrEditDailyActivity;
import com.selnorio.sell.ui.daily.DailyDetailActivity;
import com.selnorio.sell.ui.daily.DailyListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

/** Reminders (the phone's own table and alarms) and a customer's follow-up notes. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@BeforeClass
	public static void startBackend() {
		AppDriver.backend();
	}

	/** Each test is a new phone: AlarmDBService's shared instance must not outlive its database. */
	@Before
	public void newPhone() throws Exception {
		// The static instance field is cleared through reflection before login and any db() call,
		// so the next getDBService builds a service on this test's application.
		Field f = AlarmDBService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		login();
	}

	private static AlarmDBService db() {
		// Gives the shared service, building it from the application on first use after the reset.
		return AlarmDBService.getDBService(app());
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * addtime is in seconds; the customer "10" and uid "1" match the customer page and the user
	 * the tests query by.
	 */
	private static AlarmModel stored(String message, long addtime) {
		AlarmModel a = new AlarmModel();
		a.setAddtime(addtime);
		a.setMessage(message);
		a.setCustomer_id("10");
		a.setCustomer_name("林峰");
		a.setUid("1");
		// saveAlarm's returned id is kept on the model so the test can read the row back later.
		a.setId(db().saveAlarm(a));
		return a;
	}

	@Test
	public void createFromTheCustomerListAndOpenAndDeleteAReminder() {
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, "client_id", "10");
		TextView latest = (TextView) detail.findViewById(R.id.tv_first_notifiction);
		assertTrue(AppDriver.waitFor(() -> "林峰".equals(((TextView) detail.findViewById(R.id.name)).getText().toString())));
		// With no reminder yet, the latest-reminder line is hidden.
		assertEquals(View.GONE, latest.getVisibility());
		AddOrEditAlarmActivity add = click(detail, R.id.add_notification);
		assertEquals("林峰", ((TextView) add.findViewById(R.id.tv_customer)).getText().toString());
		add.findViewById(R.id.bt_add).performClick();
		waitToast("请填写日志内容");
		((EditText) add.findViewById(R.id.et_content)).setText("带客户看样板间");
		// pickTime with -1 picks a time in the past, which is refused; +1 below picks a future
		// time that is accepted.
		pickTime((TextView) add.findViewById(R.id.tv_addtime), -1);
		add.findViewById(R.id.bt_add).performClick();
		waitToast("提醒时间需晚于当前时间！");
		pickTime((TextView) add.findViewById(R.id.tv_addtime), 1);
		add.findViewById(R.id.bt_add).performClick();
		assertTrue(AppDriver.waitFor(add::isFinishing));
		waitToast(add.getString(R.string.text_alarm_success));
		AlarmModel saved = db().getLatestAlarm("10", "1");
		assertEquals("带客户看样板间", saved.getMessage());
		// The alarm is armed at the saved time converted to milliseconds, e.g. addtime 1700000000
		// fires at 1700000000000.
		assertEquals(saved.getAddtime() * 1000, alarms().getNextScheduledAlarm().triggerAtTime);
		assertTrue(AppDriver.waitFor(() -> latest.getVisibility() == View.VISIBLE));
		assertTrue(latest.getText().toString().endsWith("带客户看样板间"));

		AlarmListActivity list = click(detail, R.id.tv_first_notifiction);
		ListView lv = list(list, R.id.list);
		// A row joins the customer name and the message with four spaces.
		assertTrue(AppDriver.waitFor(() -> shows(lv, "林峰    带客户看样板间")));
		clickRow(lv, "带客户看样板间");
		AlarmDetailActivity shown = (AlarmDetailActivity) AppDriver.next(1000);
		assertEquals("带客户看样板间", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
		// Opening a reminder that is not yet due marks it status 1; a due one becomes 2 in the
		// next test.
		assertEquals(1, db().getAlarm(saved.getId()).getStatus());
		assertEquals(CustomerDetailActivity.class, click(shown, R.id.layout_customer).getClass());

		// A long press and a confirm delete the row, the table row and the armed alarm together.
		longClickRow(lv, "带客户看样板间");
		answerDialog(true);
		waitToast(list.getString(R.string.text_alarm_success));
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == 0));
		assertNull(db().getAlarm(saved.getId()));
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void aReminderNeedsAPickedCustomerAndADueOneIsMarkedReadWhenOpened() {
		// Due 60 seconds ago, so it counts as unread and sets the customers screen's badge to 1.
		AlarmModel due = stored("回访客户", TimeUtil.getCurrentTime() - 60);
		CustomerActivity customers = open(CustomerActivity.class, null, null);
		TextView badge = (TextView) customers.findViewById(R.id.tv_message_count);
		assertEquals("1", badge.getText().toString());
		AlarmListActivity list = click(customers, R.id.bt_alarm);
		ListView lv = list(list, R.id.list);
		assertTrue(AppDriver.waitFor(() -> shows(lv, "回访客户")));
		clickRow(lv, "回访客户");
		// The started intent is peeked before next() consumes it, so it can be handed to
		// returnResult after the detail closes.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		AlarmDetailActivity detail = (AlarmDetailActivity) AppDriver.next(1000);
		// Opening a due reminder marks it status 2 and leaves no unread reminders for uid "1".
		assertEquals(2, db().getAlarm(due.getId()).getStatus());
		assertEquals(0, db().getUnreadAlarm("1"));
		detail.finish();
		returnResult(list, detail, started);
		// The badge only updates when this refresh broadcast arrives.
		customers.sendBroadcast(new Intent("com.selnorio.action.refresh_menu_message_count.sell"));
		AppDriver.idle(100);
		assertEquals(View.GONE, badge.getVisibility());

		// a new one from the list: the customer is picked from my customers
		AddOrEditAlarmActivity add = click(((HeadNavigateView) list.findViewById(R.id.head_view)).getBtn_right());
		((EditText) add.findViewById(R.id.et_content)).setText("签约提醒");
		pickTime((TextView) add.findViewById(R.id.tv_addtime), 1);
		add.findViewById(R.id.bt_add).performClick();
		// Content and a time alone are not enough from the list, since no customer is preset
		// there.
		waitToast("请选择客户");
		add.findViewById(R.id.tv_customer).performClick();
		Intent pickIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
		AlarmRegCustomerActivity pick = (AlarmRegCustomerActivity) AppDriver.next(1000);
		ListView mine = list(pick, R.id.client_list);
		assertTrue(AppDriver.waitFor(() -> shows(mine, "林峰")));
		((EditText) pick.findViewById(R.id.search_input)).setText("林");
		pick.findViewById(R.id.search).performClick();
		// The search narrows the picker's list to a single matching customer.
		assertTrue(AppDriver.waitFor(() -> rows(mine).size() == 1));
		clickRow(mine, "林峰");
		// Picking a row finishes the picker at once, and its result fills the customer field.
		assertTrue(pick.isFinishing());
		returnResult(add, pick, pickIntent);
		assertEquals("林峰", ((TextView) add.findViewById(R.id.tv_customer)).getText().toString());
		add.findViewById(R.id.bt_add).performClick();
		assertTrue(AppDriver.waitFor(add::isFinishing));
		assertTrue(AppDriver.waitFor(() -> shows(lv, "林峰    签约提醒")));
	}

	@Test
	public void aFiredReminderNotifiesAndItsTapOpensItAndARebootArmsTheFutureOnes() {
		AlarmModel future = stored("明天带看", TimeUtil.getCurrentTime() + 86400);
		stored("昨天的提醒", TimeUtil.getCurrentTime() - 86400);
		// after a reboot only the future reminder is armed again
		assertNull(alarms().getNextScheduledAlarm());
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idle(100);
		List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
		// Only the reminder still in the future is armed again; the one a day old is skipped.
		assertEquals(1, armed.size());
		assertEquals(future.getAddtime() * 1000, armed.get(0).triggerAtTime);

		// it fires: a notification whose tap opens the menu, which opens that reminder
		try {
			// Sending the alarm's PendingIntent stands for the alarm going off; its checked
			// exception is rethrown unchecked.
			armed.get(0).operation.send();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		AppDriver.idle(200);
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's tap intent targets the menu, which then opens the reminder itself.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MenuActivity.class.getName(), tap.getComponent().getClassName());
		AppDriver.start(tap);
		Activity opened = AppDriver.next(2000);
		// Starting the menu can start other screens first, so activities are taken in turn until
		// the reminder's detail appears.
		while (opened != null && !(opened instanceof AlarmDetailActivity)) {
			opened = AppDriver.next(500);
		}
		assertEquals("明天带看", ((TextView) opened.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("林峰", ((TextView) opened.findViewById(R.id.tv_customer)).getText().toString());
	}

	@Test
	public void customerLogsAddListOpenEditAndDelete() throws Exception {
		// Customer "3" starts with no logs, so the latest-log line is hidden.
		CustomerDetailActivity detail = open(CustomerDetailActivity.class, "client_id", "3");
		TextView latest = (TextView) detail.findViewById(R.id.tv_first_daily);
		assertTrue(AppDriver.waitFor(() -> "陈静".equals(((TextView) detail.findViewById(R.id.name)).getText().toString())));
		assertEquals(View.GONE, latest.getVisibility());
		AddOrEditDailyActivity add = click(detail, R.id.add_daily);
		add.findViewById(R.id.bt_add).performClick();
		waitToast("请填写日志内容");
		((EditText) add.findViewById(R.id.et_content)).setText("电话回访，客户考虑中");
		add.findViewById(R.id.bt_add).performClick();
		waitToast("添加成功");
		// Adding needs no time; the screen finishes itself once the backend accepts the log.
		assertTrue(add.isFinishing());
		assertTrue(AppDriver.waitFor(() -> latest.getText().toString().endsWith("电话回访，客户考虑中")));

		DailyListActivity list = click(detail, R.id.tv_first_daily);
		ListView lv = list(list, R.id.list);
		assertTrue(AppDriver.waitFor(() -> shows(lv, "电话回访，客户考虑中")));
		clickRow(lv, "电话回访");
		Intent started = shadowOf(list).peekNextStartedActivity();
		DailyDetailActivity one = (DailyDetailActivity) AppDriver.next(1000);
		// The detail shows the log's addtime in "yyyy-MM-dd HH:mm", taken from the LogData that
		// the list put in the intent.
		assertEquals(TimeUtil.toDateWithFormat(((LogData) started.getSerializableExtra("data")).getAddtime(), "yyyy-MM-dd HH:mm"),
				((TextView) one.findViewById(R.id.tv_addtime)).getText().toString());
		HeadNavigateView head = (HeadNavigateView) one.findViewById(R.id.head_view);
		head.getBtn_right().performClick();
		// Editing goes through the detail's header right button and returns a result, so the
		// detail shows the new text without reloading.
		Intent editIntent = shadowOf(one).peekNextStartedActivityForResult().intent;
		AddOrEditDailyActivity edit = (AddOrEditDailyActivity) AppDriver.next(1000);
		EditText content = (EditText) edit.findViewById(R.id.et_content);
		assertEquals("电话回访，客户考虑中", content.getText().toString());
		content.setText("客户已定下周来看房");
		edit.findViewById(R.id.bt_add).performClick();
		waitToast("修改成功");
		returnResult(one, edit, editIntent);
		assertEquals("客户已定下周来看房", ((TextView) one.findViewById(R.id.tv_content)).getText().toString());
		// the list reloads (here the extras are not copied, so wait for the reloaded row itself)
		Object before = started.getSerializableExtra("data");
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getItem(0) != before));
		assertTrue(shows(lv, "客户已定下周来看房") && !shows(lv, "电话回访"));
		// The backend still holds one log for the customer, so the edit changed the existing log
		// and added none.
		assertEquals(1, CustomerTest.api().getCustomerLog("3", 1, 20).size());

		longClickRow(lv, "客户已定下周来看房");
		answerDialog(true);
		waitToast("删除成功");
		assertFalse(shows(lv, "客户已定下周来看房"));
		// The delete also removes the log on the backend.
		assertTrue(CustomerTest.api().getCustomerLog("3", 1, 20).isEmpty());
	}
}
