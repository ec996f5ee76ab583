package com.ralreno.oncon.app.contactchoose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contact chooser: the people handed in are chosen already, and OK hands the chosen numbers back. */
@RunWith(RobolectricTestRunner.class)
public class ContactChooseActivityTest {

    @Test
    public void preselectedMembersComeBackOnOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactChooseActivity.class)
                .putExtra("members", new ArrayList<String>(Arrays.asList("13800000002")));
        ContactChooseActivity activity = Robolectric.buildActivity(ContactChooseActivity.class, intent).setup().get();

        ChooserSelectedListView selected = activity.findViewById(R.id.im_contactchooser_selectedlist);
        assertEquals(1, selected.getMemberCount());
        selected.getmOKButton().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("13800000002"), shadowOf(activity).getResultIntent().getStringArrayListExtra("members"));
    }
}
