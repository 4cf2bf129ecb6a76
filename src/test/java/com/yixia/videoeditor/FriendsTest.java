/*
 * Exercises following, fans, search, recent visitors, people one may know, mentions, the My page
 * and Sina friends: each screen is built with Robolectric and its list is read. Direct HttpService
 * calls set up relations and check the rules behind them. Users come from signUp and signIn, and
 * whoever is signed in decides whose token the screens use, so tests switch accounts before
 * opening a screen that belongs to someone else. Rows are read through the adapter rather than
 * from laid-out children, and row counts leave out the lists' footers, such as the load-more text.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.FansActivity;
import com.yixia.videoeditor.activities.ChooseFriendsActivity;
import com.yixia.videoeditor.activities.FollowActivity;
import com.yixia.videoeditor.activities.FriendsActivity;
import com.yixia.videoeditor.activities.FriendsToolActivity;
import com.yixia.videoeditor.activities.ImageviewerActivity;
import com.yixia.videoeditor.activities.InviteFriendsActivitiy;
import com.yixia.videoeditor.activities.MayKnowFriends;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.activities.RecentVisitPeopleActivity;
import com.yixia.videoeditor.activities.SNSFriendsActivity;
import com.yixia.videoeditor.activities.ShowWeiboFriendActivity;
import com.yixia.videoeditor.activities.VideoDetailActivity;
import com.yixia.videoeditor.activities.SearchFriendsActivity;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.util.ListExt;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Friends and the user pages, with users signed up through the app against the server stand-in. */
public class FriendsTest extends AppTest {

	/** Waits until the list shows count rows besides its footers. */
	static ListView waitForRows(ListView list, int count) throws Exception {
		// Casts the adapter to HeaderViewListAdapter, so this only suits lists that have a header
		// or footer added. For example, an adapter count of 4 with 1 footer matches a count of 3.
		waitFor(() -> list.getAdapter().getCount() - ((HeaderViewListAdapter) list.getAdapter()).getFootersCount() == count);
		return list;
	}

	static View row(ListView list, int position) {
		// Has the adapter build a fresh view with nothing to recycle, so positions count headers
		// just as the adapter does and no layout pass is needed.
		return list.getAdapter().getView(position, null, list);
	}

	static Intent with(Class<?> screen, User user) {
		// Puts the user under the USERINFO key, which the follows, fans and recent-visitors
		// screens are opened with here.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(User.TOKEN.USERINFO.toString(), user);
	}

