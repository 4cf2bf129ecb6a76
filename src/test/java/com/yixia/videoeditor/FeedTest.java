/*
 * Drives the feed tab, the video page, the comment and forward screens and the player through
 * Robolectric, then checks both what the screens show and what the server's store holds. Users
 * come from user() and followingPoster; followingPoster publishes one video and keeps its id in
 * the static scid, which later helpers and assertions read. feed() builds the tab and sends a
 * pull-down gesture, and openVideoPage taps a row and builds the page from the intent that tap
 * started. Most tests therefore run in one order: set up users, load the feed, open the page, act,
 * then read the store under its lock.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.WeiboSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.ForwardActivity;
import com.yixia.videoeditor.activities.VideoDetailActivity;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.play.HardwareVideoPlayerActivity;
import com.yixia.videoeditor.play.YiXiaVideoView;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The home feed and a video's page, driven from the app's screens against the server stand-in. */
public class FeedTest extends AppTest {

	static int users;
	/** The video followingPoster stored. */
	static String scid;

	/** A new user, registered, not signed in. */
	private static User user() {
		return register("feed" + ++users + "@example.com", "secret");
	}

	private static HttpService http() {
		return app().httpService;
	}

	/** The feed tab of the signed-in user, pulled down to load it. */
	private static FeedActivity feed(int rows) throws Exception {
		// setup() takes the activity through create, start and resume, so the list view exists
		// before the gesture is sent to it.
		final FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
		pull(feed, rows);
		return feed;
	}

	private static void pull(final FeedActivity feed, final int rows) throws Exception {
		PullToRefreshView pull = (PullToRefreshView) feed.findViewById(R.id.pull_to_refresh_listview);
		// A press, a drag to y = 5000 and a release there form one long pull-down;
		// MotionEvent.obtain takes x and y as its fourth and fifth arguments, so only the vertical
		// position changes.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5000, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5000, 0));
		// Returns only once the adapter holds exactly rows items, so a caller that passes the
		// wrong count waits on a count that never comes.
		waitFor(() -> feed.feedAdapter.getCount() == rows);
	}

	/** The list's row at position, laid out as a tall screen shows every row. */
	private static View row(ListView list, int position) {
		// ListView only builds children for rows that fit, so the list is measured and laid out at
		// 480 by 200000 pixels; with that height every row these tests use gets a child, and
		// getChildAt can be indexed by position minus the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the feed's row and opens the video page it starts, its comments loaded. */
	private static VideoDetailActivity openVideoPage(FeedActivity feed, int position) throws Exception {
		// The feed starts the page for a result, so its intent is read from Robolectric's
		// for-result record rather than from getNextStartedActivity.
		row((ListView) feed.findViewById(R.id.list_view), position).performClick();
		Intent page = shadowOf(feed).getNextStartedActivityForResult().intent;
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, page).setup().get();
		// Lets the page's comment load finish before the caller reads the page.
		idle();
		return detail;
	}

	/** Opens the screen activity started, of type kind. */
	private static <T extends Activity> T next(Activity from, Class<T> kind) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen started is of another class, before any attempt to build it.
		assertEquals(kind.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(kind, intent).setup().get();
	}

	/**
	 * Each of the twenty rounds runs idle(50) and then sleeps 10 ms, so a call takes at least 200
	 * ms of wall time; this gives work done off the main thread time to post back before the test
	 * reads the screen.
	 */
	private static void idle() throws Exception {
		for (int i = 0; i < 20; i++) {
			idle(50);
			Thread.sleep(10);
		}
	}

