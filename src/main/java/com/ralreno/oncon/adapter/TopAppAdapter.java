package com.ralreno.oncon.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

import unnamed.MemberHelper;
import unnamed.UserSession;

/**
 * The fixed apps at the top of the app center (calendar, to-do, tasks): logo (with its text, such
 * as the day of the month) and name; a tap opens the app for the member of the current enterprise.
 */
public class TopAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final AppController appController;
    private final List<PersonAppData> apps;

    public TopAppAdapter(Context context, AppController appController, List<PersonAppData> apps) {
        this.context = context;
        this.appController = appController;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, pad, 0, pad);
        FrameLayout logo = new FrameLayout(context);
        logo.addView(new ImageView(context), new FrameLayout.LayoutParams(size, size));
        TextView logoText = new TextView(context);
        logoText.setGravity(Gravity.CENTER);
        logo.addView(logoText, new FrameLayout.LayoutParams(size, size));
        cell.addView(logo);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        cell.addView(name);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonAppData app = apps.get(position);
        LinearLayout cell = (LinearLayout) holder.itemView;
        FrameLayout logo = (FrameLayout) cell.getChildAt(0);
        if (app.app_logo_resid != 0) {
            ((ImageView) logo.getChildAt(0)).setImageResource(app.app_logo_resid);
        } else {
            ImageLoader.loadImage(context, app.app_logo_url, "", R.drawable.defaultpic, (ImageView) logo.getChildAt(0));
        }
        ((TextView) logo.getChildAt(1)).setText(app.app_logo_txt);
        ((TextView) cell.getChildAt(1)).setText(app.app_name);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appController.openApp(app, new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(
                        MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile()), null, null);
            }
        });
    }
}
