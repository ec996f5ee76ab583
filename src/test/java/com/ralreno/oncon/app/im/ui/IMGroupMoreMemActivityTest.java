/*
 * Robolectric tests of the group members screen: each sets the current user in UserSession, saves
 * a group into ImData, and launches IMGroupMoreMemActivity with that group's id as the "groupId"
 * extra. The first, for an owner, checks the grid's action cells and follows the remove cell into
 * IMGroupMemDelActivity for the same group. The second fills the contact controller's member map
 * with names, lets a members query notify the screen, then types in the search bar and polls until
 * the grid narrows. Both share the ImData and UserSession singletons, so each sets the user before
 * saving its group.
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserSession;

/** Group members: the grid shows every member, then add and, for an owner, remove, which opens the removal screen listing the others. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupMoreMemActivityTest {

    @Test
    public void ownerSeesMembersAndOpensRemoval() {
        UserSession.getInstance().setUsername("13800000001");
        ExtendedGroupInfo group = new ExtendedGroupInfo();
        group.groupid = "g1";
        group.name = "team";
        group.members = new ArrayList<String>(Arrays.asList("13800000001", "13800000002"));
        group.owners = new ArrayList<String>(Arrays.asList("13800000001"));
        ImData.getInstance().saveGroup(group);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupMoreMemActivity.class).putExtra("groupId", "g1");
        IMGroupMoreMemActivity activity = Robolectric.buildActivity(IMGroupMoreMemActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.im_group_setting_GridView_list);
        // Two members plus two action cells make 4: the members at 0 and 1, add at 2, and "remove"
        // at 3.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("remove", grid.getAdapter().getItem(3));
        // The click is called directly with a null view; position 3 picks the remove cell.
        activity.onItemClick(grid, null, 3, 3);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMGroupMemDelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", started.getStringExtra("groupId"));
        IMGroupMemDelActivity removal = Robolectric.buildActivity(IMGroupMemDelActivity.class, started).setup().get();
        ListView others = removal.findViewById(R.id.im_group_mem_del_list);
        // Of the two members, the current user 13800000001 is left out, so the removal list has 1
        // row.
        assertEquals(1, others.getAdapter().getCount());
    }

    /** A search shows only the members whose name holds the keyword, the owner among them only if found. */
    @Test
    public void searchShowsOnlyTheMembersFound() throws Exception {
        UserSession.getInstance().setUsername("13800000001");
        ContactController contacts = ImData.getInstance().getImController();
        // A fresh map means names are looked up only from these three entries, each a one-element
        // list keyed by mobile.
        contacts.memberMap = new HashMap<String, ArrayList<MemberData>>();
        for (String[] person : new String[][] {{"13800000001", "张伟"}, {"13800000002", "李娜"}, {"13800000003", "王芳"}}) {
            MemberData member = new MemberData();
            member.mobile = person[0];
            member.name = person[1];
            contacts.memberMap.put(person[0], new ArrayList<MemberData>(Arrays.asList(member)));
        }
        ExtendedGroupInfo group = new ExtendedGroupInfo();
        group.groupid = "g2";
        group.name = "项目组";
        // Here the owner is not among the members, so it should appear only if the search finds
        // it.
        group.members = new ArrayList<String>(Arrays.asList("13800000002", "13800000003"));
        group.owners = new ArrayList<String>(Arrays.asList("13800000001"));
        ImData.getInstance().saveGroup(group);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupMoreMemActivity.class).putExtra("groupId", "g2");
        IMGroupMoreMemActivity activity = Robolectric.buildActivity(IMGroupMoreMemActivity.class, intent).setup().get();
        // the group's members come back from the server
        GroupManager.notifyQueryMember("g2");
        // Running the main looper's pending work lets the members update reach the screen before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(R.id.im_group_setting_GridView_list);
        ((EditText) activity.findViewById(R.id.search_bar_edit)).setText("王芳");
        // The filter result arrives later; this polls up to 100 times at 50 ms (about 5 s), idling
        // the main looper each round, and the assert below fails if the grid never narrows to one.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getCount());
        // Only 王芳 holds the keyword, so the grid's one item is her mobile number.
        assertEquals("13800000003", grid.getAdapter().getItem(0));
    }
}
