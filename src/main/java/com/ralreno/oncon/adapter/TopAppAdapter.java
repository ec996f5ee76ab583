/*
 * Shows a fixed list of apps in a RecyclerView, using the cell layout and binding it shares with
 * AppcenterAdapter and adding only vertical padding. On a tap it looks up the current user's
 * member record by enterprise code and mobile. It then asks AppController to open the app for that
 * member.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppData;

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
        // The false flag goes unchanged to AppcenterAdapter's builder. Because the cell has the
        // same structure, bindAppCell can fill it in onBindViewHolder.
        LinearLayout cell = AppcenterAdapter.newAppCell(context, false);
        cell.setPadding(0, pad, 0, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonAppData app = apps.get(position);
        LinearLayout cell = (LinearLayout) holder.itemView;
        AppcenterAdapter.bindAppCell(context, cell, app);
        // The listener is set on every bind, so a recycled cell opens the app it shows now.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member lookup runs on each tap, so it uses the session and enterprise code
                // current at that moment, not those from when the list was built.
                appController.openAppDefault(app, new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(
                        MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile()));
            }
        });
    }
}
