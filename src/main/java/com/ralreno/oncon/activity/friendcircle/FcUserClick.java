package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * A tap on a post's author: opens the author's posts (UI_MyDomainActivity) for the mobile the view
 * carries (tag R.id.mobile), with the given name and avatar.
 */
public class FcUserClick implements View.OnClickListener {
    private final Context context;
    private final String domainName;
    private final String avatarUrl;

    public FcUserClick(Context context, String domainName, String avatarUrl) {
        this.context = context;
        this.domainName = domainName;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, UI_MyDomainActivity.class);
        intent.putExtra("domain_mobile", (String) v.getTag(R.id.mobile));
        intent.putExtra("domain_name", domainName);
        intent.putExtra("avatar_url", avatarUrl);
        context.startActivity(intent);
    }
}
