/*
 * Tests the discovery screens against the local ApiServer. Each test signs users up, seeds data
 * through server.publishVideo, DiscoveryApi or direct edits of server.store under its lock, then
 * builds an activity and waits until its adapters or text views show the expected content. titles
 * and open turn a NormalActivity's feed adapter into ordered title lists, and follows reads the
 * server's follow sets directly. The Feed.FEEDTYPE extra picks the list a NormalActivity shows: 6
 * newest, 1 most liked, 8 top lists, 9 one channel.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yixia.videoeditor.activities.ActionsDetailActivity;
import com.yixia.videoeditor.activities.ActivityActivity;
import com.yixia.videoeditor.activities.InterestingPeopleActivity;
import com.yixia.videoeditor.activities.NormalActivity;
import com.yixia.videoeditor.activities.SquareActivity;
import com.yixia.videoeditor.activities.StarPeopleActivity;
import com.yixia.videoeditor.activities.TopicActivity;
import com.yixia.videoeditor.activities.TopicActivity2;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.SquareCategory;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.DiscoveryApi;
import stubserver.Store;

/** The square, channels and categories, top lists, topics and events, against the server stand-in. */
public class DiscoveryTest extends AppTest {

	/** The video titles a NormalActivity list shows, in order. */
	static List<String> titles(NormalActivity screen) {
		// The adapter items are copied in position order, so the titles come out in the order the
		// screen shows them.
		List<Feed> feeds = new ArrayList<Feed>();
		for (int i = 0; i < screen.feedAdapter.getCount(); i++) {
			feeds.add(screen.feedAdapter.getItem(i));
		}
		return titles(feeds);
	}

	static List<String> titles(List<Feed> feeds) {
		List<String> titles = new ArrayList<String>();
		for (Feed feed : feeds) {
			titles.add(feed.video.title);
		}
		return titles;
	}

	/**
	 * The feed loads in the background, so setup alone may leave the adapter empty; waiting for
	 * rows items proves a page arrived, and waitFor fails after 15 s.
	 */
	static NormalActivity open(Intent intent, int rows) throws Exception {
		final NormalActivity screen = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
		waitFor(() -> screen.feedAdapter.getCount() >= rows);
		return screen;
	}

	@Test
	public void squareShowsItsSlidesAndAZoneOpensItsCategory() throws Exception {
		User owner = signUp("squareowner");
		String scid = server.publishVideo(owner.suid, "boats in the harbour");
		int channel = DiscoveryApi.publishChannel(server, "Harbour", "", scid);
		// Thirteen slides, each linking to the channel as a category; the square fills textview1
		// to textview13 in this order, so zone7 in textview13 means all are in, and zone1 lands in
		// textview4.
		String[] names = { "new", "talent", "act", "zone1", "star", "recmd", "zone2", "top", "zone3", "zone4", "zone5", "zone6", "zone7" };
		for (String name : names) {
			DiscoveryApi.publishSlide(server, name, "Tile " + name, "category", String.valueOf(channel), "");
		}
		final SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		waitFor(() -> "Tile zone7".equals(((TextView) square.findViewById(R.id.textview13)).getText().toString()));
		assertEquals("Tile new", ((TextView) square.findViewById(R.id.textview1)).getText().toString());
		assertEquals("Tile zone1", ((TextView) square.findViewById(R.id.textview4)).getText().toString());

		// image_switcher4 is zone1's tile; it opens the category list titled with that slide's
		// text.
		square.findViewById(R.id.image_switcher4).performClick();
		Intent category = shadowOf(square).getNextStartedActivity();
		assertEquals(NormalActivity.class.getName(), category.getComponent().getClassName());
		NormalActivity list = open(category, 1);
		assertEquals("Tile zone1", ((TextView) list.findViewById(R.id.page_title_text)).getText().toString());
		assertEquals(Arrays.asList("boats in the harbour"), titles(list));
		square.finish();
	}

