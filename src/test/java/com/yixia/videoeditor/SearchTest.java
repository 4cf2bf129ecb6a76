/*
 * Drives the search screens through Robolectric against the shared test server: each test signs up
 * users, publishes videos or runs searches, then reads what the list shows. search builds a
 * SearchActivity, types a word, submits it and polls until rows of the expected kind appear or the
 * list is hidden. rows filters the list adapter's Video items by their searchType. The user search
 * follows a separate path, from NewSearchActivity's tab through FriendsToolActivity's button to
 * SearchFriendsActivity, where each next screen is built by hand from the recorded intent.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yixia.videoeditor.activities.FriendsToolActivity;
import com.yixia.videoeditor.activities.NewSearchActivity;
import com.yixia.videoeditor.activities.SearchActivity;
import com.yixia.videoeditor.activities.SearchFriendsActivity;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search videos by a word, hot searches and search users, from the search screens. */
public class SearchTest extends AppTest {

	/** Opens the video search tab as NewSearchActivity's first tab carries it and searches for word. */
	static SearchActivity search(String word) throws Exception {
		// setup() runs create, start and resume, so the views looked up below are already inflated
		// when the word is typed.
		final SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("isShowTitlebar", 1)).setup().get();
		// A null word skips typing, which leaves the screen on its initial list of recent or hot
		// words.
		if (word != null) {
			EditText box = (EditText) screen.findViewById(R.id.search_keyword);
			box.setText(word);
			// onEditorAction submits the keyword as the keyboard's action key would, with the
			// action code 0 passed as is.
			box.onEditorAction(0);
		}
		// After a search the wait is for kind 2 rows, and without one for kind 1 rows. A hidden
		// list also ends the wait, which is how a search with no match finishes, since it never
		// yields rows.
		waitFor(() -> !rows(screen, word == null ? 1 : 2).isEmpty() || screen.findViewById(R.id.list_view).getVisibility() == View.GONE);
		return screen;
	}

	/** The titles of the rows of one kind: 1 recent or hot words, 2 found videos. */
	static List<String> rows(SearchActivity screen, int kind) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		List<String> titles = new ArrayList<String>();
		// The adapter is read on every pass, so the count reflects its current content. Items of
		// other types and videos of the other kind are skipped, so the result holds only the asked
		// kind, in adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Video && ((Video) item).searchType == kind) {
				titles.add(((Video) item).title);
			}
		}
		return titles;
	}

	@Test
	public void searchFindsVideosByAWordInTheTextOrTheNick() throws Exception {
		User owner = signUp("kitewatcher");
		server.publishVideo(owner.suid, "red sky at dusk");
		server.publishVideo(owner.suid, "a red kite over the field");
		server.publishVideo(owner.suid, "blue water");
		// Only the two titles containing red are expected, and in exactly this order; blue water
		// is left out.
		assertEquals(Arrays.asList("a red kite over the field", "red sky at dusk"), rows(search("red"), 2));
		// watcher is in none of the titles, only in the owner's nick, yet all three videos are
		// expected, so the search matches the nick as well.
		assertEquals(3, rows(search("watcher"), 2).size());
	}

	@Test
	public void aWordWithNoMatchShowsNoResult() throws Exception {
		signUp("nomatchuser");
		SearchActivity screen = search("zeppelin");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.noresult).getVisibility());
		assertTrue(rows(screen, 2).isEmpty());
		// back shows the recent searches again
		screen.onBackPressed();
		// The no-match search is still recorded: zeppelin is the single kind 1 row after back, and
		// the no-result view is hidden again.
		assertEquals(View.GONE, screen.findViewById(R.id.noresult).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_view).getVisibility());
		assertEquals(Arrays.asList("zeppelin"), rows(screen, 1));
	}

	@Test
	public void hotSearchesAreTheWordsSearchedMost() throws Exception {
		signUp("hotsearcher");
		// lighthouse is searched three times and harbour twice, so a ranking by count puts
		// lighthouse first.
		for (String word : new String[] { "lighthouse", "harbour", "lighthouse", "harbour", "lighthouse" }) {
			search(word);
		}
		// Only the top two hot words are checked, since other words may follow them; subList would
		// throw if fewer than two rows came back.
		assertEquals(Arrays.asList("lighthouse", "harbour"), rows(search(null), 1).subList(0, 2));
	}

	@Test
	public void usersAreFoundByNickFromTheFriendsTabOfSearch() throws Exception {
		signUp("marathonrunner");
		signUp("searcher");
		// curTab 1 asks NewSearchActivity to open its second tab, which the assertion below
		// confirms.
		Intent tab = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewSearchActivity.class).putExtra("curTab", 1);
		NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class, tab).setup().get();
		assertEquals(1, search.getTabHost().getCurrentTab());
		// FriendsToolActivity is built on its own with the same isShowTitlebar extra rather than
		// taken from the tab host. Its button must start SearchFriendsActivity.
		FriendsToolActivity tools = Robolectric.buildActivity(FriendsToolActivity.class, new Intent().putExtra("isShowTitlebar", 1)).setup().get();
		tools.findViewById(R.id.search_friends_tool_button).performClick();
		// Robolectric records started intents instead of launching them, so the intent is taken
		// here and used to build the next screen.
		Intent next = shadowOf(tools).getNextStartedActivity();
		assertEquals(SearchFriendsActivity.class.getName(), next.getComponent().getClassName());

		SearchFriendsActivity friends = Robolectric.buildActivity(SearchFriendsActivity.class, next).setup().get();
		((EditText) friends.findViewById(R.id.search_box)).setText("marathon");
		final ListView list = (ListView) friends.findViewById(R.id.list_view);
		// Setting the text alone starts the search, with no editor action. The wait asks for more
		// than one row, and then only item 0 is checked against the matching nick.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("marathonrunner", ((Friend) list.getAdapter().getItem(0)).name);
	}
}
