/*
 * Drives the message screens end to end under Robolectric. Each test creates users, follows,
 * videos, comments or system messages through `server` and `HttpService`, signs one user in,
 * builds a message screen and waits for its list to fill before reading rows. The poll test starts
 * `MessageService` and then checks three things: the counts on `app.remind`, the badges on the tab
 * screens built beforehand, and the posted notifications. The last test calls `HttpService`
 * directly to pin the server rules the screens depend on: lists need a valid session, counts reset
 * when a list is read, and system messages go to their addressee.
 */
package com.yixia.videoeditor;

import static com.yixia.videoeditor.FriendsTest.row;
import static com.yixia.videoeditor.FriendsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.AtMsgActivity;
import com.yixia.videoeditor.activities.CommentMsgTabActivity;
import com.yixia.videoeditor.activities.FollowMsgActivity;
import com.yixia.videoeditor.activities.MessageTabActivity;
import com.yixia.videoeditor.activities.SystemMsgActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The message tabs, the poller's reminders and its notifications. */
public class MessagesTest extends AppTest {

	/** Opens the messages tab and the list of one of its tabs, as the tab's intent would. */
	private static ListView open(Class<? extends Activity> tab) throws Exception {
		// The host screen is set up but not kept; the list returned comes from the tab activity
		// built on the next line with an explicit intent for its own class.
		Robolectric.buildActivity(MessageTabActivity.class).setup();
		return Robolectric.buildActivity(tab, new Intent(RuntimeEnvironment.getApplication(), tab)).setup().get()
				.findViewById(R.id.list_view);
	}

	@Test
	public void systemMessagesShowInTheSystemTab() throws Exception {
		User me = signUp("reader");
		server.sendSystemMessage(me.suid, "Welcome aboard");
		// The system list loads asynchronously, so the check waits for one row before reading that
		// row's text view.
		ListView list = waitForRows(open(SystemMsgActivity.class), 1);
		assertEquals("Welcome aboard", ((TextView) row(list, 0).findViewById(R.id.textview)).getText().toString());
	}

	@Test
	public void aNewFollowerShowsInTheFollowMessages() throws Exception {
		User me = signUp("followed");
		User fan = signUp("follower");
		// The follow is made with the fan's token, so the fan follows `me`; `signIn(me)` then
		// switches the app's session to the followed user.
		new HttpService().follow(me.suid, fan.token);
		signIn(me);
		FollowMsgActivity.isForceRefresh = true; // as signing in through the sign-in screen leaves it
		ListView list = waitForRows(open(FollowMsgActivity.class), 1);
		assertEquals(fan.nick, ((TextView) row(list, 0).findViewById(R.id.forward_nick)).getText().toString());
		// A sleep and an idle after the first row appears give any second load time to land; the
		// count then shows the follower row was added once, not twice.
		Thread.sleep(300);
		idle(50);
		assertEquals(2, list.getAdapter().getCount()); // the follower and the footer, once
	}

	@Test
	public void aVideoMentioningOneShowsInAtMe() throws Exception {
		User me = signUp("mentioned");
		User author = signUp("author");
		// Putting `@` plus the nick in the title is what makes the video a mention of `me`; the At
		// row shows who posted it, so it carries the author's nick.
		server.publishVideo(author.suid, "Look @" + me.nick + " here");
		signIn(me);
		ListView list = waitForRows(open(AtMsgActivity.class), 1);
		assertEquals(author.nick, ((TextView) row(list, 0).findViewById(R.id.activity_moment_people)).getText().toString());
	}

	@Test
	public void thePollRaisesTheBadgesAndNotifiesAndReadingAListClearsItsBadge() throws Exception {
		// One follower, one mentioning video and one system message are set up, so each of the
		// reminder counts checked below should be 1.
		VideoApplication app = app();
		User me = signUp("polled");
		User other = signUp("active");
		new HttpService().follow(me.suid, other.token);
		server.publishVideo(other.suid, "Hi @" + me.nick);
		server.sendSystemMessage(me.suid, "News");
		signIn(me);
		// Both tab screens exist before the service runs, so the badge views it updates are
		// already built.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		MessageTabActivity messages = Robolectric.buildActivity(MessageTabActivity.class).setup().get();

		// Flags 0 and start id 1; the poll runs in the background, so its results are awaited
		// rather than read at once.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		// The mention count is awaited first; the remaining counts are read only after it has
		// arrived.
		waitFor(() -> app.remind.atme.cnt == 1);
		assertEquals(1, app.remind.fol.data);
		assertEquals(1, app.remind.broadcast.data);
		assertEquals(1, app.remind.fans.cnt);
		TextView messagesBadge = tabs.isNewMessageCountTextView;
		assertEquals("3", messagesBadge.getText().toString());
		// The badge is the `msg_num_text` view inside the indicator of the tab spec tagged "0",
		// the same badge that reading the At list clears below.
		View atBadge = shadowOf(shadowOf(messages.getTabHost()).getSpecByTag("0")).getIndicatorAsView().findViewById(R.id.msg_num_text);
		assertEquals(View.VISIBLE, atBadge.getVisibility());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The check is "at least 3" rather than an exact count, so extra notifications from the
		// same poll do not fail it.
		assertTrue(shadowOf(notifications).getAllNotifications().size() >= 3);

		AtMsgActivity atMe = Robolectric.buildActivity(AtMsgActivity.class, new Intent(app, AtMsgActivity.class)).setup().get();
		waitForRows(atMe.<ListView>findViewById(R.id.list_view), 1);
		// The refresh is triggered only after the first load has rows; the badge check and the
		// server query below then show that reading the list cleared both.
		atMe.onRefresh();
		assertEquals(View.GONE, atBadge.getVisibility());
		// A new `HttpService` asks the server directly, so this confirms the reset happened on the
		// server and not only in the view.
		assertEquals(0, new HttpService().remind(me.token).atme.cnt);
	}

