package com.ralreno.oncon.app.personappcenter;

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
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.glide.GlideImageLoader;

import java.util.List;

import unnamed.ApiResult;
import unnamed.MemberHelper;
import unnamed.ResultCallback;
import unnamed.UserSession;

/**
 * The rows of the personal app center: a category's title (full row), its apps (cells, 4 to a row
 * of the fragment's 12-span grid) and text entries (full row). A tap opens the app for the current
 * member of the current enterprise; a long press removes it from my apps and tells
 * onFavoriteListener. Taps and long presses are ignored while itemClickEnabled is false.
 */
public class PersonAppCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFavoriteListener {
        void onResult(boolean requestResult);
    }

    public static final int TYPE_TEXT = 0, TYPE_CATEGORY = 2, TYPE_APP = 5;

    private final Context context;
    private final List<Object> items;
    public AppController appController;
    public OnFavoriteListener onFavoriteListener;
    public boolean itemClickEnabled = true;
    private MemberData currentMember;

    public PersonAppCenterAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /** Rereads the member of the current enterprise that apps are opened for, and redraws. */
    public void refreshData() {
        currentMember = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(
                MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile());
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof PersonAppCategoryData) {
            return TYPE_CATEGORY;
        } else if (item instanceof PersonAppData) {
            return TYPE_APP;
        }
        return TYPE_TEXT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_APP) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, dp(10), 0, dp(10));
            FrameLayout logo = new FrameLayout(context);
            logo.addView(new ImageView(context), new FrameLayout.LayoutParams(dp(40), dp(40)));
            TextView logoText = new TextView(context);
            logoText.setGravity(Gravity.CENTER);
            logo.addView(logoText, new FrameLayout.LayoutParams(dp(40), dp(40)));
            cell.addView(logo);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            cell.addView(name);
            TextView badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(0xffff3b30);
            cell.addView(badge);
            view = cell;
        } else {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setPadding(dp(14), dp(12), dp(14), dp(6));
            view = text;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_APP:
                bindApp((LinearLayout) holder.itemView, (PersonAppData) item);
                break;
            case TYPE_CATEGORY:
                ((TextView) holder.itemView).setText(((PersonAppCategoryData) item).categoryName);
                break;
            default:
                ((TextView) holder.itemView).setText(String.valueOf(item));
                break;
        }
    }

    private void bindApp(LinearLayout cell, final PersonAppData app) {
        FrameLayout logo = (FrameLayout) cell.getChildAt(0);
        if (app.app_logo_resid != 0) {
            ((ImageView) logo.getChildAt(0)).setImageResource(app.app_logo_resid);
        } else {
            GlideImageLoader.load(app.app_logo_url, "", R.drawable.defaultpic, (ImageView) logo.getChildAt(0));
        }
        ((TextView) logo.getChildAt(1)).setText(app.app_logo_txt);
        ((TextView) cell.getChildAt(1)).setText(app.app_name);
        boolean noti = app.appNotiNum != null && !"0".equals(app.appNotiNum);
        ((TextView) cell.getChildAt(2)).setText(noti ? app.appNotiNum : "");
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    appController.openApp(app, currentMember, null, null);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!itemClickEnabled) {
                    return false;
                }
                appController.removeApp(app, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (onFavoriteListener != null) {
                            onFavoriteListener.onResult(result != null && result.isSuccess());
                        }
                    }
                });
                return true;
            }
        });
    }
}
