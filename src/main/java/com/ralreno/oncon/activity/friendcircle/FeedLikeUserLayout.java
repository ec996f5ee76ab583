/*
 * Shows the users who liked a post as one comma-separated line and reports whether the current
 * user is among them, matched by the session mobile against each entry's phone. The adapter keeps
 * that flag to choose the like popup's label and action.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

import unnamed.UserSession;

/**
 * The names of the users who liked a post, in one line separated by commas.
 */
public class FeedLikeUserLayout extends LinearLayout {
    private final TextView namesView;

    public FeedLikeUserLayout(Context context) {
        this(context, null);
    }

    public FeedLikeUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        namesView = new TextView(context);
        addView(namesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the likers; returns whether the current user is one of them. */
    public boolean setUps(List<SourceUpInfo> ups) {
        boolean liked = false;
        String myMobile = UserSession.getInstance().getMobile();
        StringBuilder names = new StringBuilder();
        for (SourceUpInfo up : ups) {
            if (TextUtils.equals(myMobile, up.phone)) {
                liked = true;
            }
            if (names.length() > 0) {
                // The separator is a full-width comma and goes before every name but the first.
                names.append("，");
            }
            // A liker without a nickname is shown by the display name the IM controller gives for
            // the phone.
            names.append(TextUtils.isEmpty(up.nickname)
                    ? ImData.getInstance().getImController().getDisplayName(up.phone) : up.nickname);
        }
        namesView.setText(names);
        return liked;
    }
}
