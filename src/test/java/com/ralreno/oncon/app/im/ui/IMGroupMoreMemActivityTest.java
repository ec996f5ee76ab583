package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.ArrayList;
import java.util.Arrays;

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
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("remove", grid.getAdapter().getItem(3));
        activity.onItemClick(grid, null, 3, 3);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMGroupMemDelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", started.getStringExtra("groupId"));
        IMGroupMemDelActivity removal = Robolectric.buildActivity(IMGroupMemDelActivity.class, started).setup().get();
        ListView others = removal.findViewById(R.id.im_group_mem_del_list);
        assertEquals(1, others.getAdapter().getCount());
    }
}
