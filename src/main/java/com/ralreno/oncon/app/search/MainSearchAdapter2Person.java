/*
 * Binds mixed contact search results: enterprise members, friends, link-man contacts, groups and
 * public accounts. Each branch sets the highlighted name, a description, a detail line, the avatar
 * and a click listener that opens the matching detail or chat screen. Any other item type gets
 * only the base binding. The one MemberController is created on the first member click and then
 * shared by all rows.
 */
package com.ralreno.oncon.app.search;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralreno.core.util.HighlightUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.search.holder.BaseHolder;
import com.ralreno.oncon.app.search.holder.PersonHolder;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.MemberController;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.List;

public class MainSearchAdapter2Person extends MainSearchAdapter2<Object, PersonHolder> {
    /**
     * Created on the first member click and reused for later clicks on any member row.
     */
    private MemberController memberController;

    public MainSearchAdapter2Person(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseHolder holder, Object o) {
        super.convert(holder, o);
        // The department goes in the description and the position in the detail line. Blank values
        // are set to "" so a reused row does not keep older text.
        if (o instanceof MemberData) {
            final MemberData member = (MemberData) o;
            PersonHolder personHolder = (PersonHolder) holder;
            personHolder.name.setText(HighlightUtils.highlight(member.name, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
            if (StringUtils.isBlank(member.deptname)) {
                personHolder.desc.setText("");
            } else {
                personHolder.desc.setText(member.deptname);
            }
            // Made visible again here because the group and public-account branches hide the
            // detail line.
            personHolder.detail.setVisibility(View.VISIBLE);
            if (StringUtils.isBlank(member.position)) {
                personHolder.detail.setText("");
            } else {
                personHolder.detail.setText(member.position);
            }
            personHolder.head.setMobile(member.mobile);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberController == null) {
                        memberController = new MemberController(getContext());
                    }
                    // The member is kept as a recent contact before its detail page is opened.
                    memberController.saveRecentContact(member.enter_code, member.empid);
                    ContactHelper.openMemberDetail(getContext(), member);
                }
            });

        } else if (o instanceof FriendData) {
            final FriendData friend = (FriendData) o;
            PersonHolder personHolder = (PersonHolder) holder;
            personHolder.name.setText(HighlightUtils.highlight(friend.contactName, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
            personHolder.desc.setText("");
            personHolder.detail.setVisibility(View.VISIBLE);
            // Friends have no description, and their detail line shows the masked mobile number.
            personHolder.detail.setText(MessageUtils.maskPhoneNumber(friend.mobile));
            personHolder.head.setMobile(friend.mobile);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactHelper.openContactDetail(getContext(), friend.mobile);
                }
            });

        } else if (o instanceof LinkManFriend) {
            final LinkManFriend linkMan = (LinkManFriend) o;
            PersonHolder personHolder = (PersonHolder) holder;
            // Link-man contacts are named by their remark, and the masked mobile number goes in
            // the detail line.
            personHolder.name.setText(HighlightUtils.highlight(linkMan.remark, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
            personHolder.desc.setText("");
            personHolder.detail.setVisibility(View.VISIBLE);
            personHolder.detail.setText(MessageUtils.maskPhoneNumber(linkMan.mobile));
            personHolder.head.setMobile(linkMan.mobile);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactHelper.openContactDetail(getContext(), linkMan.mobile);
                }
            });
        } else if (o instanceof SIXmppGroupInfo) {
            final SIXmppGroupInfo groupInfo = (SIXmppGroupInfo) o;
            PersonHolder personHolder = (PersonHolder) holder;
            personHolder.name.setText(HighlightUtils.highlight(groupInfo.name, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
            // Only ExtendedGroupInfo carries the selected member names. When present, they follow
            // a prompt string and are highlighted, so the member that matched the label is
            // visible.
            if (groupInfo instanceof ExtendedGroupInfo) {
                String names = ((ExtendedGroupInfo) groupInfo).getSelectedMemberNames();
                if (TextUtils.isEmpty(names)) {
                    personHolder.desc.setText("");
                } else {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getContext().getString(R.string.app_search_main_group_contains_members_prompt));
                    stringBuilder.append(HighlightUtils.highlight(names, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
                    personHolder.desc.setText(stringBuilder);
                }
            } else {
                personHolder.desc.setText("");
            }

            // Groups show no detail line, and the avatar is built from the group id and member
            // heads.
            personHolder.detail.setVisibility(View.GONE);
            personHolder.detail.setText("");
            personHolder.head.setGroup(groupInfo.groupid, groupInfo.getMembers4Head());

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), IMGroupMessageListActivity.class);
                    // The group chat screen receives the group id under the "data" extra.
                    intent.putExtra("data", groupInfo.groupid);
                    getContext().startActivity(intent);
                }
            });
        } else if (o instanceof PublicAccountData) {
            final PublicAccountData account = (PublicAccountData) o;
            PersonHolder personHolder = (PersonHolder) holder;
            personHolder.name.setText(HighlightUtils.highlight(account.name, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
            personHolder.desc.setText("");
            personHolder.detail.setVisibility(View.GONE);
            personHolder.detail.setText("");
            // Public accounts use their id as the avatar key, and the same id opens their message
            // list.
            personHolder.head.setMobile(account.id);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), IMMessageListActivity.class);
                    intent.putExtra("data", account.id);
                    intent.putExtra("key_contactinfo_name", account.name);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
