/*
 * Row view for a group task event. setMessage parses the message's extension fields and labels the
 * operator and the task creator. Each becomes the you/your string when it matches the logged-in
 * user, or a display name otherwise. The labels then fill one of two templates, chosen by subtype.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.Map;

import unnamed.UserSession;

public class GroupTaskOtherView extends LinearLayout implements MessageConsumer {

    public TextView tipText;
    public ContactController nameResolver;

    public GroupTaskOtherView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_grouptask_other, this);
        tipText = findViewById(R.id.grouptask_other_tip);
    }

    @Override
    public void setMessage(SIXmppMessage msg) {
        nameResolver = ImData.getInstance().getImController();
        Map<String, String> resultMap = OnconIMMessage.parseExtMsg(msg.textContent);
        String operate;
        String tip;
        // Both the operator and taskCreator entries must be present, since equals is called on the
        // looked-up value.
        if (resultMap.get("operator").equals(UserSession.getInstance().getUsername())) {
            operate = MyApplication.getInstance().getString(R.string.you);
        } else {
            operate = nameResolver.getDisplayName(resultMap.get("operator"));
        }
        String groupTaskName;
        if (resultMap.get("taskCreator").equals(UserSession.getInstance().getUsername())) {
            groupTaskName = MyApplication.getInstance().getString(R.string.your);
        } else {
            groupTaskName = nameResolver.getDisplayName(resultMap.get("taskCreator"));
        }
        tip = null;
        // The subtype is matched as a substring of the raw text. A message with neither subtype=3
        // nor subtype=4 leaves tip null, which clears the text.
        if (msg.textContent.contains("subtype=3")) {
            tip = MyApplication.getInstance().getString(R.string.getTask);
            // $yyy$ takes the operator label and $xxx$ the creator label. When the current user is
            // both, both placeholders become the you/your strings.
            tip = tip.replace("$yyy$", operate).replace("$xxx$", groupTaskName);
        } else if (msg.textContent.contains("subtype=4")) {
            tip = MyApplication.getInstance().getString(R.string.getlastTask);
            tip = tip.replace("$yyy$", operate).replace("$xxx$", groupTaskName);
        }
        tipText.setText(tip);
    }

    public GroupTaskOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupTaskOtherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
