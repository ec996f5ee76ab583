/*
 * Static helpers for the conference screens: launching the conference-entry activity, formatting
 * and localizing strings, switching RecyclerView item animations off and on, and moving a
 * conference password between intents. The password travels under the extra key
 * video_conf_confPass. copyConfPassExtra and copyConfPassFromUri write it onto a target intent,
 * and joinConfFromIntent reads it from the activity's intent to start the conference. None of the
 * helpers keep state.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.ui.AudioCallView;

import java.util.List;

public class ConfUtils {

    /**
     * Starts the activity registered for the action named by the action_conf_enter string, limited
     * to this app's package; FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it.
     */
    public static void launchConfEnter(Context context) {
            Intent intent = new Intent(context.getString(R.string.action_conf_enter));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    }

    /**
     * Maps true to "0" and false to "1".
     */
    public static String boolToFlag(boolean v) {
        return v ? "0" : "1";
    }


    /** Splits the string into groups of three characters separated by spaces. */
    public static String spaceGroups(String s) {
        // Null or empty input skips the split and is returned through nullToEmpty.
        if (TextUtils.isEmpty(s))
            return StringUtils.nullToEmpty(s);
        StringBuffer sb = new StringBuffer();
        try {
            // Joins the pieces with single spaces, e.g. pieces 123, 456 and 7 give "123 456 7"; if
            // splitting or appending throws, the error is logged and whatever was appended so far
            // is returned.
            List<String> l = StringUtils.splitByLength(s, 3);
            for (int i = 0; i < l.size(); i++) {
                if (i != 0)
                    sb.append(" ");
                sb.append(l.get(i));
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return sb.toString();
    }
    /**
     * Zeroes all four durations and turns off change animations so updated rows redraw in place;
     * the item animator must be a SimpleItemAnimator, or the cast throws ClassCastException.
     */
    public static void disableItemAnimations(RecyclerView v){
        v.getItemAnimator().setAddDuration(0);
        v.getItemAnimator().setChangeDuration(0);
        v.getItemAnimator().setMoveDuration(0);
        v.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)v.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    /**
     * Undoes disableItemAnimations with 120 ms add and remove and 250 ms change and move
     * durations, and turns change animations back on.
     */
    public static void enableItemAnimations(RecyclerView v){
        v.getItemAnimator().setAddDuration(120);
        v.getItemAnimator().setChangeDuration(250);
        v.getItemAnimator().setMoveDuration(250);
        v.getItemAnimator().setRemoveDuration(120);
        ((SimpleItemAnimator)v.getItemAnimator()).setSupportsChangeAnimations(true);
    }
    /**
     * Does nothing when the activity, the view or the activity's intent is null, or when no
     * non-empty password extra is present.
     */
    public static void joinConfFromIntent(Activity activity,AudioCallView o,String defaultPwd){
        if(activity==null)
            return;
        if(o==null)
            return;
        Intent intent = activity.getIntent();
        if(intent==null)
            return;
        String confPass ="";
        if(intent.hasExtra("video_conf_confPass")){
            confPass=intent.getStringExtra("video_conf_confPass");
        }
        // A missing reservation id is passed on as an empty string rather than null.
        String reservationid ="";
        if(intent.hasExtra("video_conf_reservationid")){
            reservationid=intent.getStringExtra("video_conf_reservationid");
        }
        if(!TextUtils.isEmpty(confPass)){
            o.startConfForGroup(confPass, true, defaultPwd, reservationid);
        }
    }
    /**
     * Compares msg case-insensitively against eight known SIP error texts and returns the matching
     * localized string; any other text, including null, is returned unchanged.
     */
    public static String localizeSipError(Context ctx, String msg) {
        if ("forbidden".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_Forbidden);
        } else if ("io error".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_IO_error);
        } else if ("No session set by user".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_No_session_set_by_user);
        } else if ("Request timeout".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_Request_timeout);
        } else if ("Temporarily Unavailable".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_Temporarily_Unavailable);
        } else if ("I/O error".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_I_O_error);
        } else if ("Registration impossible (network down)".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_Registration_impossible_network_down);
        } else if ("timeout".equalsIgnoreCase(msg)) {
            return ctx.getString(R.string.sip_error_code_timeout);
        } else {
            return msg;
        }
    }
    /**
     * Copies the password extra only when the source intent has it; a null intent on either side
     * makes this a no-op.
     */
    public static void copyConfPassExtra(Intent from, Intent to) {
        if (from == null || to == null) {
            return;
        }
        if (from.hasExtra("video_conf_confPass")) {
            to.putExtra("video_conf_confPass", from.getStringExtra("video_conf_confPass"));
        }
    }
    /**
     * Reads the password from a data URI whose host is videoconf, e.g. a confPass query parameter
     * of abc puts abc on the target intent; other hosts, a missing data URI or an empty parameter
     * leave the target untouched.
     */
    public static void copyConfPassFromUri(Intent from, Intent to) {
        if (from == null || to == null) {
            return;
        }
        Uri u = from.getData();
        if (u== null)
            return;
        if ("videoconf".equals(u.getHost())) {
            String s = u.getQueryParameter("confPass");
            if (!TextUtils.isEmpty(s)) {
                to.putExtra("video_conf_confPass", s);
            }
        }
    }
}