	@Test
	public void followShowsInFollowsAndFansThenUnfollow() throws Exception {
		User star = signUp("star");
		User me = signUp("me");
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_box)).setText(star.nick);
		View found = row(waitForRows((ListView) search.findViewById(R.id.list_view), 1), 0);
		// The share button in a search row follows that user; once the follow is done the button
		// hides and a toast confirms it.
		found.findViewById(R.id.share).performClick();
		waitFor(() -> found.findViewById(R.id.share).getVisibility() == View.GONE);
		assertEquals(search.getString(R.string.toast_load_follow_ok), ShadowToast.getTextOfLatestToast());

		ListView follows = waitForRows((ListView) Robolectric.buildActivity(FollowActivity.class, with(FollowActivity.class, me)).setup().get()
				.findViewById(R.id.list_view), 1);
		assertEquals(star.nick, ((TextView) row(follows, 0).findViewById(R.id.friend_name)).getText().toString());

		// The fans list is read as the star, so the test signs in as the star before opening it.
		signIn(star);
		ListView fans = waitForRows((ListView) Robolectric.buildActivity(FansActivity.class, with(FansActivity.class, star)).setup().get()
				.findViewById(R.id.list_view), 1);
		assertEquals(me.nick, ((TextView) row(fans, 0).findViewById(R.id.friend_name)).getText().toString());

		signIn(me);
		follows = waitForRows((ListView) Robolectric.buildActivity(FollowActivity.class, with(FollowActivity.class, me)).setup().get()
				.findViewById(R.id.list_view), 1);
		View followed = row(follows, 0);
		// Removing the follow through the row's button and confirming the dialog brings the follow
		// button back, and a newly opened follows list then has no rows.
		followed.findViewById(R.id.remove_friend_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> followed.findViewById(R.id.share).getVisibility() == View.VISIBLE);
		waitForRows((ListView) Robolectric.buildActivity(FollowActivity.class, with(FollowActivity.class, me)).setup().get()
				.findViewById(R.id.list_view), 0);
	}

	@Test
	public void aUsersPageShowsTheirVideosAndListsTheVisitorInTheirRecentVisitors() throws Exception {
		User host = signUp("host");
		server.publishVideo(host.suid, "host clip");
		User guest = signUp("guest");
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_box)).setText(host.nick);
		// The search, and so the visit to the host's page, runs under guest's account, which the
		// host's visitors list confirms later.
		row(waitForRows((ListView) search.findViewById(R.id.list_view), 1), 0).performClick();
		Intent page = shadowOf(search).getNextStartedActivity();
		MyActivity hostPage = Robolectric.buildActivity(MyActivity.class, page).setup().get();
		waitFor(() -> rows(hostPage, Feed.TYPE_SEND).size() == 1);
		assertEquals(host.nick, hostPage.userInfoDataFeed.user.nick);
		// the page asks for more pages by itself; only the first holds the header
		ListView list = hostPage.findViewById(R.id.list_view);
		// The wait ends either when no footer is left, meaning loading has stopped, or as soon as
		// a second TYPE_FRIEND row appears; in the second case the assertion fails fast instead of
		// timing out.
		waitFor(() -> list.getFooterViewsCount() == 0 || rows(hostPage, Feed.TYPE_FRIEND).size() > 1);
		assertEquals(1, rows(hostPage, Feed.TYPE_FRIEND).size());

		signIn(host);
		ListView visitors = waitForRows((ListView) Robolectric.buildActivity(RecentVisitPeopleActivity.class,
				with(RecentVisitPeopleActivity.class, host)).setup().get().findViewById(R.id.list_view), 1);
		assertEquals(guest.nick, ((TextView) row(visitors, 0).findViewById(R.id.friend_name)).getText().toString());
	}

	@Test
	public void searchFindsByPartOfANickAndNothingForAnUnknownNick() throws Exception {
		User someone = signUp("findme");
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		EditText box = search.findViewById(R.id.search_box);
		// Only the first five characters of the nick are typed, so a match needs the search to
		// accept part of a nick.
		box.setText(someone.nick.substring(0, 5));
		ListView list = waitForRows((ListView) search.findViewById(R.id.list_view), 1);
		assertEquals(someone.nick, ((TextView) row(list, 0).findViewById(R.id.friend_name)).getText().toString());

		box.setText("nobody-by-that-nick");
		// No rows and the footer text switching to the load-all string together show that the
		// search has finished rather than still loading.
		waitForRows(list, 0);
		waitFor(() -> search.getString(R.string.progressbar_message_load_all).equals(
				((TextView) list.findViewById(R.id.text_view)).getText().toString()));
	}

	@Test
	public void peopleYouMayKnowAreFollowedByThoseOneFollows() throws Exception {
		User friendOfFriend = signUp("fof");
		User friend = signUp("friend");
		// The newcomer follows friend, who follows fof, so fof is one step beyond the newcomer's
		// follows and should be suggested.
		new HttpService().follow(friendOfFriend.suid, friend.token);
		User me = signUp("newcomer");
		new HttpService().follow(friend.suid, me.token);

		FriendsToolActivity tools = Robolectric.buildActivity(FriendsToolActivity.class).setup().get();
		tools.findViewById(R.id.maykown_tool_button).performClick();
		Intent next = shadowOf(tools).getNextStartedActivity();
		ListView list = waitForRows((ListView) Robolectric.buildActivity(MayKnowFriends.class, next).setup().get()
				.findViewById(R.id.list_view), 1);
		assertEquals(friendOfFriend.nick, ((TextView) row(list, 0).findViewById(R.id.friend_name)).getText().toString());
	}

	@Test
	public void chooseAFollowedUserToMentionInAPost() throws Exception {
		User star = signUp("mentioned");
		User other = signUp("mentioned_too");
		User me = signUp("poster");
		new HttpService().follow(star.suid, me.token);
		new HttpService().follow(other.suid, me.token);
		ChooseFriendsActivity choose = Robolectric.buildActivity(ChooseFriendsActivity.class).setup().get();
		choose.findViewById(R.id.qa_bar_friends).performClick();
		// The wait ends when the latest dialog, shown while the follow list loads, is no longer
		// showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) choose.findViewById(R.id.keyword_editor)).setText(star.nick);
		ListView results = choose.findViewById(R.id.result_list_view);
		// A count of 3 puts the two followed users at positions 1 and 2, and both are ticked.
		waitFor(() -> results.getAdapter().getCount() == 3);
		row(results, 1).performClick();
		row(results, 2).performClick();
		// Running the main looper lets anything the taps posted happen before the menu confirms
		// the choice.
		shadowOf(Looper.getMainLooper()).idle();
		choose.findViewById(R.id.qa_bar_menu).performClick();

		ArrayList<?> checked = (ArrayList<?>) shadowOf(choose).getResultIntent().getSerializableExtra("checkedFriends");
		Set<String> names = new HashSet<String>();
		for (Object friend : checked) {
			names.add(((Friend) friend).name);
		}
		assertEquals(new HashSet<String>(Arrays.asList(star.nick, other.nick)), names);
		// Both chosen users also come back from recentAtFriends.
		assertEquals(2, new HttpService().recentAtFriends(choose).size());
	}

	/** The positions of the My page's list rows of the given feed type. */
	private static List<Integer> rows(MyActivity page, int feedType) {
		// Positions cover the whole adapter, headers included, so they can be passed straight to
		// row() and getItem; any item that is not a Feed is skipped.
		List<Integer> found = new ArrayList<Integer>();
		ListView list = page.findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Feed && ((Feed) item).feedType == feedType) {
				found.add(i);
			}
		}
		return found;
	}

	/** Opens the My tab as MainTabActivity's tab intent does, with the main tabs running. */
	private static MyActivity openMyPage() {
		// The main tabs are set up and left running before the My page is built as a separate
		// activity given FEEDTYPE 2.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		return Robolectric.buildActivity(MyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyActivity.class).putExtra(Feed.FEEDTYPE, 2)).setup().get();
	}

	@Test
	public void myPageShowsOnesVideosAndCounts() throws Exception {
		User me = signUp("owner");
		// Two videos and one fan: rows come newest first, so the first TYPE_SEND row is the second
		// clip. The header shows 1 in user_fans and 2 in cover_user_stats.
		server.publishVideo(me.suid, "first clip");
		server.publishVideo(me.suid, "second clip");
		new HttpService().follow(me.suid, signUp("admirer").token);
		signIn(me);
		MyActivity my = openMyPage();
		waitFor(() -> rows(my, Feed.TYPE_SEND).size() == 2);
		ListView list = my.findViewById(R.id.list_view);
		assertEquals("second clip", ((Feed) list.getAdapter().getItem(rows(my, Feed.TYPE_SEND).get(0))).video.title);
		View header = row(list, rows(my, Feed.TYPE_FRIEND).get(0));
		assertEquals("1", ((TextView) header.findViewById(R.id.user_fans)).getText().toString());
		assertEquals("2", ((TextView) header.findViewById(R.id.cover_user_stats)).getText().toString());

		// Tapping the fans area opens FriendsActivity on the fans tab. That tab's content intent
		// is then built on its own, and its list shows the admirer, whose name begins with the
		// name given to signUp.
		header.findViewById(R.id.user_fans_layout).performClick();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals(FriendsActivity.ADAPTER_TYPE_FANS, friends.getTabHost().getCurrentTab());
		Intent fansTab = shadowOf(shadowOf(friends.getTabHost()).getSpecByTag("FANS")).getContentAsIntent();
		ListView fans = waitForRows(Robolectric.buildActivity(FansActivity.class, fansTab).setup().get().findViewById(R.id.list_view), 1);
		assertTrue(((TextView) row(fans, 0).findViewById(R.id.friend_name)).getText().toString().startsWith("admirer"));
	}

	@Test
	public void aLaterPageOfOneVideoLeavesTheNoVideoPictureHidden() throws Exception {
		User me = signUp("prolific");
		// 21 videos with pages of 20 leave one video for the second page, which is loaded by
		// passing the idle scroll state to the activity by hand. The header's no-video picture
		// must stay hidden even though that page holds a single video.
		for (int i = 1; i <= 21; i++) {
			server.publishVideo(me.suid, "clip " + i);
		}
		signIn(me);
		MyActivity my = openMyPage();
		waitFor(() -> rows(my, Feed.TYPE_SEND).size() == 20);
		ListView list = my.findViewById(R.id.list_view);
		my.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(my, Feed.TYPE_SEND).size() == 21);
		View header = row(list, rows(my, Feed.TYPE_FRIEND).get(0));
		assertEquals(View.GONE, header.findViewById(R.id.no_video_imageview).getVisibility());
	}

	@Test
	public void anAvatarOpensInTheImageViewer() throws Exception {
		User me = signUp("pictured");
		// The returned URL is stored as the icon before signIn, so the header's photo opens the
		// viewer with that URL. Loading counts as done when the drawable is a bitmap 48 pixels
		// high, the height uploaded.
		me.icon = new HttpService().uploadIcon(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), me.token);
		signIn(me);
		MyActivity my = openMyPage();
		waitFor(() -> rows(my, Feed.TYPE_FRIEND).size() == 1);
		ListView list = my.findViewById(R.id.list_view);
		row(list, rows(my, Feed.TYPE_FRIEND).get(0)).findViewById(R.id.cover_user_photo).performClick();

		Intent viewer = shadowOf(my).getNextStartedActivity();
		assertEquals(me.icon, viewer.getStringExtra("url"));
		ImageView image = Robolectric.buildActivity(ImageviewerActivity.class, viewer).setup().get().findViewById(R.id.imageview);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 48);
	}

	@Test
	public void sinaFriendsAreTheOtherUsersBoundToSina() throws Exception {
		User pal = signUp("weibopal");
		// Both users bind Sina, and the second logs in again before signIn. Its Sina friends list
		// then shows the pal under the pal's Weibo name, and the row's follow button hides after
		// the tap.
		new HttpService().bindSina(pal.token, "pal-on-weibo", "secret");
		User me = signUp("weiboer");
		new HttpService().bindSina(me.token, "me-on-weibo", "secret");
		new HttpService().login(me);
		signIn(me);
		FriendsToolActivity tools = Robolectric.buildActivity(FriendsToolActivity.class).setup().get();
		tools.findViewById(R.id.sina_friends_tool_button).performClick();
		ListView list = waitForRows((ListView) Robolectric.buildActivity(SNSFriendsActivity.class, shadowOf(tools).getNextStartedActivity())
				.setup().get().findViewById(R.id.list_view), 1);
		View row = row(list, 0);
		assertEquals("pal-on-weibo", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
		row.findViewById(R.id.share).performClick();
		waitFor(() -> row.findViewById(R.id.share).getVisibility() == View.GONE);
		assertEquals(tools.getString(R.string.toast_load_follow_ok), ShadowToast.getTextOfLatestToast());
		// and a Sina user's invite goes out through their binding
		InviteFriendsActivitiy invite = Robolectric.buildActivity(InviteFriendsActivitiy.class, new Intent()
				.putExtra(User.TOKEN.SINAWEIBO_NICK.toString(), "pal-on-weibo")).setup().get();
		invite.findViewById(R.id.invite_button).performClick();
		waitFor(() -> invite.isFinishing());
		assertEquals(tools.getString(R.string.toast_invite_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteOneOfOnesVideosFromMy() throws Exception {
		User me = signUp("deleter");
		server.publishVideo(me.suid, "keep");
		server.publishVideo(me.suid, "drop");
		signIn(me);
		MyActivity my = openMyPage();
		waitFor(() -> rows(my, Feed.TYPE_SEND).size() == 2);
		// The first TYPE_SEND row is the newest video, "drop"; item 2 of the page's more menu,
		// once confirmed, removes it.
		row(my.findViewById(R.id.list_view), rows(my, Feed.TYPE_SEND).get(0)).performClick();
		Intent opened = shadowOf(my).getNextStartedActivityForResult().intent;
		VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, opened).setup().get();
		page.findViewById(R.id.more_imageview).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> page.isFinishing());

		// The page's result is passed into My by hand, and My must then list only "keep".
		shadowOf(my).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> rows(my, Feed.TYPE_SEND).size() == 1);
		ListView list = my.findViewById(R.id.list_view);
		assertEquals("keep", ((Feed) list.getAdapter().getItem(rows(my, Feed.TYPE_SEND).get(0))).video.title);
		// The user's page list holds one item besides the videos, so one remaining video gives a
		// size of 2, minus one is 1.
		assertEquals(1, new HttpService().meOrHeFeeds(1, 20, me.token, me.suid, null).size() - 1);
	}

	@Test
	public void aNewcomerFollowsTheRecommendedPeopleLeftTicked() throws Exception {
		User busy = signUp("busy");
		server.publishVideo(busy.suid, "clip");
		signUp("quiet");
		User newcomer = signUp("fresh");
		ShowWeiboFriendActivity offer = Robolectric.buildActivity(ShowWeiboFriendActivity.class).setup().get();
		ListView list = offer.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 2);
		// Position 0 is left alone and never cast to User. Every other row whose user is not busy
		// gets its checkbox clicked, and afterwards the newcomer follows only busy, so each click
		// must untick a row that started ticked.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (!busy.nick.equals(((User) list.getAdapter().getItem(i)).nick)) {
				row(list, i).findViewById(R.id.checkBox).performClick();
			}
		}
		offer.findViewById(R.id.qa_bar_friends).performClick();
		waitFor(() -> offer.isFinishing());
		ListExt<Friend> follows = new HttpService().followFromNetwork2(1, 20, newcomer.suid, newcomer.token);
		assertEquals(1, follows.size());
		assertEquals(busy.suid, follows.get(0).suid);
	}

	@Test
	public void theRulesFriendsRestOn() throws Exception {
		HttpService http = new HttpService();
		User a = signUp("ruleA"), b = signUp("ruleB"), c = signUp("ruleC");
		// no following oneself; relations: 1 following, 3 each other, 2 a fan only
		assertEquals(-1, http.follow(a.suid, a.token));
		assertEquals(1, http.follow(b.suid, a.token));
		assertEquals(3, http.follow(a.suid, b.token));
		assertEquals(2, http.removeFollow(a.suid, b.token));
		// lists are paged, newest first, with the full total
		http.follow(c.suid, a.token);
		// a follows b and then c, so page 2 with a page size of 1 holds b, the older follow, while
		// total still counts both.
		ListExt<Friend> second = http.followFromNetwork2(2, 1, a.suid, a.token);
		assertEquals(2, second.total);
		assertEquals(b.suid, second.get(0).suid);
		// a visitor counts once, however often they come; one's own visits are not recorded
		http.meOrHeFeeds(1, 20, b.token, a.suid, null);
		http.meOrHeFeeds(1, 20, b.token, a.suid, null);
		http.meOrHeFeeds(1, 20, a.token, a.suid, null);
		ArrayList<Friend> visitors = new ArrayList<Friend>();
		assertEquals(1, http.v2RecentVisits2(a.suid, a.token, 1, 20, visitors));
		assertEquals(b.suid, visitors.get(0).suid);
		// people one may know leave out those one follows already
		ArrayList<Friend> known = new ArrayList<Friend>();
		// Each suggestion must have an even type and must not be b, so anyone b already follows is
		// rejected.
		http.maybeKnowFromNetwork(1, 20, b.token, known);
		for (Friend friend : known) {
			assertTrue(friend.suid, friend.type % 2 == 0 && !friend.suid.equals(b.suid));
		}
		// SNS friends need a binding to that network
		assertEquals(-1, http.snsFriends(c.token, 1, 20, 3, new ArrayList<Friend>()));
		// a nick no one holds opens the invite screen for it
		MyActivity page = Robolectric.buildActivity(MyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)
				.putExtra(Feed.FEEDTYPE, 3).putExtra(User.TOKEN.NICK_YIXIA.toString(), "nobody")).setup().get();
		waitFor(() -> page.isFinishing());
		Intent invite = shadowOf(page).getNextStartedActivity();
		assertEquals("nobody", ((TextView) Robolectric.buildActivity(InviteFriendsActivitiy.class, invite).setup().get()
				.findViewById(R.id.name)).getText().toString());
		// an invite (a share without a video) needs a binding to that network
		assertEquals(-1, http.shareWeibo(c.token, "", "hi", "1"));
	}
}
