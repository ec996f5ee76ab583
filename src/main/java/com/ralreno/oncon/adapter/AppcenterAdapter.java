/*
 * Adapter over a mixed List<Object> in which each item's class picks its view type.
 * getItemViewType and onBindViewHolder use the same instanceof chain, so each cast in bind matches
 * the view that onCreateViewHolder built. Every view is built in code. newAppCell and bindAppCell
 * are static and package-visible, so other screens can reuse the same cell. The owner sets the
 * public fields after construction. Items is the caller's list, so the caller must notify the
 * adapter after changing it.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.AppCenterAllActivity;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.glide.GlideImageLoader;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

import unnamed.ApiResult;
import unnamed.ResultCallback;

/**
 * The rows of the app center: the ad strip or the workbench modules (a List), a category's title,
 * the apps (cells, 4 to a row of the fragment's 12-span grid) and the closing spacer (any other
 * item). A tap opens the app for the current member, a category's title all apps at that
 * category; a long press removes an app and tells deleteListener. Taps and long presses are
 * ignored while itemClickEnabled is false.
 */
public class AppcenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DeleteListener {
        /**
         * succ is true only when removeApp returns a non-null successful result.
         */
        void onDeleted(boolean succ);
    }

    /**
     * Any item that is not a List, a category or an app is shown as TYPE_SPACER.
     */
    public static final int TYPE_SPACER = 0, TYPE_LIST = 1, TYPE_CATEGORY = 2, TYPE_APP = 5;

    private final Context context;
    private final List<Object> items;
    /**
     * Must be set before an app cell is tapped or long-pressed; both handlers call it without
     * checking for null.
     */
    public AppController appController;
    public DeleteListener deleteListener;
    public boolean itemClickEnabled = true;
    /**
     * May be null; a category tap then passes permissioned as false.
     */
    public MemberData currentMember;
    public ViewPager viewPager;
    /**
     * Both this and viewPager are optional; the ad strip's touch handler checks each for null.
     */
    public SwipeRefreshLayout refreshLayout;

    public AppcenterAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The check for List comes first, so a list item is always treated as TYPE_LIST.
        if (item instanceof List) {
            return TYPE_LIST;
        } else if (item instanceof PersonAppCategoryData) {
            return TYPE_CATEGORY;
        } else if (item instanceof PersonAppData) {
            return TYPE_APP;
        }
        return TYPE_SPACER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int dp(int value) {
        // The result is truncated, so at a density of 2.75, dp(10) gives 27 pixels.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_APP) {
            // Built with the badge line, because bindApp reads child 2.
            LinearLayout cell = newAppCell(context, true);
            cell.setPadding(0, dp(10), 0, dp(10));
            view = cell;
        } else if (viewType == TYPE_LIST) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            view = list;
        } else {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Category titles get 12dp of top padding and the spacer gets 20dp; both use 14dp on
            // the sides and 6dp at the bottom.
            text.setPadding(dp(14), dp(viewType == TYPE_CATEGORY ? 12 : 20), dp(14), dp(6));
            view = text;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The type is worked out again from the item here, so each cast below matches the view
        // created for that type.
        switch (getItemViewType(position)) {
            case TYPE_APP:
                bindApp((LinearLayout) holder.itemView, (PersonAppData) item);
                break;
            case TYPE_CATEGORY:
                bindCategory((TextView) holder.itemView, (PersonAppCategoryData) item);
                break;
            case TYPE_LIST:
                bindList((LinearLayout) holder.itemView, (List) item);
                break;
            default:
                ((TextView) holder.itemView).setText("");
                break;
        }
    }

    /**
     * An app's cell: its logo (picture, with the logo text over it), its name and, with badge, a
     * third line for the count of notices.
     */
    static LinearLayout newAppCell(Context context, boolean badge) {
        // The logo square is 40dp, truncated to whole pixels.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        FrameLayout logo = new FrameLayout(context);
        // Child order is fixed: the logo frame at 0, holding the image at 0 and the text at 1,
        // then the name at 1 and the badge at 2. bindAppCell and bindApp look children up by these
        // indexes.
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
        if (badge) {
            TextView count = new TextView(context);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            count.setTextColor(0xffff3b30);
            cell.addView(count);
        }
        return cell;
    }

    /** Shows the app's logo (its picture loaded with imageContext) and name in a cell of newAppCell. */
    static void bindAppCell(Context imageContext, LinearLayout cell, PersonAppData app) {
        FrameLayout logo = (FrameLayout) cell.getChildAt(0);
        // A non-zero local resource id takes precedence over the logo URL.
        if (app.app_logo_resid != 0) {
            ((ImageView) logo.getChildAt(0)).setImageResource(app.app_logo_resid);
        } else {
            ImageLoader.loadImage(imageContext, app.app_logo_url, "", R.drawable.defaultpic, (ImageView) logo.getChildAt(0));
        }
        ((TextView) logo.getChildAt(1)).setText(app.app_logo_txt);
        ((TextView) cell.getChildAt(1)).setText(app.app_name);
    }

    private void bindApp(LinearLayout cell, final PersonAppData app) {
        // Logos load with the application context, not the adapter's context.
        bindAppCell(MyApplication.getInstance(), cell, app);
        // A null count or "0" hides the badge; any other string, such as "3", is shown exactly as
        // given.
        boolean noti = app.appNotiNum != null && !"0".equals(app.appNotiNum);
        ((TextView) cell.getChildAt(2)).setText(noti ? app.appNotiNum : "");
        cell.getChildAt(2).setVisibility(noti ? View.VISIBLE : View.GONE);
        // Both listeners are set again on each bind, so a recycled cell acts on the app now bound
        // to it.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    appController.openAppDefault(app, currentMember);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!itemClickEnabled) {
                    // Returning false reports that the long press was not handled while clicks are
                    // disabled.
                    return false;
                }
                // The adapter does not remove the item from items itself; whoever receives
                // deleteListener must refresh the list.
                appController.removeApp(app, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (deleteListener != null) {
                            deleteListener.onDeleted(result != null && result.isSuccess());
                        }
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /** A category's title opens all apps at that category, with the app management the user is permitted. */
    private void bindCategory(TextView title, final PersonAppCategoryData category) {
        title.setText(category.categoryName);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    Intent intent = new Intent(context, AppCenterAllActivity.class);
                    intent.putExtra("appCatId", category.categoryId);
                    // Passes false when no member is set; otherwise it uses the member's
                    // enter_code.
                    intent.putExtra("permissioned", currentMember != null
                            && MyApplication.getInstance().accountSettings.isPermissioned(currentMember.enter_code));
                    context.startActivity(intent);
                }
            }
        });
    }

    /** Ads show their picture and open their page; modules show their name and open their page. */
    private void bindList(LinearLayout list, List entries) {
        // Rows are rebuilt on every bind, because a recycled view may still hold the rows of
        // another list.
        list.removeAllViews();
        for (Object entry : entries) {
            // Captured separately for each row, so every row opens its own page.
            final String url;
            View row;
            if (entry instanceof AppAdData) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideImageLoader.load(((AppAdData) entry).url, "", R.drawable.defaultpic, image);
                url = ((AppAdData) entry).messageurl;
                row = image;
                // Ad rows are full width and 120dp high.
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));
            } else if (entry instanceof WorkbenchModuleData) {
                TextView text = new TextView(context);
                text.setPadding(dp(14), dp(12), dp(14), dp(12));
                text.setText(((WorkbenchModuleData) entry).moduleName);
                url = ((WorkbenchModuleData) entry).moduleUrl;
                row = text;
                list.addView(row);
            } else {
                // Entries of any other type get no row.
                continue;
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });
            // While a finger is on the strip, the page and pull-to-refresh leave the gesture to it.
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // down is true for DOWN and MOVE, so UP or CANCEL turns pull-to-refresh back
                    // on and lets the pager intercept again.
                    boolean down = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(!down);
                    }
                    if (viewPager != null) {
                        viewPager.requestDisallowInterceptTouchEvent(down);
                    }
                    // Returning false lets normal click handling continue, so a tap still opens
                    // the page.
                    return false;
                }
            });
        }
    }
}
