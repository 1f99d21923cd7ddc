/*
 * Robolectric tests for one-to-one IM: conversation list, chat sending and receiving, offline and
 * resend, friend applications and friend profiles. Helpers here log the app in through its launch
 * flow, open plain XMPP peers on the local IM server, read the local message database and confirm
 * dialogs; the group and media tests reuse them. Peers are tracked per instance and closed after
 * every test together with the app's IM client.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.IMApplyActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.H5;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;

/** Chat, contacts, friends and applications, with the IM client logged in to the local IM server. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

	/**
	 * Openids of the seeded agents, used both as IM account names and, after parsing to long, as
	 * database keys.
	 */
	static final String ZHANG = "100001", LI = "100002", WANG = "100003", CHEN = "100005";

	/**
	 * Every connection opened by peer, disconnected after each test.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	/**
	 * Only starts the servers; unlike the group tests it does not restart the backend.
	 */
	@BeforeClass
	public static void startServers() {
		AppDriver.imServer();
		AppDriver.backend();
	}

	@After
	public void closePeers() {
		// Peers go first, then the app's own IM client, so no connection survives into the next
		// test.
		for (XMPPConnection c : peers) {
			c.disconnect();
		}
		IMManager.getIMManager().disconnect();
	}

	static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	/**
	 * Gives the IM database for the running app, which every lookup in these tests goes through.
	 */
	static IMDBService db() {
		return IMDBService.getDBService(app());
	}

	/** Starts the app with the agent's saved login; the menu once the IM client is logged in and synced. */
	static MenuActivity login(String phone, String openid) throws Exception {
		// a new start of the app: no sync task left over from an app of an earlier test
		java.lang.reflect.Field sync = com.selnorio.sell.ui.im.task.ImSyncManager.class.getDeclaredField("instance");
		// Clearing the static instance makes the next app start build a fresh sync manager.
		sync.setAccessible(true);
		sync.set(null, null);
		// Marking the app as not first run and saving the login sends launch straight through the
		// saved-login path.
		app().setIsFirst(false);
		app().setUserPass(phone, "123456");
		AppDriver.launch();
		// Waits up to 8 s for the menu to come up after launch.
		MenuActivity menu = (MenuActivity) AppDriver.next(8000);
		assertTrue(AppDriver.waitFor(() -> IMManager.getIMManager().isConnected()));
		// Login only counts as done once a sync time is stored for the agent; for LI this wait is
		// skipped.
		assertTrue(AppDriver.waitFor(() -> LI.equals(openid) || db().getLastSynctime(Long.parseLong(openid)) > 0));
		return menu;
	}

	/** Another agent on the IM server, as a plain XMPP client, with the chat messages it gets. */
	static class Peer {
		XMPPConnection c;
		PacketCollector in;
	}

	/**
	 * Connects a plain Smack client to the local IM server on port 6222 with security and
	 * reconnection off.
	 */
	Peer peer(String openid) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 6222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		// Tries to register the account first, since the server may not have it yet; a failure
		// here means it is already there.
		try {
			c.getAccountManager().createAccount(openid, "123456");
		} catch (XMPPException registered) {
			// the account exists already
		}
		Peer p = new Peer();
		p.c = c;
		// The collector is created before login, so chat messages that arrive right after login
		// are not lost.
		p.in = c.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		c.login(openid, "123456", "peer");
		// Recorded so closePeers disconnects this peer after the test.
		peers.add(c);
		return p;
	}

	static void say(Peer peer, String to, String text) {
		// Addresses the agent as "<openid>@localhost", the domain used by the local server.
		Message m = new Message(to + "@localhost", Message.Type.chat);
		m.setBody(text);
		peer.c.sendPacket(m);
	}

	/** The next message from an agent (system notices of earlier tests skipped). */
	static Message next(Peer peer) {
		// Skips notices from senders starting with "1@"; each wait lasts at most 10 s, and a null
		// result ends the loop.
		Message m;
		do {
			m = (Message) peer.in.nextResult(10000);
		} while (m != null && m.getFrom().startsWith("1@"));
		// A timeout gives null, which fails the test here instead of as a later
		// NullPointerException.
		assertNotNull("nothing arrived", m);
		return m;
	}

	static IMActivity chatWith(String openid, H5 h5) {
		// Looks up the agent as a friend of ZHANG; a stranger gets a bare UserDto with only the
		// openid.
		UserDto friend = db().getUserByOpenid(Long.parseLong(openid), Long.parseLong(ZHANG));
		if (friend == null) {
			friend = new UserDto();
			friend.setOpenid(Long.parseLong(openid));
		}
		// The false flag in IMInfoDto opens a one-to-one chat with the given user, with no group.
		Intent intent = new Intent(app(), IMActivity.class).putExtra("INTENT_IM_INO", new IMInfoDto(false, friend, null));
		if (h5 != null) {
			intent.putExtra("INTENT_IM_H5", h5);
		}
		return AppDriver.start(intent);
	}

	/**
	 * ZHANG's stored conversation with the given agent, read from the local database.
	 */
	static java.util.LinkedList<MessageDto> thread(String peer) {
		return db().getMessageDtos(peer, ZHANG, 0, 0, 50);
	}

	static boolean allSent(String peer) {
		for (MessageDto m : thread(peer)) {
			// A message from ZHANG with any status other than 1 counts as not yet sent; replies
			// from the peer are ignored.
			if (m.getFromuser().equals(ZHANG) && m.getStatus() != 1) {
				return false;
			}
		}
		// An empty thread also gives true, so callers check the thread size as well.
		return true;
	}

	/** How many send results the chat screens have announced in this test. */
	static int sendResults() {
		int n = 0;
		// Counts every send-result broadcast the app has sent so far, from any chat screen.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			n += IMActivity.INTENT_IM_SEND_RESULT.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	static void positive() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_positive).performClick();
		// The short idle lets the work started by the confirmation run before the caller asserts.
		AppDriver.idle(300);
	}

	/**
	 * Two messages from a peer show up in the conversation list with an unread count of 2, under
	 * the system entry, which opens the applications screen.
	 */
	@Test
	public void conversationsShowLastMessagesWithUnreadCountsAndTheSystemEntryOpensApplications() throws Exception {
		MenuActivity menu = login("13800000001", ZHANG);
		// The friend must be among the users returned for 11, and the seeded group must be the
		// first group.
		assertTrue(db().queryUser(11, Long.parseLong(ZHANG)).contains(db().getUserByOpenid(Long.parseLong(WANG), Long.parseLong(ZHANG))));
		assertEquals("园区置业交流群", db().queryGroup(Long.parseLong(ZHANG)).get(0).getGroupname());

		Peer wang = peer(WANG);
		say(wang, ZHANG, "周末看房吗");
		say(wang, ZHANG, "新盘开了");
		// Both messages are stored before the messages tab is opened.
		assertTrue(AppDriver.waitFor(() -> thread(WANG).size() == 2));
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_message);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(menu).contains("新盘开了")));
		List<String> texts = AppDriver.texts(menu);
		// In the list's texts the sender's name comes two entries before the last message.
		assertEquals("王强", texts.get(texts.indexOf("新盘开了") - 2));
		assertTrue(texts.contains("2"));
		// The system entry comes before any friend's conversation.
		assertTrue(texts.indexOf("验证消息") < texts.indexOf("王强"));

		ListView list = ((PullToRefreshListView) menu.findViewById(R.id.list)).getActureListView();
		// Position equal to the header count is the first real row, the system entry.
		int sys = list.getHeaderViewsCount();
		shadowOf(list).performItemClick(sys);
		assertEquals(IMApplyActivity.class, AppDriver.next(1000).getClass());
	}

	/**
	 * Two read messages a month apart are added straight to the database, and the newer one must
	 * come first.
	 */
	@Test
	public void conversationsWithNoUnreadMessagesPutTheNewestFirstAlsoAMonthApart() throws Exception {
		MenuActivity menu = login("13800000001", ZHANG);
		long now = System.currentTimeMillis();
		// two agents no one else writes to in these tests, both read
		db().saveMessageDtoWithId(new MessageDto(now - 30L * 24 * 3600 * 1000, ZHANG, "100004", "", "上月的房源", 1, 0, null));
		// 30L * 24 * 3600 * 1000 is 2,592,000,000 ms, past int's maximum of 2,147,483,647, so the
		// L suffix is needed; the other message is 60 s old.
		db().saveMessageDtoWithId(new MessageDto(now - 60000, ZHANG, LI, "", "明天见", 1, 0, null));
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_message);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(menu).containsAll(java.util.Arrays.asList("上月的房源", "明天见"))));
		List<String> texts = AppDriver.texts(menu);
		// The message from a minute ago must be listed above the one from a month ago.
		assertTrue(texts.indexOf("明天见") < texts.indexOf("上月的房源"));
	}

	/**
	 * Sends text, a picture, a contact card and a link page, and checks what the peer receives
	 * each time.
	 */
	@Test
	public void chatSendsTextPictureCardAndLinkAndShowsWhatArrives() throws Exception {
		login("13800000001", ZHANG);
		Peer wang = peer(WANG);
		IMActivity chat = chatWith(WANG, null);

		((EditText) chat.findViewById(R.id.msg)).setText("你好[s01]");
		chat.findViewById(R.id.send).performClick();
		// The text reaches the peer unchanged, with the bracketed code kept in the body.
		assertEquals("你好[s01]", next(wang).getBody());

		// The photo is written to the app's temp path before the result is given to the chat, so
		// the file exists when the chat handles it.
		File photo = new File(CorePreferences.getAppTmpSDPath(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result for request code 12 comes with no data; the peer must then get a message with
		// rick.type 1 whose body is a readable URL.
		shadowOf(chat).callOnActivityResult(12, Activity.RESULT_OK, null);
		Message picture = next(wang);
		assertEquals(1, picture.getProperty("rick.type"));
		try (InputStream in = new URL(picture.getBody()).openStream()) {
			assertTrue(in.read() >= 0);
		}

		Intent card = new Intent().putExtra("select_result", db().getUserByOpenid(Long.parseLong(WANG), Long.parseLong(ZHANG)));
		// The chosen user comes back under "select_result", and the card arrives as JSON carrying
		// that user's name.
		shadowOf(chat).callOnActivityResult(IMActivity.REQ_SELECT_ONE, Activity.RESULT_OK, card);
		assertEquals("王强", new JSONObject(next(wang).getBody()).getString("name"));
		assertTrue(AppDriver.waitFor(() -> allSent(WANG)));
		// Three messages are stored: the text, the picture and the card.
		assertEquals(3, thread(WANG).size());

		say(wang, ZHANG, "收到了");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).contains("收到了")));
		chat.finish();

		// Opening the chat with an H5 extra makes the chat send the link page by itself.
		chatWith(WANG, new H5("园区新盘", "开盘特惠", "", "http://example.com/p/1"));
		AppDriver.idle(1500);
		assertEquals("http://example.com/p/1", new JSONObject(next(wang).getBody()).getString("url"));
		// The chat is done once the last stored message has type 5 and everything is sent.
		assertTrue(AppDriver.waitFor(() -> allSent(WANG) && thread(WANG).getLast().getType() == 5));
	}

	/**
	 * A message sent before ZHANG logs in is delivered offline; a send with no network is stored
	 * with status 12 and sent again from the retry icon.
	 */
	@Test
	public void offlineMessagesArriveAtLoginAndAMessageSentWithoutNetworkFailsAndCanBeResent() throws Exception {
		// The peer sends before ZHANG logs in, so the message waits on the server until login.
		Peer chen = peer(CHEN);
		say(chen, ZHANG, "在吗，有客户");
		login("13800000001", ZHANG);
		assertTrue(AppDriver.waitFor(() -> thread(CHEN).size() == 1));

		IMActivity chat = chatWith(CHEN, null);
		assertTrue(AppDriver.texts(chat).contains("在吗，有客户"));
		// The network is reported as down and the IM client disconnected, so the next send cannot
		// go out.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		IMManager.getIMManager().disconnect();
		((EditText) chat.findViewById(R.id.msg)).setText("马上到");
		chat.findViewById(R.id.send).performClick();
		assertTrue(AppDriver.waitFor(() -> thread(CHEN).get(1).getStatus() == 12));
		// the send thread has given up (its result reported) before the network comes back
		assertTrue(AppDriver.waitFor(() -> sendResults() == 1));
		// The status stays 12 even after the send thread has reported its result.
		assertEquals(12, thread(CHEN).get(1).getStatus());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		// Logging back in after the network returns makes the retry below able to send.
		IMManager.getIMManager().login(true);
		assertTrue(AppDriver.waitFor(() -> IMManager.getIMManager().isConnected()));
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getActureListView();
		View retry = null;
		// Looks through the laid-out rows for the first visible sendStatus view, which marks the
		// unsent message.
		for (int i = 0; i < list.getChildCount() && retry == null; i++) {
			View v = list.getChildAt(i).findViewById(R.id.sendStatus);
			retry = v != null && v.getVisibility() == View.VISIBLE ? v : null;
		}
		retry.performClick();
		AppDriver.idle(300); // the click is handed on through the main looper
		// The resent text must reach the peer, and the stored copy then reaches status 1.
		assertEquals("马上到", next(chen).getBody());
		assertTrue(AppDriver.waitFor(() -> thread(CHEN).get(1).getStatus() == 1));
	}

	/**
	 * One agent sends a friend application with a note; the other logs in, sees it under the
	 * system entry and agrees.
	 */
	@Test
	public void aFriendApplicationReachesTheOtherAgentWhoAgrees() throws Exception {
		login("13800000002", LI);
		IMUserInfoActivity card = AppDriver.start(new Intent(app(), IMUserInfoActivity.class).putExtra("intent_fopenid", CHEN));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card).contains("陈静")));
		card.findViewById(R.id.bt_add_friend).performClick();
		EditText note = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input);
		note.setText("我是李娜");
		positive();
		assertTrue(AppDriver.waitFor(() -> "好友申请已发送".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		// Disconnecting the first agent lets the second login start its own IM session.
		IMManager.getIMManager().disconnect();

		MenuActivity menu = login("13800000005", CHEN);
		// The application arrives as one message in the system thread "1".
		assertTrue(AppDriver.waitFor(() -> db().getMessageDtos("1", CHEN, 0, 0, 10).size() == 1));
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_message);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(menu).contains("李娜申请加你为好友：我是李娜")));
		ListView list = ((PullToRefreshListView) menu.findViewById(R.id.list)).getActureListView();
		// The first row after the headers is the system entry, which opens the applications
		// screen.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Activity apply = AppDriver.next(1000);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(apply).contains("我是李娜")));
		apply.findViewById(R.id.bt_aggree).performClick();
		// Agreeing stores the applicant as a friend of type 11.
		assertTrue(AppDriver.waitFor(() -> db().getUserByOpenid(Long.parseLong(LI), Long.parseLong(CHEN)) != null));
		assertEquals(11, db().getUserByOpenid(Long.parseLong(LI), Long.parseLong(CHEN)).getType());
	}

	/**
	 * Sets a remark and a tag on a friend's profile, opens a chat from it, then removes the
	 * friend.
	 */
	@Test
	public void aFriendsProfileTakesARemarkAndATagAndUnfriendRemovesTheFriend() throws Exception {
		login("13800000001", ZHANG);
		IMUserInfoActivity card = AppDriver.start(new Intent(app(), IMUserInfoActivity.class).putExtra("intent_fopenid", CHEN));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card).contains("陈静")));
		// Tapping the name row opens an input dialog whose confirmed text becomes the remark in
		// the local database.
		card.findViewById(R.id.layout_name).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("老王");
		positive();
		assertTrue(AppDriver.waitFor(() -> "老王".equals(db().getUserByOpenid(Long.parseLong(CHEN), Long.parseLong(ZHANG)).getRemarkname())));
		card.findViewById(R.id.tv_tag).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("大客户");
		positive();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card).contains("大客户")));

		// The chat button opens a chat while the profile stays behind it, so the test can go on
		// using the profile.
		card.findViewById(R.id.bt_chat).performClick();
		assertEquals(IMActivity.class, AppDriver.next(1000).getClass());
		card.findViewById(R.id.bt_del_friend).performClick();
		positive();
		// After unfriending, the friend leaves the local database and the profile offers the add
		// button again.
		assertTrue(AppDriver.waitFor(() -> db().getUserByOpenid(Long.parseLong(CHEN), Long.parseLong(ZHANG)) == null));
		assertTrue(AppDriver.waitFor(() -> card.findViewById(R.id.bt_add_friend).getVisibility() == View.VISIBLE));
	}
}
