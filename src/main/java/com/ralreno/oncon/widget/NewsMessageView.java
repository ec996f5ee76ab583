/*
 * Shows one entry of a news message, its title and picture, and opens IMNewsDetailActivity for
 * that entry when tapped. bind must run before the view is clicked, because onClick reads the
 * stored message and position. The long-click and tag overrides reach the inner layout only after
 * bind has created it.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.util.Calendar;

import unnamed.NewsMessage;

public class NewsMessageView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    int position;
    RelativeLayout middleLayout;
    private NewsMessage news;

    public NewsMessageView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inflates into this view each time, so call it once per instance. position must be a valid
     * index into news.getNewsList().
     */
    public void bind(NewsMessage comNews, int position, String dirName) {
        news = comNews;
        this.position = position;
        // Inflates into this view with attach to root, so each call to bind adds another copy of
        // the layout.
        LayoutInflater.from(context).inflate(R.layout.message_news_middle, this);
        middleLayout = (RelativeLayout) findViewById(R.id.middleLayout);
        middleLayout.setOnClickListener(this);
        TextView briefView = (TextView) middleLayout.findViewById(R.id.brief);
        ImageView picView = (ImageView) middleLayout.findViewById(R.id.pic);
        briefView.setText(news.getNewsList().get(position).getTitle());
        String picurl = news.getNewsList().get(position).getImageUrl();
        // The local file name comes from the image URL and is joined to the root path and dirName;
        // loadNewsImage gets both the URL and this path.
        String pathName = MessageUtils.getFileName(news.getNewsList().get(position).getImageUrl());
        String picpath = PathUtils.getRootPath() + dirName + pathName;
        MsgNewsView.loadNewsImage(context, pathName, picurl, picpath, picView);
    }

    @Override
    public void onClick(View v) {
        // The extras carry the entry's link, title and image URL, the message id, publisher
        // account, author, a brief text and isSend set to false.
        Intent intent = new Intent(context, IMNewsDetailActivity.class);
        intent.putExtra("key_news_url", news.getNewsList().get(position).getUrl());
        intent.putExtra("key_news_title", news.getNewsList().get(position).getTitle());
        intent.putExtra("msgIdStr", news.getMsgId());
        Calendar calendar = Calendar.getInstance();
        // news.time is read as epoch milliseconds. The brief is the title, a newline, then the
        // date formatted with "-" as the separator.
        calendar.setTimeInMillis(news.time);
        String mainbrief = news.getNewsList().get(position).getTitle() + "\n" + DateUtils.formatDate(calendar.getTime(), "-");
        intent.putExtra("brief", mainbrief);
        intent.putExtra("pub_account", news.pubAccount);
        intent.putExtra("author", news.author);
        intent.putExtra("image_url", news.getNewsList().get(position).getImageUrl());
        intent.putExtra("isSend", false);
        context.startActivity(intent);
    }

    /**
     * Sends the listener to the inner layout instead of this view. A listener set before bind is
     * lost, because middleLayout is still null and super is not called.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        if (middleLayout != null) {
            middleLayout.setOnLongClickListener(listener);
        }
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        if (middleLayout != null) {
            middleLayout.setTag(key, tag);
        }
    }
}