	private static void send(final ForwardActivity screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.edit_text)).append(text);
		screen.findViewById(R.id.ok_button).performClick();
		// The wait ends when the screen finishes after ok; the tests then read the store and
		// expect the comment to be there.
		waitFor(() -> screen.isFinishing());
	}

	private static Store.Video video(String scid) {
		// Locks the store object so this read does not interleave with any other code that
		// synchronizes on it.
		synchronized (server.store) {
			// Gives null once the video is removed, which deleteOnesOwnVideoFromItsPage asserts.
			return server.store.video(scid);
		}
	}

	private static List<Store.Comment> comments(String scid) {
		// Matching comments are copied into a new list inside the lock, so callers can index the
		// result after the lock is released; the order is the store's order, and
		// replyToACommentNamesItsAuthor relies on that when it takes get(1) as the reply.
		List<Store.Comment> found = new ArrayList<Store.Comment>();
		synchronized (server.store) {
			for (Store.Comment comment : server.store.comments) {
				if (comment.scid.equals(scid)) {
					found.add(comment);
				}
			}
		}
		return found;
	}

	/** Two users, the second following the first, who has a video; the second is signed in. */
	private static User[] followingPoster(String text) {
		User poster = user(), viewer = user();
		// follow is called with the viewer's token, so the viewer is the one who follows the
		// poster.
		http().follow(poster.suid, viewer.token);
		// scid is overwritten on each call; signIn comes last, so any feed built afterwards
		// belongs to the viewer. The array holds the poster at [0] and the viewer at [1].
		scid = server.publishVideo(poster.suid, text);
		signIn(viewer);
		return new User[] { poster, viewer };
	}

	@Test
	public void feedListsTheFollowedUsersVideosNewestFirst() throws Exception {
		User poster = user(), stranger = user(), viewer = user();
		http().follow(poster.suid, viewer.token);
		String first = server.publishVideo(poster.suid, "first");
		// The stranger's video is published between the two followed ones, so feed(2) fails if the
		// feed includes it, and the row checks fail if the order is not newest first.
		server.publishVideo(stranger.suid, "not followed");
		String second = server.publishVideo(poster.suid, "second");
		signIn(viewer);

		FeedActivity feed = feed(2);
		ListView list = (ListView) feed.findViewById(R.id.list_view);
		assertEquals("second", text(row(list, 0), R.id.video_title));
		assertEquals("first", text(row(list, 1), R.id.video_title));
		assertEquals(poster.nick, text(row(list, 0), R.id.nick));

		// each row's share hands WeChat that row's video
		String[] shown = { second, first };
		// WXAPIFactory.sent keeps every request handed to WeChat; its last entry is the one this
		// tap just sent, and that entry's video URL must contain the id of the video shown in the
		// row.
		for (int i = 0; i < shown.length; i++) {
			row(list, i).findViewById(R.id.forward_layout).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.weixin_button).performClick();
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
			assertTrue(((WXVideoObject) req.message.mediaObject).videoUrl.contains(shown[i]));
		}

		// the next account signed in opens its feed tab without this one's cached feed
		signIn(user());
		// The new user follows nobody, so any row in this freshly built tab could only have come
		// from the previous account.
		assertEquals(0, Robolectric.buildActivity(FeedActivity.class).setup().get().feedAdapter.getCount());
	}

	@Test
	public void pullToRefreshShowsANewVideo() throws Exception {
		User poster = followingPoster("old")[0];
		FeedActivity feed = feed(1);
		// Published after feed(1) has loaded, so the new video only appears if the second pull
		// reloads; it must then sit at row 0.
		server.publishVideo(poster.suid, "new");

		pull(feed, 2);
		assertEquals("new", text(row((ListView) feed.findViewById(R.id.list_view), 0), R.id.video_title));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		User poster = followingPoster("clip 1")[0];
		// With clip 1 already published this makes 25 videos. The first load stops at 20 rows,
		// newest first, so rows 0 to 19 hold clips 25 down to 6.
		for (int i = 2; i <= 25; i++) {
			server.publishVideo(poster.suid, "clip " + i);
		}
		final FeedActivity feed = feed(20);
		ListView list = (ListView) feed.findViewById(R.id.list_view);
		assertEquals("clip 6", text(row(list, 19), R.id.video_title));

		// row() lays the list out again before the idle scroll state is passed straight to the
		// activity as its scroll listener. That call loads the remaining five, so position 24 ends
		// up as clip 1.
		row(list, 0);
		feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> feed.feedAdapter.getCount() == 25);
		assertEquals("clip 1", text(row(list, 24), R.id.video_title));
	}

	@Test
	public void likedFeedShowsWhatTheFollowedUsersLiked() throws Exception {
		User[] two = followingPoster("liked one");
		// A third user signs in and follows the viewer, two[1], who then likes the poster's video.
		// The default feed is empty, feed(0), since this user follows no one who has posted.
		User viewer = signIn(user());
		http().follow(two[1].suid, viewer.token);
		http().good(two[1].token, scid);
		final FeedActivity feed = feed(0);

		feed.findViewById(R.id.category_layout).performClick();
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_view);
		// Picks entry 2 of the category popup. Its one row shows the liker in forward_nick and the
		// poster's nick followed by the video's title.
		row(categories, 2).findViewById(R.id.category_name).performClick();
		waitFor(() -> feed.feedAdapter.getCount() == 1);
		View row = row((ListView) feed.findViewById(R.id.list_view), 0);
		assertEquals(two[1].nick, text(row, R.id.forward_nick));
		assertTrue(text(row, R.id.nick).startsWith(two[0].nick + ": liked one"));
	}

	@Test
	public void likeRaisesTheCountOnceAndASecondTapIsRefused() throws Exception {
		User viewer = followingPoster("nice")[1];
		FeedActivity feed = feed(1);
		final LinearLayout good = (LinearLayout) row((ListView) feed.findViewById(R.id.list_view), 0)
				.findViewById(R.id.good_layout);

		good.performClick();
		// The count in the view is only checked after the store holds the like and idle() has let
		// the screen update; good_layout's second child is the count text.
		waitFor(() -> video(scid).likes.size() == 1);
		idle();
		assertEquals("1", ((TextView) good.getChildAt(1)).getText().toString());
		assertTrue(video(scid).likes.contains(viewer.suid));

		// The second tap is checked only by its toast and the unchanged count of 1, with no wait
		// on the server.
		good.performClick();
		assertEquals(feed.getString(R.string.good_for_video), ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) good.getChildAt(1)).getText().toString());
	}

	@Test
	public void videoPageShowsTheDetailsAndRefreshesThem() throws Exception {
		User poster = followingPoster("at the sea")[0];
		final VideoDetailActivity page = openVideoPage(feed(1), 0);
		assertEquals(poster.nick, ((TextView) page.findViewById(R.id.nick)).getText().toString());
		assertEquals("at the sea", ((TextView) page.findViewById(R.id.video_title)).getText().toString().trim());
		// The count label is read from the whole window, as the label is looked up from the decor
		// view rather than from the activity.
		assertEquals("评论 : 0", text(page.getWindow().getDecorView(), R.id.video_comment_count));

		// The comment is added through HttpService behind the page's back, so the page shows it
		// only after the refresh tap.
		http().commentForVideo(scid, poster.token, "waves");
		page.findViewById(R.id.refresh_imageview).performClick();
		waitFor(() -> text(page.getWindow().getDecorView(), R.id.video_comment_count).equals("评论 : 1"));
		ListView list = (ListView) page.findViewById(R.id.list_view);
		// The adapter counts one item ahead of the comments, so one comment gives a count of 2 and
		// sits at position 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("waves", text(row(list, 1), R.id.comment_body));
	}

	@Test
	public void aLikeOnTheVideoPageIsCountedOnceInTheVideoHandedBack() throws Exception {
		followingPoster("clip");
		VideoDetailActivity page = openVideoPage(feed(1), 0);
		page.findViewById(R.id.videogoodlayout).performClick();
		waitFor(() -> video(scid).likes.size() == 1);
		assertEquals("1", text(page.getWindow().getDecorView(), R.id.video_good_count));
		page.finish();
		// The video handed back on finish sits under the extra key PALY_VIDEO; its goodCount must
		// be 1, so one tap counts the like once.
		assertEquals(1, ((Video) shadowOf(page).getResultIntent().getSerializableExtra("PALY_VIDEO")).goodCount);
	}

	@Test
	public void postACommentFromTheVideoPage() throws Exception {
		User viewer = followingPoster("clip")[1];
		VideoDetailActivity page = openVideoPage(feed(1), 0);
		page.findViewById(R.id.comment_imageview).performClick();

		send(next(page, ForwardActivity.class), "lovely");
		assertEquals(1, comments(scid).size());
		assertEquals("lovely", comments(scid).get(0).content);
		assertEquals(viewer.suid, comments(scid).get(0).suid);
		// The forward checkbox is left unticked, so the stored comment is not a forward; compare
		// forwardWithATextShowsInTheForwardList.
		assertFalse(comments(scid).get(0).forward);
	}

	@Test
	public void replyToACommentNamesItsAuthor() throws Exception {
		User poster = followingPoster("clip")[0];
		String first = http().commentForVideo(scid, poster.token, "my clip").scmtid;
		VideoDetailActivity page = openVideoPage(feed(1), 0);

		// The comment is at position 1, behind the adapter's leading item. Dialog item 0 opens the
		// reply screen, whose box already holds the reply text, an @, the author's nick and " : ".
		row((ListView) page.findViewById(R.id.list_view), 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ForwardActivity reply = next(page, ForwardActivity.class);
		assertEquals(page.getString(R.string.reply) + "@" + poster.nick + " : ",
				((EditText) reply.findViewById(R.id.edit_text)).getText().toString());
		send(reply, "thanks");

		Store.Comment answer = comments(scid).get(1);
		// The stored reply points back to the first comment's id, and its content ends with the
		// typed text after that prefix.
		assertEquals(first, answer.replyTo);
		assertTrue(answer.content.endsWith("thanks"));
	}

	@Test
	public void deleteOnesOwnComment() throws Exception {
		User viewer = followingPoster("clip")[1];
		// The comment belongs to the signed-in viewer, so item 1 of its dialog, once confirmed,
		// removes it from the store.
		http().commentForVideo(scid, viewer.token, "oops");
		VideoDetailActivity page = openVideoPage(feed(1), 0);

		row((ListView) page.findViewById(R.id.list_view), 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> comments(scid).isEmpty());
		idle();
		assertEquals(page.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		followingPoster("clip");
		VideoDetailActivity page = openVideoPage(feed(1), 0);
		page.findViewById(R.id.comment_imageview).performClick();
		ForwardActivity screen = next(page, ForwardActivity.class);

		((EditText) screen.findViewById(R.id.edit_text)).setText("   ");
		screen.findViewById(R.id.ok_button).performClick();
		idle();
		assertEquals(screen.getString(R.string.comment_content_not_allow_null),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertTrue(comments(scid).isEmpty());
	}

	@Test
	public void forwardWithATextShowsInTheForwardList() throws Exception {
		User viewer = followingPoster("clip")[1];
		final VideoDetailActivity page = openVideoPage(feed(1), 0);
		page.findViewById(R.id.comment_imageview).performClick();
		ForwardActivity screen = next(page, ForwardActivity.class);
		((CheckBox) screen.findViewById(R.id.checkbox_forward)).setChecked(true);
		send(screen, "look at this");

		Store.Comment forward = comments(scid).get(0);
		assertTrue(forward.forward);
		assertEquals(viewer.suid, forward.suid);
		page.findViewById(R.id.video_forward_count).performClick();
		final ListView list = (ListView) page.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("look at this", text(row(list, 1), R.id.comment_body));
	}

	@Test
	public void deleteOnesOwnVideoFromItsPage() throws Exception {
		// The poster signs in as themselves, and feed(1) expects their own video in their own
		// feed.
		User poster = signIn(user());
		scid = server.publishVideo(poster.suid, "mine");
		final FeedActivity feed = feed(1);
		row((ListView) feed.findViewById(R.id.list_view), 0).performClick();
		Intent opened = shadowOf(feed).getNextStartedActivityForResult().intent;
		final VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, opened).setup().get();

		page.findViewById(R.id.more_imageview).performClick();
		// Item 2 of the more menu, once confirmed, removes the video; the page finishes and the
		// store no longer holds it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> page.isFinishing());
		assertNull(video(scid));

		// The page's result code and intent are passed into the feed by hand, as the system would
		// on return; the feed must then drop the row, leaving 0.
		shadowOf(feed).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals(0, feed.feedAdapter.getCount());
	}

	@Test
	public void shareToWeChatHandsItTheVideosLink() throws Exception {
		followingPoster("clip");
		VideoDetailActivity page = openVideoPage(feed(1), 0);

		page.findViewById(R.id.forward_imageview).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.weixin_button).performClick();
		// The last request handed to WeChat carries the page's video, its URL containing scid.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
		assertTrue(((WXVideoObject) req.message.mediaObject).videoUrl.contains(scid));
	}

	@Test
	public void shareToSinaHandsItTheVideosLink() throws Exception {
		User viewer = followingPoster("clip")[1];
		// The viewer gets a Sina binding, with token, refresh token and expiry given as strings,
		// and logs in again. The test asserts the signed-in user is marked Sina before the page is
		// opened.
		assertTrue(http().bindSinaToken("sina token", "refresh", "3600", viewer.token, viewer));
		http().login(viewer);
		assertTrue(signIn(viewer).isSina);
		VideoDetailActivity page = openVideoPage(feed(1), 0);

		page.findViewById(R.id.forward_imageview).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sina_weibo_button).performClick();
		// The last item handed to the Weibo SDK must have an action URL containing the video's id.
		assertTrue(WeiboSDK.sent.get(WeiboSDK.sent.size() - 1).message.mediaObject.actionUrl.contains(scid));
	}

	@Test
	public void playOpensThePlayerOnTheStreamAddress() throws Exception {
		User viewer = followingPoster("clip")[1];
		VideoDetailActivity page = openVideoPage(feed(1), 0);
		// The last video in the store is the one followingPoster just published.
		final Store.Video video = server.store.videos.get(server.store.videos.size() - 1);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created is recorded, and every data source reports a 10000 ms duration
		// with no preparation delay.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));

		page.findViewById(R.id.video_play_button).performClick();
		HardwareVideoPlayerActivity player = next(page, HardwareVideoPlayerActivity.class);
		YiXiaVideoView surface = (YiXiaVideoView) player.findViewById(R.id.surface_view);
		// The shadow surface never creates a surface on its own, so surfaceCreated is called by
		// hand on each callback registered on its holder; only after that does the player open the
		// stream.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		waitFor(() -> video.views == 1);
		// The expected source is the yixia.api system property plus stream/<scid>.mp4, with the
		// viewer's token and Version.getOEMType() as query parameters, wrapped as a Robolectric
		// DataSource so both sides compare alike.
		assertEquals(DataSource.toDataSource(System.getProperty("yixia.api") + "stream/" + video.scid + ".mp4?token="
				+ viewer.token + "&vend=" + Version.getOEMType()), shadowOf(players.get(0)).getDataSource());

		// leaving the player (back twice) sends its last report on a thread, which does not crash
		List<Throwable> crashes = new ArrayList<Throwable>();
		// The default handler is swapped so that an exception on a report thread is collected
		// rather than lost. Every live VVStateReportThread is joined before the handler is
		// restored and the list is checked to be empty.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		player.onBackPressed();
		player.onBackPressed();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HardwareVideoPlayerActivity.VVStateReportThread) {
				thread.join();
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertTrue(player.isFinishing());
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void serverCountsAndRefusalsFollowTheCallsMade() throws Exception {
		User[] two = followingPoster("clip");
		User poster = two[0], viewer = two[1], stranger = user();

		// Every call here goes straight through HttpService with no screen. A second like is
		// refused, a blank comment gives null, a stranger cannot remove the comment, and the
		// viewer cannot remove the poster's video.
		assertTrue(http().good(viewer.token, scid));
		assertFalse(http().good(viewer.token, scid));
		assertNull(http().commentForVideo(scid, viewer.token, " "));
		String comment = http().commentForVideo(scid, viewer.token, "hi").scmtid;
		assertEquals(0, http().shareWeibo(viewer.token, scid, "", "0"));
		assertFalse(http().removeComment(comment, stranger.token));
		assertFalse(http().removeVideo(scid, viewer.token));
		assertTrue(http().channelReport(scid, viewer.token));
		// An unknown token gets null rather than a list, while a valid user who follows no one
		// gets an empty list.
		assertNull(http().feedsForHomePage(1, 20, "no such token", viewer.suid, null));
		assertEquals(0, http().feedsForHomePage(1, 20, stranger.token, stranger.suid, null).size());

		Feed item = http().feedsForHomePage(1, 20, viewer.token, viewer.suid, null).get(0);
		assertEquals(6, item.selfMark);
		// After one like, one comment and one share by the viewer, the feed item counts exactly
		// one of each.
		assertEquals(1, item.video.goodCount);
		assertEquals(1, item.video.commentCount);
		assertEquals(1, item.video.shareCount);
		assertEquals(poster.nick, item.video.ownerUser.nick);
		assertEquals(1, http().feedsForHomeLike(1, 20, viewer.token, viewer.suid, null).size());
		assertEquals(scid, http().feedVideoRelateExt(comment, viewer.token, "231").scid);
		// Only the poster's token removes the comment and the video; once the video is gone,
		// asking for it gives null.
		assertTrue(http().removeComment(comment, poster.token));
		assertTrue(http().removeVideo(scid, poster.token));
		assertNull(http().feedVideoRelate(scid, viewer.token, "231"));
	}
}
