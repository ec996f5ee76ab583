/*
 * Runs a place through both location screens: a simulated GPS fix feeds LocInfoActivity, and its
 * result intent is turned into the intent that opens LocQryActivity. That screen's navigation
 * pop-up is then used to start a map app. The second test opens LocQryActivity directly with a
 * place name holding a '#'. Expected navigation coordinates come from CoordConverter.toGcj02, not
 * from the raw fix.
 */
package com.ralreno.oncon.app.loc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.CoordConverter;

/** A place in a chat: with the device at a position, the picker sends that place back; opened from the message, it shows and offers navigation to it. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    @Test
    public void placeAtTheDevicePositionIsSentAndOpensForNavigation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // Hands the fix to the shadow location manager, which reports it as the last known GPS
        // position and passes it to registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        LocInfoActivity picker = Robolectric.buildActivity(LocInfoActivity.class, AppUtil.getLocationInfoIntent(app)).setup().get();
        // Runs the work the picker posted during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = picker.findViewById(R.id.locInfo_addrs_list);
        // Picks the first place in the list; the checks below show that it carries the fix's
        // coordinates.
        shadowOf(places).performItemClick(0);
        picker.findViewById(R.id.common_title_TV_right).performClick();
        ShadowActivity sent = shadowOf(picker);
        // The picker is expected to finish with this result code and to put the place in its
        // result intent.
        assertEquals(10087, sent.getResultCode());
        Intent place = sent.getResultIntent();
        // Coordinates come back as strings, and a difference of up to 1e-4 degrees either way is
        // allowed.
        assertEquals(31.2304, Double.parseDouble(place.getStringExtra("latitude")), 1e-4);
        assertEquals(121.4737, Double.parseDouble(place.getStringExtra("longitude")), 1e-4);

        // The result's keys are carried over under the names LocQryActivity reads: longitude,
        // latitude, addr as name, and address as ADDRESS.
        Intent open = AppUtil.getLocationQueryIntent(app).putExtra("LONGITUDE", place.getStringExtra("longitude"))
                .putExtra("LATITUDE", place.getStringExtra("latitude")).putExtra("name", place.getStringExtra("addr"))
                .putExtra("ADDRESS", place.getStringExtra("address"));
        LocQryActivity shown = Robolectric.buildActivity(LocQryActivity.class, open).setup().get();
        assertEquals(place.getStringExtra("addr"), ((TextView) shown.findViewById(R.id.name)).getText().toString());
        shown.findViewById(R.id.navigation).performClick();
        // The pop-up's content view holds the map choices in its child at index 2; every child
        // there is cast to TextView, and the one showing the gaode_map string is clicked.
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(2);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (app.getString(R.string.gaode_map).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        Uri navigation = shadowOf(shown).getNextStartedActivity().getData();
        assertEquals("navi", navigation.getHost());
        // As used here, toGcj02 gives latitude at index 0 and longitude at index 1, which are
        // compared to the lat and lon parameters.
        double[] amap = CoordConverter.toGcj02(31.2304, 121.4737);
        assertEquals(amap[0], Double.parseDouble(navigation.getQueryParameter("lat")), 1e-4);
        assertEquals(amap[1], Double.parseDouble(navigation.getQueryParameter("lon")), 1e-4);
    }

    /**
     * A '#' starts a URI fragment, and the checks need poiname to come back whole and lat and lon
     * to stay readable as query parameters.
     */
    @Test
    public void placeWithAHashInItsNameNavigatesToItsPosition() {
        Context app = RuntimeEnvironment.getApplication();
        Intent open = AppUtil.getLocationQueryIntent(app).putExtra("LONGITUDE", "121.4737").putExtra("LATITUDE", "31.2304")
                .putExtra("name", "科技园3#楼").putExtra("ADDRESS", "上海市黄浦区");
        LocQryActivity shown = Robolectric.buildActivity(LocQryActivity.class, open).setup().get();
        shown.findViewById(R.id.navigation).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(2);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (app.getString(R.string.gaode_map).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        Uri navigation = shadowOf(shown).getNextStartedActivity().getData();
        assertEquals("科技园3#楼", navigation.getQueryParameter("poiname"));
        double[] amap = CoordConverter.toGcj02(31.2304, 121.4737);
        // Exact string match: the parameters must be String.valueOf of the converted doubles, with
        // no rounding.
        assertEquals(String.valueOf(amap[0]), navigation.getQueryParameter("lat"));
        assertEquals(String.valueOf(amap[1]), navigation.getQueryParameter("lon"));
    }
}
