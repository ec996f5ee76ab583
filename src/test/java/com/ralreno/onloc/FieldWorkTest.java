/*
 * Opens the field-work screens of a logged-in test user against the local servers and drives them
 * with semicolon-separated steps such as tap, type, see and wait. The visit tests submit a form
 * first without a customer name, expect the refusal prompt, then submit with a name and find it
 * listed. The customer test reads the servers' state before and after to check that an existing
 * customer is edited rather than one added. The map test taps a customer at the phone's position
 * and follows the route choice, and the trace tests look for the reported position, or the
 * server's refusal, in the day's trace list.
 */
package com.ralreno.onloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.onloc.activity.CustInfolocActivity;
import com.ralreno.onloc.activity.CustVisitInfoActivity;
import com.ralreno.onloc.activity.CustVisitListActivity;
import com.ralreno.onloc.locqry.TraceListActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Field work, opened as the app centre opens a native app: customer visits, and the trace of the positions the phone reported. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkTest {

    /**
     * Starts the local servers, signs the package, logs in, sets the phone's position and only
     * then starts the given screen with the user in the "mobile" extra, waiting two seconds for it
     * to load.
     */
    private UserRun open(String user, String password, Class<?> screen) throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn(user, password);
        run.position(31.2304, 121.4737);
        run.top().startActivity(new Intent(run.top(), screen).putExtra("mobile", user));
        run.steps("wait:2");
        return run;
    }

    @Test
    public void visitWithoutCustomerIsRefusedThenAddedAndListed() throws Exception {
        UserRun run = open("13800000003", "Passw0rd3", CustVisitListActivity.class);
        // The first submit has no customer name, so the prompt "请填写客户名称" must appear, and 确定
        // closes it before the name is typed.
        run.steps("tap:onloc_title_right_iv; type:拜访记录=洽谈续约; tap:提交; see:请填写客户名称; tap:确定");
        // After a two-second wait for the submit, the left title icon goes back to the list, where
        // the new customer must be shown.
        run.steps("type:客户名称=华北物流公司; tap:提交; wait:2; tap:onloc_title_left_iv; see:华北物流公司");
        run.steps("tap:华北物流公司");
        // Tapping the listed customer opens the visit's detail screen, which must show the visit
        // record typed first.
        assertEquals(CustVisitInfoActivity.class, run.top().getClass());
        assertNotNull(run.find("洽谈续约"));
    }

    @Test
    public void customerOpenedFromTheAppTabIsTheOneEdited() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        // The customer count in the servers' state, taken before the edit.
        int customers = LocalServers.state().getJSONObject("onloc").getJSONArray("customers").length();
        // The millisecond time mod 100000 gives a suffix from 0 to 99999 (a time ending in
        // ...1234567 gives 34567), so the name differs between runs and the see step cannot pass
        // on an old entry.
        String name = "华东贸易" + System.currentTimeMillis() % 100000;
        run.steps("tap:应用商店; tap:客户资料; see:客户名称; tap:onloc_title_right_iv; type:form_fields=; tap:提交; see:请填写客户名称; tap:确定");
        run.steps("type:form_fields=" + name + "; tap:提交; wait:2; tap:onloc_title_left_iv; see:" + name);
        JSONArray after = LocalServers.state().getJSONObject("onloc").getJSONArray("customers");
        // The count is unchanged, so the form edited a customer rather than adding one; the next
        // lines check that it is the first one, C00001, whose first attribute now holds the new
        // name.
        assertEquals(customers, after.length());
        assertEquals("C00001", after.getJSONObject(0).getString("custNumber"));
        assertEquals(name, after.getJSONObject(0).getJSONArray("attrs").getJSONObject(0).getString("value"));
    }

    /** 客户分布 shows the customers given on the map; a tapped customer offers a route from the phone's position. */
    @Test
    public void customerOnTheMapOffersARoute() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        run.steps("position:31.2304,121.4737; tap:应用商店; tap:客户分布; wait:1");
        assertEquals(CustInfolocActivity.class, run.top().getClass());
        MapView map = run.top().findViewById(com.ralreno.oncon.R.id.lq_mv);
        // Converts the GPS position to the map's coordinates and projects it to a screen point on
        // the map view.
        Point at = map.getMap().getProjection().toScreenLocation(new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS).coord(new LatLng(31.2304, 121.4737)).convert());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap, placed 5 pixels above
        // the projected point.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        // no route service here: the search ends with none, and its progress closes
        run.steps("tap:步行; wait:1");
        // A single window root left means the route choice has closed; the next line checks that
        // its 步行 entry is gone too.
        assertEquals(1, run.roots().size());
        assertNull(run.find("步行"));
    }

    @Test
    public void reportedPositionIsListedInTheDaysTrace() throws Exception {
        UserRun run = open("13800000004", "Passw0rd4", CustVisitListActivity.class);
        // Together with the wait in open, this gives four seconds for the position set in open to
        // be reported before the trace is opened.
        run.steps("wait:2");
        run.top().startActivity(new Intent(run.top(), TraceListActivity.class).putExtra("mobile", "13800000004"));
        // Taps today's day of the month in the date list; the position is expected with six
        // decimals, so 31.2304 shows as 31.230400.
        run.steps("wait:1; tap:" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "; see:31.230400,121.473700");
    }

    @Test
    public void traceOpenedWithoutADateListsTodaysPositions() throws Exception {
        UserRun run = open("13800000004", "Passw0rd4", CustVisitListActivity.class);
        run.steps("wait:2");
        run.top().startActivity(new Intent(run.top(), TraceListActivity.class).putExtra("mobile", "13800000004"));
        // No day is tapped here; the date button alone must list today's positions.
        run.steps("wait:1; tap:选择日期; see:31.230400,121.473700");
    }

    @Test
    public void refusedTraceQueryShowsTheServersReason() throws Exception {
        // This user opens the trace directly, and tapping today must show the server's refusal
        // message as sent.
        UserRun run = open("13800000005", "Passw0rd5", TraceListActivity.class);
        run.steps("tap:" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "; see:您还没有开通易位业务，请联系管理员");
    }
}
