/*
 * Screen for creating a group chat: the user names it, reviews members held in DataCenter, picks a
 * room type and, for company modes 2 and 3, a company. onCreate reads the cached companies and
 * selects the one matching the current enterprise code, or else the first. It then applies a room
 * type passed in the intent, or loads categories and picks code 3 by default. Tapping finish fills
 * groupInfo from these choices and calls ChatOpener.submitGroup, and success leads to
 * openChatAfterCreate. Member changes come back through onActivityResult for removals and
 * onNewIntent for a fresh selection; both reread selectedMembers into the adapter and the count
 * label.
 */
package com.ralreno.oncon.app.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.conf.ConfirmDialog;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.widget.ListPopWindow;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ChatOpener;
import unnamed.CompanyCache;
import unnamed.UserSession;

public class CreateGroupActivity extends BaseActivity {

    /**
     * Request code for GroupTypeListActivity; a RESULT_OK reply carries the chosen RoomTypeInfo
     * under roomType.
     */
    public static int REQUEST_GROUP_TYPE = 10000;

    /**
     * Request code whose RESULT_OK reply lists the member IDs to drop under delMembers.
     */
    public static int REQUEST_DEL_MEMBERS = 10001;

    private EditText nameInput;

    private TextView memberCountView;

    private TextView kindNameView;

    private TextView finishView;

    private TextView enterNameView;

    private TextView typeTitleView;

    private TextView typeContentView;

    private ImageView kindImageView;

    private ImageView kindChangeView;

    private ImageView typeDescImageView;

    private RecyclerView memberList;

    private RelativeLayout memberLayout;

    private RelativeLayout kindLayout;

    private RelativeLayout enterLayout;

    private RelativeLayout typeLayout;

    private CreateGroupMembersAdapter membersAdapter;

    /**
     * Maps member ID to member data, filled from DataCenter. The same map object is passed to the
     * members adapter.
     */
    private HashMap<String, Object> selectedMembers = new HashMap<String, Object>();

    private ArrayList<StorageDirs> groupCategories = new ArrayList<>();

    private ChatOpener groupCreator;

    ConfirmDialog roomInfo;

    private RoomTypeInfo selectedType;

    /**
     * Reused for every finish tap; each tap overwrites its fields before submitting.
     */
    private SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();

    private CompanyData selectedCompany;

    private List<CompanyData> companies;

    private ChooseCompanyAdapter companyAdapter;

    private ListPopWindow companyPopup;

    /**
     * 0 unless the launch intent has a launch extra. 30021 makes a successful create broadcast the
     * group instead of opening its chat.
     */
    private int launchMode = 0;

