package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.activity.FriendDetailBaseActivity;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonInfoData;

/**
 * Opens the pages of people: a person by mobile or record on the person page, an enterprise
 * member on the member page, the one-to-one chat with a person. Works from any context; outside an activity it starts a new task.
 */
public class ContactHelper {

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showPersonInfo(Context context, PersonInfoData person) {
        Intent intent = new Intent(context, FriendDetailBaseActivity.class);
        intent.putExtra("person", person);
        start(context, intent);
    }

    /** The person page of mobile, named as the contacts name it. */
    public static void showPersonDetail(Context context, String mobile) {
        PersonInfoData person = new PersonInfoData();
        person.mobile = mobile;
        person.name = ContactController.getInstance(MyApplication.getInstance()).getDisplayName(mobile);
        showPersonInfo(context, person);
    }

    public static void openContactDetail(Context context, String mobile) {
        showPersonDetail(context, mobile);
    }

    public static void showContact(Context context, String mobile) {
        showPersonDetail(context, mobile);
    }

    public static void showContactInfo(Context context, String mobile) {
        showPersonDetail(context, mobile);
    }

    public static void openContact(Context context, String mobile) {
        showPersonDetail(context, mobile);
    }

    /** The one-to-one chat with mobile, told how many of its messages are unread. */
    public static void openChat(Context context, String mobile) {
        Intent intent = new Intent(context, IMMessageListActivity.class);
        intent.putExtra("data", mobile);
        ChatConversation conversation = ImData.getInstance().getThreads().get(mobile);
        if (conversation != null) {
            intent.putExtra("unreadMsgCount", conversation.badgeCount.get());
        }
        start(context, intent);
    }

    /** A scanned, already known person: their page, where they can be added. */
    public static void addContact(Context context, String mobile) {
        showPersonDetail(context, mobile);
    }

    public static void addContactByMobile(Context context, String mobile) {
        showPersonDetail(context, mobile);
    }

    public static void openMemberDetail(Context context, MemberData member) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("memberToDetail", member);
        start(context, intent);
    }

    public static void openContactInfo(Context context, MemberData member) {
        openMemberDetail(context, member);
    }

    /** The enterprise member with this mobile (of the user's own enterprise first), or null. */
    public static MemberData getMemberByMobile(String mobile) {
        return ContactController.getInstance(MyApplication.getInstance()).findMember(mobile);
    }
}
