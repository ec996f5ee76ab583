/*
 * Backs a RecyclerView of mixed rows: a PersonAppData with sub-apps becomes a five-slot orders
 * row, any other PersonAppData an app row, the String "bottom" a footer, and any other object a
 * title row. getItemViewType picks the type from the item, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the item to its holder. Tapping an app row either
 * dispatches a built-in entry by its app_load_url or opens the app through the shared
 * AppController with a MemberData built from the current session. App rows subscribe to
 * friend-circle events under the "LISTENER_FC_NOTI" key and redraw their count through a Handler;
 * the subscription is renewed on bind and removed on recycle. The owner calls destroyIndustry to
 * release the IndustryController.
 */
package com.ralreno.oncon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.CashierSettingActivity;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.activity.friendcircle.FeedSection;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleNotiListener;
import com.ralreno.oncon.activity.friendcircle.PathDecoder;
import com.ralreno.oncon.app.industry.IndustryController;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.VideoChannelFindNewData;
import com.ralreno.oncon.glide.CornerTransform;
import com.ralreno.oncon.glide.GlideImageLoader;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.MemberHelper;
import unnamed.UserSession;

/**
 * A raw RecyclerView.Adapter, so holders are told apart by instanceof checks in onBindViewHolder
 * and onViewRecycled rather than by a generic type.
 */
