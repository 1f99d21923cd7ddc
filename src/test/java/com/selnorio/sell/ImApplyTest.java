/*
 * Drives the applications screen under Robolectric against the backend that ImGroupTest starts.
 * The test first runs ImMediaTest's invitation scenario and ImGroupTest's visitor scenario, which
 * leave one invitation and one application pending. It then agrees to each from the group tab,
 * first as the invited user and then after logging in as the group's owner. After each agreement
 * it waits for the new member to show in that group's member grid. group() reads groups from the
 * local database, groupTab() finds the tab's list by its adapter type, and agree() uses the tab to
 * accept one row.
 */
package com.selnorio.sell;

import static com.selnorio.sell.ImTest.ZHANG;
import static com.selnorio.sell.ImTest.app;
import static com.selnorio.sell.ImTest.db;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.selnorio.sell.ui.im.IMApplyActivity;
import com.selnorio.sell.ui.im.adapter.GroupApplyAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.dto.GroupinfoDto;

/** Applications, group tab: an invited agent agrees to the invitation, a group's owner lets a visitor in. */
@RunWith(RobolectricTestRunner.class)
public class ImApplyTest {

	/**
	 * Openid of the owner who receives the application; used both to log in and as the owner key
	 * for group().
	 */
	static final String ZHAO = "100004";

	/** A backend of its own: the invitation and the application stay pending in it. */
	@BeforeClass
	public static void startServers() {
		// Shares ImGroupTest's servers, so the pending invitation and application made by the
		// reused scenarios live in the same backend.
		ImGroupTest.startServers();
	}

	@AfterClass
	public static void freshBackendForOthers() {
		// Leaves a fresh backend behind so the accepted memberships do not leak into later test
		// classes.
		ImGroupTest.freshBackendForOthers();
	}

	/**
	 * First group with the exact name among those queried for the owner id; null when none
	 * matches. A non-numeric owner throws NumberFormatException.
	 */
	static GroupinfoDto group(String owner, String name) {
		for (GroupinfoDto g : db().queryGroup(Long.parseLong(owner))) {
			if (g.getGroupname().equals(name)) {
				return g;
			}
		}
		return null;
	}

	/** The applications' group tab. */
	static ListView groupTab() {
		ViewGroup pager = AppDriver.start(new Intent(app(), IMApplyActivity.class)).findViewById(R.id.pager);
		ListView list = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.list)).getActureListView();
			// Keeps the page whose adapter is a GroupApplyAdapter, so page order does not matter;
			// returns null when no page has one.
			list = l.getAdapter() instanceof GroupApplyAdapter ? l : list;
		}
		return list;
	}

	/** Opens the applications and agrees to the group tab's row that shows the note. */
	static void agree(String note) {
		ListView list = groupTab();
		// The list fills asynchronously, so the row is waited for before the adapter is read.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains(note)));
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A fresh row from the adapter carries the listeners the adapter binds; every row
			// showing the note is clicked, not just the first.
			View row = a.getView(i, null, list);
			if (AppDriver.texts(row).contains(note)) {
				row.findViewById(R.id.bt_aggree).performClick();
			}
		}
		// The row leaving the list is what confirms the agreement was handled.
		assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(list).contains(note)));
	}

	@Test
	public void theInviteeAndTheOwnerAgreeAndTheNewMembersAreInTheGroups() throws Exception {
		// 陈静 invites 张伟 to 吴中经纪人之家; 张伟 applies to join 赵敏's 苏州新房联盟
		ImMediaTest invite = new ImMediaTest();
		try {
			invite.theOwnerInvitesAFriendPickedByItsCheckboxAndTheFriendGetsTheInvitation();
		} finally {
			// Peers are closed even when the invitation scenario throws.
			invite.closePeers();
		}
		// Drains every queued start intent so later getNextStartedActivity calls see only intents
		// started after this point.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the screens the invitation asked for are done with
		}
		new ImGroupTest().hotFriendsAndAllGroupsAreShownAndAVisitorAppliesToJoin();

		agree("陈静邀请你加入该群");
		assertTrue(ImGroupTest.toast("已加入该群"));
		assertTrue(AppDriver.waitFor(() -> group(ZHANG, "吴中经纪人之家") != null));
		View mine = ImGroupTest.home(group(ZHANG, "吴中经纪人之家")).findViewById(R.id.gridView_members);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(mine).contains("张伟")));
		// Dropped so the login as the owner opens a new connection.
		IMManager.getIMManager().disconnect();

		ImTest.login("13800000004", ZHAO);
		agree("张伟申请加入：我是张伟");
		assertTrue(ImGroupTest.toast("已同意"));
		View members = ImGroupTest.home(group(ZHAO, "苏州新房联盟")).findViewById(R.id.gridView_members);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(members).contains("张伟")));
	}
}
