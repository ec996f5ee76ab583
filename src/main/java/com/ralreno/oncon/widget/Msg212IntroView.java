/*
 * Shows an intro message with a welcome area, a head image, intro and title text, and a wrapping
 * list of topic items. setMessage keeps the message and lets the MessageParser result bind to this
 * view. Tapping a topic builds an ApiResult from the message sender and the topic text and passes
 * it to ImData.dispatchAiTopicResult.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ItemClickListener;
import unnamed.MessageParser;

public class Msg212IntroView extends LinearLayout implements MessageConsumer {
    public LinearLayout rootLayout;
    public LinearLayout welcomeLayout;
    public HeadRoundImageView headImage;
    public TextView introView;
    public ImageView titleImage;
    public TextView titleView;
    public RecyclerView topicsList;
    public List<String> topics;
    public View divider;

    public Msg212TopicsAdapter topicsAdapter;

    private SIXmppMessage message;

    public Msg212IntroView(Context context) {
        super(context);
        initView();
    }

    public Msg212IntroView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Msg212IntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Msg212IntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView () {
        LayoutInflater.from(getContext()).inflate(R.layout.message_212_intro, this);
        welcomeLayout = findViewById(R.id.welcome_layout);
        divider = findViewById(R.id.divider);
        headImage = findViewById(R.id.head);
        introView = findViewById(R.id.intro);
        titleImage = findViewById(R.id.title_image);
        titleView = findViewById(R.id.title);
        topicsList = findViewById(R.id.topics);

        // FlexboxLayoutManager places topic items in rows that wrap, so short topics share a line.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext());
        topicsList.setLayoutManager(manager);
        // The same list object goes to the adapter, so whatever fills topics changes what the
        // adapter shows once the adapter is notified.
        topics = new ArrayList<String>();
        topicsAdapter = new Msg212TopicsAdapter(getContext(), topics);
        topicsAdapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap needs a bound message and a position inside the current list; one before
                // setMessage, or after the list shrank, does nothing.
                if (message != null && topics != null && topics.size() > position) {
                    ApiResult ar = new ApiResult();
                    ar.setFrom(message.from);
                    ar.setQuery(topics.get(position));
                    ImData.dispatchAiTopicResult(ar);
                }
            }
        };
        topicsList.setAdapter(topicsAdapter);
        // rootLayout is assigned last, and the overrides below use it, so setTag and
        // setOnLongClickListener must not run before initView finishes.
        rootLayout = findViewById(R.id.rootLL);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        this.message = message;
        MessageParser.parse(message).bindView(this);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is set on the inner root layout instead of this wrapper view.
        rootLayout.setOnLongClickListener(l);
    }

    @Override
    public void setTag(int key, Object tag) {
        // Tags are kept on both this view and rootLayout, so code reading a tag from either view
        // finds the same value.
        super.setTag(key, tag);
        rootLayout.setTag(key, tag);
    }
}
