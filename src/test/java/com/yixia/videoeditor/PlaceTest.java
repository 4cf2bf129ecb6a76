/*
 * Tests place lookup and the map screens against `server`. Places are seeded with
 * `sinaApiAddPlace`; `choosePlace` opens the place chooser at a coordinate and waits until its
 * list holds more than the footer. `row` reads a row's name; `shareAt` creates a user and a video
 * and tags the video with a place by fetching the set-location URL directly through `read`. The
 * tests cover nearest-first ordering, the result intent, adding a place from the search, the
 * nearby map overlay, the place and place-detail screens, and the server rules for names, paging,
 * range, keyword search, geocoding and video ownership.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;
import com.yixia.videoeditor.activities.ChoosePlaceActivity;
import com.yixia.videoeditor.activities.LocationActivity;
import com.yixia.videoeditor.activities.NearbyPlaceActivity;
import com.yixia.videoeditor.activities.PlaceActivity;
import com.yixia.videoeditor.model.Location;
import com.yixia.videoeditor.model.NearbyPlaceItem;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/** Places near a location, adding a place, and the map screens with nearby places and a place's videos. */
public class PlaceTest extends AppTest {

	/** The place screen as the share screen opens it for a location, once its list has loaded. */
	static ChoosePlaceActivity choosePlace(double lat, double lng) throws Exception {
		// The chooser reads its coordinates from the `latitude` and `longitude` double extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePlaceActivity.class).putExtra("latitude", lat)
				.putExtra("longitude", lng);
		ChoosePlaceActivity screen = Robolectric.buildActivity(ChoosePlaceActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.list_view);
		// The adapter counts a footer row, so a count above 1 means at least one place has loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return screen;
	}

	static String row(ListView list, int position) {
		// Each call builds a fresh row through `getView` with no recycled view, so it works
		// without the list being laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void choosingAPlaceNearALocationListsTheNearestFirstAndReturnsTheOneClicked() throws Exception {
		HttpService http = new HttpService();
		// From 39.9844,116.3100, Near Cafe is about 14 m off (0.0001° each way) and Far Park about
		// 620 m (0.0056° × 111 km). Other City is hundreds of kilometres away and falls out of
		// range.
		http.sinaApiAddPlace(39.9900, 116.3100, "Far Park");
		http.sinaApiAddPlace(39.9845, 116.3101, "Near Cafe");
		http.sinaApiAddPlace(45.0, 120.0, "Other City");
		ChoosePlaceActivity screen = choosePlace(39.9844, 116.3100);
		ListView list = screen.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount()); // two places within range and the footer
		assertEquals("Near Cafe", row(list, 0));
		assertEquals("Far Park", row(list, 1));

