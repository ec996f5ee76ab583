/*
 * Checks that the create-group screen will not go on until its form is filled. With an empty form,
 * one press of the create control must toast the name prompt. After a name is typed, a second
 * press must toast the group-type prompt.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Groups: a new group is asked of the server only with a name and a chosen type. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    @Test
    public void createAsksForNameThenForType() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before any click.
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();

        // No name has been typed yet, so the name check is the one that answers.
        activity.findViewById(R.id.group_info_join_oper).performClick();
        assertEquals(activity.getString(R.string.please_enter_groupname), latestToast());

        ((EditText) activity.findViewById(R.id.create_group_info_name)).setText("team");
        // A name is now in place but no type is chosen, so the refusal moves on to the type
        // prompt; the name is checked first.
        activity.findViewById(R.id.group_info_join_oper).performClick();
        assertEquals(activity.getString(R.string.please_choise_group_type), latestToast());
    }

    private static String latestToast() {
        // The app puts toast text in a custom view, so the text is read from that view's R.id.text
        // child. getLatestToast returns only the newest toast, so each check must follow its own
        // click.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
