/*
 * Drives the trends tab of the menu under Robolectric and checks each step twice. It reads what
 * the lists and screens show, and it asks the test backend over HTTP for its own state. The
 * helpers build up on each other. trendsTab opens the tab, page selects a sub-tab and waits until
 * it has loaded, and row scrolls a position into view and returns its live view. The backend is
 * started once per class and held in a static field. Its URL is used for the direct queries, so
 * likes, comments, deletions and posts can be checked on the server as well as in the list.
 */
package com.selnorio.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.ui.house.AblumFullScreenActivity;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.im.IMCreateChatActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.trends.AddTrendActivity;
import com.selnorio.sell.ui.trends.TrendDetailActivity;
import com.selnorio.sell.ui.trends.TrendsOfUserActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import stub.backend.Backend;

/** The work circle (trends tab): lists, row actions, detail, posting, a user's and a project's trends. */
@RunWith(RobolectricTestRunner.class)
public class TrendTest {

	/**
	 * Set once for the class. Only its url() is used, as the base of the direct queries in get.
	 */
	private static Backend backend;

	@BeforeClass
	public static void startBackend() {
		backend = AppDriver.backend();
	}

	private static FyApplication app() {
		return (FyApplication) AppDriver.app();
	}

	/** The app started with saved credentials (none: logged out), on the work-circle tab. */
	private static MenuActivity trendsTab(String phone) {
		MenuActivity menu = AppDriver.menu(phone);
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_trends);
		// Gives the tab switch time to build the trends pager and its fragments.
		AppDriver.idle(500);
		return menu;
	}

	/** The page of a tab (0 latest, 1 hot, 2 related), shown and loaded. */
	private static View page(MenuActivity menu, int tab) {
		((ViewPager) menu.findViewById(R.id.trends_pager)).setCurrentItem(tab, false);
		// FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id, a
		// colon and the position. This is how the fragment of a sub-tab is found without reaching
		// into the adapter.
		Fragment f = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.trends_pager + ":" + tab);
		// && binds tighter than ||. The wait therefore ends when the view exists and either rows
		// have loaded or, with nobody logged in, the no-data view is showing. Logged out, the
		// lists are expected to stay empty, and this condition keeps that case from waiting in
		// vain.
		AppDriver.waitFor(() -> f.getView() != null
				&& (list(f.getView()).getActureListView().getCount() > 0
						|| app().getLoginUser() == null && f.getView().findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
		AppDriver.idle(300);
		return f.getView();
	}

	private static PullToRefreshListView list(View page) {
		return (PullToRefreshListView) page.findViewById(R.id.list);
	}

	private static TrendInfo item(ListView list, int position) {
		return (TrendInfo) list.getAdapter().getItem(position);
	}

	/** The row view of a list position, scrolled into sight. */
	private static View row(ListView list, int position) {
		// ListView only has child views for the rows on screen. The position is selected first so
		// that its row exists.
		list.setSelection(position);
		AppDriver.idle(300);
		// Child indices count from the first visible row. For example, position 7 with first
		// visible position 5 is child 2. A row view must be fetched again after any scroll or
		// reload, because rows are recycled.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Pulls the list up at its end (next page) or down at its top (reload), and waits for the load. */
	private static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getActureListView();
		// Selecting the last row puts the list at its end for a next-page pull. Selecting the
		// first row puts it at its top for a reload.
		list.setSelection(up ? list.getCount() - 1 : 0);
		AppDriver.idle(300);
		// AppDriver.pull gets the opposite of up, so its flag is true for the pull-down reload.
		AppDriver.pull(view, !up);
		AppDriver.idle(300);
		// The wait only ends after the refreshing state clears, so callers read the list after the
		// load has been applied.
		AppDriver.waitFor(() -> !view.isRefreshing());
		AppDriver.idle(300);
	}

	/** The list position of the trend with this text. */
	private static int find(ListView list, String content) {
		for (int i = 0; i < list.getCount(); i++) {
			if (content.equals(item(list, i).getContent())) {
				return i;
			}
		}
		// Failing with the missing text makes a missing trend clear in the test report, where a -1
		// index would fail later and obscurely.
		throw new AssertionError("not listed: " + content);
	}

	private static Dialog clickDialogButton(int id) {
		// Works on whichever dialog was shown last. The click that opens the dialog must come
		// right before this call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		AppDriver.idle(300);
		return dialog;
	}

	private static JSONObject topic(String id) throws Exception {
		// optJSONObject gives null when "data" is missing or is not an object. The deletion checks
		// rely on this: a deleted trend's lookup returns null.
		return new JSONObject(get("?method=group.getTopicContentByTid&tid=" + id)).optJSONObject("data");
	}

	private static String get(String query) throws Exception {
		// The backend's answers are decoded as UTF-8 so the Chinese texts compare equal to those
		// in the app.
		return new String(bytes(backend.url() + query), "UTF-8");
	}

	private static byte[] bytes(String url) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The stream is closed
			// by the try block even if reading fails.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(item(list, i).getId());
		}
		return ids;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** All trends the backend lists, newest first. */
	private static org.json.JSONArray latest() throws Exception {
		// A page size of 100 fetches the whole list in one request, and the tests treat this
		// result as every trend, newest first.
		return new JSONObject(get("?method=group.getTopicList&page=1&pagesize=100")).getJSONArray("data");
	}

	@Test
	public void tabsListTheirTrendsAndPullUpPages() throws Exception {
		org.json.JSONArray all = latest();
		MenuActivity menu = trendsTab("13800000001");
		PullToRefreshListView latest = list(page(menu, 0));
		ListView rows = latest.getActureListView();
		// The first page holds 10 rows. The rest only arrive with a pull at the end of the list.
		assertEquals(10, rows.getCount());
		assertTrue(AppDriver.texts(row(rows, 0)).contains(all.getJSONObject(0).getString("content")));
		pull(latest, true);
		// One pull brings the list to the backend's full total, with the last item matching. The
		// total must therefore fit in the first two pages.
		assertEquals(all.length(), rows.getCount());
		assertEquals(all.getJSONObject(all.length() - 1).getString("id"), item(rows, all.length() - 1).getId());
		// A second pull at the end adds nothing. The count stays at the total, and the no-data
		// view stays hidden.
		pull(latest, true);
		assertEquals(all.length(), rows.getCount());
		assertEquals(View.GONE, page(menu, 0).findViewById(R.id.no_data).getVisibility());

		ListView hot = list(page(menu, 1)).getActureListView();
		// The hot sub-tab is ordered by its own rule, so its first trend is not the newest one.
		assertEquals("分享一个带看小技巧：先了解客户的通勤路线，再推荐房源，成功率高很多。", item(hot, 0).getContent());

		// mine, my friend's (王强), liked or commented by me; not 李娜's or 赵敏's others
		ListView related = list(page(menu, 2)).getActureListView();
		find(related, "今天和同事一起跑了五个盘，腿都跑细了。");
		find(related, "今天带客户看了三套房，终于有一套谈下来了，开心！");
		// Trends beginning with these two texts belong to users this account has no relation with,
		// so none may appear in the related sub-tab.
		for (int i = 0; i < related.getCount(); i++) {
			String content = item(related, i).getContent();
			assertFalse(content, content.startsWith("新人求带") || content.startsWith("求推荐"));
		}
	}

	@Test
	public void aRebuiltScreenStillDropsADeletedTrendFromItsTabs() throws Exception {
		MeTest.login("13800000001");
		app().setIS_RESTART_OF_MEM_LOW(); // as the start screen does
		ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class).setup();
		((RadioGroup) screen.get().findViewById(R.id.rg_tab)).check(R.id.rb_trends);
		AppDriver.idle(500);
		// recreate destroys the menu and builds it again, as on a configuration change. The tab
		// fragments are restored rather than created fresh, and the deletion broadcast must still
		// reach them.
		screen.recreate();
		MenuActivity menu = screen.get();
		((RadioGroup) menu.findViewById(R.id.rg_tab)).check(R.id.rb_trends);
		AppDriver.idle(500);
		ListView latest = list(page(menu, 0)).getActureListView();
		TrendInfo first = item(latest, 0);
		// Sent from the application itself, with the action and extra key that the tabs listen
		// for. The removal can then only come from the restored fragments' receivers.
		app().sendBroadcast(new Intent("com.selnorio.action.trend_detail_del.sell").putExtra("broadcast_trend_info_key", first));
		AppDriver.idle(300);
		assertFalse(ids(latest).contains(first.getId()));
		// The deletion must not disturb the hot sub-tab, which is still led by the same trend.
		assertEquals("分享一个带看小技巧：先了解客户的通勤路线，再推荐房源，成功率高很多。", item(list(page(menu, 1)).getActureListView(), 0).getContent());
		ViewGroup tabs = (ViewGroup) menu.findViewById(R.id.fl_content);
		int shown = 0;
		// Exactly one child of the content frame may be visible. A rebuild that left the old tab
		// fragments showing under the new ones would count two or more.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void loggedOutTabsShowTheirOwnEmptyText() {
		MenuActivity menu = trendsTab(null);
		// The latest and hot sub-tabs share the general no-trends text. The related sub-tab has
		// its own text.
		String[] texts = { app().getString(R.string.text_no_trends), app().getString(R.string.text_no_trends),
				app().getString(R.string.text_no_my_trends) };
		for (int tab = 0; tab < 3; tab++) {
			View noData = page(menu, tab).findViewById(R.id.no_data);
			assertEquals(View.VISIBLE, noData.getVisibility());
			assertEquals(texts[tab], text(noData, R.id.tv_nodata));
		}
	}

	@Test
	@Config(qualifiers = "w100dp") // Robolectric measures a character as one pixel: a narrow screen folds the long text
	public void rowActionsLikeExpandOpenShareAndDeleteOwn() throws Exception {
		MenuActivity menu = trendsTab("13800000001");
		ListView rows = list(page(menu, 0)).getActureListView();
		int mine = find(rows, "周末金鸡湖边的新盘开放，有需要的朋友可以联系我。");
		String mineId = item(rows, mine).getId();
		// The trend belongs to this account and starts without likes, so one tap should make the
		// count 1.
		row(rows, mine).findViewById(R.id.tv_like).performClick();
		// The row is looked up again on each poll, because the like reply rebinds the list and may
		// replace the row view.
		AppDriver.waitFor(() -> "赞(1)".equals(text(row(rows, mine), R.id.tv_like)));
		// The like must reach the server as well as the label.
		assertEquals(1, topic(mineId).getInt("zan_count"));

		// a long text folds, "全文" unfolds it
		String rate = "房贷利率又调整了，买房的朋友可以算一算月供，有问题随时问我。";
		// The long trend is the same sentence four times over. At this width it folds and gets the
		// expand link.
		TextView expand = (TextView) row(rows, find(rows, rate + rate + rate + rate)).findViewById(R.id.tv_expand);
		assertEquals(View.VISIBLE, expand.getVisibility());
		assertEquals("全文", expand.getText().toString());
		expand.performClick();
		assertEquals("收起", expand.getText().toString());

		// the text opens the detail; the name the poster's card, or the project of a project's trend
		int other = find(rows, "今天带客户看了三套房，终于有一套谈下来了，开心！");
		row(rows, other).findViewById(R.id.text_content).performClick();
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(item(rows, other).getId(), detail.getStringExtra("id"));
		row(rows, other).findViewById(R.id.iv_header).performClick();
		Intent card = shadowOf(app()).getNextStartedActivity();
		assertEquals(IMUserInfoActivity.class.getName(), card.getComponent().getClassName());
		// The poster's openid is passed on, so the card shows the trend's author and not the
		// viewer.
		assertEquals("100002", card.getStringExtra("intent_fopenid"));
		row(rows, find(rows, "本楼盘二期样板间正式开放，欢迎各位经纪人带客参观，成交另有奖励。")).findViewById(R.id.text_name).performClick();
		Intent project = shadowOf(app()).getNextStartedActivity();
		assertEquals(HouseDetailActvity.class.getName(), project.getComponent().getClassName());
		// For a project's trend, the name opens the project's house page with the project id
		// instead of a user card.
		assertEquals("1", project.getStringExtra("id"));

		row(rows, other).findViewById(R.id.tv_share).performClick();
		// Choosing chat in the share dialog starts a new chat. The trend's share URL and text are
		// passed on as the shared link and description.
		clickDialogButton(R.id.share_chat);
		Intent chat = shadowOf(app()).getNextStartedActivity();
		assertEquals(IMCreateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(item(rows, other).getShare_url(), chat.getStringExtra("INTENT_SHARE_URL"));
		assertEquals(item(rows, other).getContent(), chat.getStringExtra("INTENT_SHARE_DESC"));

		// only my own trend offers delete
		assertEquals(View.GONE, row(rows, other).findViewById(R.id.tv_del).getVisibility());
		// The count is taken before the delete, so the wait below can tell when the confirmed
		// delete has removed exactly one row.
		int count = rows.getCount();
		row(rows, mine).findViewById(R.id.tv_del).performClick();
		clickDialogButton(R.id.dialog_positive);
		AppDriver.waitFor(() -> rows.getCount() == count - 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ids(rows).contains(mineId));
		// The server no longer returns the deleted trend.
		assertEquals(null, topic(mineId));
	}

	@Test
	public void detailLikesCommentsWithFacesAndTheListFollows() throws Exception {
		MenuActivity menu = trendsTab("13800000001");
		ListView rows = list(page(menu, 0)).getActureListView();
		int at = find(rows, "今天带客户看了三套房，终于有一套谈下来了，开心！");
		row(rows, at).performClick();
		TrendDetailActivity detail = (TrendDetailActivity) AppDriver.next(1000);
		// The comment count only appears once the detail has loaded. The like count, the liker's
		// name and the comment text are read after it.
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("共1个评论"));
		List<String> shown = AppDriver.texts(detail);
		assertTrue(shown.contains("共1个赞"));
		assertTrue(shown.contains("张伟"));
		assertTrue(shown.contains("恭喜恭喜！"));
		// The right head button is the delete button and stays hidden on someone else's trend. On
		// one's own trend it appears after loading.
		assertEquals(View.GONE, ((HeadNavigateView) detail.findViewById(R.id.head_view)).getBtn_right().getVisibility());

		// the like is mine already: tapping takes it back, here and in the list
		detail.findViewById(R.id.toolbar_tv_like).performClick();
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("共0个赞"));
		AppDriver.idle(300);
		// With the like taken back, the list row shows the bare label with no count.
		assertEquals("赞", text(row(rows, at), R.id.tv_like));

		detail.findViewById(R.id.toolbar_tv_comment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sendLayout).getVisibility());
		// Robolectric keeps the activity's focused view apart from the window's: tell it the input has it
		shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.msg));
		// Sending with an empty input is refused with a toast before any request is made.
		detail.findViewById(R.id.send).performClick();
		assertEquals(app().getString(R.string.text_add_comment_invalidate), ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) detail.findViewById(R.id.msg);
		input.setText("不错");
		detail.findViewById(R.id.btFace).performClick();
		GridView faces = (GridView) detail.findViewById(R.id.faceGrid);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Picking the first face adds to the text already typed, so the input must still begin
		// with the typed words and be longer. The exact form of the face is left unchecked.
		shadowOf(faces).performItemClick(0);
		String sent = input.getText().toString();
		assertTrue(sent, sent.length() > 2 && sent.startsWith("不错"));
		detail.findViewById(R.id.send).performClick();
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("共2个评论"));
		assertEquals(View.GONE, detail.findViewById(R.id.sendLayout).getVisibility());
		// The new comment is second in the server's comment array, after the comment the trend
		// already had.
		assertEquals(sent, topic(item(rows, at).getId()).getJSONArray("comment").getJSONObject(1).getString("content"));
		AppDriver.idle(300);
		// The list row's comment count follows the detail without a reload.
		assertEquals("评论(2)", text(row(rows, at), R.id.tv_comment));

		detail.findViewById(R.id.toolbar_tv_share).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_copy));
	}

	@Test
	public void ownTrendIsDeletedFromItsDetailAndLeavesTheList() throws Exception {
		MenuActivity menu = trendsTab("13800000001");
		ListView rows = list(page(menu, 0)).getActureListView();
		int at = find(rows, "签约成功，感谢客户的信任！");
		String id = item(rows, at).getId();
		row(rows, at).performClick();
		TrendDetailActivity detail = (TrendDetailActivity) AppDriver.next(1000);
		View delete = ((HeadNavigateView) detail.findViewById(R.id.head_view)).getBtn_right();
		// The delete button only becomes visible after the detail has loaded and shown that the
		// trend is the viewer's own.
		AppDriver.waitFor(() -> delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		clickDialogButton(R.id.dialog_positive);
		AppDriver.waitFor(detail::isFinishing);
		AppDriver.idle(300);
		// Leaving the detail after the delete also drops the row from the menu's list.
		assertFalse(ids(rows).contains(id));
		assertEquals(null, topic(id));
	}

	@Test
	public void goneTrendClosesItsDetailAndLoggedOutCannotLikeOrComment() {
		Intent intent = new Intent(app(), TrendDetailActivity.class).putExtra("id", "999");
		// No trend has id 999. The detail screen closes by itself and says so in a toast.
		TrendDetailActivity gone = AppDriver.start(intent);
		AppDriver.waitFor(gone::isFinishing);
		assertEquals("该动态不存在或已被删除", ShadowToast.getTextOfLatestToast());

		// putExtra replaces the id on the same intent. No credentials were set, so this detail is
		// opened logged out.
		TrendDetailActivity detail = AppDriver.start(intent.putExtra("id", "6"));
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("共0个评论"));
		detail.findViewById(R.id.toolbar_tv_like).performClick();
		assertEquals("请登录后再操作哦", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts shows that the second refusal comes from the comment tap and is not
		// the earlier toast read again.
		ShadowToast.reset();
		detail.findViewById(R.id.toolbar_tv_comment).performClick();
		assertEquals("请登录后再操作哦", ShadowToast.getTextOfLatestToast());
		// Logged out, the comment tap must not open the input area.
		assertEquals(View.GONE, detail.findViewById(R.id.sendLayout).getVisibility());
	}

	/** The picture strip's cell at a position, as the strip's adapter builds it. */
	private static View cell(Gallery strip, int position) {
		// A fresh cell is built from the adapter with no convertView. The click works through the
		// listener the adapter sets on the cell, not through the Gallery's own layout.
		return strip.getAdapter().getView(position, null, strip).findViewById(R.id.iv_pic);
	}

	@Test
	public void postWithNinePhotosAppearsInTheList() throws Exception {
		MenuActivity menu = trendsTab("13800000001");
		// The head bar sits two levels above the pager, in the tab's own layout. If that nesting
		// changes, this lookup breaks.
		View tab = (View) menu.findViewById(R.id.trends_pager).getParent().getParent();
		((HeadNavigateView) tab.findViewById(R.id.head_view)).getBtn_right().performClick();
		AddTrendActivity add = (AddTrendActivity) AppDriver.next(1000);
		View send = ((HeadNavigateView) add.findViewById(R.id.head_view)).getBtn_right();
		// Sending with no text is refused, so the photos are added before the text is typed.
		send.performClick();
		assertEquals("先说点什么吧！", ShadowToast.getTextOfLatestToast());

		File photo = new File(app().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A small 40 by 30 PNG in the cache serves as the picture chosen from the album for
			// all nine cells.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery strip = (Gallery) add.findViewById(R.id.gallery_more);
		for (int n = 1; n <= 9; n++) {
			// The last cell is always the add cell: after n-1 photos the strip has n cells, and
			// index n-1 is the add cell.
			cell(strip, n - 1).performClick();
			// The second item of the picture-source dialog is the one followed by the album result
			// below.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			Intent album = shadowOf(add).getNextStartedActivityForResult().intent;
			shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
			// The crop request names the file it expects as output. The photo is copied there, so
			// the result that follows finds a real cropped picture.
			Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			java.nio.file.Files.copy(photo.toPath(), new File(out.getPath()).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
			// Each photo adds one cell ahead of the add cell. For example, after the first photo
			// the strip has 2 cells.
			int cells = n + 1;
			AppDriver.waitFor(() -> strip.getAdapter().getCount() == cells);
		}
		ShadowToast.reset();
		// After nine photos the tenth cell, index 9, is the add cell. Tapping it only shows the
		// limit toast.
		cell(strip, 9).performClick();
		assertEquals("亲，图片最多只能上传9张哦", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.et_content)).setText("新盘开盘，欢迎带客");
		send.performClick();
		AppDriver.waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The newest post comes first, so the post just made is entry 0.
		JSONObject posted = latest().getJSONObject(0);
		assertEquals("新盘开盘，欢迎带客", posted.getString("content"));
		assertEquals(9, posted.getJSONArray("pic").length());
		// The first stored picture URL must be downloadable and not empty.
		assertTrue(bytes(posted.getJSONArray("pic").getString(0)).length > 0);

		PullToRefreshListView latest = list(page(menu, 0));
		// A pull-down reload brings the new post to the top of the list.
		pull(latest, false);
		View first = row(latest.getActureListView(), 0);
		assertTrue(AppDriver.texts(first).contains("新盘开盘，欢迎带客"));
		GridView pictures = (GridView) first.findViewById(R.id.gridView);
		assertEquals(9, pictures.getAdapter().getCount());
		// Opens the third picture. The viewer must get the whole URL list and start at index 2,
		// not a list with just that picture.
		pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.iv_pic).performClick();
		Activity viewer = AppDriver.next(500);
		assertEquals(AblumFullScreenActivity.class, viewer.getClass());
		assertEquals(posted.getJSONArray("pic").getString(2),
				viewer.getIntent().getStringArrayListExtra(AblumFullScreenActivity.INTENT_PICS).get(2));
		assertEquals(2, viewer.getIntent().getIntExtra(AblumFullScreenActivity.INTENT_POSITION, -1));
	}

	@Test
	public void usersAndProjectsTrendsOpenFromTheirCards() {
		MenuActivity menu = trendsTab("13800000001");
		ListView rows = list(page(menu, 0)).getActureListView();
		row(rows, find(rows, "今天带客户看了三套房，终于有一套谈下来了，开心！")).findViewById(R.id.iv_header).performClick();
		Activity card = AppDriver.next(1000);
		// The card's contents load after it opens. The test waits for the user's name before
		// tapping the trends entry.
		AppDriver.waitFor(() -> AppDriver.texts(card).contains("李娜"));
		AppDriver.idle(500);
		card.findViewById(R.id.layout_trend).performClick();
		TrendsOfUserActivity user = (TrendsOfUserActivity) AppDriver.next(1000);
		ListView own = ((PullToRefreshListView) user.findViewById(R.id.list)).getActureListView();
		// Position 0 of this list is a header, so more than one item means the trends have
		// arrived.
		AppDriver.waitFor(() -> own.getCount() > 1);
		assertTrue(AppDriver.texts(user).containsAll(java.util.Arrays.asList("个人动态", "李娜")));
		assertEquals(6, own.getCount()); // the header and 李娜's five trends
		// Starts at 1 to skip the header. Every listed trend must belong to the user whose card
		// opened the screen.
		for (int i = 1; i < own.getCount(); i++) {
			assertEquals("100002", ((TrendInfo) own.getItemAtPosition(i)).getOpenid());
		}

		row(rows, find(rows, "本楼盘二期样板间正式开放，欢迎各位经纪人带客参观，成交另有奖励。")).findViewById(R.id.text_name).performClick();
		Activity house = AppDriver.next(1000);
		AppDriver.waitFor(() -> AppDriver.texts(house).contains("金鸡湖壹号"));
		AppDriver.idle(500);
		house.findViewById(R.id.layout_trend).performClick();
		TrendsOfUserActivity project = (TrendsOfUserActivity) AppDriver.next(1000);
		ListView its = ((PullToRefreshListView) project.findViewById(R.id.list)).getActureListView();
		AppDriver.waitFor(() -> its.getCount() > 1);
		assertTrue(AppDriver.texts(project).containsAll(java.util.Arrays.asList("楼盘动态", "金鸡湖壹号")));
		// The header plus the project's single trend.
		assertEquals(2, its.getCount());
		shadowOf(its).performItemClick(1);
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((TrendInfo) its.getItemAtPosition(1)).getId(), detail.getStringExtra("id"));
	}
}
