/*
 * Builds a news-card chat bubble from a message's text content and opens the news detail screen
 * when a section is tapped. setMessage removes the previous card and parses the text with
 * MessageUtils.parseNewsMessage. It adds the message id, sender, sender display name and time,
 * then inflates either a single-article layout (count zero) or a multi-article layout. The multi
 * layout holds a top item, count minus one middle rows and a bottom item. Every tappable section
 * is recorded in itemViews, so long-click listeners and keyed tags set on this view are forwarded
 * to the sections. onClick builds its intent extras from the stored newsMessage, so it relies on
 * setMessage having run first.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.glide.CornerTransform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.NewsMessage;

public class MsgNewsView extends LinearLayout implements MessageConsumer, View.OnClickListener {

    /**
     * Parsed form of the most recently bound message, completed with id, account, author and time;
     * onClick reads all of its extras from here.
     */
    private NewsMessage newsMessage;
    /**
     * Tappable sections created by the latest setMessage. The list is cleared and rebuilt on every
     * bind, so a listener or tag set before binding reaches only the sections that existed at that
     * moment.
     */
    private List<ViewGroup> itemViews = new ArrayList<>();
    private ContactController contactController;

    public MsgNewsView(Context context) {
        super(context);
        initViews();
    }

    public MsgNewsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgNewsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgNewsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Only the contact controller is fetched here; nothing is inflated until setMessage knows
        // the article count.
        contactController = ImData.getInstance().getImController();
    }

    /**
     * 加载新闻消息图片，文件名为空时隐藏
     */
    public static void loadNewsImage(Context context, String fileName, String url, String filePath, ImageView imageView) {
        // An empty or null file name hides the image with GONE, so the card keeps no blank space
        // for it; otherwise the image is made visible again, which matters when the view is
        // rebound.
        if (!TextUtils.isEmpty(fileName)) {
            imageView.setVisibility(View.VISIBLE);
            // fitCenter scales the whole image into the view, and default_image shows while the
            // load is in progress.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.default_image);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载顶部圆角的新闻消息图片，文件名为空时隐藏
     */
    public static void loadTransformedNewsImage(Context context, String fileName, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(fileName)) {
            imageView.setVisibility(View.VISIBLE);
            // The corner radius is the dp5 dimension converted to pixels through the application's
            // resources, and CornerTransform with position TOP rounds only the upper edge.
            int radius = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp5);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.default_image)
                    .transform(new CornerTransform(radius, 0, CornerTransform.ImagePosition.TOP));
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The message time is converted to a Calendar so its date can be appended to the brief
        // extra, formatted by DateUtils with '-' as the separator.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(newsMessage.time);
        int id = v.getId();
        // The single layout and the top item of a multi card both send the message's own url,
        // title, brief and image. The bottom item instead takes url, title and image from the last
        // news-list entry, while keeping the message id, account and author.
        if (id == R.id.singleLayout) {
            Intent singleIntent = new Intent(getContext(), IMNewsDetailActivity.class);
            singleIntent.putExtra("key_news_url", newsMessage.getUrl());
            singleIntent.putExtra("key_news_title", newsMessage.title);
            singleIntent.putExtra("msgIdStr", newsMessage.getMsgId());
            singleIntent.putExtra("brief", newsMessage.getBrief() + "\n" + DateUtils.formatDate(calendar.getTime(), "-"));
            singleIntent.putExtra("pub_account", newsMessage.pubAccount);
            singleIntent.putExtra("author", newsMessage.author);
            singleIntent.putExtra("image_url", newsMessage.getImageUrl());
            // Every tap from this bubble sends isSend as false.
            singleIntent.putExtra("isSend", false);
            getContext().startActivity(singleIntent);
        } else if (id == R.id.topLayoutRe) {
            Intent topIntent = new Intent(getContext(), IMNewsDetailActivity.class);
            topIntent.putExtra("key_news_url", newsMessage.getUrl());
            topIntent.putExtra("key_news_title", newsMessage.title);
            topIntent.putExtra("msgIdStr", newsMessage.getMsgId());
            topIntent.putExtra("brief", newsMessage.getBrief() + "\n" + DateUtils.formatDate(calendar.getTime(), "-"));
            topIntent.putExtra("pub_account", newsMessage.pubAccount);
            topIntent.putExtra("author", newsMessage.author);
            topIntent.putExtra("image_url", newsMessage.getImageUrl());
            topIntent.putExtra("isSend", false);
            getContext().startActivity(topIntent);
        } else if (id == R.id.bottomLayout) {
            Intent bottomIntent = new Intent(getContext(), IMNewsDetailActivity.class);
            // getNewsList().size() - 1 selects the last parsed entry; for a three-entry list that
            // is index 2, and its title is used both as the title and as the start of the brief.
            bottomIntent.putExtra("key_news_url", newsMessage.getNewsList().get(newsMessage.getNewsList().size() - 1).getUrl());
            bottomIntent.putExtra("key_news_title", newsMessage.getNewsList().get(newsMessage.getNewsList().size() - 1).getTitle());
            bottomIntent.putExtra("msgIdStr", newsMessage.getMsgId());
            bottomIntent.putExtra("brief", newsMessage.getNewsList().get(newsMessage.getNewsList().size() - 1).getTitle() + "\n" + DateUtils.formatDate(calendar.getTime(), "-"));
            bottomIntent.putExtra("pub_account", newsMessage.pubAccount);
            bottomIntent.putExtra("author", newsMessage.author);
            bottomIntent.putExtra("image_url", newsMessage.getNewsList().get(newsMessage.getNewsList().size() - 1).getImageUrl());
            bottomIntent.putExtra("isSend", false);
            getContext().startActivity(bottomIntent);
        }
    }

    /**
     * Overridden so a long press on any card section reaches the listener. The listener is not
     * stored on this container itself, and only the sections present at call time receive it.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        for (ViewGroup viewGroup : itemViews) {
            viewGroup.setOnLongClickListener(l);
        }
    }

    /**
     * The tag is kept on this view and copied to every current section, so code handling a press
     * on a section can read the same keyed tag.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        for (ViewGroup viewGroup : itemViews) {
            viewGroup.setTag(key, tag);
        }
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Earlier children and section references are dropped first, so rebinding builds a fresh
        // card instead of stacking a second one under the old one.
        removeAllViews();
        itemViews.clear();
        // The parsed fields are completed from the XMPP message: the id, the sender as the public
        // account, its display name from the contact controller, and the timestamp that onClick
        // later formats.
        newsMessage = MessageUtils.parseNewsMessage(message.textContent);
        newsMessage.setMsgId(message.id);
        newsMessage.pubAccount = message.from;
        newsMessage.author = contactController.getDisplayName(newsMessage.pubAccount);
        newsMessage.time = message.time;
        // The count must parse as an integer; a non-numeric or missing value makes
        // Integer.parseInt throw, and this method does not catch it.
        int size = Integer.parseInt(newsMessage.getCount());
        String imageUrl = newsMessage.getImageUrl();
        // The file name only controls visibility in the image loaders: an empty image url gives an
        // empty name, and the top or single picture is hidden.
        String fileName = TextUtils.isEmpty(imageUrl) ? "" : MessageUtils.getFileName(imageUrl);
        // Count zero selects the single-article layout; any other count builds the multi layout
        // with top, middle and bottom sections.
        if (size == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.message_news_single, this);
            LinearLayout singleLayout = (LinearLayout) findViewById(R.id.singleLayout);
            singleLayout.setOnClickListener(this);
            itemViews.add(singleLayout);

            TextView singleTitle = (TextView) findViewById(R.id.singleTitle);
            ImageView singlePic = (ImageView) findViewById(R.id.singlePic);
            TextView singleBrief = (TextView) findViewById(R.id.singleBrief);

            singleTitle.setText(StringUtils.toDisplayText(newsMessage.title));
            loadTransformedNewsImage(getContext(), fileName, imageUrl, singlePic);
            // The brief row is collapsed when the brief is empty and shown again otherwise, so a
            // reused view doesn't keep a stale visibility.
            if (TextUtils.isEmpty(newsMessage.getBrief())) {
                singleBrief.setVisibility(GONE);
            } else {
                singleBrief.setVisibility(VISIBLE);
                singleBrief.setText(newsMessage.getBrief());
            }
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.message_news_multi, this);
            LinearLayout multiLayout = (LinearLayout) findViewById(R.id.multiLayout);
            // The top section is inflated into multiLayout and looked up within it; it shows the
            // message's brief as large text over the rounded image.
            LayoutInflater.from(getContext()).inflate(R.layout.message_news_top, multiLayout);
            RelativeLayout topRelativeLayout = (RelativeLayout) multiLayout.findViewById(R.id.topLayoutRe);
            topRelativeLayout.setOnClickListener(this);
            itemViews.add(topRelativeLayout);
            TextView bigTv = (TextView) topRelativeLayout.findViewById(R.id.bigTv);
            ImageView bigPic = (ImageView) topRelativeLayout.findViewById(R.id.bigLayoutImage);
            bigTv.setText(newsMessage.getBrief());
            loadTransformedNewsImage(getContext(), fileName, imageUrl, bigPic);
            // For count n the loop adds n - 1 NewsMessageView rows with indexes 0 to n - 2. For
            // example, count 3 gives rows 0 and 1 and the bottom section shows entry 2, while
            // count 1 gives no middle rows and the bottom shows entry 0.
            if (size > 1) {
                for (int i = 0; i < size - 1; i++) {
                    NewsMessageView item = new NewsMessageView(getContext());
                    item.bind(newsMessage, i, message.id);
                    multiLayout.addView(item);
                    itemViews.add(item);
                }
            }
            // The bottom section is inflated after the middle rows, so it is appended last in the
            // card.
            LayoutInflater.from(getContext()).inflate(R.layout.message_news_bottom, multiLayout);
            RelativeLayout bottomLayout = (RelativeLayout) multiLayout.findViewById(R.id.bottomLayout);
            bottomLayout.setOnClickListener(this);
            itemViews.add(bottomLayout);
            TextView bottomTv = (TextView) bottomLayout.findViewById(R.id.brief);
            ImageView bottomPic = (ImageView) bottomLayout.findViewById(R.id.pic);

            bottomTv.setText(newsMessage.getNewsList().get(size - 1).getTitle());
            String bottomUrl = newsMessage.getNewsList().get(size - 1).getImageUrl();
            String bottomFileName = MessageUtils.getFileName(newsMessage.getNewsList().get(size - 1).getImageUrl());
            // The cache path joins the cache directory, the message id and the file name with no
            // separators, and is passed on to loadNewsImage.
            String bottomFilePath = PathUtils.getCacheDir() + message.id + bottomFileName;

            // The bottom picture goes through loadNewsImage, so it gets no rounded-corner
            // transform, unlike the top and single images.
            loadNewsImage(getContext(), bottomFileName, bottomUrl, bottomFilePath, bottomPic);
        }
    }

}
