package com.selnorio.sell;

import static com.selnorio.sell.ImTest.WANG;
import static com.selnorio.sell.ImTest.ZHANG;
import static com.selnorio.sell.ImTest.app;
import static com.selnorio.sell.ImTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.IMSelectContactActivity;
import com.selnorio.sell.ui.im.ImageFullScreenActivity;
import com.selnorio.sell.ui.im.group.IMGroupHomeActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.MessageDto;

/** A voice clip sent from a chat, a picture saved from the full-screen viewer, friends invited to a group. */
@RunWith(RobolectricTestRunner.class)
public class ImMediaTest {

	/**
	 * Holds the peers opened by this test so closePeers can disconnect them afterwards.
	 */
	private final ImTest im = new ImTest();

	/** A backend of its own: the invitation stays pending in the backend it is sent to. */
	@BeforeClass
	public static void startServers() {
		// Same sequence as ImGroupTest: start the servers, then restart the backend in its seeded
		// state.
		ImGroupTest.startServers();
	}

	@AfterClass
	public static void freshBackendForOthers() {
		ImGroupTest.freshBackendForOthers();
	}

	/** The phone's memory card is in. */
	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closePeers() {
		// Disconnects every peer and the app's IM client so the next test starts with no live
		// connection.
		im.closePeers();
	}