		// Clicking a freshly built row view is enough to trigger the chooser's handler, which sets
		// the result and finishes.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Near Cafe", result.getStringExtra("namePlace"));
		// The returned location is in "lng,lat" order: 116.3101 first, then 39.9845.
		assertEquals("116.3101,39.9845", result.getStringExtra("locationPlace"));
	}

	@Test
	public void aNewPlaceAddedFromTheSearchIsFoundAfterwards() throws Exception {
		new HttpService().sinaApiAddPlace(30.0001, 120.0, "Lake Pier");
		ChoosePlaceActivity screen = choosePlace(30.0, 120.0);
		((EditText) screen.findViewById(R.id.search_box)).setText("Hill Temple");
		screen.findViewById(R.id.place_not_found_tip).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("Hill Temple", shadowOf(screen).getResultIntent().getStringExtra("namePlace"));

		// Reopening at the same point lists Hill Temple ahead of Lake Pier, which sits 0.0001°
		// north, so the new place was stored at the searched point.
		ChoosePlaceActivity again = choosePlace(30.0, 120.0);
		ListView list = again.findViewById(R.id.list_view);
		assertEquals("Hill Temple", row(list, 0));
		assertEquals("Lake Pier", row(list, 1));
	}

	@Test
	public void theNearbyMapShowsThePlacesNearestFirst() throws Exception {
		HttpService http = new HttpService();
		http.sinaApiAddPlace(40.0800, 116.3600, "Old Tower");
		http.sinaApiAddPlace(40.0756, 116.3592, "Campus Gate");
		// The map screen is built before any fix exists; `locateAt` then supplies one and opens
		// the main tabs.
		NearbyPlaceActivity map = Robolectric.buildActivity(NearbyPlaceActivity.class).setup().get();
		RecordTest.locateAt(40.0755, 116.3591);
		MapView view = map.findViewById(R.id.main_mapView);
		// The map view is awaited until it becomes visible, which happens once the places have
		// loaded.
		waitFor(() -> view.getVisibility() == View.VISIBLE);
		ItemizedOverlay<?> places = (ItemizedOverlay<?>) view.getOverlays().get(0);
		assertEquals(2, places.size());
		// Points are in microdegrees: 40.0756 becomes 40075600. Campus Gate, 0.0001° away, comes
		// before Old Tower, 0.0045° away.
		assertEquals(40075600, places.getItem(0).getPoint().getLatitudeE6());
		assertEquals("Campus Gate", places.getItem(0).getTitle());
		assertEquals(40080000, places.getItem(1).getPoint().getLatitudeE6());
	}

	/** Stores a video by a new user, shared at a place as the upload commits the share screen's place address. */
	static String shareAt(String name, String place, String location) throws Exception {
		User user = signUp(name);
		String scid = server.publishVideo(user.suid, "at " + place);
		// The set-location URL lacks the video id, so `&scid=` is appended before it is fetched.
		read(new HttpService().buildSetVideoLocationUrl(user.token, location, place) + "&scid=" + scid);
		return scid;
	}

	@Test
	public void thePlaceScreensShowTheVideosSharedThere() throws Exception {
		new HttpService().sinaApiAddPlace(31.2304, 121.4737, "River Bund");
		// Ann's video id is kept for the place-detail screen; cy's share elsewhere at "0,0" must
		// not count toward this place.
		String scid = shareAt("ann@example.com", "River Bund", "121.4737,31.2304");
		shareAt("bob@example.com", "River Bund", "121.4737,31.2304");
		shareAt("cy@example.com", "Elsewhere", "0,0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("locationText", "River Bund")
				.putExtra("location", "121.4737,31.2304");
		Robolectric.buildActivity(MainTabActivity.class).setup(); // the rows are built in the main tabs' context
		LocationActivity place = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
		ListView list = place.findViewById(R.id.list_view);
		// The wrapped adapter's count leaves out header and footer, so 2 means exactly the two
		// shares at River Bund.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		// The first position after the headers holds the newest share, which is Bob's, made last.
		View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("bob", ((TextView) newest.findViewById(R.id.nick)).getText().toString());
		assertTrue(((TextView) newest.findViewById(R.id.video_title)).getText().toString().startsWith("at River Bund"));
		// The expected text is the screen's own format string filled with 2, so the check holds
		// whatever the resource wording is.
		assertEquals(String.format(place.getString(R.string.location_activity_text2), 2),
				((TextView) place.findViewById(R.id.video_count_textview)).getText().toString());

		intent = new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class).putExtra("scid", scid).putExtra("latitude", 31.2304)
				.putExtra("longitude", 121.4737).putExtra("title", "River Bund");
		PlaceActivity detail = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
		LinearLayout visitors = detail.findViewById(R.id.leader_board_list);
		// Both the visitor rows and the static map image load asynchronously, and the test waits
		// for both.
		waitFor(() -> visitors.getChildCount() > 0 && ((ImageView) detail.findViewById(R.id.place_map)).getDrawable() != null);
		assertEquals(3, visitors.getChildCount()); // two sharers and the divider between them
	}

	@Test
	public void placeRules() throws Exception {
		HttpService http = new HttpService();
		// A name that is only a space is refused with -1; valid adds return 0.
		assertEquals(-1, http.sinaApiAddPlace(10.0, 10.0, " ")); // a place needs a name
		assertEquals(0, http.sinaApiAddPlace(10.0, 10.0, "Square"));
		// 0.001° north of Square, about 111 m.
		assertEquals(0, http.googleApiAddPlace(10.001, 10.0, "Square Market"));
		http.sinaApiAddPlace(10.05, 10.0, "Hill Fort"); // about 5.6 km away

		// nearby within the range, nearest first, a page at a time
		ArrayList<NearbyPlaceItem> page = new ArrayList<NearbyPlaceItem>();
		// Page 2 of size 1 within 1000 m: the total is 2 (Square and Square Market), and the page
		// holds the second nearest, Square Market.
		assertEquals(2, http.sinaApiNearbyPlaceSearch("10.0", "10.0", null, 2, 1, 1000, page));
		assertEquals("Square Market", page.get(0).title);
		page.clear();
		// A 10 km range also takes in Hill Fort at about 5.6 km.
		assertEquals(3, http.sinaApiNearbyPlaceSearch("10.0", "10.0", null, 1, 20, 10000, page));
		page.clear();
		// The keyword narrows the three places within range to Hill Fort alone.
		assertEquals(1, http.sinaApiNearbyPlaceSearch("10.0", "10.0", "Fort", 1, 20, 10000, page));
		ArrayList<Location> found = new ArrayList<Location>();
		assertEquals(0, http.googleApiPlaceSearch("10.0,10.0", "Market", found));
		// This search reports the location as "lat,lng", the opposite order to the geocoder below.
		assertEquals("10.001,10.0", found.get(0).location);
		page.clear();
		// From 10.049 Hill Fort is about 110 m away, so it comes first.
		http.v3_NearbyPlace(10.049, 10.0, page);
		assertEquals("Hill Fort", page.get(0).title);

		// the geocoder names the place nearest to "lng,lat"
		assertEquals("Square", new JSONObject(http.sinaMapGeoToAddress("10.0,9.9999", null)).getJSONArray("geos").getJSONObject(0)
				.getString("name"));
		// only the signed-in owner sets where a video was shared
		User owner = signUp("owner@example.com");
		String scid = server.publishVideo(owner.suid, "mine");
		// A bad token gets status 401 in the JSON body; a valid token for a user who does not own
		// the video gets 404.
		assertEquals(401, new JSONObject(read(http.buildSetVideoLocationUrl("wrong", "10.0,10.0", "Square") + "&scid=" + scid)).getInt("status"));
		assertEquals(404, new JSONObject(read(new HttpService().buildSetVideoLocationUrl(signUp("other@example.com").token,
				"10.0,10.0", "Square") + "&scid=" + scid)).getInt("status"));
	}

	static String read(String url) throws Exception {
		// The `\A` delimiter makes the whole stream one token, so `next()` returns the full UTF-8
		// body. It throws if the body is empty; try-with-resources closes the stream either way.
		try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
