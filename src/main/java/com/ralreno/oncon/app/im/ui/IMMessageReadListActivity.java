package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReadMessageListener;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatOpener;

/**
 * 群消息已读未读详情页
 */
public class IMMessageReadListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnTouchListener, AbsListView.OnScrollListener {
    private static final int MSG_REFRESH = 0;
    private static final int MAX_ROWS = 3;
    private static final int REQUEST_URGE = 1001;
    private String onconId;
    private String msgId;
    private SIXmppMessage message;

    private TextView readLabel;
    private TextView noReadLabel;
    private TextView urgeButton;
    private GridView readGrid;
    private GridView noReadGrid;
    private ReadStatusAdapter readAdapter;
    private NoReadStatusAdapter noReadAdapter;
    private LinearLayout.LayoutParams readParams;
    private LinearLayout.LayoutParams noReadParams;
    private ContactController contactController;
    private ChatOpener chatHelper;
    private ScrollView scrollView;
    private int itemSpacing;
    private int itemHeight;

    private ArrayList<String> readIds = new ArrayList<String>();
    private ArrayList<String> noReadIds = new ArrayList<String>();
    private ArrayList<String> urgeIds = new ArrayList<String>();
    private ArrayList<String> sendIds = new ArrayList<String>();

    private void initView() {
        setContentView(R.layout.app_im_message_read_list);
        scrollView = (ScrollView) findViewById(R.id.sv);
        readLabel = (TextView) findViewById(R.id.read_label);
        noReadLabel = (TextView) findViewById(R.id.noread_label);
        readGrid = (GridView) findViewById(R.id.read_ids);
        noReadGrid = (GridView) findViewById(R.id.noread_ids);
        urgeButton = (TextView) findViewById(R.id.urge);
        loadReadStatus();
    }