	/**
	 * Sends one touch event at window coordinates; down and event times are both 0, so only the
	 * action and the position matter to the handler.
	 */
	static void touch(Activity a, int action, float x, float y) {
		// The event is recycled after dispatch, so the activity must not keep it.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void aVoiceClipHeldAndReleasedIsStoredShownSentAndFetchedByTheOtherAgent() throws Exception {
		ImTest.login("13800000001", ZHANG);
		ImTest.Peer wang = im.peer(WANG);
		IMActivity chat = ImTest.chatWith(WANG, null);
		// on a phone the input box has the focus
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.msg));
		// The voice button swaps the text input for the hold-to-talk area, which must be visible
		// before it can be pressed.
		chat.findViewById(R.id.btVoice).performClick();
		View hold = chat.findViewById(R.id.voice_content_layout);
		assertEquals(View.VISIBLE, hold.getVisibility());
		int[] at = new int[2];
		hold.getLocationInWindow(at);
		// Pressing 10 px inside the hold area's top left corner lands on it whatever its size.
		touch(chat, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_popup).getVisibility());
		Thread.sleep(1000); // the recorder and the chat time the clip by the wall clock
		AppDriver.idle(100);
		touch(chat, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
		assertEquals(View.GONE, chat.findViewById(R.id.voice_popup).getVisibility());

		// The peer gets the clip as a chat message whose body is a URL to the uploaded audio.
		Message got = ImTest.next(wang);
		assertEquals(2, got.getProperty("rick.type"));
		// Only the first 6 bytes are read: enough to match the AMR file header.
		byte[] head = new byte[6];
		try (InputStream in = new URL(got.getBody()).openStream()) {
			assertEquals(6, in.read(head));
		}
		assertEquals("#!AMR\n", new String(head, "US-ASCII"));
		// Every outgoing message is marked sent before the local copy is read for its length.
		assertTrue(AppDriver.waitFor(() -> ImTest.allSent(WANG)));
		MessageDto clip = ImTest.thread(WANG).getLast();
		assertEquals(2, clip.getType());
		// Worked example: a 62-byte file gives 56 after the header, and 56 / 50 rounds to 1, so
		// the bubble must read 1".
		long frames = new File(clip.getMessage()).length() - 6; // after the AMR header, 20 ms each
		assertTrue(frames >= 50);
		AppDriver.idle(300);
		// The clip's row is the third row in the chat list, and its label shows the rounded length
		// followed by a double quote.
		assertEquals(Math.round(frames / 50f) + "\"", ((TextView) ImChatTest.row(chat, 2).findViewById(R.id.message_to)).getText().toString().trim());
	}

	/** The phone's media store: each picture inserted gets a file of its own. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Set by the test before the provider is used; every picture file lives here.
		 */
		static File dir;

		/**
		 * Maps a content URI to "<id>.jpg" inside dir, using the id appended to the URI.
		 */
		static File file(Uri uri) {
			return new File(dir, ContentUris.parseId(uri) + ".jpg");
		}

		public boolean onCreate() {
			return true;
		}

		/** The new picture's bytes go to its file (Robolectric's file descriptors can't be closed on this JDK). */
		public Uri insert(Uri uri, ContentValues values) {
			// The id is one more than the number of files already in dir, so in an empty dir the
			// first picture gets id 1 and file 1.jpg.
			final Uri item = ContentUris.withAppendedId(uri, dir.list().length + 1);
			// Writes to the new item's URI are routed into its file through the content resolver
			// shadow.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
				try {
					return new FileOutputStream(file(item));
				} catch (FileNotFoundException e) {
					// Returns null when the file cannot be opened, leaving the caller to fail on
					// the missing stream.
					return null;
				}
			});
			return item;
		}

		/**
		 * Any URI yields a single row whose _data column is the path of that id's file, whether or
		 * not the file exists.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		/**
		 * Reports one row updated without changing anything.
		 */
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 1;
		}

		/**
		 * Deletes the id's file and returns 1 only when the file was actually removed.
		 */
		public int delete(Uri uri, String s, String[] a) {
			return file(uri).delete() ? 1 : 0;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	@Test
	public void aPictureViewedFullScreenIsSavedToTheGallery() throws Exception {
		MediaStoreProvider.dir = new File(CorePreferences.getAppTmpSDPath(), "gallery");
		MediaStoreProvider.dir.mkdirs();
		// Registers the provider under the "media" authority, so the app's inserts into the media
		// store land in this class.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File photo = ImChatTest.picture("full.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		Activity full = AppDriver.start(new Intent(app(), ImageFullScreenActivity.class).putExtra(ImageFullScreenActivity.INTENT_DATA, photo.getPath()));
		full.findViewById(R.id.download).performClick();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		// The first insert into an empty gallery dir gets id 1, so the saved picture is 1.jpg.
		File saved = new File(MediaStoreProvider.dir, "1.jpg");
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		java.util.List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The last broadcast must ask the media scanner to scan exactly the saved file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(saved), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void theOwnerInvitesAFriendPickedByItsCheckboxAndTheFriendGetsTheInvitation() throws Exception {
		// The peer is logged in before the owner acts, so its packet collector is already
		// listening when the invitation is sent.
		ImTest.Peer zhang = im.peer(ZHANG);
		ImTest.login("13800000005", ImTest.CHEN);
		GroupinfoDto g = null;
		// Looks up the owner's copy of the group by name in the local database.
		for (GroupinfoDto d : db().queryGroup(Long.parseLong(ImTest.CHEN))) {
			g = "吴中经纪人之家".equals(d.getGroupname()) ? d : g;
		}
		IMGroupHomeActivity home = ImGroupTest.home(g);
		GridView members = home.findViewById(R.id.gridView_members);
		// The grid ends with the add cell and then the remove cell, so count minus 2 is the add
		// cell.
		ImGroupTest.clickAt(members, members.getAdapter().getCount() - 2); // the add cell
		// The add cell starts the contact picker for a result, and the started intent is taken
		// from the shadow instead of being launched.
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(IMSelectContactActivity.class.getName(), asked.getComponent().getClassName());
		// The picker is started by hand from the captured intent so its views can be driven.
		Activity pick = AppDriver.start(asked);
		HeadNavigateView head = pick.findViewById(R.id.head_view);
		// The confirm button stays hidden until at least one contact is ticked.
		assertEquals(View.GONE, head.getBtn_right().getVisibility());
		ListView list = pick.findViewById(R.id.pinned_listview);
		boolean ticked = false;
		for (int i = 0; i < list.getAdapter().getCount() && !ticked; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppDriver.texts(row).contains("张伟")) {
				((CheckBox) row.findViewById(R.id.checkbox_check)).performClick();
				ticked = true;
			}
		}
		assertTrue(ticked);
		assertEquals(View.VISIBLE, head.getBtn_right().getVisibility());
		head.getBtn_right().performClick();
		assertTrue(pick.isFinishing());
		// The picker's result is handed back to the group home by hand, which sends the invitation
		// and shows the toast.
		shadowOf(home).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(ImGroupTest.toast("已邀请张伟"));

		Message notice;
		// Unlike ImTest.next, this keeps only notices from senders starting with "1@" and skips
		// ordinary chat messages; a 10 s timeout gives null, which ends the loop.
		do {
			notice = (Message) zhang.in.nextResult(10000);
		} while (notice != null && !notice.getFrom().startsWith("1@"));
		assertNotNull(notice);
		assertEquals("陈静邀请你加入群组“吴中经纪人之家”", notice.getBody());
	}
}
