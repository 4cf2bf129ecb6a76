/*
 * Shows a map of places near the device's current position. onCreate hides the map and starts the
 * location step: LocationPlaceTask asks the application for a fix, and its callback stores
 * latitude and longitude and posts 200 or 201 to handler. On 200, FetchNearbyPlaceTask fills
 * nearbyPlaceItems over HTTP, and onSuccess then recenters the map and adds an OverItemT with the
 * places plus a MyOverlay marker at the center. On 201 a dialog reports the failure and closes the
 * activity. The fields latitude, longitude, center and nearbyPlaceItems are written by each step
 * and read by the next.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.OverlayItem;
import com.mapabc.mapapi.Projection;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.NearbyPlaceItem;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlaceActivity extends MapActivity {
	private MapView mMapView;
	private MapController mMapController;
	/**
	 * Filled by the HTTP call in FetchNearbyPlaceTask on a background thread, and read on the UI
	 * thread in onSuccess after that task ends.
	 */
	private ArrayList<NearbyPlaceItem> nearbyPlaceItems = new ArrayList<NearbyPlaceItem>();
	private Drawable marker;
	private ProgressDialog progressDialog;
	private LocationPlaceTask locationPlaceTask;
	private FetchNearbyPlaceTask placeSeachTask;
	/**
	 * Zero in both means there is no fix yet. checkLocationVaildAndDoLocation treats any zero
	 * coordinate as missing and locates first.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * Map center in microdegrees. It starts at a fixed point, is replaced in onSuccess, and is
	 * where MyOverlay draws its marker.
	 */
	private GeoPoint center;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_place_activity);
		progressDialog = new ProgressDialog(this);
		mMapView = (MapView) findViewById(R.id.main_mapView);
		mMapView.setBuiltInZoomControls(true); 
        mMapController = mMapView.getController();
        // The map is made visible only by onSuccess, so the initial center is never shown to the
        // user.
        mMapView.setVisibility(View.GONE);
        center = new GeoPoint(40075509,116359155);
        mMapController.setCenter(center);
        mMapController.setZoom(14);
        marker = getResources().getDrawable(R.drawable.new_icon);
		// Gives the marker its natural size before it is handed to OverItemT.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        // The dialog is shown here and again in checkLocationVaildAndDoLocation, so it covers the
        // screen from the start.
        progressDialog.show();
        checkLocationVaildAndDoLocation();
	}
	
    /**
     * Draws a red marker bitmap at center. The bitmap's top-left corner sits on the center point,
     * so the image hangs below and to the right of it.
     */
    public class MyOverlay     extends     Overlay{ 
        @Override         
        public void draw(Canvas canvas, MapView mapView, boolean shadow) { 
                super.draw(canvas, mapView, shadow);                 
                        Point screenPts = new Point(); 
                        mapView.getProjection().toPixels(center, screenPts);                 
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.da_marker_red); 
                        canvas.drawBitmap(bmp, screenPts.x, screenPts.y, null);
                } 

                @Override 
                        public boolean onTap(GeoPoint arg0, MapView arg1) { 
                                return super.onTap(arg0, arg1); 
                        } 
        }
	

	/**
	 * Shows the location-failure dialog. A title is set only when non-empty, the body always uses
	 * the location-failed string, and OK stops location listening and closes the activity.
	 */
	public void alertDialog(Context context, String title, String messageString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Utils.isNotEmpty(title))
			builder.setTitle(title);

		builder.setMessage(context.getString(R.string.loading_tips_location_failed));
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				VideoApplication.getInstance().endListenForLocation("");
				NearbyPlaceActivity.this.finish();
			}
		});
		// Not cancelable, so back cannot dismiss it and OK is the only way out.
		builder.setCancelable(false).show();
	}

	private void checkLocationVaildAndDoLocation() {
		// A nonzero pair means a position is already known, so the search runs directly. At first
		// launch both are 0.0, so the location step runs first. A real coordinate of exactly zero
		// also counts as missing.
		if (latitude != 0 && longitude != 0) {
			searchNearPlaceWithProgressDialog();
		} else {
			locationPlaceTask = new LocationPlaceTask();
			locationPlaceTask.execute();
			progressDialog.setMessage(getString(R.string.progressbar_message_locating));
			// Cancelling the progress dialog with back stops location listening, cancels the
			// running tasks and finishes the activity.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					VideoApplication.getInstance().endListenForLocation("");
					if (locationPlaceTask != null) {
						locationPlaceTask.cancel(true);
						if (placeSeachTask != null) {
							placeSeachTask.cancel(true);
						}
					}
					NearbyPlaceActivity.this.finish();
				}
			});
			progressDialog.show();
		}
	}

	/**
	 * Only registers a location callback and returns at once. The result arrives later through
	 * onGetLocation, which reports to handler with 200 or 201, so onPostExecute receives nothing
	 * useful.
	 */
	private class LocationPlaceTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			
			if(this.isCancelled()==false){
				VideoApplication.getInstance().getLocationPosition(new VideoApplication.OnGetLocationListener() {

					@Override
					public void onGetLocation(Location loc) {
						if (progressDialog != null && progressDialog.isShowing() && NearbyPlaceActivity.this != null) {
							progressDialog.dismiss();
						}
						// A null location is reported as a failed fix (201).
						if (loc != null) {
							// A zero latitude is treated like no fix and reported as 201.
							if (loc.getLatitude() != 0) {
								// Also stores the fix on the application as a "lat,lng" string;
								// for example 39.9 and 116.3 give "39.9,116.3".
								VideoApplication.getInstance().location = new StringBuilder(String.valueOf(loc.getLatitude())).append(",").append(loc.getLongitude())
										.toString();
								latitude = loc.getLatitude();
								longitude = loc.getLongitude();
								Message msg = new Message();
								msg.what = 200;
								// Posting to handler moves the next step to the handler's thread,
								// where the search task and dialogs are started.
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 201;
								handler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 201;
							handler.sendMessage(msg);
						}
					}
				});
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Starts the nearby search and reuses the same progress dialog with a new message;
	 * FetchNearbyPlaceTask dismisses it when done.
	 */
	private void searchNearPlaceWithProgressDialog(){
		progressDialog.setMessage(getString(R.string.progressbar_message_finding_nearby_place));
		placeSeachTask = new FetchNearbyPlaceTask();
		placeSeachTask.execute();
		progressDialog.show();
	}

	/**
	 * Receives the location outcome: 200 continues to the nearby search, 201 shows the failure
	 * dialog, and any other code is ignored.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: // 成功获取地点经纬度，再找附近的地点
			{
				searchNearPlaceWithProgressDialog();
			}
				break;
			case 201: // 获取地点经纬度失败
			{
				alertDialog(NearbyPlaceActivity.this, null, null);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs the HTTP search off the UI thread. A result of -1 only shows a toast and leaves the map
	 * hidden; any other value draws the places.
	 */
	private class FetchNearbyPlaceTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(-1==result){
				onException();
			}else{
				onSuccess();
			}
		}
		
		public void onException(){
			Toast.makeText(NearbyPlaceActivity.this, getString(R.string.toast_search_near_location_failed), Toast.LENGTH_SHORT).show();
		}
		
		public void onSuccess(){
			mMapView.setVisibility(View.VISIBLE);
			// Converts degrees to microdegrees by scaling by 1E6 and truncating; for example 39.9
			// becomes 39900000.
			center = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			mMapController.setCenter(center);
			OverItemT overItems = new OverItemT(marker, NearbyPlaceActivity.this);
			overItems.setOverlayList(nearbyPlaceItems);
			// The places overlay is added before MyOverlay, so the center marker is drawn on top
			// of it.
			mMapView.getOverlays().add(overItems);
			mMapView.getOverlays().add(new MyOverlay());
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HttpService httpClient = new HttpService(NearbyPlaceActivity.this);
			return httpClient.v3_NearbyPlace(latitude, longitude, nearbyPlaceItems);
		}

	}
	
	/**
	 * Itemized overlay with one OverlayItem per place that has a location. setOverlayList must be
	 * called to fill GeoList and run populate before the overlay is drawn or tapped.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom anchors the marker's bottom center on each item's point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,boolean shadow) {
			Projection projection = mapView.getProjection();
			// Walks the items from last to first, drawing the number bitmap and the title at each
			// item's point, before super.draw paints the default markers.
			for (int index = size() - 1; index >= 0; index--) { // 遍历GeoList
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item
				String title = overLayItem.getTitle();
				// 把经纬度变为本地坐标
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				Paint paintText = new Paint();
				paintText.setColor(Color.BLACK);
				paintText.setTextSize(15);

				Bitmap numBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.num);
				Rect src = new Rect();
				Rect dst = new Rect();
				src.set(0, 0, numBitmap.getWidth(), numBitmap.getHeight());
				// The destination has the bitmap's own size, so it draws unscaled; for example a
				// 20x20 bitmap at point (100,200) fills (100,200)-(120,220).
				dst.set(point.x, point.y, point.x + numBitmap.getWidth(), point.y + numBitmap.getHeight());
				canvas.drawBitmap(numBitmap, src, dst, paintText);

				canvas.drawText(title, point.x, point.y, paintText);

			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// Focuses the tapped item and shows its snippet, which setOverlayList fills with the
			// place address. Returning true consumes the tap.
			setFocus(GeoList.get(i));
			Toast.makeText(mContext, GeoList.get(i).getSnippet() , Toast.LENGTH_SHORT).show();
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return super.onTap(p, mapView);
		}

		/**
		 * Expects each location as "lat,lng" in degrees; for example "39.9,116.3" becomes a point
		 * at 39900000, 116300000. Places with a null location are skipped.
		 */
		public void setOverlayList(ArrayList<NearbyPlaceItem> placeItems){
			NearbyPlaceItem placeItem = null;
			int size = placeItems.size();
			for (int i = 0; i < size; i++) {
				placeItem = placeItems.get(i);
				if(placeItem.location!=null){
					String[] location = placeItem.location.split(",");
					GeoPoint p3 = new GeoPoint((int) (Double.parseDouble(location[0]) * 1E6), (int) (Double.parseDouble(location[1]) * 1E6));
					GeoList.add(new OverlayItem(p3, placeItem.title, placeItem.address));
				}
			}
			// populate must follow the list changes so the overlay rebuilds its items from size
			// and createItem.
			populate();
		}
	}
	
}
