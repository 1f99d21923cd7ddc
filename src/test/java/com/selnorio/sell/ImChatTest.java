/*
 * Robolectric tests for the chat, contact, sharing and add-friend screens, run against servers
 * started by ImTest. Other users are played by Smack XMPP peers that im.peer opens and closePeers
 * shuts after every test. Each test logs in, seeds data through the local database, a peer's
 * packets or a content provider, then clicks views. It then checks the started intents, the
 * clipboard, dialogs or the texts AppDriver.texts collects. clickRow, row, group and picture are
 * shared helpers that locate rows by their shown text or message type and write picture files.
 */
package com.selnorio.sell;

import static com.selnorio.sell.ImTest.CHEN;
import static com.selnorio.sell.ImTest.WANG;
import static com.selnorio.sell.ImTest.ZHANG;
import static com.selnorio.sell.ImTest.app;
import static com.selnorio.sell.ImTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.selnorio.sell.ui.im.ContactListActivity;
import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.IMAddFriend;
import com.selnorio.sell.ui.im.IMCreateChatActivity;
import com.selnorio.sell.ui.im.IMSelectContactActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.ImContactActivity;
import com.selnorio.sell.ui.im.ImageFullScreenActivity;
import com.selnorio.sell.ui.qrcode.CaptureActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import com.selnorio.sell.ui.util.QrcodeUtil;

