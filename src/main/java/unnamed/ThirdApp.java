package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

/**
 * An app of the app center that a third party's SDK opens (a "plugin://" app without a path).
 */
public interface ThirdApp {
    /** The activity the SDK shows its screens over. */
    void attach(Activity activity);

    /** Opens the app for the member, logging in with the member's account where the SDK needs it. */
    void open(PersonAppData app, MemberData member);
}
