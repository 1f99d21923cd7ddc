/*
 * Robolectric tests for the group screens: discovering and applying to groups, creating a group,
 * and the member and owner views of a group's home. Each test logs an agent in with ImTest.login,
 * drives screens through AppDriver and the shadows, and checks both the views and the local IM
 * database through ImChatTest.group. Several tests change seeded groups on the backend, so the
 * backend is restarted around this class and after the test that removes two members. The helpers
 * here (home, clickAt, toast) are also used by ImMediaTest.
 */
package com.selnorio.sell;

import static com.selnorio.sell.ImChatTest.clickRow;
import static com.selnorio.sell.ImChatTest.group;
import static com.selnorio.sell.ImTest.ZHANG;
import static com.selnorio.sell.ImTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.group.AllIMGroupListActivity;
import com.selnorio.sell.ui.im.group.IMGroupHomeActivity;
import com.selnorio.sell.ui.im.group.IMGroupHomeDetailActivity;
import com.selnorio.sell.ui.im.group.IMGroupSearchHomeActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;

/** Groups: discover and apply, create (points-gated), the group home of a member and of the owner. */
@RunWith(RobolectricTestRunner.class)
public class ImGroupTest {

	/** A backend of its own: these tests change groups that the other IM tests read. */
	@BeforeClass
	public static void startServers() {
		// The IM server and backend are started first; the stop and restart then gives this class
		// a backend in its seeded state.
		ImTest.startServers();
		AppDriver.stopBackend();
		AppDriver.restartBackend();
	}

	/**
	 * Restarting again on the way out means the IM tests that run later never see the groups
	 * created, renamed, dissolved or left here.
	 */
	@AfterClass
	public static void freshBackendForOthers() {
		AppDriver.stopBackend();
		AppDriver.restartBackend();
	}

