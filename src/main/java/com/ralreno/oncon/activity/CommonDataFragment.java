/*
 * Contact list tab inside the ContactMsgCenterActivity2 picker. It loads the current user's
 * contacts and shows each by name, or by mobile when the name is empty. In single-choice mode a
 * tap hands one P2P chat target to host.showFragment. In multi-choice mode a tap toggles the
 * contact in the host's selection, keyed by mobile, and notifies the host's SelectionListeners;
 * this fragment is one of them and re-checks its rows in response. The fragment joins that
 * listener list in onCreateView and leaves it in onDestroyView, so the two calls must stay paired.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.widget.ChatTarget;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactLoader;
import unnamed.UserSession;

/**
 * 选人页里的联系人列表（参数"from"："CreatContact"发起新聊天、"customer"我的客户），取企业通讯录的联系人。
 * 在ContactMsgCenterActivity2中：单选时点一行即把该人交给宿主，多选时切换其选中状态
 */
public class CommonDataFragment extends BaseFragment implements ContactMsgCenterActivity2.SelectionListener,
        AdapterView.OnItemClickListener {
    private static final String ARG_FROM = "from";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows are added to the adapter in this list's order, so a clicked position indexes straight
     * into it.
     */
    private final List<CurrentData> contacts = new ArrayList<CurrentData>();
    /**
     * Null when the fragment sits in any other activity. Then clicks do nothing and no rows are
     * checked.
     */
    private ContactMsgCenterActivity2 host;
    private ListView listView;

    public static CommonDataFragment newInstance(String sourceFrom, String param2) {
        CommonDataFragment fragment = new CommonDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FROM, sourceFrom);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof ContactMsgCenterActivity2) {
            host = (ContactMsgCenterActivity2) getActivity();
            host.selectionListeners.add(this);
        }
        // A null result keeps the previously loaded contacts, so a recreated view reuses the last
        // list.
        List<CurrentData> loaded = new ContactLoader(UserSession.getInstance().getUsername()).loadContacts();
        if (loaded != null) {
            contacts.clear();
            contacts.addAll(loaded);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice);
        for (CurrentData d : contacts) {
            // A contact with an empty name is shown by its mobile number.
            adapter.add(TextUtils.isEmpty(d.name) ? d.mobile : d.name);
        }
        listView = new ListView(getActivity());
        listView.setBackgroundColor(0xffffffff);
        // Multiple choice is used only with a multi-select host. Without a host, or in
        // single-choice mode, rows carry no check state.
        listView.setChoiceMode(host != null && !host.singleChoiceMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Applies the host's existing selection before the view is returned, so contacts picked
        // elsewhere already appear checked.
        refreshSelectState();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            host.selectionListeners.remove(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (host == null) {
            return;
        }
        CurrentData d = contacts.get(position);
        if (host.singleChoiceMode) {
            List<ChatTarget> targets = new ArrayList<ChatTarget>();
            ChatTarget target = new ChatTarget();
            target.id = d.mobile;
            target.type = AppSettings.CHAT_TYPE_P2P;
            targets.add(target);
            host.showFragment(targets);
        } else {
            // Selection is keyed by mobile, so two contacts sharing a number toggle together.
            if (host.containsMobile(d.mobile)) {
                host.removeByMobile(d.mobile);
            } else {
                host.addSelection(d);
            }
            // The notification reaches this fragment as well, and its onSelectionChanged redraws
            // the checks.
            host.notifySelectionListeners();
            host.updateSelectedCountText();
        }
    }

    @Override
    public void onSelectionChanged() {
        refreshSelectState();
    }

    /** 按宿主当前的已选列表刷新勾选状态 */
    public void refreshSelectState() {
        // Does nothing before the view exists and in single-choice mode, where rows have no check
        // state.
        if (host == null || listView == null || host.singleChoiceMode) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            listView.setItemChecked(i, host.containsMobile(contacts.get(i).mobile));
        }
    }
}
