/*
 * Feeds a list view with one row per CircleBlog post and picks one of five row layouts for each.
 * getItemType classifies a post, and getView inflates the matching layout and holder only when no
 * recycled view is given. The holder gets the click helpers built once in the constructor and
 * stores itself as the view's tag, so later calls only rebind data. BaseHolder2 fills the shared
 * header and the likes and comments area. TextHolder adds collapsible text, the image, video and
 * video-share holders build on it, and ShareHolder builds on BaseHolder2 directly. Helper outcomes
 * reach the screen through the Handler as message codes 19, 24 and 25.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.ralreno.oncon.widget.LineBreaksTextView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.ArrayList;

import unnamed.CompanyCache;
import unnamed.ConnectionsController;
import unnamed.NetworkUtil;
import unnamed.UserSession;

/**
 * 朋友圈动态列表适配器
 */
public class FriendCircleAdapter extends BaseAdapter {

    /**
     * Read from resources when the class loads, so the application instance must already exist by
     * then. GridItemDecoration uses it as both the column gap and the row gap.
     */
    private static final int ITEM_GAP = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fc_item_gv_hspace);

    /**
     * The caller's list is kept by reference and read on every call; a null list is treated as
     * empty by getCount and getItem.
     */
    public ArrayList<CircleBlog> items;
    public Context context;
    //callback
    public FriendCircleActivity.ItemActionCallback callback;
    /**
     * Used only by autoPlayVideo, to ask whether the current connection is mobile data.
     */
    private NetworkUtil config;

    /**
     * Each of these four helpers is a single instance shared by every row; a row tells them which
     * post was clicked through tags on the clicked view.
     */
    FcCancelTopClick upHelper;
    FcDeleteClick commentHelper;
    FcUserClick userHelper;
    View.OnClickListener locationClick;
    //view types
    private static final int TYPE_TEXT = 0;
    /**
     * Type values must stay in 0..MAX_VIEW_TYPES-1, because the list view uses them to index its
     * recycled views by type.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_SHARE = 3;
    private static final int TYPE_MYL_VIDEO_SHARE = 4;
    private static final int MAX_VIEW_TYPES = 5;
    /**
     * Text longer than this many lines is collapsed and gets an expand button.
     */
    private static final int MAX_COLLAPSED_LINES = 5;
    /**
     * Equals Integer.MAX_VALUE; passing it to setMaxLines removes the line limit.
     */
    private static final int UNLIMITED_LINES = 0x7FFFFFFF;

    //user info
    private String userKey;

    public FriendCircleAdapter(Context context, ArrayList<CircleBlog> items,
                                NetworkUtil config, ConnectionsController connectionsController,
                                Handler handler, FriendCircleActivity.ItemActionCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.config = config;

        //delete
        commentHelper = new FcDeleteClick(context);
        // Delete outcome: a missing request or a failed request sends message 19. A successful
        // delete sends nothing from here.
        commentHelper.callback = (url, view, request) -> {
            if (request != null) {
                if (!request.isSuccess()) {
                    handler.sendEmptyMessage(19);
                }
            } else {
                handler.sendEmptyMessage(19);
            }
        };
        //地址位置点击查询
        userHelper = new FcUserClick(context, "", "");
        // Reads the coordinates and address from tags that bindData put on the location view. Each
        // tag is cast to String, so those tags must hold strings or be null.
        locationClick = view -> {
            Intent intent = AppUtil.getLocationQueryIntent(context);
            String longitude = (String) view.getTag(R.id.longitude);
            String latitude = (String) view.getTag(R.id.latitude);
            String address = (String) view.getTag(R.id.location);
            intent.putExtra("LONGITUDE", longitude);
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("ADDRESS", address);
            context.startActivity(intent);
        };

        //取消资讯置顶
        upHelper = new FcCancelTopClick(context);
        // Cancel-top outcome: on success, message 24 carries the url as its obj. A failure or a
        // missing request sends 25.
        upHelper.callback = (url, view, request) -> {
            if (request != null) {
                if (request.isSuccess()) {
                    Message msg = handler.obtainMessage(24, url);
                    msg.sendToTarget();
                } else { // error
                    handler.sendEmptyMessage(25);
                }
            } else { // error
                handler.sendEmptyMessage(25);
            }
        };

        //user info
        this.userKey = new CompanyCache(UserSession.getInstance().getUsername())
                .getEnterpriseId(MyApplication.getInstance().settings.getEnterCode());
    }

    /**
     * @return view type count
     */
    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPES;
    }

    /**
     * @return item count
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * @param position
     * @return item View type
     */
    @Override
    public int getItemViewType(int position) {
        // getView uses the same classification, so a recycled view handed back for this type
        // always carries the matching holder subclass in its tag.
        return getItemType((CircleBlog) getItem(position));
    }

    /**
     * @param position
     * @return item
     */
    @Override
    public Object getItem(int position) {
        return items == null
                ? null
                : items.get(position);
    }

    /**
     * @param position
     * @return item id
     */
    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    /**
     * @param position
     * @param convertView
     * @param parent
     * @return item View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleBlog item = (CircleBlog) getItem(position);
        if (item == null) {
            // A null item returns the recycled view unchanged, without binding.
            return convertView;
        } else {
            int type = getItemType(item);
            BaseHolder2 holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                //根据布局类型 不同的item界面
                if (TYPE_SHARE == type) {
                    convertView = inflater
                            .inflate(R.layout.fc_activity_friendcircle_item_share, null);
                    holder = new ShareHolder();
                } else if (TYPE_IMAGE == type) {
                    convertView = inflater
                            .inflate(R.layout.fc_activity_friendcircle_item_image, null);
                    holder = new ImageHolder();
                } else if (TYPE_VIDEO == type) {
                    convertView = inflater
                            .inflate(R.layout.fc_activity_friendcircle_item_video, null);
                    holder = new VideoHolder();
                } else if (TYPE_MYL_VIDEO_SHARE == type) {
                    convertView = inflater
                            .inflate(R.layout.fc_activity_friendcircle_item_mylvideoshare, null);
                    holder = new VideoShareHolder();
                } else {
                    convertView = inflater
                            .inflate(R.layout.fc_activity_friendcircle_item_text, null);
                    holder = new TextHolder();
                }
                //通用点击响应
                holder.userClick = userHelper;
                holder.deleteHelper = commentHelper;
                holder.locationClick = locationClick;
                holder.cancelClick = upHelper;
                holder.host = callback;
                holder.currentUser = userKey;

                //绑定UI
                holder.bindViews(convertView, context);
            } else {
                // bindViews stored the holder with view.setTag(this) when this view was inflated.
                holder = (BaseHolder2) convertView.getTag();
            }
            // Runs for both new and recycled views, so every field that a row shows must be reset
            // in bindData.
            holder.bindData(item, position);

            return convertView;
        }
    }

    /**
     * @param item
     * @return 根据布局格式分类
     */
    public int getItemType(CircleBlog item) {
        // The checks run in a fixed order. A video share wins only when the feature flag is on,
        // even over type "2". A type "2" post is a share even if it has pictures. Otherwise, no
        // pictures means text, and pictures are either a video or a grid of images. For example,
        // an item with type "2" and three pictures gives TYPE_SHARE.
        if (item == null) {
            return TYPE_TEXT;
        } else if (AppSettings.MYL_VIDEO_SHARE_ENABLED
                && item.mylVideoShare != null) {
            return TYPE_MYL_VIDEO_SHARE;
        } else if ("2".equals(item.type)) {
            return TYPE_SHARE;
        } else {
            ArrayList<PictureInfo> pictures = item.pictures;
            if (pictures == null
                    || pictures.size() == 0) {
                return TYPE_TEXT;
            } else {
                return item.isVideo() ? TYPE_VIDEO : TYPE_IMAGE;
            }
        }
    }

    /**
     * 非移动网络（或移动网络下已允许自动播放）时 自动播放完全可见的视频动态项
     */
    public void autoPlayVideo(AbsListView absListView, int visibleItemCount) {
        // Equivalent to playing when not on mobile data, or when on mobile data with the auto-play
        // setting on.
        boolean canPlay = false;
        boolean isMobile = config.isMobileConnected();
        if (isMobile
                && MyApplication.getInstance().settings.isAutoPlayVideo()) {
            canPlay = true;
        } else if (!isMobile) {
            canPlay = true;
        }

        if (canPlay) {
            // getChildAt indexes the views currently attached, so index 0 is the first visible
            // row, not adapter position 0.
            for (int i = 0; i < visibleItemCount; i++) {
                if (absListView != null) {
                    View child = absListView.getChildAt(i);
                    if (child != null) {
                        // Rows whose layout has no video view fall through the null check and are
                        // left alone.
                        Fc_VideoView videoView = (Fc_VideoView) child.findViewById(R.id.fc_item_videoview);
                        if (videoView != null
                                && videoView.getVisibility() != View.GONE) {
                            Rect r = new Rect();
                            videoView.getLocalVisibleRect(r);
                            int h = videoView.getHeight();
                            Log.info("FriendCircleAdapter.autoPlayVideo." + r.top + ";" + r.bottom + ";" + h);
                            // getLocalVisibleRect gives the unclipped part in the view's own
                            // coordinates, so top 0 and bottom equal to the height means fully on
                            // screen. With height 400, a rect of 0..400 plays, while 120..400 (top
                            // scrolled off) stops.
                            if (r.top == 0 &&
                                    r.bottom == h) {
                                videoView.play();
                            } else {
                                videoView.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for the parts every row layout shares: header, delete and cancel-top buttons,
     * location, likes and comments.
     */
    static class BaseHolder2 {
        Context context;

        MsgRoundAngleImageView avatar;
        TextView username;
        TextView time;
        TextView deleteButton, cancelTop;
        RecyclerView commentList;
        FriendCircleCommentAdapter commentAdapter;
        ArrayList<BlogComment> comments;
        TextView commentUpButton;
        ImageView typeIcon;
        TextView from;
        LinearLayout layout;
        View divider;
        FeedLikeUserLayout upLayout;
        TextView location;
        CircleBlog item;
        ImageView sex;

        /**
         * Whether the current user is among the likers, as returned by upLayout.setUps. The popup
         * receives it to choose between like and unlike.
         */
        boolean liked;
        /**
         * Row index from the last bindData. The popup listener reads it when clicked, so it never
         * goes stale on a recycled view.
         */
        int position;

        FcUserClick userClick;
        FcTextLongClick textHelper; // TEXT help util
        FcDeleteClick deleteHelper;
        FriendCircleActivity.ItemActionCallback host;
        View.OnClickListener locationClick;
        View.OnClickListener cancelClick;

        /**
         * Enterprise id worked out in the adapter constructor, checked with CompanyData.isEipAdmin
         * to allow cancel-top.
         */
        String currentUser;

        {
            this.liked = false;
        }

        /**
         * Called once per inflated view. Subclasses call super first and then look up their own
         * views. The listeners attached here read holder fields at click time, so bindData only
         * has to update those fields.
         */
        public void bindViews(View view, Context context) {
            this.context = context;
            avatar = view.findViewById(R.id.fc_item_avatar);
            username = (TextView) view.findViewById(R.id.fc_item_username);
            username.setTextColor(this.context.getResources().getColor(R.color.friendc_textlink_color));
            username.setOnClickListener(userClick);
            // One long-click helper per holder. TextHolder attaches it to the content view and
            // sets its text on each bind.
            textHelper = new FcTextLongClick();
            textHelper.context = context;
            time = (TextView) view.findViewById(R.id.fc_item_time);

            deleteButton = (TextView) view.findViewById(R.id.fc_item_delete);
            deleteButton.setOnClickListener(deleteHelper);

            commentUpButton = view.findViewById(R.id.fc_item_commentANDup_popup);
            commentList = view.findViewById(R.id.fc_item_comment_ll);
            commentList.setLayoutManager(new LinearLayoutManager(context));
            // The holder owns this list and the comment adapter keeps a reference to it. bindData
            // therefore refills it in place and calls notifyDataSetChanged, rather than creating a
            // new adapter.
            comments = new ArrayList<>();
            commentAdapter = new FriendCircleCommentAdapter(context, comments, host);
            commentList.setAdapter(commentAdapter);
            upLayout = view.findViewById(R.id.fc_item_up_ll);
            layout = view.findViewById(R.id.fc_item_layout);
            divider = view.findViewById(R.id.fc_item_layout_divider);
            typeIcon = (ImageView) view.findViewById(R.id.type_iv);
            from = (TextView) view.findViewById(R.id.fc_item_from);
            sex = view.findViewById(R.id.fc_item_sex);
            location = view.findViewById(R.id.location);
            location.setOnClickListener(locationClick);
            cancelTop = view.findViewById(R.id.fc_item_canceltop);
            cancelTop.setOnClickListener(cancelClick);
            //动态上弹窗显示
            commentUpButton.setOnClickListener(v2 -> {
                try {
                    PopupWindow popupWindow = new FcCommentUpPopup(v2.getContext(), host, position, item.id, liked).getPopupWindow();
                    int[] pos = new int[2];
                    v2.getLocationOnScreen(pos);
                    int w = v2.getContext().getResources().getDimensionPixelSize(
                            R.dimen.fc_commentorup_pop_w);
                    int h = v2.getContext().getResources().getDimensionPixelSize(
                            R.dimen.fc_commentorup_pop_h);
                    int commendup_btn_h = v2.getContext().getResources().getDimensionPixelSize(
                            R.dimen.fc_commentorup_btn_h);
                    int popright = v2.getContext().getResources().getDimensionPixelSize(
                            R.dimen.fc_commentorup_pop_margin_right);
                    // x is the button's left edge minus the popup width minus its right margin, so
                    // the popup opens to the left of the button. y centres the popup on the
                    // button. For example, with the button at (600, 1000), w=300, popright=10,
                    // h=120 and button height 40, the popup opens at (290, 960).
                    popupWindow.showAtLocation(v2,
                            Gravity.LEFT | Gravity.TOP,
                            pos[0] - w - popright,
                            pos[1] - (h - commendup_btn_h) / 2);
                } catch (Throwable e) {
                    // Any failure while building or showing the popup is only logged, so the click
                    // does nothing visible.
                    Log.error(e);
                }
            });

            view.setTag(this);
        }

        public void bindData(CircleBlog item, int position) {
            this.item = item;
            this.position = position;//点评 点赞index
            // Any sex value other than "0" or "1" hides the icon.
            String contactName = ImData.getInstance().getImController().getDisplayNameWithOptions(item.mobile, true, false);
            if (!TextUtils.isEmpty(item.mobile)) {
                avatar.bindSimple(item.mobile, contactName);
                username.setTag(R.id.mobile, item.mobile);
                username.setText(contactName);
                String sexStr = ImData.getInstance().getImController().getSex(item.mobile);
                if ("0".equals(sexStr)) {    // 0: 女, 1: 男
                    sex.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getInstance()).load(R.drawable.ic_female).into(sex);
                } else if ("1".equals(sexStr)) {
                    sex.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getInstance()).load(R.drawable.ic_male).into(sex);
                } else {
                    sex.setVisibility(View.GONE);
                }
            }
            // publishTime must be a numeric string of milliseconds; Long.valueOf throws on
            // anything else.
            if (!TextUtils.isEmpty(item.publishTime))
                time.setText(BlogDateUtil.formatTime(context,
                        Long.valueOf(item.publishTime)));
            // Only the author's own posts show delete. Cancel-top also needs the feature flag, the
            // post to be on top, and the current user to be an admin. Posts by others hide both
            // buttons.
            if (item.mobile != null && item.mobile.equals(UserSession.getInstance().getMobile())) {
                deleteButton.setVisibility(View.VISIBLE);
                if (AppSettings.CANCEL_TOP_ENABLED) {
                    boolean isTop = item.isTop;
                    if (isTop && CompanyData.isEipAdmin(currentUser)) {
                        cancelTop.setVisibility(View.VISIBLE);
                    } else {
                        cancelTop.setVisibility(View.GONE);
                    }
                } else {
                    cancelTop.setVisibility(View.GONE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
                cancelTop.setVisibility(View.GONE);
            }
            // Tags are set even when the buttons are hidden. The shared delete and cancel-top
            // helpers read the post id and row from the clicked view.
            deleteButton.setTag(R.id.id1, item.id);
            deleteButton.setTag(R.id.position, position);
            cancelTop.setTag(R.id.id1, item.id);
            cancelTop.setTag(R.id.position, position);
            //位置
            UI_ActivityLocationInfo activity_locationInfo = item.locationInfo;
            // Location is shown only when it has text. Its tags feed locationClick.
            if (activity_locationInfo != null
                    && !TextUtils.isEmpty(activity_locationInfo.locationContent)) {
                location.setVisibility(View.VISIBLE);
                location.setText(item.locationInfo.locationContent);
                location.setTag(R.id.location, item.locationInfo.locationContent);
                location.setTag(R.id.longitude, item.locationInfo.longitude);
                location.setTag(R.id.latitude, item.locationInfo.latitude);
            } else {
                location.setVisibility(View.GONE);
            }

            //是否有点赞/评论 显隐
            boolean hasComments = item.hasComments();
            // The outer block shows when there is either comments or likes, and the divider only
            // when there are both.
            boolean hasUps = item.hasUps();
            layout.setVisibility((hasComments || hasUps) ? View.VISIBLE : View.GONE);
            commentList.setVisibility(hasComments ? View.VISIBLE : View.GONE);
            upLayout.setVisibility(hasUps ? View.VISIBLE : View.GONE);
            divider.setVisibility((hasComments && hasUps) ? View.VISIBLE : View.GONE);
            //评论
            if (hasComments) {
                Log.debug("FriendCircleAdapterN.comment.s." + position);
                // Comments are rebuilt newest-last reversed and skip those with empty content. For
                // example, [a, b(empty), c] becomes [c, a].
                comments.clear();
                commentAdapter.position = position;
                for (int i = item.comments.size() - 1; i >= 0; --i) {
                    if (!TextUtils.isEmpty(item.comments.get(i).content)) {
                        comments.add(item.comments.get(i));
                    }
                }
                commentAdapter.notifyDataSetChanged();
                Log.debug("FriendCircleAdapterN.comment.e." + position);
            }

            //点赞
            liked = false;
            // liked was reset just above, so a post with no likes never inherits the value from a
            // recycled row.
            if (hasUps) {
                Log.debug("FriendCircleAdapterN.up.s." + position);
                liked = upLayout.setUps(item.ups);
                Log.debug("FriendCircleAdapterN.up.e." + position);
            }
            // Hidden by default on every bind; VideoShareHolder shows it again after calling super
            // when there is a channel name.
            from.setVisibility(View.GONE);
        }

    }

    /**
     * @param imageSize
     * @return 根据图片数量计算高度
     */
    public static int getGridHeight(int imageSize) {
        // One image keeps WRAP_CONTENT. Otherwise, height = rows × image height + (rows − 1) ×
        // vertical gap + top and bottom padding. For example, 7 images give 3 rows, so 3 image
        // heights and 2 gaps.
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (imageSize != 1) {
            int rowCount = getRowCount(imageSize);
            h = (rowCount * MyApplication.getInstance().getResources().getDimensionPixelSize(
                    R.dimen.fc_item_gv_item_iv_h)
                    + (rowCount - 1) * MyApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.fc_item_gv_vspace)
                    + MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fc_item_gv_padding_top)
                    + MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fc_item_gv_padding_bottom)
            );
        }
        return h;
    }

    private static int getRowCount(int imageSize) {
        int rowCount = 0;
        // Four images form a 2×2 block instead of 3 + 1. Every other count uses ceil(n / 3), so 5
        // gives 2 rows, 6 gives 2 and 7 gives 3.
        if (imageSize == 4) {
            rowCount = 2;
        } else {
            int mod = imageSize % 3;
            if (mod == 0) {
                rowCount = imageSize / 3;
            } else if (mod > 0) {
                rowCount = imageSize / 3 + 1;
            }
        }
        return rowCount;
    }

    /**
     * Adds a three-column image grid under the collapsible text.
     */
    static class ImageHolder extends TextHolder {

        GridItemDecoration gridDecoration;

        RecyclerView imageGrid;
        FriendCircleImageItemAdapter imageAdapter;
        ArrayList<PictureInfo> images;

        @Override
        public void bindViews(View view, Context context) {
            super.bindViews(view, context);

            imageGrid = view.findViewById(R.id.fc_item_gridview);
            gridDecoration = new GridItemDecoration();
            imageGrid.addItemDecoration(gridDecoration);

            // Three spans; GridItemDecoration reads this span count to decide which cell is in the
            // first column or first row.
            imageGrid.setLayoutManager(new GridLayoutManager(context, 3));
            images = new ArrayList<>();
            imageAdapter = new FriendCircleImageItemAdapter(context, images);
            imageGrid.setAdapter(imageAdapter);
        }

        @Override
        public void bindData(CircleBlog item, int position) {
            super.bindData(item, position);

            images.clear();
            // item.pictures is non-null here, because getItemType picks TYPE_IMAGE only for a
            // non-empty list.
            images.addAll(item.pictures);
            imageAdapter.adjustHeight(imageGrid);

            // The decoration is added again only when the grid has none, so repeated binds never
            // stack up gaps.
            if (imageGrid.getItemDecorationCount() <= 0
                    || imageGrid.getItemDecorationAt(0) == null) {
                imageGrid.addItemDecoration(gridDecoration);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    static class VideoHolder extends TextHolder {

        Fc_VideoView videoView;

        @Override
        public void bindViews(View view, Context context) {
            super.bindViews(view, context);
            // Same view id that autoPlayVideo looks up to play or stop the video.
            videoView = view.findViewById(R.id.fc_item_videoview);
        }

        @Override
        public void bindData(CircleBlog item, int position) {
            super.bindData(item, position);
            videoView.setData(item);
        }
    }

    static class VideoShareHolder extends TextHolder {

        Fc_MylVideoShareView videoShare;

        VideoShareHolder() {
        }

        @Override
        public void bindViews(View view, Context context) {
            super.bindViews(view, context);
            videoShare = view.findViewById(R.id.fc_item_mylvideoshareview);
        }

        @Override
        public void bindData(CircleBlog item, int position) {
            super.bindData(item, position);
            videoShare.setData(item);
            if (!TextUtils.isEmpty(videoShare.videoInfo.channelName)) {
                // The context must be an Activity, or this cast throws ClassCastException.
                // getRealSize gives the full display width.
                Display display = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);

                int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.dp8);
                int rightPadding = context.getResources().getDimensionPixelSize(R.dimen.dp8);
                int commentAndUpWidth = context.getResources().getDimensionPixelSize(R.dimen.dp40);
                int commentAndUpRightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp5);
                int deleteButtonWidth = context.getResources().getDimensionPixelSize(R.dimen.fc_commentorup_btn_w);
                int timeWidth = (int) DeviceUtils.measureTextWidth(time) + 1;
                int cancelWidth = 0;
                if (cancelTop.getVisibility() == View.VISIBLE) {
                    cancelWidth = (int) DeviceUtils.measureTextWidth(cancelTop) + 1 + context.getResources().getDimensionPixelSize(R.dimen.dp5);
                }
                int deleteWidth = 0;
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    deleteWidth = (int) DeviceUtils.measureTextWidth(deleteButton) + 1 + context.getResources().getDimensionPixelSize(R.dimen.dp5);
                }
                int timeMargin = context.getResources().getDimensionPixelSize(R.dimen.dp5);
                // Width left in the bottom row: screen width minus side paddings, the comment/like
                // button and its margin, the fixed delete-button width, the measured time text,
                // and the cancel-top and delete widths when visible. Each measured width is
                // rounded up by one pixel, and the visible buttons add a dp5 margin.
                int remain = size.x
                        - leftPadding - rightPadding
                        - commentAndUpWidth - commentAndUpRightMargin - deleteButtonWidth - timeWidth - cancelWidth - deleteWidth - timeMargin;
                from.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                builder.append(context.getString(R.string.app_im_mylvideoshare));
                builder.append("·");
                builder.append(videoShare.videoInfo.channelName);
                from.setText(builder.toString());
                int fromWidth = (int) DeviceUtils.measureTextWidth(from);
                // The label is as wide as its text, capped at the remaining width, so it cannot
                // push the other controls off screen.
                int fromTextWidth = Math.min(remain, fromWidth);
                ViewGroup.LayoutParams layoutParams = from.getLayoutParams();
                layoutParams.width = fromTextWidth;
                from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads videoShare.videoInfo when clicked, so it opens the channel of the
                        // post bound most recently.
                        AppController.openVideoPersonalSpace(context, videoShare.videoInfo);
                    }
                });
            }
        }
    }

    /**
     * Share posts skip the collapsible text; the post content is shown inside the share card
     * instead.
     */
    static class ShareHolder extends BaseHolder2 {

        Fc_shareToFriends shareLayout;
        TextView shareText;

        @Override
        public void bindViews(View view, Context context) {
            super.bindViews(view, context);

            shareLayout = view.findViewById(R.id.fc_share_layout);
            shareText = view.findViewById(R.id.share_tv);
        }

        @Override
        public void bindData(CircleBlog item, int position) {
            super.bindData(item, position);
            shareLayout.setShare(
                    item.content,
                    item.shareTitle,
                    item.shareUrl,
                    item.shareImage,
                    item.source);
        }
    }

    static class TextHolder extends BaseHolder2 {

        LineBreaksTextView content;
        TextView expandButton;

        @Override
        public void bindViews(View view, Context context) {
            super.bindViews(view, context);

            content = (LineBreaksTextView) view.findViewById(R.id.fc_item_txtContent);
            content.setOnLongClickListener(textHelper);
            // LinkMovementMethod makes links in the content respond to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            expandButton = view.findViewById(R.id.fc_item_show_full_txt);
        }

        @Override
        public void bindData(CircleBlog item, int position) {
            super.bindData(item, position);
            //置顶动态，不为空
            if (TextUtils.isEmpty(item.content) && !item.isTop) {
                content.setVisibility(View.GONE);
                expandButton.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                // The limit is lifted before the text is set, so the pre-draw check counts the
                // full number of lines.
                content.setMaxLines(UNLIMITED_LINES);

                // Prefers formattedContent and otherwise formats the raw content. This string is
                // only the long-click helper's text; FcContentText.setContent fills the view
                // itself.
                String html = TextUtils.isEmpty(item.formattedContent) ? StringUtils.formatContent(item.content) : item.formattedContent;
                FcContentText.setContent(item, content);

                textHelper.text = html;
                // Runs once before the next draw, after layout has counted lines, then removes
                // itself. It sets item.expanded to false in both cases, so a rebind always shows
                // the post collapsed.
                content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (content.getLineCount() > MAX_COLLAPSED_LINES) {
                            expandButton.setVisibility(View.VISIBLE);
                            expandButton.setText(R.string.expand);
                            content.setMaxLines(MAX_COLLAPSED_LINES);
                            content.requestLayout();
                            item.expanded = false;
                        } else {
                            expandButton.setVisibility(View.GONE);
                            item.expanded = false;
                        }
                        content.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
                // Toggles between five lines and no limit, keeping item.expanded and the button
                // label in step.
                expandButton.setOnClickListener(v -> {
                    if (item.expanded) {
                        content.setMaxLines(MAX_COLLAPSED_LINES);
                        content.requestLayout();
                        item.expanded = false;
                        expandButton.setText(R.string.expand);
                    } else {
                        content.setMaxLines(UNLIMITED_LINES);
                        content.requestLayout();
                        item.expanded = true;
                        expandButton.setText(R.string.shrink);
                    }
                });
            }
        }
    }

    /**
     * Adds gaps between grid cells only. The first column gets no right offset and the first row
     * gets no top offset, while every other cell gets ITEM_GAP on that side.
     */
    static class GridItemDecoration extends RecyclerView.ItemDecoration {

        public GridItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call zeroes outRect, so left and bottom always stay 0.
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                int span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                int position = parent.getChildLayoutPosition(view);
                // With span 3, position 3 gets right 0 and top ITEM_GAP, position 4 gets both
                // gaps, and position 1 gets only the right gap.
                if (position % span == 0) {
                    outRect.right = 0;
                } else {
                    outRect.right = ITEM_GAP;
                }
                if (position / span == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = ITEM_GAP;
                }
            }
        }
    }
}