	/**
	 * Polls through AppDriver.waitFor until the latest toast matches, so a toast posted after some
	 * network work is still caught.
	 */
	static boolean toast(String text) {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Joins every text in the latest dialog's window with "|", so a caller can test for a phrase
	 * anywhere in the dialog with one contains check.
	 */
	static String dialogText() {
		return String.join("|", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	/** The group's home, reached from its chat's header button. */
	static IMGroupHomeActivity home(GroupinfoDto g) {
		// The first IMInfoDto argument is true and only the group is passed, so the chat opens on
		// the group rather than on a user.
		IMActivity chat = AppDriver.start(new Intent(app(), IMActivity.class).putExtra("INTENT_IM_INO", new IMInfoDto(true, null, g)));
		((HeadNavigateView) chat.findViewById(R.id.head_view)).getBtn_right().performClick();
		IMGroupHomeActivity home = (IMGroupHomeActivity) AppDriver.next(500);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains(g.getGroupname())));
		return home;
	}

	/**
	 * The agent logs in and opens group discovery, then follows "更多" into the full list, opens one
	 * group's detail and applies with a note.
	 */
	@Test
	public void hotFriendsAndAllGroupsAreShownAndAVisitorAppliesToJoin() throws Exception {
		ImTest.login("13800000001", ZHANG);
		Activity discover = AppDriver.start(new Intent(app(), IMGroupSearchHomeActivity.class));
		GridView hot = discover.findViewById(R.id.gridView_hot_groups);
		// Waiting for "更多" means the hot-groups grid has been filled from the server before its
		// texts are read.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(hot).contains("更多")));
		List<String> hotNames = AppDriver.texts(hot);
		assertTrue(hotNames.containsAll(Arrays.asList("园区置业交流群", "苏州新房联盟", "吴中经纪人之家")));
		// The "更多" cell always comes last in the hot grid, after the group cells.
		assertEquals("更多", hotNames.get(hotNames.size() - 1));
		// created by my friends 王强 and 陈静
		assertTrue(AppDriver.waitFor(() -> namesIn(discover.findViewById(R.id.listView_friend_s_groups)).size() == 2));
		// Only names pass namesIn, so the expected list holds exactly the two friends' groups, in
		// this order.
		assertEquals(Arrays.asList("园区置业交流群", "吴中经纪人之家"), namesIn(discover.findViewById(R.id.listView_friend_s_groups)));

		assertTrue(clickRow(hot, "更多"));
		Activity all = AppDriver.next(500);
		assertEquals(AllIMGroupListActivity.class, all.getClass());
		// PullToRefreshListView wraps the real list, and getActureListView returns it so rows can
		// be clicked.
		AdapterView<?> list = ((PullToRefreshListView) all.findViewById(R.id.list)).getActureListView();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("吴中经纪人之家")));
		assertTrue(clickRow(list, "苏州新房联盟"));
		Activity detail = AppDriver.next(500);
		assertEquals(IMGroupHomeDetailActivity.class, detail.getClass());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains("新盘开盘与团购信息")));
		// The apply button opens an input dialog; the note is typed into it before the positive
		// button confirms.
		detail.findViewById(R.id.bt_apply).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("我是张伟");
		// The apply request is only sent after this confirmation.
		ImTest.positive();
		assertTrue(toast("申请已发送，请等待群主同意"));
	}

	/**
	 * Builds the cell for position i from the adapter and clicks it with i as both position and
	 * id, so the cell does not need to be laid out on screen.
	 */
	static void clickAt(AdapterView<?> grid, int i) {
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/**
	 * Keeps only the texts that end in one of three group-name suffixes, so other labels in the
	 * rows are dropped; for example "园区置业交流群" is kept.
	 */
	static List<String> namesIn(View list) {
		List<String> names = new java.util.ArrayList<String>();
		for (String t : AppDriver.texts(list)) {
			if (t.endsWith("群") || t.endsWith("联盟") || t.endsWith("之家")) {
				names.add(t);
			}
		}
		return names;
	}

	/**
	 * Creating is gated by points: the first create is confirmed and succeeds, a second is
	 * refused, and the new group is then renamed and dissolved by its owner.
	 */
	@Test
	public void aGroupIsCreatedForPointsThenRefusedAndItsOwnerEditsAndDissolvesIt() throws Exception {
		ImTest.login("13800000001", ZHANG);
		Activity discover = AppDriver.start(new Intent(app(), IMGroupSearchHomeActivity.class));
		((HeadNavigateView) discover.findViewById(R.id.head_view)).getBtn_right().performClick();
		// The header's right button opens a dialog asking whether to go on creating; the test
		// waits until that dialog is showing before confirming.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("是否继续创建")));
		ImTest.positive();
		Activity create = AppDriver.next(500);
		create.findViewById(R.id.bt_add).performClick();
		// With the name empty, pressing add only shows this toast and leaves the screen open.
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_name)).setText("张伟的客户群");
		((EditText) create.findViewById(R.id.et_description)).setText("老客户交流");
		create.findViewById(R.id.bt_add).performClick();
		// The create screen finishing and the group appearing in the local database together show
		// the server accepted it.
		assertTrue(AppDriver.waitFor(() -> create.isFinishing() && group("张伟的客户群") != null));
		GroupinfoDto mine = group("张伟的客户群");

		// 120 points less the 100 the group cost: not enough for another
		((HeadNavigateView) discover.findViewById(R.id.head_view)).getBtn_right().performClick();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("积分不足")));
		ImTest.positive();
		// Confirming the points dialog opens a web page, which is seen as the next started
		// activity.
		assertEquals(CommonWebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		IMGroupHomeActivity home = home(mine);
		GridView members = home.findViewById(R.id.gridView_members);
		assertEquals(Arrays.asList("张伟"), AppDriver.texts(members));
		assertEquals(3, members.getAdapter().getCount()); // with the add and the remove cells
		// Tapping the QR code row shows the enlarged view, and tapping that view dismisses it
		// again.
		home.findViewById(R.id.layout_group_qrcode).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_big).getVisibility());
		home.findViewById(R.id.layout_big).performClick();

		home.findViewById(R.id.layout_group_detail_entry).performClick();
		Activity detail = AppDriver.next(500);
		HeadNavigateView head = detail.findViewById(R.id.head_view);
		// The first press of the header button makes the name editable and the second press saves;
		// the new name then shows on the group home and in the database.
		head.getBtn_right().performClick();
		((EditText) detail.findViewById(R.id.et_groupname)).setText("张伟的VIP群");
		head.getBtn_right().performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("张伟的VIP群")));
		assertTrue(AppDriver.waitFor(() -> group("张伟的VIP群") != null));

		// For the owner this button dissolves the group; once confirmed, the home finishes and the
		// group leaves the local database.
		home.findViewById(R.id.bt_deal).performClick();
		ImTest.positive();
		assertTrue(toast("群已解散"));
		assertTrue(home.isFinishing());
		assertTrue(AppDriver.waitFor(() -> group("张伟的VIP群") == null));
	}

	/**
	 * A member's home shows the members and no remove cell, and its action button leaves the group
	 * instead of dissolving it.
	 */
	@Test
	public void aMemberSeesTheMembersRemovesNoneAndQuits() throws Exception {
		ImTest.login("13800000001", ZHANG);
		IMGroupHomeActivity home = home(group("园区置业交流群"));
		GridView members = home.findViewById(R.id.gridView_members);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(members).contains("王强")));
		List<String> names = AppDriver.texts(members);
		assertTrue(names.containsAll(Arrays.asList("王强", "张伟")));
		// "删除成员" appears only for the owner, so its absence confirms the member view.
		assertFalse(names.contains("删除成员"));
		assertEquals("退出该群", ((android.widget.TextView) home.findViewById(R.id.bt_deal)).getText().toString());
		home.findViewById(R.id.bt_deal).performClick();
		ImTest.positive();
		assertTrue(toast("已退出该群"));
		assertTrue(AppDriver.waitFor(() -> group("园区置业交流群") == null));
	}

	/**
	 * Logged in as the owner, the test marks two members for removal, each one confirmed before
	 * the server has answered the last.
	 */
	@Test
	public void theOwnerRemovesTwoMembersAtOnce() throws Exception {
		// runs before the other tests that change the seeded group (JUnit's default order)
		ImTest.login("13800000003", ImTest.WANG);
		try {
			// The owner's own copy of the group is fetched from the local database; if it is
			// missing, g stays null and home fails.
			GroupinfoDto g = null;
			for (GroupinfoDto d : ImTest.db().queryGroup(Long.parseLong(ImTest.WANG))) {
				g = "园区置业交流群".equals(d.getGroupname()) ? d : g;
			}
			IMGroupHomeActivity home = home(g);
			GridView members = home.findViewById(R.id.gridView_members);
			assertTrue(AppDriver.waitFor(() -> AppDriver.texts(members).contains("赵敏")));
			// The last cell is the remove cell; clicking it turns on the delete icons that the
			// loop below presses.
			clickAt(members, members.getAdapter().getCount() - 1);
			for (String name : Arrays.asList("张伟", "赵敏")) {
				// Cells are rebuilt from the adapter on every pass, so each one reflects the
				// current list after the previous removal.
				for (int i = 0; i < members.getAdapter().getCount(); i++) {
					View cell = members.getAdapter().getView(i, null, members);
					if (AppDriver.texts(cell).contains(name)) {
						cell.findViewById(R.id.icon_delete).performClick();
					}
				}
				// confirmed at once, before the server answers
				ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			}
			// Both removals must land; only the owner and the add and remove cells are left.
			assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(members).contains("张伟") && !AppDriver.texts(members).contains("赵敏")));
			assertEquals(Arrays.asList("王强"), AppDriver.texts(members));
			assertEquals(3, members.getAdapter().getCount()); // with the add and the remove cells
		} finally { // the next tests meet the seeded group again
			// Restarting in finally puts the seeded group back even when an assertion above fails.
			AppDriver.stopBackend();
			AppDriver.restartBackend();
		}
	}

	/**
	 * The owner removes one member and waits for the success toast; the other member stays.
	 */
	@Test
	public void theOwnerRemovesAMember() throws Exception {
		ImTest.login("13800000003", ImTest.WANG);
		// The loop keeps the last matching group, so with duplicates by name the later one is
		// used.
		GroupinfoDto g = null;
		for (GroupinfoDto d : ImTest.db().queryGroup(Long.parseLong(ImTest.WANG))) {
			g = "园区置业交流群".equals(d.getGroupname()) ? d : g;
		}
		IMGroupHomeActivity home = home(g);
		GridView members = home.findViewById(R.id.gridView_members);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(members).contains("赵敏")));
		// Enters removal mode through the last cell before the member's delete icon is pressed.
		clickAt(members, members.getAdapter().getCount() - 1);
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View cell = members.getAdapter().getView(i, null, members);
			if (AppDriver.texts(cell).contains("赵敏")) {
				cell.findViewById(R.id.icon_delete).performClick();
			}
		}
		ImTest.positive();
		assertTrue(toast("删除成功"));
		// By the time the success toast has shown, the grid has already dropped the removed
		// member.
		assertFalse(AppDriver.texts(members).contains("赵敏"));
		assertTrue(AppDriver.texts(members).contains("张伟"));
	}
}