public class MyFragmentAppListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so a caller that edits this list must notify the adapter
     * itself; it must not be null, since getItemCount reads its size directly.
     */
    public ArrayList<Object> items;

    /**
     * Used to start every activity and to inflate rows; showShareDialog does something only when
     * this is an Activity.
     */
    public Context context;
    LayoutInflater inflater;
    /**
     * One controller shared by all app rows through getAdapter(); it opens apps and supplies
     * friend-circle notification info to refreshNoti.
     */
    AppController controller;
    /**
     * Created per adapter and released only through destroyIndustry.
     */
    IndustryController industryController;
    /**
     * getItemViewType returns these four values and onCreateViewHolder maps them back to layouts,
     * so each must stay distinct.
     */
    private final int TYPE_APP = 0;
    private final int TYPE_ORDERS = 1;
    private final int TYPE_NORMAL = 2;
    private final int TYPE_BOTTOM = 3;

    /**
     * Builds both controllers from the given context at once, even when context is null.
     */
    public MyFragmentAppListAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        controller = new AppController(context);
        industryController = new IndustryController(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an app with five subApps gives TYPE_ORDERS, one with null or empty subApps
        // gives TYPE_APP, the string "bottom" gives TYPE_BOTTOM, and a string such as "Tools" or
        // any other object gives TYPE_NORMAL.
        Object item = items.get(position);
        if (item instanceof PersonAppData) {
            // 判断是否是订单
            PersonAppData appData = (PersonAppData) item;
            if (appData.subApps != null && appData.subApps.size() > 0) {
                return TYPE_ORDERS;
            } else {
                return TYPE_APP;
            }
        } else if (item instanceof String) {
            String value = (String) item;
            if (TextUtils.equals("bottom", value)) {
                return TYPE_BOTTOM;
            } else {
                return TYPE_NORMAL;
            }
        } else {
            return TYPE_NORMAL;
        }
    }


    /**
     * Any exception from shutting down the industry controller is logged and swallowed, so callers
     * can invoke this during teardown without guarding it.
     */
    public void destroyIndustry() {
        try {
            industryController.onDestroy();
        } catch (Exception e) {
            Log.error(e);
        }
    }


    // 分享
    public void showShareDialog(String tite, String imimgUrl, String summary, String callBackUrl, String shareUrl) {
        // With a non-Activity context nothing is shown. The shared ShareMenu for the activity is
        // configured first and then filled with the web content anchored on the activity's
        // topLayout view, and only after that is the popup shown.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ShareMenu.getInstance(activity).setIncludeLastItem(false);
            ShareMenu.getInstance(activity).setMode(2);
            ShareMenu.getInstance(activity).showWeb(activity.findViewById(R.id.topLayout), "",
                    tite, imimgUrl, summary, "",
                    callBackUrl, shareUrl, false, 18);
            ShareMenu.getInstance(activity).showPopup();
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Title and footer rows carry no data. The casts to PersonAppData hold because the holder
        // type came from getItemViewType on the same item.
        if (!(holder instanceof TitleViewHolder) && !(holder instanceof BottomViewHolder)) {
            if (holder instanceof AppViewHolder) {
                ((AppViewHolder) holder).bind((PersonAppData) items.get(position), position);
            } else if (holder instanceof OrdersViewHolder) {
                ((OrdersViewHolder) holder).bindSubApps((PersonAppData) items.get(position));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout; TYPE_NORMAL and any unknown type fall through to the
        // title layout.
        if (viewType == TYPE_BOTTOM) {
            View view = LayoutInflater.from(context).inflate(R.layout.category_me_bottom, parent, false);
            return new BottomViewHolder(view);
        } else if (viewType == TYPE_APP) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_more_item, parent, false);
            return new AppViewHolder(view);
        } else if (viewType == TYPE_ORDERS) {
            View view = LayoutInflater.from(context).inflate(R.layout.more_my_orders_item, parent, false);
            return new OrdersViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.category_me_title, parent, false);
            return new TitleViewHolder(view);
        }
    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Removing the listener here stops an off-screen holder from redrawing until bind
        // subscribes it again.
        super.onViewRecycled(holder);
        if (holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).unregisterListener();
        }
    }

    /**
     * Footer row with a static layout; bind has nothing to set.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }

    /**
     * Title row with a static layout; nothing in the item is drawn into it.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }


    /**
     * One app entry: icon, title, divider, an unread count for the friend-circle entry and, for
     * the video-channel entry, the latest notifier's avatar, name and type icon.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView titleView;
        ImageView icon;
        TextView notiCount;
        View divider;
        ImageView notiHead;
        TextView notiName;
        ImageView notiTypeIcon;
        ImageView notiLikeIcon;
        FriendCircleNotiListener notiListener;
        /**
         * Set by bind and read by the click handler and refreshNoti, so both act on whatever item
         * was bound last.
         */
        PersonAppData appData;
        /**
         * Stored on bind but not read by the click handler, which asks getAdapterPosition instead.
         */
        int position;
        private static final int MSG_REFRESH_NOTI = 1;
        /**
         * The no-argument Handler binds to the Looper of the thread that creates the holder, so
         * refreshNoti runs on that thread whichever thread fires the friend-circle listener.
         */
        private Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_REFRESH_NOTI) {
                    refreshNoti();
                }
            }
        };

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.morefragment_rl);
            titleView = itemView.findViewById(R.id.morefragment_tv);
            icon = itemView.findViewById(R.id.morefragment_iv);
            notiCount = itemView.findViewById(R.id.morefragment_noti);
            // Fake bold thickens the count digits without needing a bold typeface.
            notiCount.getPaint().setFakeBoldText(true);
            divider = itemView.findViewById(R.id.morefragment_divider);
            notiHead = itemView.findViewById(R.id.notiHead);
            notiName = itemView.findViewById(R.id.notiName);
            notiTypeIcon = itemView.findViewById(R.id.notiIcon);
            notiLikeIcon = itemView.findViewById(R.id.notiLike);

            // One listener per holder; it reads appData when tapped, so it follows later binds
            // without being replaced.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accounts in the no-enter state get no reaction to taps.
                    if (NoEnterStatus.isNoEnterAccount()) {
                        return;
                    }
                    // Built-in entries are dispatched by exact app_load_url match; a built-in
                    // entry whose url matches no branch does nothing.
                    if (appData != null && "onconme".equals(appData.app_type)) {

                        if ("oncon/me/advice".equals(appData.app_load_url)) {
                            // .意见反馈
                            AppUtil.openFeedback(context);
                        } else if ("oncon/me/myfavorites".equals(appData.app_load_url)) {
                            // ☆我的收藏
                            com.ralreno.analytics.AnalyticsAgent.onEvent(context.getApplicationContext(), AnalyticsEvent.MY_FAVORITES, null, null);
                            Intent intent = new Intent(context, MyCollectionsActivity.class);
                            context.startActivity(intent);

                        } else if ("oncon/me/settings".equals(appData.app_load_url)) {
                            // ☆设置
                            Intent intent = new Intent(context, SettingActivity.class);
                            context.startActivity(intent);

                        } else if ("oncon/me/tellfriends".equals(appData.app_load_url)) {
                            // ☆告诉朋友
                            com.ralreno.analytics.AnalyticsAgent.onEvent(context.getApplicationContext(),
                                    AnalyticsEvent.TELL_FRIENDS, null, null);
                            // Empty strings go in for every share field, so the menu opens without
                            // any page-specific content.
                            showShareDialog("", "", "", "", "");

                        } else if ("oncon/me/luckypacket".equals(appData.app_load_url)) {
                            // ☆领取红包
                            Intent intent = new Intent(context, MyPacketActivity.class);
                            context.startActivity(intent);
                        } else if ("oncon/me/customer".equals(appData.app_load_url)) {
                            // ☆我信的客户
                            new AppController(context).openWeexApp(AppSettings.CUSTOMER_APP);

                        } else if ("oncon/me/friendcircle".equals(appData.app_load_url)) {
                            // ☆朋友圈
                            ImageSelectorManager.reset();
                            ImageSelectorManager.selectedImages.clear();
                            Intent intent = new Intent(context, FriendCircleActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        } else if ("oncon/me/zlwallet".equals(appData.app_load_url)) {
                            // ☆钱包
                            AppController.openWallet(context);

                        } else if ("oncon/me/cashiersetting".equals(appData.app_load_url)) {
                            //☆收钱
                            Intent intent = new Intent(context, CashierSettingActivity.class);
                            context.startActivity(intent);

                        } else if ("oncon/me/videochannel".equals(appData.app_load_url)) {
                            // ☆视频号
                            AppController.openVideoChannel(context);
                            // Both the row data and the stored preference are cleared, because
                            // bind rebuilds notiName from the stored preference every time, so
                            // clearing only appData would be undone by the rebind that
                            // notifyItemChanged triggers.
                            if (!TextUtils.isEmpty(appData.notiName)) {
                                appData.clearNoti();
                                MyApplication.getInstance().settings.setVideoChannelFineNew("");
                                // The current adapter position is used, since the list may have
                                // shifted since the last bind.
                                int current = getAdapterPosition();
                                if (current != RecyclerView.NO_POSITION) {
                                    getAdapter().notifyItemChanged(current);
                                }
                            }
                        } else if ("oncon/me/switchIndustry".equals(appData.app_load_url)) {
                            // 切换行业
                            industryController.queryIndustries();
                        }
                    } else {
                        // For every other entry, a MemberData for the current user in the current
                        // enterprise code is built. Name and ids come from the local member
                        // lookup, or are empty strings when no matching member is found.
                        String chatType = StringUtils.normalize(MyApplication.getInstance().settings.getEnterCode());
                        MemberData member = new MemberData();
                        member.mobile = UserSession.getInstance().getMobile();
                        member.enter_code = chatType;
                        MemberHelper memberHelper = new MemberHelper(UserSession.getInstance().getUsername());
                        MemberData member2 = memberHelper.findByEnterCodeAndMobile(chatType, UserSession.getInstance().getMobile());
                        if (member2 != null) {
                            member.name = member2.name;
                            member.enterid = member2.enterid;
                            member.empid = member2.empid;
                        } else {
                            member.name = "";
                            member.enterid = "";
                            member.empid = "";
                        }


                        // Web apps with no path in their url open through openAppDefault; those
                        // with a path open in WebAppActivity, which gets the title and the whole
                        // app record. Every non-web type goes to openAppDefault.
                        if ("web".equals(appData.app_type)) {
                            if (!getAdapter().controller.hasPathInUrl(appData)) {

                                getAdapter().controller.openAppDefault(appData, member);
                            } else {
                                Intent intent = new Intent(context, WebAppActivity.class);
                                intent.putExtra("title", appData.app_name);
                                intent.putExtra("app", appData);
                                context.startActivity(intent);
                            }
                        } else {
                            getAdapter().controller.openAppDefault(appData, member);
                        }

                    }
                }
            });

            // Both events post the same message, so a new blog and a changed notification trigger
            // the same count redraw.
            notiListener = new FriendCircleNotiListener() {
                @Override
                public void onNewBlog(CircleBlog mCircle) {
                    refreshHandler.sendEmptyMessage(MSG_REFRESH_NOTI);
                }

                @Override
                public void onNotiChanged() {
                    refreshHandler.sendEmptyMessage(MSG_REFRESH_NOTI);
                }
            };
            // The listener is registered here in the constructor and again in bind, because
            // unregisterListener, called from onViewRecycled, removes it.
            MyApplication.getInstance().addListener("LISTENER_FC_NOTI", notiListener);
        }


        /**
         * Only the friend-circle entry can show a count, which comes from the title of the
         * FeedSection. Example: "3" sets the text and shows it; "0" sets the text but hides it; an
         * empty or non-digit title hides it and leaves the old text. Every other entry hides the
         * count.
         */
        private void refreshNoti() {
            boolean showNoti = false;
            if (("onconme".equals(appData.app_type) && "oncon/me/friendcircle".equals(appData.app_load_url))) {
                FeedSection mFeedSection = PathDecoder.getNotiInfo(controller);
                if (mFeedSection != null && !TextUtils.isEmpty(mFeedSection.title) && TextUtils.isDigitsOnly(mFeedSection.title)) {
                    if (Integer.parseInt(mFeedSection.title) > 0) {
                        showNoti = true;
                    }
                    notiCount.setText(mFeedSection.title);
                }
            }
            notiCount.setVisibility(showNoti ? View.VISIBLE : View.GONE);
        }

        public void unregisterListener() {
            if (notiListener != null) {
                MyApplication.getInstance().removeListener("LISTENER_FC_NOTI", notiListener);
            }
        }


        /**
         * A holder is reused for many items, so every view this method may show is reset to its
         * default first, and the subscription is renewed.
         */
        public void bind(PersonAppData appData, int position) {
            this.appData = appData;
            this.position = position;
            // The listener is removed before it is added because the constructor already added it
            // and bind can run many times without a recycle in between.
            unregisterListener();
            MyApplication.getInstance().addListener("LISTENER_FC_NOTI", notiListener);
            rootLayout.setVisibility(View.VISIBLE);
            notiHead.setVisibility(View.GONE);
            notiName.setVisibility(View.GONE);
            notiTypeIcon.setVisibility(View.GONE);
            notiLikeIcon.setVisibility(View.GONE);
            // Built-in entries show their app_name and pick a fallback icon by url; a url with no
            // branch falls back to app_default.
            if ("onconme".equals(appData.app_type)) {
                titleView.setText(appData.app_name);
                if ("oncon/me/advice".equals(appData.app_load_url)) {
                    // .意见反馈
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_advice, icon);
                } else if ("oncon/me/myfavorites".equals(appData.app_load_url)) {
                    // ☆我的收藏

                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_coll, icon);

                } else if ("oncon/me/customer".equals(appData.app_load_url)) {
                    // ☆我信的客户
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_org_short_mycustomer, icon);

                } else if ("oncon/me/settings".equals(appData.app_load_url)) {
                    // ☆设置
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_setting, icon);

                } else if ("oncon/me/tellfriends".equals(appData.app_load_url)) {
                    // ☆告诉朋友
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_friend, icon);
                } else if ("oncon/me/luckypacket".equals(appData.app_load_url)) {
                    // ☆领取红包
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_luckypacket, icon);

                } else if ("oncon/me/friendcircle".equals(appData.app_load_url)) {
                    // ☆朋友圈
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_friendcircle, icon);

                } else if ("oncon/me/zlwallet".equals(appData.app_load_url)) {
                    // ☆钱包
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_zlwallet, icon);

                } else if ("oncon/me/cashiersetting".equals(appData.app_load_url)) {
                    // ☆收钱
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_setting, icon);

                } else if ("oncon/me/videochannel".equals(appData.app_load_url)) {
                    // ☆视屏号
                    final VideoChannelFindNewData findNew = new VideoChannelFindNewData();
                    String news = MyApplication.getInstance().settings.getVideoChannelFineNew();
                    Log.debug("MyFragmentAppListAdapter.showVideoChannel.preference:" + news);
                    findNew.parseFromString(news);

                    appData.notiHead = findNew.headAvatar;
                    appData.notiName = findNew.accountNickName;
                    appData.notiType = findNew.msgType;

                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_videochannel, icon);
                    // Only with a notifier name are the name and the corner-rounded avatar shown;
                    // notiType "0" adds the type icon, "1" the like icon, and any other value
                    // neither.
                    if (!TextUtils.isEmpty(appData.notiName)) {
                        notiName.setVisibility(View.VISIBLE);
                        notiName.setText(appData.notiName);
                        notiHead.setVisibility(View.VISIBLE);
                        RequestOptions requestOptions = new RequestOptions()
                                .placeholder(R.drawable.qmen)
                                .fitCenter().transform(new CornerTransform(5));
                        Glide.with(MyApplication.getInstance()).load(appData.notiHead).apply(requestOptions).into(notiHead);
                        if ("0".equals(appData.notiType)) {
                            notiTypeIcon.setVisibility(View.VISIBLE);
                        } else if ("1".equals(appData.notiType)) {
                            notiLikeIcon.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    ImageLoader.load(context, appData.app_logo_url, "", R.drawable.app_default, icon);
                }

            } else if ("native".equals(appData.app_type) && !StringUtils.isEmpty(appData.app_name)) {
                ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_advice, icon);
                titleView.setText(appData.app_name);
            } else if ("web".equals(appData.app_type) && !StringUtils.isEmpty(appData.app_name)) {
                ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_advice, icon);
                titleView.setText(appData.app_name);
            } else if ("weex".equals(appData.app_type) && !StringUtils.isEmpty(appData.app_name)) {
                ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_advice, icon);
                titleView.setText(appData.app_name);
            } else if ("plugin".equals(appData.app_type) && !StringUtils.isEmpty(appData.app_name)) {
                ImageLoader.load(context, appData.app_logo_url, "", R.drawable.ic_more_advice, icon);
                titleView.setText(appData.app_name);
            } else {
                // An unknown type, or a known one with an empty name, hides the row's content,
                // although the holder still takes its place in the list.
                rootLayout.setVisibility(View.GONE);
            }
            // The divider hides when idx is 0 and shows for any other idx; it depends on the
            // item's idx, not on its list position.
            if (appData.idx == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Runs last so the count reflects the appData just bound.
            refreshNoti();
        }

        /**
         * Gives the anonymous listeners access to the outer adapter and its controller.
         */
        final MyFragmentAppListAdapter getAdapter() {
            return MyFragmentAppListAdapter.this;
        }
    }


    /**
     * Orders row: a parent app whose subApps fill up to five fixed slots, each with icon, label,
     * count tip and its own click target.
     */
    class OrdersViewHolder extends RecyclerView.ViewHolder {
        PersonAppData appData;
        /**
         * Filled once in the constructor in slot order; bindSubApps indexes all four lists with
         * the same i.
         */
        ArrayList<ImageView> orderIcons = new ArrayList<>();
        ArrayList<TextView> orderLabels = new ArrayList<>();
        ArrayList<TextView> orderTips = new ArrayList<>();
        ArrayList<RelativeLayout> orderLayouts = new ArrayList<>();
        RelativeLayout paymentLayout;
        RelativeLayout dispatchLayout;
        RelativeLayout receivingLayout;
        RelativeLayout evaluateLayout;
        RelativeLayout afterSaleLayout;
        ImageView paymentIcon, dispatchIcon, receivingIcon, evaluateIcon, afterSaleIcon;
        TextView paymentLabel, dispatchLabel, receivingLabel, evaluateLabel, afterSaleLabel;
        TextView paymentTip, dispatchTip, receivingTip, evaluateTip, afterSaleTip;

        public OrdersViewHolder(@NonNull View view) {
            super(view);
            paymentLayout = view.findViewById(R.id.orders_of_payment_rl);
            dispatchLayout = view.findViewById(R.id.orders_of_dispatch_rl);
            receivingLayout = view.findViewById(R.id.orders_of_receiving_rl);
            evaluateLayout = view.findViewById(R.id.orders_of_evaluate_rl);
            afterSaleLayout = view.findViewById(R.id.orders_of_after_sale_rl);
            // Every OrdersViewHolder appends its five slot views to its own lists, and
            // bindSubApps reads them by index from 0. The order of these adds therefore fixes
            // which sub-app lands in which slot: index 0 is payment, then dispatch, receiving,
            // evaluate and after-sale.
            orderLayouts.add(paymentLayout);
            orderLayouts.add(dispatchLayout);
            orderLayouts.add(receivingLayout);
            orderLayouts.add(evaluateLayout);
            orderLayouts.add(afterSaleLayout);

            paymentIcon = view.findViewById(R.id.orders_of_payment_img);
            dispatchIcon = view.findViewById(R.id.orders_of_dispatch_img);
            receivingIcon = view.findViewById(R.id.orders_of_receiving_img);
            evaluateIcon = view.findViewById(R.id.orders_of_evaluate_img);
            afterSaleIcon = view.findViewById(R.id.orders_of_after_sale_img);
            orderIcons.add(paymentIcon);
            orderIcons.add(dispatchIcon);
            orderIcons.add(receivingIcon);
            orderIcons.add(evaluateIcon);
            orderIcons.add(afterSaleIcon);

            paymentLabel = view.findViewById(R.id.orders_of_payment_tv);
            dispatchLabel = view.findViewById(R.id.orders_of_dispatch_tv);
            receivingLabel = view.findViewById(R.id.orders_of_receiving_tv);
            evaluateLabel = view.findViewById(R.id.orders_of_evaluate_tv);
            afterSaleLabel = view.findViewById(R.id.orders_of_after_sale_tv);
            orderLabels.add(paymentLabel);
            orderLabels.add(dispatchLabel);
            orderLabels.add(receivingLabel);
            orderLabels.add(evaluateLabel);
            orderLabels.add(afterSaleLabel);

            paymentTip = view.findViewById(R.id.orders_of_payment_tip);
            dispatchTip = view.findViewById(R.id.orders_of_dispatch_tip);
            receivingTip = view.findViewById(R.id.orders_of_receiving_tip);
            evaluateTip = view.findViewById(R.id.orders_of_evaluate_tip);
            afterSaleTip = view.findViewById(R.id.orders_of_after_sale_tip);
            orderTips.add(paymentTip);
            orderTips.add(dispatchTip);
            orderTips.add(receivingTip);
            orderTips.add(evaluateTip);
            orderTips.add(afterSaleTip);


            // A tap outside the slots opens the parent app's url in WebViewActivity, and only when
            // it has sub-apps.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appData != null && appData.subApps != null && appData.subApps.size() > 0) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", appData.app_load_url);
                        intent.putExtra("title", appData.app_name);
                        context.startActivity(intent);
                    }

                }
            });
        }

        /**
         * Example: with three sub-apps, slots 0 to 2 (payment, dispatch, receiving) get icon,
         * label, tip and link, and the evaluate and after-sale slots keep whatever they showed
         * before.
         */
        public void bindSubApps(PersonAppData application) {
            appData = application;
            if (application.subApps != null && application.subApps.size() > 0) {
                // The i-th sub-app is drawn into the i-th entry of this holder's lists. If
                // there are more sub-apps than collected slots, get(i) throws
                // IndexOutOfBoundsException.
                for (int i = 0; i < application.subApps.size(); i++) {
                    GlideImageLoader.load(application.subApps.get(i).app_logo_url, "", R.drawable.defaultpic, orderIcons.get(i));
                    // When DeviceUtils reports a width of 480 or less, labels shrink to 12dip.
                    if (DeviceUtils.getScreenWidth(context) <= 480) {
                        orderLabels.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    }
                    orderLabels.get(i).setText(application.subApps.get(i).app_name);

                    // A tip is shown only when appNotiNum is non-empty and parses above zero: "2"
                    // shows "2", while "0" or empty leaves the tip as it was.
                    String tipStr = application.subApps.get(i).appNotiNum;
                    if (!TextUtils.isEmpty(tipStr) && Integer.parseInt(tipStr) > 0) {
                        orderTips.get(i).setVisibility(View.VISIBLE);
                        orderTips.get(i).setText(tipStr);
                    }

                    // Each slot gets a fresh listener holding that sub-app's url and name,
                    // replacing the one from any earlier bind.
                    orderLayouts.get(i).setOnClickListener(new LinkClickListener(application.subApps.get(i).app_load_url, application.subApps.get(i).app_name));
                }
            }
        }
    }

    /**
     * Opens a fixed url with a title in WebViewActivity; both are captured when the listener is
     * built, so later changes to the sub-app do not reach it.
     */
    class LinkClickListener implements View.OnClickListener {
        String linkl;
        String linkName;

        public LinkClickListener(String link, String name) {
            this.linkl = link;
            this.linkName = name;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", linkl);
            intent.putExtra("title", linkName);
            context.startActivity(intent);
        }
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items are inserted or
        // removed before it.
        return position;
    }
}
