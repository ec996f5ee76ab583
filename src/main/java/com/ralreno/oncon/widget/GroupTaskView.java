/*
 * Message row for a group task card. initView inflates the card and narrows its content block to a
 * fraction of the screen width. setMessage fills the name, description and start time from the
 * message's extension fields, each after its label string.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.onloc.common.util.Base64;

import java.io.IOException;
import java.util.Map;

public class GroupTaskView extends LinearLayout implements MessageConsumer {

	public LinearLayout content;
	public TextView nameText;
    public TextView descText;
    public TextView timeText;
	
	public GroupTaskView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_grouptask, this);
		content = (LinearLayout) findViewById(R.id.content);
		nameText = (TextView) findViewById(R.id.group_task_name);
		descText = (TextView) findViewById(R.id.group_task_desc);
        timeText = (TextView) findViewById(R.id.group_task_time);
        // Integer math multiplies before dividing, so a 1080 px screen gives 5400 / 7 = 771 px.
        int twothirds = BaseActivity.screenWidth*5/7;
		LinearLayout.LayoutParams innerLP = (LayoutParams) content.getLayoutParams();
		innerLP.width = twothirds;
	}
	
	@Override
	public void setMessage(SIXmppMessage msg){
        Map<String, String> resultMap = OnconIMMessage.parseExtMsg(msg.textContent);
        try {
            String name = "";
            // Title and description arrive Base64 encoded and become a String in the platform
            // default charset. A missing key leaves only the label and a space.
            if(resultMap.containsKey("taskTitle")){
                name = new String(Base64.decode(resultMap.get("taskTitle")));
            }
            nameText.setText(getContext().getString(R.string.grouptaskName) + " " + name);
            String desc = "";
            if(resultMap.containsKey("taskDesc")){
                desc = new String(Base64.decode(resultMap.get("taskDesc")));
            }
            descText.setText(getContext().getString(R.string.grouptaskDesc) + " " + desc);
            String time = "";
            if(resultMap.containsKey("startTime")){
                // The start time is shown exactly as sent, with no decoding or formatting.
                time = resultMap.get("startTime");
            }
            timeText.setText(getContext().getString(R.string.grouptaskTime) + " " + time);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    public GroupTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
