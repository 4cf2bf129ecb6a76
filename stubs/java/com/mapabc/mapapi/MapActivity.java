// Stand-in for the MapABC map SDK: draws overlays over a blank view, loads no map tiles and makes no network call.
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
}