/** Voice clips and group chats, message actions, contacts and sharing, adding friends. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

	/**
	 * One ImTest per test instance owns the peers this test opens.
	 */
	private final ImTest im = new ImTest();

	@BeforeClass
	public static void startServers() {
		ImTest.startServers();
	}

	@After
	public void closePeers() {
		im.closePeers();
	}

	/** Clicks the row of a list or grid that shows the text; false when none does. */
	static boolean clickRow(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Builds a fresh row at each position instead of relying on attached children, so rows
			// off screen are found too.
			View v = a.getView(i, null, list);
			if (AppDriver.texts(v).contains(text)) {
				// Fires the list's item click listener with the row's position and id and returns
				// its result; only the first matching row is clicked.
				return list.performItemClick(v, i, a.getItemId(i));
			}
		}
		return false;
	}

	/** A fresh view of the newest chat row of the type (its listeners set as the list sets them). */
	static View row(IMActivity chat, int type) {
		// The pull-to-refresh view wraps the real ListView; header views make its adapter a
		// HeaderViewListAdapter with shifted positions.
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getActureListView();
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// Scans from the end so the newest message of the type wins; null when none has it. Each
		// item is cast to MessageDto.
		for (int i = a.getCount() - 1; i >= 0; i--) {
			if (((MessageDto) a.getItem(i)).getType() == type) {
				return a.getView(i, null, list);
			}
		}
		return null;
	}

	/**
	 * Like ImApplyTest.group, but always looks among the groups queried for ZHANG.
	 */
	static GroupinfoDto group(String name) {
		for (GroupinfoDto g : db().queryGroup(Long.parseLong(ZHANG))) {
			if (g.getGroupname().equals(name)) {
				return g;
			}
		}
		return null;
	}

	static File picture(String name, Bitmap bitmap) throws Exception {
		File f = new File(CorePreferences.getAppTmpSDPath(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void aGroupChatGoesThroughTheGroupsRoom() throws Exception {
		ImTest.login("13800000001", ZHANG);
		ImTest.Peer wang = im.peer(WANG);
		// 王强 is in the room of 园区置业交流群 too
		GroupinfoDto g = group("园区置业交流群");
		// The room JID is the group id at the conference.localhost service.
		String room = g.getGroupid() + "@conference.localhost";
		// The collector is created before joining so no groupchat stanza is missed.
		PacketCollector roomIn = wang.c.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		Presence join = new Presence(Presence.Type.available);
		// Joining a room means sending presence to room/nickname, here WANG's openid.
		join.setTo(room + "/" + WANG);
		join.addExtension(new PacketExtension() {
			public String getElementName() {
				return "x";
			}

			public String getNamespace() {
				return "http://jabber.org/protocol/muc";
			}

			// The MUC history element with maxstanzas 0 asks the room to replay no earlier
			// messages, so old bodies cannot be read first.
			public String toXML() {
				return "<x xmlns=\"http://jabber.org/protocol/muc\"><history maxstanzas=\"0\"/></x>";
			}
		});
		wang.c.sendPacket(join);
		// Gives the join time to finish before the app sends.
		AppDriver.idle(500);
		IMActivity groupChat = AppDriver.start(new Intent(app(), IMActivity.class).putExtra("INTENT_IM_INO", new IMInfoDto(true, null, g)));
		assertTrue(AppDriver.texts(groupChat).contains("园区置业交流群"));
		((EditText) groupChat.findViewById(R.id.msg)).setText("大家好");
		groupChat.findViewById(R.id.send).performClick();
		Message got;
		// Bodyless stanzas such as the subject are skipped; a 10 second timeout yields null, which
		// fails the next assertion.
		do { // the room's subject first
			got = (Message) roomIn.nextResult(10000);
		} while (got != null && got.getBody() == null);
		assertEquals("大家好", got.getBody());
		// The sender appears as room/ZHANG, i.e. the app joined under ZHANG's openid as nickname.
		assertEquals(room + "/" + ZHANG, got.getFrom());
		// Waits for the newest stored group message to reach status 1, the value the seeded sent
		// messages below also carry.
		assertTrue(AppDriver.waitFor(() -> db().getMessageDtos(g.getGroupid() + "", 0, 0, 10).getLast().getStatus() == 1));

		Message reply = new Message(room, Message.Type.groupchat);
		reply.setBody("欢迎张伟");
		wang.c.sendPacket(reply);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(groupChat).contains("欢迎张伟")));
		java.util.List<String> texts = AppDriver.texts(groupChat);
		// The sender's name is the text collected just before the message body.
		assertEquals("王强", texts.get(texts.indexOf("欢迎张伟") - 1));
	}

	@Test
	public void messagesCanBeCopiedForwardedPlayedViewedSavedAndOpened() throws Exception {
		ImTest.login("13800000001", ZHANG);
		File photo = picture("view.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		File clip = new File(CorePreferences.getAppTmpSDPath(), "clip.amr");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			// A small file that starts with the AMR header, written so the voice row has a real
			// path to play.
			out.write("#!AMR\n||||||||||".getBytes());
		}
		// Registers the clip with ShadowMediaPlayer as lasting 200 ms with no preparation delay,
		// so playback ends well within the 500 ms idle below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(200, 0));
		// Starting a minute back and adding i gives each message a distinct, rising id and time,
		// so rows keep the array's order.
		long t = System.currentTimeMillis() - 60000;
		String[] bodies = { "你好[s01]", photo.getPath(), clip.getPath(), "{\"id\":" + CHEN + ",\"name\":\"陈静\",\"pic\":\"\",\"position\":\"店长\",\"desc\":\"\"}",
				"{\"image\":\"\",\"title\":\"园区新盘\",\"desc\":\"开盘特惠\",\"url\":\"http://example.com/p/1\"}" };
		// Type codes paired with the bodies above: 0 text, 1 picture path, 2 voice path, 3 contact
		// card JSON, 5 link JSON.
		int[] types = { 0, 1, 2, 3, 5 };
		for (int i = 0; i < types.length; i++) {
			// All five are from ZHANG to WANG with status 1, so they render as outgoing rows,
			// which is why the _to views are clicked.
			db().saveMessageDtoWithId(new MessageDto(t + i, ZHANG, WANG, "", bodies[i], 1, types[i], null));
		}
		IMActivity chat = ImTest.chatWith(WANG, null);
		// scrolled to the newest row (the window here is not in touch mode, where the chat's own
		// setSelection(count) lands on the last row)
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getActureListView();
		lv.setSelection(lv.getCount() - 1);
		AppDriver.idle(100);
		assertTrue(AppDriver.texts(chat).contains("园区新盘"));

		row(chat, 0).findViewById(R.id.layout_msg_to).performLongClick();
		// For a text row, the first item of the long-press dialog copies the body unchanged,
		// emoticon code included.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip0 = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好[s01]", clip0.getPrimaryClip().getItemAt(0).getText().toString());

		row(chat, 5).findViewById(R.id.layout_msg_to).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// For a link row, the first dialog item forwards: it starts IMCreateChatActivity carrying
		// the link's URL.
		Intent forward = shadowOf(app()).getNextStartedActivity();
		assertEquals(IMCreateChatActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("http://example.com/p/1", forward.getStringExtra("INTENT_SHARE_URL"));
		shadowOf(app()).getNextStartedActivity(); // the click that follows the long press opens the link
		row(chat, 5).findViewById(R.id.layout_msg_to).performClick();
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://example.com/p/1", web.getStringExtra(CommonWebActivity.INTENT_URL));

		View voice = row(chat, 2);
		voice.findViewById(R.id.layout_msg_to).performClick();
		TextView bubble = voice.findViewById(R.id.message_to);
		// Index 2 is the right-hand compound drawable: an animation while the clip plays, replaced
		// once the 200 ms clip has ended.
		assertTrue(bubble.getCompoundDrawables()[2] instanceof AnimationDrawable);
		AppDriver.idle(500);
		assertFalse(bubble.getCompoundDrawables()[2] instanceof AnimationDrawable);

		row(chat, 3).findViewById(R.id.layout_vcard_to).performClick();
		// A card row opens the profile with the card's id as intent_fopenid.
		assertEquals(CHEN, shadowOf(app()).getNextStartedActivity().getStringExtra("intent_fopenid"));

		row(chat, 1).findViewById(R.id.layout_msg_to).performClick();
		Activity full = AppDriver.next(500);
		assertEquals(ImageFullScreenActivity.class, full.getClass());
		// The full-screen viewer receives the picture's file path as its data extra.
		assertEquals(photo.getPath(), full.getIntent().getStringExtra("data"));
	}

	@Test
	public void contactScreensAndTheChatRecreatedAfterARotationKeepOneListTheirModeAndTheirPanels() throws Exception {
		ImTest.login("13800000001", ZHANG);
		// recreate() mimics a configuration change; a single child in the container shows the
		// fragment was not added twice.
		ActivityController<ContactListActivity> book = Robolectric.buildActivity(ContactListActivity.class).setup().recreate();
		assertEquals(1, ((ViewGroup) book.get().findViewById(R.id.container)).getChildCount());

		ActivityController<ImContactActivity> contacts = Robolectric.buildActivity(ImContactActivity.class).setup().recreate();
		// These broadcasts make the recreated contacts screen reload its users and groups.
		app().sendBroadcast(new Intent("com.selnorio.action.refresh_im_user.sell"));
		app().sendBroadcast(new Intent("com.selnorio.action.refresh_im_group.sell"));
		AppDriver.idle(300);
		assertTrue(AppDriver.texts(contacts.get()).containsAll(java.util.Arrays.asList("王强", "陈静")));

		// Select type 1 with WANG excluded: WANG must not be listed, and picking another contact
		// finishes the screen.
		Intent one = new Intent(app(), IMSelectContactActivity.class).putExtra(IMSelectContactActivity.INTENT_SELECT_TYPE, 1)
				.putStringArrayListExtra(IMSelectContactActivity.INTENT_KEY_EXCLUDE_USER_IDS, new java.util.ArrayList<String>(java.util.Arrays.asList(WANG)));
		IMSelectContactActivity pick = Robolectric.buildActivity(IMSelectContactActivity.class, one).setup().recreate().get();
		assertEquals(1, ((ViewGroup) pick.findViewById(R.id.container)).getChildCount());
		assertFalse(AppDriver.texts(pick).contains("王强"));
		assertTrue(clickRow(pick.findViewById(R.id.pinned_listview), "陈静"));
		assertTrue(pick.isFinishing());

		UserDto wang = db().getUserByOpenid(Long.parseLong(WANG), Long.parseLong(ZHANG));
		Intent talk = new Intent(app(), IMActivity.class).putExtra("INTENT_IM_INO", new IMInfoDto(false, wang, null));
		ActivityController<IMActivity> controller = Robolectric.buildActivity(IMActivity.class, talk).setup();
		openFaces(controller.get()); // the face pages are shown when the chat is recreated
		IMActivity chat = controller.recreate().get();
		openFaces(chat);
		GridView faces = chat.findViewById(R.id.view_pager_face).findViewById(R.id.faceGrid);
		// Clicking the first face inserts its code into the message box.
		shadowOf(faces).performItemClick(0);
		assertTrue(((EditText) chat.findViewById(R.id.msg)).getText().length() > 0);
	}

	static void openFaces(IMActivity chat) {
		// Makes the message box the focused view before the face button is clicked.
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.msg));
		chat.findViewById(R.id.btFace).performClick();
		AppDriver.idle(100);
	}

	/** The phone book: 陈静 (a friend), 赵敏 (an agent) and someone not registered. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Column names are those of the platform's contacts phone data: display name, number
			// and sort key.
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1", "sort_key" });
			c.addRow(new Object[] { "陈静", "138 0000 0005", "CHEN JING" });
			c.addRow(new Object[] { "赵敏", "+86 13800000004", "ZHAO MIN" });
			c.addRow(new Object[] { "刘洋", "13900000009", "LIU YANG" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void contactsShowFriendsAndGroupsAndANewChatOrASharedLinkGoesToThePickedOne() throws Exception {
		MenuActivity menu = ImTest.login("13800000001", ZHANG);
		((android.widget.RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_message);
		AppDriver.idle(300);
		// The menu's tab fragments are private, so they are read by reflection; index 1 is the
		// messages tab.
		java.lang.reflect.Field tabs = MenuActivity.class.getDeclaredField("tabs");
		tabs.setAccessible(true);
		Fragment messages = ((Fragment[]) tabs.get(menu))[1];
		HeadNavigateView head = messages.getView().findViewById(R.id.head_view);
		head.getBtn_left().performClick();
		Activity contacts = AppDriver.next(500);
		assertEquals(ImContactActivity.class, contacts.getClass());
		assertTrue(AppDriver.texts(contacts).containsAll(java.util.Arrays.asList("王强", "陈静")));
		((ViewPager) contacts.findViewById(R.id.pager)).setCurrentItem(1);
		AppDriver.idle(300);
		assertTrue(AppDriver.texts(contacts).containsAll(java.util.Arrays.asList("我加入的群", "园区置业交流群")));
		contacts.finish();

		head.getBtn_right().performClick();
		// The right header button opens a popup; its chat item starts the contact picker for a
		// result.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_chat).performClick();
		Activity pick = AppDriver.next(500);
		assertTrue(clickRow(pick.findViewById(R.id.pinned_listview), "王强"));
		assertTrue(pick.isFinishing());
		// Robolectric does not deliver results on its own, so the picker's result is handed back
		// to the menu, which then opens the chat.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(pick).getResultIntent());
		IMActivity chat = (IMActivity) AppDriver.next(500);
		assertTrue(AppDriver.texts(chat).contains("王强"));

		ImTest.Peer chen = im.peer(CHEN);
		Activity share = AppDriver.start(new Intent(app(), IMCreateChatActivity.class).putExtra("INTENT_SHARE_TITLE", "园区新盘")
				.putExtra("INTENT_SHARE_DESC", "开盘特惠").putExtra("INTENT_SHARE_URL", "http://example.com/p/2"));
		assertTrue(clickRow(share.findViewById(R.id.pinned_listview), "陈静"));
		// Sharing asks for confirmation in a dialog that names the picked contact.
		assertTrue(AppDriver.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送到 陈静"));
		ImTest.positive();
		IMActivity sent = (IMActivity) AppDriver.next(500);
		// Gives the shared message time to reach the peer, whose body is JSON carrying the link's
		// url.
		AppDriver.idle(1500);
		assertEquals("http://example.com/p/2", new JSONObject(ImTest.next(chen).getBody()).getString("url"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(sent).contains("园区新盘")));
	}

	@Test
	public void friendsAreFoundByMyCodeBySearchByScanningAndInThePhoneBook() throws Exception {
		ImTest.login("13800000001", ZHANG);
		IMAddFriend add = AppDriver.start(new Intent(app(), IMAddFriend.class));
		Bitmap mine = ((android.graphics.drawable.BitmapDrawable) ((ImageView) add.findViewById(R.id.iv_my_qrcode)).getDrawable()).getBitmap();
		// The user's own QR code encodes "user=" followed by the openid.
		assertEquals("user=" + ZHANG, CaptureActivity.decode(mine));
		add.findViewById(R.id.layout_myqrcode).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.layout_big).getVisibility());
		add.findViewById(R.id.layout_big).performClick();

		add.findViewById(R.id.layout_search_friend).performClick();
		Activity search = AppDriver.next(500);
		search.findViewById(R.id.bt_search).performClick();
		// An empty search adds nothing to history; the two keys below add two entries, and the
		// padded name still finds its match.
		assertEquals(0, app().getSearchHistory(1).size());
		for (String key : new String[] { "13800000003", " 陈 " }) {
			((EditText) search.findViewById(R.id.search_input)).setText(key);
			search.findViewById(R.id.bt_search).performClick();
			String name = key.startsWith("1") ? "王强" : "陈静";
			assertTrue(AppDriver.waitFor(() -> AppDriver.texts(search.findViewById(R.id.list)).contains(name)));
		}
		assertEquals(2, app().getSearchHistory(1).size());
		assertTrue(clickRow(((PullToRefreshListView) search.findViewById(R.id.list)).getActureListView(), "陈静"));
		assertEquals(CHEN, shadowOf(app()).getNextStartedActivity().getStringExtra("intent_fopenid"));

		add.findViewById(R.id.layout_scan).performClick();
		Activity scan = AppDriver.next(500);
		scan.findViewById(R.id.bt_pick_image).performClick();
		File code = picture("code.png", QrcodeUtil.create2DCode("user=" + CHEN, 300, 300));
		// The gallery result returns the code picture's file URI; decoding user=CHEN opens that
		// user's profile.
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(code)));
		Activity card = AppDriver.next(500);
		assertEquals(IMUserInfoActivity.class, card.getClass());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(card).contains("陈静")));

		// Registers the provider under the contacts authority and grants the permission the
		// phone-book screen reads with.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		add.findViewById(R.id.layout_contact_list).performClick();
		Activity book = AppDriver.next(500);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(book).contains("添加")));
		java.util.List<String> texts = AppDriver.texts(book);
		// The action shown two texts after each name depends on the contact: already a friend,
		// registered but not a friend, or not registered.
		assertEquals("已添加", texts.get(texts.indexOf("陈静") + 2));
		assertEquals("添加", texts.get(texts.indexOf("赵敏") + 2));
		assertEquals("邀请", texts.get(texts.indexOf("刘洋") + 2));
	}
}
