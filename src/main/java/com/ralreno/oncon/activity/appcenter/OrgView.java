/*
 * Provides a tile that shows the current organization and starts organization switching.
 * updateCompanyName reads the enterprise code and name from the app settings and shows either the
 * name or a placeholder. A click logs an analytics event, then asks the host Activity to start
 * ChooseOrganizationActivity for result 1007. The host Activity receives that result, not this
 * view.
 */
package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.application.MyApplication;

/**
 * 应用中心，组织入口
 */
public class OrgView extends LinearLayout {

    TextView nameView;
    /**
     * companyName and companyId are filled by updateCompanyName and are never null after it runs.
     */
    public String companyName;
    public String companyId;
    public boolean enabled = true;

    public OrgView(Context context) {
        this(context, null);
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_app_centre_item_org, this);
       nameView = (TextView) findViewById(R.id.appcentre_org_name);
        // The whole tile is clickable, unlike MngView, which listens only on an inner view.
        this.setOnClickListener(clickListener);
    }

    /**
     * Needs nameView, so it must run after initLayout; callers invoke it whenever the organization
     * may have changed.
     */
    public void updateCompanyName() {
        companyId = StringUtils.nullToEmpty(MyApplication.getInstance().settings.getEnterCode());
        companyName = StringUtils.nullToEmpty(MyApplication.getInstance().settings.getEnterName());
        // Shows the company_null placeholder when the name is empty, or when the code is "9999"
        // and showDefaultCompany is off.
        if (TextUtils.isEmpty(companyName) || ("9999".equals(companyId) && !AppSettings.showDefaultCompany)) {
            String enterprises = getResources().getString(R.string.company_null);
            nameView.setText(enterprises);
        } else {
            nameView.setText(companyName);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!enabled) {
                return;
            }
            AnalyticsAgent.onEvent(MyApplication.getInstance(), AnalyticsEvent.CHOOSE_ORGANIZATION, null, null);
            Intent intent = new Intent(getContext(), ChooseOrganizationActivity.class);
            // If the context is not an Activity, nothing is started, although the analytics event
            // has already been sent.
            if (getContext() instanceof Activity) {
                // 启动组织切换界面选择组织
                ((Activity) getContext()).startActivityForResult(intent, 1007);
            }
        }
    };

    public OrgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OrgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public OrgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }
}