    /**
     * Called after submitGroup succeeds, or when the user continues past its warning. It creates
     * the group, adds the members, then opens the chat unless launchMode is 30021. On a failed
     * create it does nothing and the screen stays
     * open.
     */
    final void openChatAfterCreate() {
        groupCreator.createGroup(groupInfo, selectedType, (data, success) -> {
            if (success) {
                // 30021：以广播返回新建的群组，不打开聊天页面
                if (30021 == launchMode) {
                    // In 30021 mode this broadcast is the only report of the new group; the chat
                    // is not opened below.
                    String name = data.name;
                    String groupId = data.groupid;
                    Intent intent = new Intent("android.intent.action.MY_SELECT_BROADCAST");
                    intent.putExtra("group_name", name);
                    intent.putExtra("group_id", groupId);
                    sendBroadcast(intent);
                }

                if (selectedMembers.size() > 0) {
                    // The lambda ignores its argument, so whenever addMembers calls back, the chat
                    // opens (outside 30021 mode) and the screen closes. Until then the screen
                    // stays open.
                    groupCreator.addMembers(data, selectedMembers, (onSuccess) -> {
                        if (30021 != launchMode) {
                            Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                            intent.putExtra("data", data.groupid);
                            startActivity(intent);
                        }
                        finish();
                    });
                } else {
                    if (30021 != launchMode) {
                        Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                        intent.putExtra("data", data.groupid);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Picks the first room type with code 3, scanning the categories in order. If none matches,
     * selectedType stays as set in onCreate.
     */
    private void selectDefaultType() {
        if (groupCategories.size() > 0) {
            for (StorageDirs category : groupCategories) {

                for (RoomTypeInfo roomType : category.roomTypes) {
                    if ("3".equalsIgnoreCase(roomType.roomtypeCode)) {
                        RoomTypeInfo defaultRoomType = roomType;
                        applyRoomType(defaultRoomType);
                        return;
                    }
                }
            }
        }
    }

    private void resetState() {
    }

    private void initView() {
        nameInput = (EditText) this.findViewById(R.id.name);
        memberCountView = (TextView) this.findViewById(R.id.num);
        memberList = (RecyclerView) this.findViewById(R.id.member_list);
        memberLayout = (RelativeLayout) this.findViewById(R.id.member_layout);

        memberList.setLayoutManager(new GridLayoutManager(this, CreateGroupMembersAdapter.BASE_COLUMNS + 2));
        // Members chosen before this screen opened are read from DataCenter.
        selectedMembers.putAll(DataCenter.getInstance().getData());
        memberCountView.setText(getString(R.string.mem_number, Integer.toString(selectedMembers.size())));
        membersAdapter = new CreateGroupMembersAdapter(this, selectedMembers);
        memberList.setAdapter(membersAdapter);

        kindLayout = (RelativeLayout) this.findViewById(R.id.kind_layout);
        kindNameView = (TextView) this.findViewById(R.id.kind_name);
        kindImageView = (ImageView) this.findViewById(R.id.kind_image);
        kindChangeView = (ImageView) this.findViewById(R.id.kind_change);
        finishView = (TextView) this.findViewById(R.id.finish);
        enterLayout = (RelativeLayout) this.findViewById(R.id.enter_layout);
        enterNameView = (TextView) this.findViewById(R.id.enter_name);
        typeLayout = (RelativeLayout) this.findViewById(R.id.type_layout);
        typeDescImageView = (ImageView) this.findViewById(R.id.type_desc_image);
        typeTitleView = (TextView) this.findViewById(R.id.type_title);
        typeContentView = (TextView) this.findViewById(R.id.type_content);
    }

    private void applyRoomType(RoomTypeInfo roomType) {
        selectedType = roomType;
        kindNameView.setText(roomType.title);
        Glide.with(MyApplication.getInstance())
                .load(roomType.imageUrl)
                .into(kindImageView);
        // Company modes 2 and 3 need a company, so only they show the company row, prefilled with
        // the selected company.
        if ("2".equalsIgnoreCase(selectedType.companyMode) || "3".equalsIgnoreCase(selectedType.companyMode)) {
            enterLayout.setVisibility(View.VISIBLE);
            enterNameView.setText(selectedCompany == null ? "" : StringUtils.nullToEmpty(selectedCompany.enterName));
        } else {
            enterLayout.setVisibility(View.GONE);
        }
        // With no description image URL, the previous image stays in place.
        if (!TextUtils.isEmpty(roomType.descImageUrl)) {
            Glide.with(MyApplication.getInstance())
                    .load(roomType.descImageUrl)
                    .into(typeDescImageView);
        }
        typeTitleView.setText(StringUtil.repNull(roomType.title));
        // descText wins; fallbackText is used only when descText is empty.
        typeContentView.setText(TextUtils.isEmpty(roomType.descText) ? StringUtil.repNull(roomType.fallbackText) : roomType.descText);
    }

    public void readLaunchExtra() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("launch")) {
            launchMode = bundle.getInt("launch");
        }
    }

    /**
     * Every exit, including the finish after a group is created, also closes
     * SelectGroupTypeActivity from the app's activity stack.
     */
    @Override
    public void finish() {
        super.finish();
        /* 同时结束选择群类型页面 */
        MyApplication.getInstance().activityStack.finishActivity(SelectGroupTypeActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GROUP_TYPE) {
                RoomTypeInfo selectedRoom = (RoomTypeInfo) data.getSerializableExtra("roomType");
                applyRoomType(selectedRoom);
                return;
            }
            if (requestCode == REQUEST_DEL_MEMBERS) {
                List<String> delIds = (List<String>) data.getSerializableExtra("delMembers");
                // IDs not in the map are ignored by remove, and the count label is recomputed from
                // the map afterwards.
                for (String item : delIds) {
                    selectedMembers.remove(item);
                }
                membersAdapter.refresh();
                membersAdapter.notifyDataSetChanged();
                memberCountView.setText(getString(R.string.mem_number, Integer.toString(selectedMembers.size())));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            this.finish();
        } else if (id == R.id.name) {
            showKeyboard(CreateGroupActivity.this, nameInput);

        } else if (id == R.id.kind_change) {
            hideKeyboard(this, nameInput);
            Intent intent = new Intent(CreateGroupActivity.this, GroupTypeListActivity.class);
            // Passes the loaded categories and the launch mode; the chosen type comes back through
            // onActivityResult.
            intent.putExtra("groupCategory", groupCategories);
            intent.putExtra("launch", launchMode);
            startActivityForResult(intent, REQUEST_GROUP_TYPE);

        } else if (id == R.id.member_layout) {
            // 选择群成员，选好后由 onNewIntent 带回
            Intent intent = new Intent(this, ContactMsgCenterActivity2.class);
            intent.putExtra(ContactMsgCenterActivity2.EXTRA_LAUNCH, ContactMsgCenterActivity2.LAUNCH_CREATE_CHAT);
            intent.putExtra("members", selectedMembers);
            startActivity(intent);

        } else if (id == R.id.enter_layout) {
            // Opens the company chooser anchored to the bottom of topLayout; a tap in it is
            // handled by the listener set in onCreate.
            companyPopup.showAtLocation(this.<View>findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } else if (id == R.id.type_layout) {
            Intent intent = new Intent(CreateGroupActivity.this, GroupTypeDetailActivity.class);
            intent.putExtra("roomType", selectedType);
            intent.putExtra(ChatOpener.EXTRA_SHOW_ONLY, false);
            startActivity(intent);

        } else if (id == R.id.finish) {
            hideKeyboard(this, nameInput);

            //创建和添加群成员
            groupInfo.name = nameInput.getText().toString();
            groupInfo.size = 1000;
            groupInfo.category = "";
            groupInfo.sys_target = "";
            groupInfo.roomtype = selectedType.roomtypeCode;
            groupInfo.place = "";
            groupInfo.creator = UserSession.getInstance().getUsername();
            //群类型需要选择所属企业时使用所选企业的编码，否则为空
            groupInfo.enterCode = (("2".equalsIgnoreCase(selectedType.companyMode) || "3".equalsIgnoreCase(selectedType.companyMode))
                    && this.selectedCompany != null
                    ? this.selectedCompany.enterCode : "");
            // On failure the dialog shows errorMsg, and its continue and cancel listeners receive
            // this activity.
            groupCreator.submitGroup(groupInfo, selectedMembers, selectedType, (success, errorMsg) -> {
                if (success) {
                    openChatAfterCreate();
                } else {
                    new AlertDialog.Builder(this).setMessage(errorMsg)
                            .setPositiveButton(R.string.continuing, new ContinueCreateClickListener(this))
                            .setNegativeButton(R.string.cancel, new CancelCreateClickListener(this))
                            .show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_create_group);
        initView();
        groupCreator = new ChatOpener(this);
        // A blank type is set first, so a finish tapped before the categories load reads an empty
        // type instead of a null one.
        selectedType = new RoomTypeInfo();
        readLaunchExtra();

        // Prefers the company whose enterCode matches the current settings. selectedCompany stays
        // null when the cache is empty or null.
        companies = new CompanyCache(UserSession.getInstance().getUsername()).getCompanies();
        if (companies != null && companies.size() > 0) {
            for (CompanyData companyData : companies) {
                if (TextUtils.equals(companyData.enterCode, MyApplication.getInstance().settings.getEnterCode())) {
                    selectedCompany = companyData;
                    break;
                }
            }
            if (selectedCompany == null) { // 如果没有和当前企业编码匹配的,则使用集合中的第一个
                selectedCompany = companies.get(0);
            }
        }
        companyAdapter = new ChooseCompanyAdapter(CreateGroupActivity.this, companies);
        // The picked company is stored for the next finish tap, which uses its enterCode when the
        // type needs a company.
        companyAdapter.listener = (company) -> {
            if (companyPopup.isShowing()) {
                companyPopup.dismiss();
            }
            this.selectedCompany = company;
            enterNameView.setText(company == null ? "" : StringUtils.nullToEmpty(company.enterName));
        };
        companyPopup = new ListPopWindow(this);

        companyPopup.setTitle(R.string.group_create_please_select_company);
        companyPopup.setAdapter(companyAdapter);

        // A type passed in the intent is fixed: the change button is hidden and no categories are
        // loaded.
        if (getIntent().hasExtra(ChatOpener.EXTRA_ROOM_TYPE)) {
            selectedType = (RoomTypeInfo) getIntent().getSerializableExtra(ChatOpener.EXTRA_ROOM_TYPE);
            applyRoomType(selectedType);
            kindChangeView.setVisibility(View.GONE);
        } else {
            // Categories arrive in a callback. On null categories the lambda does nothing and
            // ignores err, leaving the blank type in place.
            groupCreator.loadCategories("1", (categories, err) -> {
                if (categories != null) {
                    groupCategories.addAll(categories);
                    selectDefaultType();
                }
            });
            kindChangeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // Replaces rather than merges: the member map is cleared and refilled from DataCenter, and
        // then the adapter and the count follow.
        selectedMembers.clear();
        selectedMembers.putAll(DataCenter.getInstance().getData());
        membersAdapter.refresh();
        membersAdapter.notifyDataSetChanged();
        memberCountView.setText(getString(R.string.mem_number, Integer.toString(selectedMembers.size())));
    }
}
