package com.yixia.videoeditor;

import static com.yixia.videoeditor.RecordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.ChoosePlaceActivity;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** Job 10: places near a location, adding a place, and the map screens with nearby places and a place's videos. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The place screen as the share screen opens it for a location, once its list has loaded. */
	static ChoosePlaceActivity choosePlace(double lat, double lng) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePlaceActivity.class).putExtra("latitude", lat)
				.putExtra("longitude", lng);
		ChoosePlaceActivity screen = Robolectric.buildActivity(ChoosePlaceActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 1);
		return screen;
	}

	static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void choosingAPlaceNearALocationListsTheNearestFirstAndReturnsTheOneClicked() throws Exception {
		HttpService http = new HttpService();
		http.sinaApiAddPlace(39.9900, 116.3100, "Far Park");
		http.sinaApiAddPlace(39.9845, 116.3101, "Near Cafe");
		http.sinaApiAddPlace(45.0, 120.0, "Other City");
		ChoosePlaceActivity screen = choosePlace(39.9844, 116.3100);
		ListView list = screen.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount()); // two places within range and the footer
		assertEquals("Near Cafe", row(list, 0));
		assertEquals("Far Park", row(list, 1));

		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Near Cafe", result.getStringExtra("namePlace"));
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

		ChoosePlaceActivity again = choosePlace(30.0, 120.0);
		ListView list = again.findViewById(R.id.list_view);
		assertEquals("Hill Temple", row(list, 0));
		assertEquals("Lake Pier", row(list, 1));
	}
}