	@Test
	public void aChannelPickedInTheCategoryListShowsItsVideos() throws Exception {
		User owner = signUp("channelowner");
		String first = server.publishVideo(owner.suid, "first channel video");
		String second = server.publishVideo(owner.suid, "second channel video");
		// Channel 8 carries the first video and channel 9 the second; the others get "none". id
		// ends as channel 9's id, and the test takes id - 1 to be channel 8's.
		int id = 0;
		for (int i = 1; i <= 9; i++) {
			id = DiscoveryApi.publishChannel(server, "Channel " + i, "", i == 8 ? first : i == 9 ? second : "none");
		}
		SquareCategory category = new SquareCategory();
		category.name = "Channel 8";
		category.suid = String.valueOf(id - 1);
		NormalActivity list = open(new Intent().putExtra(Feed.FEEDTYPE, 9).putExtra(User.TOKEN.CATEGORYID.toString(), category), 1);
		assertEquals(Arrays.asList("first channel video"), titles(list));

		list.findViewById(R.id.category_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView channels = (ListView) popup.getContentView().findViewById(R.id.list_view);
		// The test expects two rows in the popup's channel list, with row 1 naming Channel 9.
		waitFor(() -> channels.getAdapter().getCount() == 2);
		View row = channels.getAdapter().getView(1, null, channels);
		assertEquals("Channel 9", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
		// Tapping the name reloads the same activity, and the equality check below shows the list
		// is replaced, not appended to.
		row.findViewById(R.id.category_name).performClick();
		waitFor(() -> titles(list).contains("second channel video"));
		assertEquals(Arrays.asList("second channel video"), titles(list));
	}

	@Test
	public void eachTopListOrdersByItsCountInThePeriod() throws Exception {
		User owner = signUp("topowner");
		String viewed = server.publishVideo(owner.suid, "most viewed today");
		String liked = server.publishVideo(owner.suid, "most liked today");
		String old = server.publishVideo(owner.suid, "most viewed this month");
		// Edits are made under the store's lock because the server reads it from its own threads.
		// old is moved back 10 days (10*24*3600*1000 = 864,000,000 ms) so it falls outside the
		// shortest period despite its 5000 views.
		synchronized (server.store) {
			server.store.video(viewed).views = 900;
			server.store.video(liked).views = 10;
			server.store.video(liked).likes.add(owner.suid);
			server.store.video(old).views = 5000;
			server.store.video(old).time -= 10 * 24 * 3600 * 1000L;
			Store.Comment comment = new Store.Comment();
			comment.scid = old;
			comment.suid = owner.suid;
			comment.content = "nice";
			server.store.comments.add(comment);
		}
		// The default top list ranks by views in the short period: viewed (900) before liked (10),
		// with old left out.
		NormalActivity top = open(new Intent().putExtra(Feed.FEEDTYPE, 8), 2);
		assertEquals(Arrays.asList("most viewed today", "most liked today"), titles(top).subList(0, 2));

		// textview3 picks the longer period, where old's 5000 views put it first.
		top.findViewById(R.id.textview3).performClick();
		waitFor(() -> titles(top).size() > 0 && titles(top).get(0).equals("most viewed this month"));

		// textview2 returns to the short period, and kind row 2 in the popup ranks by likes, so
		// liked leads and old stays out.
		top.findViewById(R.id.textview2).performClick();
		top.findViewById(R.id.category_layout).performClick();
		ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
		kinds.getAdapter().getView(2, null, kinds).findViewById(R.id.category_name).performClick();
		waitFor(() -> titles(top).size() > 0 && titles(top).get(0).equals("most liked today"));
		assertTrue(!titles(top).contains("most viewed this month"));

		// The same list view from the earlier popup is used again; kind row 1 with the longer
		// period brings old first, as it has both the most views and the only comment.
		top.findViewById(R.id.textview3).performClick();
		top.findViewById(R.id.category_layout).performClick();
		kinds.getAdapter().getView(1, null, kinds).findViewById(R.id.category_name).performClick();
		waitFor(() -> titles(top).size() > 0 && titles(top).get(0).equals("most viewed this month"));
	}

	@Test
	public void topicListOpensATopicWhoseFollowShowsAmongFollowedTopics() throws Exception {
		User owner = signUp("topicowner");
		String[] names = { "sunset", "rain", "cats", "food", "music", "bikes" };
		// Videos join a topic through the #name# tag in their title, giving bikes three videos and
		// rain two, so the topic screen ranks bikes first and rain second.
		for (String name : names) {
			DiscoveryApi.publishTopic(server, name);
		}
		server.publishVideo(owner.suid, "#bikes# on the hill");
		server.publishVideo(owner.suid, "#bikes# by the sea");
		server.publishVideo(owner.suid, "#bikes# in town");
		server.publishVideo(owner.suid, "#rain# again");
		server.publishVideo(owner.suid, "#rain# all day");
		final TopicActivity2 all = Robolectric.buildActivity(TopicActivity2.class).setup().get();
		waitFor(() -> "rain".equals(((TextView) all.findViewById(R.id.top_topic_item_2)).getText().toString()));
		assertEquals("bikes", ((TextView) all.findViewById(R.id.top_topic_item_1)).getText().toString());

		all.findViewById(R.id.menu_chevron2_view1_layout).performClick();
		// The topic's videos come newest first, the reverse of publishing order.
		NormalActivity topic = open(shadowOf(all).getNextStartedActivity(), 3);
		assertEquals(Arrays.asList("#bikes# in town", "#bikes# by the sea", "#bikes# on the hill"), titles(topic));
		topic.findViewById(R.id.topic_button).performClick();
		waitFor(() -> app().getString(R.string.toast_load_follow_topic_ok).equals(ShadowToast.getTextOfLatestToast()));

		// This extra switches the screen to the signed-in user's followed topics, where the bikes
		// follow just made comes first.
		final TopicActivity2 mine = Robolectric.buildActivity(TopicActivity2.class, new Intent().putExtra(TopicActivity2.INTENT_KEY_IS_VIEW_MYSELF, TopicActivity2.INTENT_TYPE_VIEW_MYSELF)).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("bikes", ((Topic) list.getAdapter().getItem(0)).name);
		// left_textview leads back to the all-topics screen, which is started with no extras.
		mine.findViewById(R.id.left_textview).performClick();
		Intent square = shadowOf(mine).getNextStartedActivity();
		assertEquals(TopicActivity2.class.getName(), square.getComponent().getClassName());
		assertNull(square.getExtras());
	}

	@Test
	public void aTopicChosenForSharingIsSavedAmongRecentTopics() throws Exception {
		signUp("recentowner");
		DiscoveryApi.publishTopic(server, "picnic");
		TopicActivity first = Robolectric.buildActivity(TopicActivity.class).setup().get();
		final ExpandableListAdapter groups = ((ExpandableListView) first.findViewById(R.id.expandable_list_view)).getExpandableListAdapter();
		// Group 1 holds the published topics; tapping a child finishes the picker with the name
		// under "topicName".
		waitFor(() -> groups.getChildrenCount(1) > 1);
		String name = ((Topic) groups.getChild(1, 0)).name;
		groups.getChildView(1, 0, false, null, null).performClick();
		waitFor(first::isFinishing);
		assertEquals(name, shadowOf(first).getResultIntent().getStringExtra("topicName"));

		// A fresh picker's group 0 lists recent topics, holding exactly the one just chosen, so
		// the choice outlives the first activity.
		TopicActivity again = Robolectric.buildActivity(TopicActivity.class).setup().get();
		ExpandableListAdapter recent = ((ExpandableListView) again.findViewById(R.id.expandable_list_view)).getExpandableListAdapter();
		assertEquals(1, recent.getChildrenCount(0));
		assertEquals(name, ((Topic) recent.getChild(0, 0)).name);
	}

	@Test
	public void theEventsListOpensAnEventPageWithItsVideos() throws Exception {
		User owner = signUp("eventowner");
		// The event's videos are those whose title carries its tag, so only the beach clip appears
		// on the event page.
		String stpid = DiscoveryApi.publishEvent(server, "Summer contest", "Film your summer", "summer2026");
		server.publishVideo(owner.suid, "my #summer2026# beach");
		server.publishVideo(owner.suid, "a winter walk");
		final ActivityActivity events = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		final ListView list = (ListView) events.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Summer contest", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
		row.performClick();
		Intent detail = shadowOf(events).getNextStartedActivity();
		assertEquals(ActionsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(stpid, detail.getStringExtra("id"));

		ActionsDetailActivity page = Robolectric.buildActivity(ActionsDetailActivity.class, detail).setup().get();
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("yixia.api") + "activity/page.html?stpid=" + stpid + "||"));
		String html;
		// The "||" in the loaded URL is percent-encoded as %7C%7C before the page is fetched
		// directly from the server.
		try (InputStream in = new URL(url.replace("||", "%7C%7C")).openStream()) {
			// The "\\A" delimiter makes the whole stream one token, so next() returns the full
			// page.
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(html, html.contains("Summer contest") && html.contains("my #summer2026# beach") && !html.contains("winter"));
	}

	@Test
	public void aStarIsListedFollowedAndUnfollowed() throws Exception {
		User star = signUp("starnick");
		server.publishVideo(star.suid, "a star's clip");
		DiscoveryApi.publishPerson(server, star.suid, true);
		// signUp also signs in, so the fan, signed up last, is the user whose follows the star
		// screen changes.
		final User fan = signUp("starfan");
		final StarPeopleActivity stars = Robolectric.buildActivity(StarPeopleActivity.class, new Intent().putExtra(StarPeopleActivity.PEOPLE_TYPE, 1)).setup().get();
		final ListView list = (ListView) stars.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("starnick", ((TextView) row.findViewById(R.id.nick)).getText().toString());

		row.findViewById(R.id.follow_button).performClick();
		waitFor(() -> follows(fan, star));
		waitFor(() -> app().getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
		// Tapping follow on an already followed star asks first; the positive button unfollows.
		row.findViewById(R.id.follow_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !follows(fan, star));
	}

	@Test
	public void interestingPeopleListsThoseWithMostFansFirstAndFollowsOne() throws Exception {
		User popular = signUp("popularone");
		User quiet = signUp("quietone");
		User other = signUp("otherone");
		// other follows popular with its own token through a separate HttpService, giving popular
		// a fan while quiet has none, so popular heads the list.
		new com.yixia.videoeditor.service.HttpService().follow(popular.suid, other.token);
		final User viewer = signUp("curiousone");
		final InterestingPeopleActivity people = Robolectric.buildActivity(InterestingPeopleActivity.class).setup().get();
		final ListView list = (ListView) people.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("popularone", ((TextView) first.findViewById(R.id.friend_name)).getText().toString());

		// The share button on this row follows the person, for the viewer who signed up last.
		first.findViewById(R.id.share).performClick();
		waitFor(() -> follows(viewer, popular));
		assertTrue(!follows(viewer, quiet));
	}

	@Test
	public void theNewAndRecommendedListsShowTheNewestAndTheMostLiked() throws Exception {
		User owner = signUp("newowner");
		String liked = server.publishVideo(owner.suid, "liked older clip");
		server.publishVideo(owner.suid, "newest clip");
		synchronized (server.store) {
			server.store.video(liked).likes.add(owner.suid);
		}
		NormalActivity newest = open(new Intent().putExtra(Feed.FEEDTYPE, 6), 2);
		assertEquals("newest clip", titles(newest).get(0));
		// its title, which has no ranking list to open, can be tapped
		newest.findViewById(R.id.category_layout).performClick();
		assertEquals("newest clip", titles(newest).get(0));
		// FEEDTYPE 1 puts the liked clip first although it is older than "newest clip".
		assertEquals("liked older clip", titles(open(new Intent().putExtra(Feed.FEEDTYPE, 1), 2)).get(0));
	}

	@Test
	public void privateVideosStayOutNearbyIsByDistanceAndUnknownUsersOrTopicsAreRefused() throws Exception {
		User owner = signUp("rulesowner");
		String stpid = DiscoveryApi.publishTopic(server, "secrets");
		String hidden = server.publishVideo(owner.suid, "#secrets# private clip");
		String far = server.publishVideo(owner.suid, "far clip"), near = server.publishVideo(owner.suid, "near clip");
		synchronized (server.store) {
			server.store.video(hidden).privacy = true;
			server.store.video(far).location = "31.2,121.5";
			server.store.video(near).location = "39.91,116.41";
		}
		// Calls HttpService directly, without screens. From 39.9,116.4 the clip at 39.91,116.41 is
		// nearer than the one at 31.2,121.5; the private clip is absent from topic, search and the
		// first 50 recent rows; topic "0" and blank searches give null, and an unknown token or
		// topic gives -1.
		HttpService http = new HttpService();
		assertEquals(Arrays.asList("near clip", "far clip"), titles(http.nearby(1, 10, "39.9,116.4", null)));
		assertTrue(http.topic(1, 10, owner.token, stpid).isEmpty());
		assertTrue(http.searchVideo("private", 1, 10).isEmpty());
		assertTrue(titles(http.recent(1, 50, null, null)).indexOf("#secrets# private clip") < 0);
		assertEquals(null, http.topic(1, 10, owner.token, "0"));
		assertEquals(-1, http.followTopics("unknown", stpid));
		assertEquals(-1, http.followTopics(owner.token, "0"));
		assertEquals(-1, http.getFollowTopics("unknown", 1, 10, new ArrayList<Topic>()));
		assertEquals(null, http.searchVideo(" ", 1, 10));
	}

	/**
	 * Read under the store's lock; users is keyed by suid, and the check asks whether fan's follow
	 * set holds star's suid.
	 */
	static boolean follows(User fan, User star) {
		synchronized (server.store) {
			return server.store.users.get(fan.suid).follows.contains(star.suid);
		}
	}
}
