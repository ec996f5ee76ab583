/*
 * Launches turn-by-turn navigation in an external map app by building that app's URI from a
 * PlaceInfo and starting an activity with it. Each method rethrows ActivityNotFoundException so
 * the caller can react when no app handles the URI. Any other failure is logged and swallowed.
 * Only the place name and region are URI-encoded; the coordinates and source are appended as plain
 * text.
 */
package com.ralreno.oncon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.core.util.Log;

/**
 * 地理位置导航
 */
public class MapNavigator {

	/**
	 * 使用百度地图导航
	 */
	public static void navigateBaidu(Context context, PlaceInfo placeInfo)
			throws ActivityNotFoundException {

		Intent intent = new Intent();
		try {

			// This URI routes from the PlaceInfo coordinates as the origin to the place name as
			// the destination, with the coordinates given in the bd09ll system.
			intent.setData(Uri
					.parse("baidumap://map/direction?region="
							+ Uri.encode(placeInfo.region)
							+ "&origin="
							+ placeInfo.latitude
							+ ","
							+ placeInfo.longitude
							+ "&destination="
							+ Uri.encode(placeInfo.name)
							+ "&coord_type=bd09ll&mode=driving&src="
							+ placeInfo.source));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

			throw e;

		} catch (Throwable e) {

			Log.logException(e);
		}
	}

	/**
	 * 使用高德地图导航
	 */
	public static void navigateAmap(Context context, PlaceInfo placeInfo)
			throws ActivityNotFoundException {

		Intent intent = new Intent();
		try {

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("androidamap://navi"
					+ "?sourceApplication=" + placeInfo.source + "&poiname="
					+ Uri.encode(placeInfo.name) + "&lat=" + placeInfo.latitude + "&lon="
					+ placeInfo.longitude + "&dev=" + 0));
			// Setting the package restricts the intent to that one app, so it is not offered to
			// other handlers of the scheme.
			intent.setPackage("com.autonavi.minimap");
			context.startActivity(intent);

		} catch (ActivityNotFoundException e) {

			throw e;

		} catch (Throwable e) {

			Log.logException(e);
		}
	}

	/**
	 * 使用腾讯地图导航
	 */
	public static void navigateQqMap(Context context, PlaceInfo placeInfo)
			throws ActivityNotFoundException {
		Intent intent = new Intent();
		try {

			intent.setData(Uri.parse("qqmap://map/routeplan"
					+ "?type=drive&fromcoord=CurrentLocation" + "&to="
					+ Uri.encode(placeInfo.name) + "&tocoord=" + placeInfo.latitude + ","
					+ placeInfo.longitude
					+ "&referer=YOUR_QQMAP_KEY"));
			context.startActivity(intent);

		} catch (ActivityNotFoundException e) {

			throw e;
		} catch (Throwable e) {

			Log.logException(e);
		}
	}
}