	@Test
	public void commentsRepliesAndMentionsShowInTheCommentAndAtMeLists() throws Exception {
		// Comments to me: "nice clip" on my video and the "reply @nick : …" reply; mine: "thanks";
		// the plain "see you @nick" is a mention. The lists below sort these.
		User me = signUp("commented");
		String mine = server.publishVideo(me.suid, "my clip");
		User other = signUp("commenter");
		String theirs = server.publishVideo(other.suid, "their clip");
		HttpService http = new HttpService();
		http.commentForVideo(mine, other.token, "nice clip");
		http.commentForVideo(theirs, me.token, "thanks");
		http.commentForVideo(theirs, other.token, "reply @" + me.nick + " : welcome");
		http.commentForVideo(theirs, other.token, "see you @" + me.nick);
		signIn(me);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ActivityController<MessageTabActivity> tabs = Robolectric.buildActivity(MessageTabActivity.class);
		// Each screen gets its real parent (main tabs, then message tabs, then the comment tab)
		// before setup, because the tab screens read their parent.
		shadowOf(tabs.get()).setParent(main);
		ActivityController<CommentMsgTabActivity> comments = Robolectric.buildActivity(CommentMsgTabActivity.class);
		shadowOf(comments.get()).setParent(tabs.setup().get());
		// The reply is newer, so it is row 0 and the older "nice clip" is row 1.
		ListView toMe = waitForRows(comments.setup().get().findViewById(R.id.list_view), 2);
		assertEquals("reply @" + me.nick + " : welcome", text(toMe, 0));
		assertEquals("nice clip", text(toMe, 1));
		// Opening the comment list reset the server's comment count to 0.
		assertEquals(0, new HttpService().remind(me.token).cmt.data);
		// The button switches the same `ListView` to comments made by me, so the earlier reference
		// `toMe` is reused and waited on for its single row.
		comments.get().findViewById(R.id.replybyme_button).performClick();
		assertEquals("thanks", text(waitForRows(toMe, 1), 0));

		// Row 0 is the plain mention, which reaches the At list rather than the comment list.
		ListView atMe = waitForRows(open(AtMsgActivity.class), 2);
		assertEquals("see you @" + me.nick, text(atMe, 0));
	}

	private static String text(ListView list, int position) {
		// Builds each row from its `activity_moment_description` view; `row` comes from
		// `FriendsTest`.
		return ((TextView) row(list, position).findViewById(R.id.activity_moment_description)).getText().toString();
	}

	@Test
	public void theRulesMessagesRestOn() throws Exception {
		HttpService http = new HttpService();
		User me = signUp("ruled"), other = signUp("ruler");
		String mine = server.publishVideo(me.suid, "mine");
		// lists and counts need a session
		assertEquals(-1, http.v2AtMsg("no-such-token", 1, 20, new ArrayList<Feed>()));
		assertNull(http.remind("no-such-token"));
		// one's own comment on one's own video is no message to oneself
		http.commentForVideo(mine, me.token, "my own note @" + me.nick);
		// A comment on your own video that mentions yourself raises neither the comment count nor
		// the mention count.
		assertEquals(0, http.remind(me.token).cmt.data);
		assertEquals(0, http.remind(me.token).atme.cnt);
		// a count holds what arrived since the list was last read
		server.publishVideo(other.suid, "hello @" + me.nick);
		assertEquals(1, http.remind(me.token).atme.cnt);
		// Reading page 1 of the At list is what resets the count; a later mention counts from 0
		// again.
		http.v2AtMsg(me.token, 1, 20, new ArrayList<Feed>());
		assertEquals(0, http.remind(me.token).atme.cnt);
		server.publishVideo(other.suid, "again @" + me.nick);
		assertEquals(1, http.remind(me.token).atme.cnt);
		// a system message reaches only its addressee
		server.sendSystemMessage(other.suid, "for the other");
		// `me` receives no system rows (0) while the addressee's broadcast count is 1.
		assertEquals(0, http.v2SysMsg(me.token, 1, 20, new ArrayList<MessageEx>()));
		assertEquals(1, http.remind(other.token).broadcast.data);
	}
}
