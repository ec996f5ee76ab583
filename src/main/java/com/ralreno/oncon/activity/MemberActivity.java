/*
 * Shows the members of one department in a list and opens a member's contact page when a row is
 * tapped. setValues reads the department from the intent extras, sets up the title buttons and
 * starts a background thread that loads the members. That thread posts MSG_MEMBERS, only for a
 * non-empty result, and then always MSG_DONE to MessageHandler, which fills the shared members
 * list and hides the progress dialog on the thread that created the handler. The right title
 * button either opens a web page or opens the department's chat room, reading the room id from
 * DepRoomDao first and asking the server through loadRoom when none is stored. onCreate must call
 * initViews before setValues, because setValues uses titleView and listView.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.MemberListAdapter;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.MemberController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.DepRoomRelationData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.CircleSpaceAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.RequestDialogHelper;
import unnamed.MemberHelper;
import unnamed.UserSession;
import unnamed.DepRoomDao;

public class MemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message codes for MessageHandler: MSG_ROOM carries a room id string, MSG_ERROR an ApiResult,
     * MSG_MEMBERS a member list and MSG_DONE nothing.
     */
    private static final int MSG_ROOM = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_MEMBERS = 2;
    private static final int MSG_DONE = 3;

    /**
     * memberAdapter is given this object in setValues, so the list is changed in place (clear,
     * then addAll) and never reassigned; a new list would not reach the adapter.
     */
    private ArrayList<MemberData> members = new ArrayList<>();
    /**
     * These defaults last only until setValues, which overwrites each one with its intent extra,
     * or with null when that extra is absent.
     */
    private String parentCode = "0";
    private String enterCode = "";
    private String depName = "";
    private String coop = "0";
    private String power = "M";

    private MemberListAdapter memberAdapter;

    private ListView listView;
    private TitleView titleView;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to that looper and messages from the loader thread are handled on the UI thread.
     */
    private MessageHandler handler = new MessageHandler();
    private DepRoomDao roomManager;
    private MemberHelper memberLoader;
    MemberController controller;

    /**
     * Asks the server which chat room belongs to the department. The outcome is posted to the
     * handler, so its dialogs and toasts are shown from handleMessage; a request that cannot be
     * started shows the handler's default text at once.
     */
    public void loadRoom(final String enterCode, String depId, String depCode) {
        try {
            new RequestDialogHelper(MemberActivity.this, new RequestDialogHelper.ResultListener() {

                @Override
                public void finish(ApiResult result) {
                    // A null data value goes to the MSG_ERROR branch rather than throwing, because
                    // the null test runs before size().
                    ArrayList<DepRoomRelationData> rooms = (ArrayList<DepRoomRelationData>) result.getData();
                    if (result.isSuccess() && rooms != null && rooms.size() > 0) {
                        //保存数据到数据库
                        roomManager.saveRelations(rooms, enterCode, false);
                        String groupid = "";
                        if (rooms.size() > 0) {
                            // Only the first room is used: with rooms [A, B] the handler receives
                            // A's roomid.
                            groupid = rooms.get(0).roomid;
                        }
                        handler.obtainMessage(MSG_ROOM, groupid).sendToTarget();
                    } else {
                        // The whole result is passed so that handleMessage can tell a successful
                        // empty list apart from a server error.
                        handler.obtainMessage(MSG_ERROR, result).sendToTarget();
                    }
                }
            }).queryWithArgs(enterCode, UserSession.getInstance().getMobile(), depId, depCode);
        } catch (Exception e) {
            Log.error(e);
            toastToMessage(R.string.dep_circle);
        }
    }

    public void initContentView() {
        setContentView(R.layout.activity_member);
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.mem_listview);
        listView.setOnItemClickListener(this);

        titleView = findViewById(R.id.member_title);

        titleView.setRightImgVisible(false);
        // The DAO is scoped to the logged-in username, and onClick and loadRoom both use it, so
        // initViews must run before either of them.
        roomManager = new DepRoomDao(UserSession.getInstance().getUsername());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.common_title_TV_right) {
            // A parentCode of "0" opens the web page; any other value, null included, takes the
            // chat room path.
            if ("0".equals(parentCode)) {
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url", AppSettings.exitCompanyUrlTemplate);
                intent1.putExtra("manageentercode", enterCode);
                startActivity(intent1);
            } else {
                // The locally stored room id is tried first, and the server is asked only when
                // none is found; loadRoom saves the rooms it receives.
                String groupid = roomManager.getRoomId(parentCode, enterCode);
                if (StringUtils.isEmpty(groupid)) {
                    // The department id is sent as "0" and parentCode goes as the department code.
                    loadRoom(enterCode, "0", parentCode);
                } else {
                    // A room id known locally can still be missing from ImData's groups, and in
                    // that case a dialog in mode 0 is shown instead of the chat.
                    if (ImData.getInstance().isGroupExists(groupid)) {
                        Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                        intent.putExtra("data", groupid);
                        startActivity(intent);
                    } else {
                        CircleSpaceAlertDialog alertDialog = new CircleSpaceAlertDialog(this, getResources().getString(R.string.no_exit_room), 0, R.style.CircleSpaceDialog, groupid, UserSession.getInstance().getMobile());
                        alertDialog.show();
                    }

                }
            }
        } else if (id == R.id.common_title_TV_right2) {
            AccountController.openInviteMember(this, enterCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initViews();
        memberLoader = new MemberHelper(UserSession.getInstance().getUsername());
        controller = new MemberController(this);
        setValues();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes members directly, which matches the rows because the adapter shows this
        // same list.
        final MemberData item = members.get(position);
        // The member is recorded as a recent contact before the contact page opens.
        controller.saveRecentContact(item.enter_code, item.empid);
        ContactHelper.openContactInfo(this, item);
    }

    public void setListeners() {
    }

    public void setValues() {
        Bundle bundle = getIntent().getExtras();
        enterCode = bundle.getString("dep_enter_code");
        String depId = bundle.getString("dep_dep_id");
        parentCode = bundle.getString("parent");
        depName = bundle.getString("dep_name");
        coop = bundle.getString("dep_coop");
        power = bundle.getString("dep_power");

        if (!StringUtils.isEmpty(depName)) {
            titleView.setTitle(depName);
        }

        // 当该部门所属企业使用企业空间通讯，那么显示这个按钮
        boolean supportEsp = AppSettings.supportEsp;

        memberAdapter = new MemberListAdapter(this, members);
        listView.setAdapter(memberAdapter);

        // The title buttons are set up only when supportEsp is on and isMPower accepts the power
        // string. Otherwise the right image stays hidden, as initViews left it, and no second
        // right image is set.
        if (supportEsp && DepartmentData.isMPower(power)) {
            if (AccountController.hasInviteMemberUrl()) {
                titleView.setRight2Img(R.drawable.ic_add_contact_depandmem);
            }

            if (!"0".equals(parentCode)) {
                titleView.setRightImg(R.drawable.ic_add_circle_space);

            } else {
                if (AppSettings.showCloseTeam) {
                    titleView.setRightImg(R.drawable.ic_close_team);
                } else {
                    titleView.setRightImgVisible(false);
                }
            }
        }
        // The dialog stays up until MSG_DONE arrives from the loader thread.
        showProgressDialog(R.string.wait, true);

        new Thread(() -> {
            try {
                ArrayList<MemberData> result = memberLoader.listDeptMembers(enterCode, depId);
                // A null or empty result sends no MSG_MEMBERS and leaves the list as it was, but
                // MSG_DONE is still sent.
                if (result != null && result.size() > 0) {
                    handler.obtainMessage(MSG_MEMBERS, result).sendToTarget();
                }
            } catch (Throwable e) {
                Log.error(e);
            } finally {
                // Because this runs in finally, MSG_DONE is sent even after an exception, so the
                // dialog closes; it is queued after MSG_MEMBERS, so the list is filled before the
                // dialog hides.
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DONE);
                }
            }
        }).start();
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ROOM:
                    String grid = (String) msg.obj;
                    // An empty room id, which loadRoom sends when the first room has none, shows
                    // the dialog in mode 1 with the no_circle_or_create text.
                    if (StringUtils.isEmpty(grid)) {
                        CircleSpaceAlertDialog alertDialog = new CircleSpaceAlertDialog(MemberActivity.this, getResources().getString(R.string.no_circle_or_create), 1, R.style.CircleSpaceDialog, grid, UserSession.getInstance().getMobile());
                        alertDialog.show();
                    } else {
                        if (ImData.getInstance().isGroupExists(grid)) {
                            Intent intent = new Intent(MemberActivity.this, IMGroupMessageListActivity.class);
                            intent.putExtra("data", grid);
                            startActivity(intent);
                        } else {
                            CircleSpaceAlertDialog alertDialog = new CircleSpaceAlertDialog(MemberActivity.this, getResources().getString(R.string.no_exit_room), 0, R.style.CircleSpaceDialog, grid, UserSession.getInstance().getMobile());
                            alertDialog.show();
                        }

                    }
                    break;
                case MSG_ERROR:
                    ApiResult result = (ApiResult) msg.obj;
                    // A successful empty list shows nofindcircle. Any other failure shows the
                    // server's message, or the dep_circle text when that message is empty.
                    if (result.isSuccess() && result.getData() instanceof List && ((List<?>) result.getData()).size() == 0) {
                        toastToMessage(R.string.nofindcircle);

                    } else if (TextUtils.isEmpty(result.getMessage())) {
                        toastToMessage(R.string.dep_circle);

                    } else {
                        toastToMessage(result.getMessage());
                    }
                    break;
                case MSG_MEMBERS:
                    ArrayList<MemberData> loadedMembers = (ArrayList<MemberData>) msg.obj;
                    // The old rows are replaced rather than appended, so a repeated load does not
                    // duplicate members.
                    members.clear();
                    members.ensureCapacity(loadedMembers.size());
                    members.addAll(loadedMembers);
                    memberAdapter.notifyDataSetChanged();
                    break;
                case MSG_DONE:
                    hideProgressDialog();
                    break;
                default:
            }
        }
    }
}