    private void exitWithResult() {
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("msg", message);
            setResult(IMGroupMessageListActivity.RESULT_UPDATE_MSG, intent);
        }
        finish();
    }

    private void loadReadStatus() {
        //需要先刷新数据
        if (message != null) {
            ImCoreManager.getInstance().getConnection().getMessageReadids(onconId, message, new SIXmppReadMessageListener() {
                @Override
                public void readMessage(String fmessageid, SIXmppMessage message) {
                    handler.sendEmptyMessage(MSG_REFRESH);
                }
            });
        }
    }

    private boolean isReadId(String onconid) {
        for (String id : readIds) {
            if (onconid.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private boolean dataChanged = false;

    private void updateLists() {
        if (message.getReadlist().size() != readIds.size() || message.getNoreadlist().size() != noReadIds.size()) {
            dataChanged = true;
        }
        readIds.clear();
        readIds.addAll(message.getReadlist());
        noReadIds.clear();
        noReadIds.addAll(message.getNoreadlist());
        urgeIds.clear();
        urgeIds.addAll(message.getUrgentlist());
        sendIds.clear();
        sendIds.addAll(message.getSendlist());

        if (readIds.size() == 0) {
            readLabel.setVisibility(View.GONE);
            readGrid.setVisibility(View.GONE);
        } else {
            readLabel.setVisibility(View.VISIBLE);
            readGrid.setVisibility(View.VISIBLE);
            readLabel.setText(getString(R.string.readed, readIds.size() + ""));
            //根据rowCount计算grid的高度
            int colCount = readIds.size() % 4;
            int rowCount = readIds.size() / 4;
            if (colCount != 0) {
                rowCount += 1;
            }
            rowCount = (rowCount > MAX_ROWS) ? MAX_ROWS : rowCount;
            readParams.height = itemHeight * rowCount + (rowCount - 1) * itemSpacing + itemSpacing * 2;
            readGrid.setLayoutParams(readParams);
            if (readAdapter == null) {
                readAdapter = new ReadStatusAdapter(this, readIds, onconId);
                readGrid.setAdapter(readAdapter);
            } else {
                readAdapter.notifyDataSetChanged();
            }
        }

        if (noReadIds.size() == 0) {
            noReadLabel.setVisibility(View.GONE);
            noReadGrid.setVisibility(View.GONE);
            urgeButton.setVisibility(View.GONE);
        } else {
            noReadLabel.setVisibility(View.VISIBLE);
            noReadGrid.setVisibility(View.VISIBLE);
            noReadLabel.setText(getString(R.string.noread, noReadIds.size() + ""));
            int colCount = noReadIds.size() % 4;
            int rowCount = noReadIds.size() / 4;
            if (colCount != 0) {
                rowCount += 1;
            }
            rowCount = (rowCount > MAX_ROWS) ? MAX_ROWS : rowCount;
            noReadParams.height = itemHeight * rowCount + (rowCount - 1) * itemSpacing + itemSpacing * 2;
            noReadGrid.setLayoutParams(noReadParams);
            if (noReadAdapter == null) {
                noReadAdapter = new NoReadStatusAdapter(this, noReadIds, urgeIds, sendIds, onconId);
                noReadGrid.setAdapter(noReadAdapter);
            } else {
                noReadAdapter.notifyDataSetChanged();
            }
            urgeButton.setVisibility(AppSettings.groupMsgUrgeEnabled?View.VISIBLE:View.GONE);
        }
    }

    private void setListeners() {
        PauseOnScrollListener listener = new PauseOnScrollListener();
        readGrid.setOnItemClickListener(this);
        readGrid.setOnTouchListener(this);
        readGrid.setOnScrollListener(listener);
        noReadGrid.setOnItemClickListener(this);
        noReadGrid.setOnTouchListener(this);
        noReadGrid.setOnScrollListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<String[]> persons = data.hasExtra("receivers") ? (List<String[]>) data.getSerializableExtra("receivers") : null;
            if (persons != null && persons.size() > 0) {
                for (String[] p : persons) {
                    urgeIds.add(p[0]);
                }
                noReadAdapter.notifyDataSetChanged();
                loadReadStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            exitWithResult();
        } else if (v.getId() == R.id.urge) {
            showProgressDialog(R.string.wait, false);
            new Thread() {
                @Override
                public void run() {
                    final ArrayList<String[]> persons = new ArrayList<String[]>();
                    for (String id : IMMessageReadListActivity.this.noReadIds) {
                        if (!IMMessageReadListActivity.this.urgeIds.contains(id) && !IMMessageReadListActivity.this.sendIds.contains(id)) {
                            String[] p = new String[4];
                            p[0] = id;
                            p[1] = contactController.getDisplayName(id);
                            p[2] = me.yokeyword.indexablerv.k.b(p[1]);
                            p[3] = String.valueOf(Character.toUpperCase(p[2].charAt(0)));
                            persons.add(p);
                        }
                    }
                    if (persons.size() > 0) {
                        Intent i = new Intent(IMMessageReadListActivity.this, MsgUrgeV2Activity.class);
                        i.putExtra("receiver", persons);
                        i.putExtra("isGroup", true);
                        i.putExtra("msg", message);
                        startActivityForResult(i, REQUEST_URGE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                toastToMessage(R.string.no_urge_receiver);
                            }
                        });
                    }
                }
            }.start();
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactController = ImData.getInstance().getImController();
        chatHelper = new ChatOpener(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            onconId = b.getString("onconid");
            msgId = b.getString("msgId");
            message = ImData.getInstance().getMessage(onconId, msgId);
            if (message != null) {
                readIds.addAll(message.getReadlist());
                noReadIds.addAll(message.getNoreadlist());
                urgeIds.addAll(message.getUrgentlist());
                sendIds.addAll(message.getSendlist());
            }
        } else {
            onconId = null;
            msgId = null;
        }
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.dp10);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.dp88);
        readParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        readParams.topMargin = itemSpacing;
        readParams.leftMargin = itemSpacing;
        readParams.rightMargin = itemSpacing;
        noReadParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noReadParams.topMargin = itemSpacing;
        noReadParams.leftMargin = itemSpacing;
        noReadParams.rightMargin = itemSpacing;
        initView();
        setListeners();
        //准备好接口需要的数据
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String onconid = (String) view.getTag(R.id.tag_onconid);
        if (isReadId(onconid)) {
            String phonenum = MessageUtils.formatPhoneNumber(onconid);
            chatHelper.openChat(this, phonenum, onconId);
        } else {
            if (sendIds.contains(onconid) || urgeIds.contains(onconid)) {
                String phonenum = MessageUtils.formatPhoneNumber(onconid);
                chatHelper.openChat(this, phonenum, onconId);
            } else {
                Intent i = new Intent(this, MsgUrgeV2Activity.class);
                ArrayList<String[]> persons = new ArrayList<String[]>();
                String[] p = new String[4];
                p[0] = onconid;
                p[1] = contactController.getDisplayName(onconid);
                p[2] = me.yokeyword.indexablerv.k.b(p[1]);
                p[3] = String.valueOf(Character.toUpperCase(p[2].charAt(0)));
                persons.add(p);
                i.putExtra("receiver", persons);
                i.putExtra("isGroup", true);
                i.putExtra("msg", message);
                startActivityForResult(i, REQUEST_URGE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
        }
        return false;
    }

    int counter = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private ReadListHandler handler = new ReadListHandler(this);

    static class ReadListHandler extends Handler {
        WeakReference<IMMessageReadListActivity> activityRef;

        ReadListHandler(IMMessageReadListActivity activity) {
            activityRef = new WeakReference<IMMessageReadListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                IMMessageReadListActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_REFRESH:
                        activity.updateLists();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
