/*
 * Builds the contact picker list for ContactMsgCenterActivity2. The list starts with fixed header
 * rows (new chat, group pick, customer, a recent label) and then recent conversations. A search
 * swaps the shown list for matches drawn from groups, the address book, members, public accounts,
 * LinkManFriend entries and P2P chats. contactItems is what the adapter shows, and allItems keeps
 * the initial list so clearing a search can restore it. The fragment registers with the activity
 * for choice-mode and selection callbacks in onCreate and unregisters in onDestroy, while the
 * selection state and counts themselves live in the activity.
 */
package com.ralreno.oncon.app.im.contact;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.CommonDataFragment;
import com.ralreno.oncon.activity.DealOnBackBaseFragment;
import com.ralreno.oncon.activity.MgroupDataFragment;
import com.ralreno.oncon.adapter.NewContactAdapter;
import com.ralreno.oncon.adapter.OrganRecycleAdapter;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.ChatComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.ChatTarget;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ContactDao;
import unnamed.ContactLoader;
import unnamed.MemberHelper;
import unnamed.UserSession;

/**
 * Must be hosted by ContactMsgCenterActivity2: onCreate casts getActivity() to it, and every
 * click, search and visibility check reads that activity's mode flags.
 */
public class ContantCommonFragment extends DealOnBackBaseFragment implements ContactMsgCenterActivity2.ChoiceListener, ContactMsgCenterActivity2.SelectionListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    SearchBar searchBar;
    RecyclerView recyclerView;
    NewContactAdapter adapter;
    String searchKey;
    /**
     * Shown list, holding String header rows and CurrentData entries; click handling casts by row
     * position, so a row's type must match the view id the adapter gives it. It points either at
     * allItems or at the latest searchResults.
     */
    ArrayList contactItems;
    ArrayList searchResults;

    /**
     * Recent conversations that passed addItemIfVisible; filled in initList and reused by
     * setChoiceMode to rebuild the list without rescanning conversations.
     */
    List<CurrentData> recentList = new ArrayList<>();
    /**
     * Same list object as the initial contactItems, not a copy, so refilling it in setChoiceMode
     * changes what the adapter shows whenever no search is active.
     */
    ArrayList allItems;

    /**
     * Both branches read the view tag as the row's position in contactItems: itemalyout rows are
     * header strings matched against the localized labels, llx_layout rows are CurrentData
     * entries.
     */
    OrganRecycleAdapter.ItemClickListener itemListener = new OrganRecycleAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View v) {
            if (v.getId() == R.id.itemalyout) {
                int tag = (Integer) v.getTag();
                // The new-chat row carries one of two labels depending on needsDirectSelection, so
                // both open the same CreatContact screen.
                if (TextUtils.equals((String) contactItems.get(tag), getString(R.string.creat_new_talk))
                        || TextUtils.equals((String) contactItems.get(tag), getString(R.string.choose_new_talk))) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Each target screen is added over this one inside R.id.content and put on the
                    // back stack, so back pops it and returns to this fragment.
                    transaction.add(R.id.content, CommonDataFragment.newInstance("CreatContact", ""));
                    transaction.addToBackStack("CommonDataFragment1");
                    transaction.commit();
                } else if (TextUtils.equals((String) contactItems.get(tag), getString(R.string.select_a_group))) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.content, MgroupDataFragment.newInstance("ContactMsgCenterActivity2", ""));
                    transaction.addToBackStack("ContactMsgCenterActivity2");
                    transaction.commit();
                } else if (TextUtils.equals((String) contactItems.get(tag), getString(R.string.select_groups))) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.content, MgroupDataFragment.newInstance("ContactMsgCenterActivity2", ""));
                    transaction.addToBackStack("MgroupDataFragment");
                    transaction.commit();
                } else if (TextUtils.equals((String) contactItems.get(tag), getString(R.string.m_customer))) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.content, CommonDataFragment.newInstance("customer", ""));
                    transaction.addToBackStack("CommonDataFragment");
                    transaction.commit();
                }
            } else if (v.getId() == R.id.llx_layout) {
                int tag = (Integer) v.getTag();

                // Single choice acts at once for launch modes 25 and 10 only; in other modes the
                // tap does nothing. The entry's mobile field holds a phone number or a group id,
                // and mType picks the target type.
                if (activity.singleChoiceMode) {
                    if (activity.launchMode == 25
                            || activity.launchMode == 10) {
                        CurrentData currentData = (CurrentData) contactItems.get(tag);
                        List<ChatTarget> chatTargets = new ArrayList<>();
                        ChatTarget chatTarget = new ChatTarget();
                        chatTarget.id = currentData.mobile;
                        if (currentData.mType == ChatConversation.ChatType.GROUP) {
                            chatTarget.type = AppSettings.TYPE_GROUP;
                        } else {
                            chatTarget.type = AppSettings.TYPE_P2P;
                        }
                        chatTargets.add(chatTarget);
                        activity.showFragment(chatTargets);
                    }
                } else {
                    // Multi choice toggles membership by mobile. Removal decrements the counter
                    // matching the entry type, while an add is counted only when addSelection
                    // returns true, so a rejected add changes nothing.
                    String mobile = ((CurrentData) contactItems.get(tag)).mobile;
                    if (activity.containsMobile(mobile)) {
                        activity.removeByMobile(mobile);
                        if (((CurrentData) contactItems.get(tag)).mType == ChatConversation.ChatType.GROUP) {
                            activity.selectedGroupCount--;
                        } else if (((CurrentData) contactItems.get(tag)).mType == ChatConversation.ChatType.P2P) {
                            activity.selectedPeopleCount--;
                        }
                    } else {
                        boolean added = activity.addSelection(contactItems.get(tag));
                        if (added) {
                            if (((CurrentData) contactItems.get(tag)).mType == ChatConversation.ChatType.GROUP) {
                                activity.selectedGroupCount++;
                            } else if (((CurrentData) contactItems.get(tag)).mType == ChatConversation.ChatType.P2P) {
                                activity.selectedPeopleCount++;
                            }
                        }
                    }
                    // Only the tapped row is redrawn; the activity then refreshes its count label
                    // from the updated counters.
                    adapter.notifyItemChanged(tag);
                    activity.updateSelectedCountText();
                }
            }
        }

        @Override
        public void onItemLongClick(View v) {

        }
    };

    /**
     * Host activity, set in onCreate; null before that, so no list or click code may run earlier.
     */
    ContactMsgCenterActivity2 activity;

    /**
     * The member and contact sources are keyed to the session username read when the fragment
     * object is constructed.
     */
    private MemberHelper memberController = new MemberHelper(UserSession.getInstance().getUsername());
    private PublicAccountController publicAccountController = new PublicAccountController(getActivity());
    private FriendController linkManController = new FriendController(getActivity());
    private ContactLoader contactCache = new ContactLoader(UserSession.getInstance().getUsername());

    /**
     * The two strings travel in the arguments Bundle so they survive fragment recreation and are
     * read back in onCreate.
     */
    public static ContantCommonFragment newInstance(String param1, String param2) {
        ContantCommonFragment fragment = new ContantCommonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The cast throws ClassCastException under any other host. Registering here pairs with the
        // removal in onDestroy, so the activity stops calling back once this fragment is
        // destroyed.
        activity = (ContactMsgCenterActivity2) getActivity();
        activity.choiceListeners.add(this);
        activity.selectionListeners.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contant_common, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.choiceListeners.remove(this);
        activity.selectionListeners.remove(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must exist before initList runs, since initList appends the header rows to it.
        contactItems = new ArrayList();
        super.onViewCreated(view, savedInstanceState);

        searchBar = (SearchBar) view.findViewById(R.id.search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyc_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        initList();

        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                runSearch();
            }

            @Override
            public void clear() {
                // Restores the initial list object rather than rebuilding it, so entries refilled
                // by setChoiceMode while a search was shown appear here.
                contactItems = allItems;
                adapter.setData(contactItems, activity.singleChoiceMode);
            }
        };
    }

    /**
     * Runs every search directly in this call, between showing and hiding the progress dialog.
     * Groups come first when the confirm bar is supported, then contacts; allItems is left
     * untouched for clear().
     */
    private void runSearch() {
        // Set while search results are shown; onBackKeyPressed resets the search bar and clears it
        // again.
        backKeyConsumed = true;
        activity.showProgressDialog(R.string.wait, false);
        searchKey = searchBar.searchEdit.getText().toString();
        searchResults = new ArrayList();
        if (activity.supportsConfirmBar()) {
            searchResults.addAll(searchGroups());
        }
        searchResults.addAll(searchContacts());
        // An empty result still replaces the shown list, so the user sees an empty list together
        // with the toast.
        if (searchResults.size() == 0) {
            toastToMessage(R.string.no_search_data);
        }
        contactItems = searchResults;
        adapter.setData(contactItems, activity.singleChoiceMode);
        activity.hideProgressDialog();
    }

    /**
     * Wraps each matching group as a CurrentData of type GROUP whose mobile field carries the
     * group id, so click and selection code can treat groups and people alike. These rows skip
     * addItemIfVisible, but runSearch only calls this under the same confirm-bar rule.
     */
    private ArrayList searchGroups() {
        ArrayList<ExtendedGroupInfo> groups = ImData.getInstance().searchGroups(searchKey);
        ArrayList results = new ArrayList();
        Iterator<ExtendedGroupInfo> it = groups.iterator();
        while (it.hasNext()) {
            ExtendedGroupInfo group = it.next();
            CurrentData currentData = new CurrentData();
            currentData.mType = ChatConversation.ChatType.GROUP;
            currentData.name = group.name;
            currentData.mobile = group.groupid;
            results.add(currentData);
        }
        return results;
    }

    /**
     * Merges five sources into one list, deduplicated by mobile ignoring case. The first source
     * holding a number wins, so the order decides which name is shown: if the address book lists
     * number x as name A and a member record lists x as name B, the row shows A. Address-book
     * friends are searched only when READ_CONTACTS is granted.
     */
    private ArrayList searchContacts() {
        ArrayList friends = new ArrayList();
        if (RTUtils.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            addFriends(searchKey, friends);
        }
        addMembers(searchKey, friends);
        addPublicAccounts(searchKey, friends);
        addLinkManFriends(searchKey, friends);
        addP2PChats(searchKey, friends);
        ArrayList results = new ArrayList();
        Iterator it = friends.iterator();
        while (it.hasNext()) {
            Object contact = it.next();
            CurrentData currentData = new CurrentData();
            // Every hit, public accounts included, becomes a P2P entry, so addItemIfVisible
            // applies the own-number rule to all of them.
            currentData.mType = ChatConversation.ChatType.P2P;
            if (contact instanceof FriendData) {
                FriendData friend = (FriendData) contact;
                currentData.name = friend.contactName;
                currentData.mobile = friend.mobile;
            } else if (contact instanceof MemberData) {
                MemberData member = (MemberData) contact;
                currentData.name = member.name;
                currentData.mobile = member.mobile;
            } else if (contact instanceof PublicAccountData) {
                PublicAccountData pubAcc = (PublicAccountData) contact;
                currentData.name = pubAcc.name;
                currentData.mobile = pubAcc.id;
            } else if (contact instanceof LinkManFriend) {
                LinkManFriend linkManFriend = (LinkManFriend) contact;
                currentData.name = linkManFriend.remark;
                currentData.mobile = linkManFriend.mobile;
            } else if (contact instanceof CurrentData) {
                CurrentData friend = (CurrentData) contact;
                currentData.name = friend.name;
                currentData.mobile = friend.mobile;
            }
            addItemIfVisible(results, currentData);
        }
        return results;
    }

    /**
     * 通过搜索关键词模糊查询通讯录好友
     */
    private void addFriends(String key, ArrayList contactFriendData) {
        // Entries whose mobile is already in the list are skipped, including duplicates within
        // this source's own results; a null or empty result adds nothing.
        List<FriendData> tmpList = ContactDao.getInstance(getActivity()).searchFriends(key);
        if (tmpList != null && tmpList.size() > 0) {
            for (FriendData data : tmpList) {
                if (containsMobile(contactFriendData, data.mobile)) {
                    continue;
                }
                contactFriendData.add(data);
            }
        }
    }

    /**
     * 通过搜索关键词模糊查询云信人数据
     */
    private void addMembers(String key, ArrayList memberData) {
        // Same skip-by-mobile rule as addFriends, applied after the address-book entries are in
        // the list.
        List<MemberData> list = memberController.searchMembers(key);
        if (list != null && list.size() > 0) {
            for (MemberData data : list) {
                if (containsMobile(memberData, data.mobile)) {
                    continue;
                }
                memberData.add(data);
            }
        }
    }

    /**
     * 通过搜索关键词模糊查询公众号数据
     */
    private void addPublicAccounts(String key, ArrayList accountData) {
        List<PublicAccountData> list = publicAccountController.searchAccounts(key);
        if (list != null && list.size() > 0) {
            for (PublicAccountData data : list) {
                // Public accounts are matched on id, which containsMobile also compares for
                // PublicAccountData entries.
                if (containsMobile(accountData, data.id)) {
                    continue;
                }
                accountData.add(data);
            }
        }

    }

    /**
     * 通过搜索关键词模糊查询通讯录数据
     */
    private void addLinkManFriends(String key, ArrayList linkManFriendData) {
        // getFriendsBySection receives the raw search key, and its results are deduplicated like
        // those of the other sources.
        List<LinkManFriend> list = linkManController.getFriendsBySection(key);
        if (list != null && list.size() > 0) {
            for (LinkManFriend data : list) {
                if (containsMobile(linkManFriendData, data.mobile)) {
                    continue;
                }
                linkManFriendData.add(data);
            }
        }
    }

    /**
     * 通过搜索关键词模糊查询会话数据
     */
    private void addP2PChats(String key, ArrayList peopleChats) {
        // Scans every conversation held in ImData, sorted with ChatComparator, so matching chats
        // are appended in that order.
        ChatComparator comparator = new ChatComparator();
        ArrayList chats = new ArrayList(ImData.getInstance().getThreads().values());
        MessageUtils.sortSafely(chats, comparator);
        Iterator it = chats.iterator();
        while (it.hasNext()) {
            ChatConversation chat = (ChatConversation) it.next();
            if (chat.getChatType() == ChatConversation.ChatType.P2P) {
                String chatUser = chat.getSessionId();
                if (StringUtils.isEmpty(chatUser)) {
                    continue;
                }
                String remark = ImData.getInstance().getImController().getRemarkName(chatUser);
                // Matching is a plain case-sensitive substring test on the session id or the
                // remark name, unlike the deduplication, which ignores case.
                if (!(chatUser.contains(key) || remark.contains(key))) {
                    continue;
                }
                if (containsMobile(peopleChats, chat.getSessionId())) {
                    continue;
                }
                CurrentData cData = new CurrentData();
                cData.mType = chat.getChatType();
                cData.mobile = chat.getSessionId();
                cData.name = chat.getDisplayName();
                peopleChats.add(cData);
            }
        }
    }

    /**
     * Linear scan comparing the given mobile, ignoring case, with the number field of each known
     * type (id for PublicAccountData); objects of any other type never match. mobile must be
     * non-null because it is the receiver of equalsIgnoreCase.
     */
    private boolean containsMobile(ArrayList list, String mobile) {
        for (int i = 0, len = list.size(); i < len; i++) {
            Object data = list.get(i);
            if (data instanceof MemberData) {
                if (mobile.equalsIgnoreCase(((MemberData) data).mobile)) {
                    return true;
                }
            } else if (data instanceof FriendData) {
                if (mobile.equalsIgnoreCase(((FriendData) data).mobile)) {
                    return true;
                }
            } else if (data instanceof CurrentData) {
                if (mobile.equalsIgnoreCase(((CurrentData) data).mobile)) {
                    return true;
                }
            } else if (data instanceof LinkManFriend) {
                if (mobile.equalsIgnoreCase(((LinkManFriend) data).mobile)) {
                    return true;
                }
            } else if (data instanceof PublicAccountData) {
                if (mobile.equalsIgnoreCase(((PublicAccountData) data).id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called from onViewCreated after contactItems exists. The new-chat label comes first, then
     * the group row only with the confirm bar, then the customer row when allowed, then the recent
     * label. For example, with the confirm bar and customers allowed, rows 0 to 3 are labels and
     * recent conversations start at index 4.
     */
    private void initList() {

        if (activity.supportsConfirmBar()) {
            if (activity.needsDirectSelection()) {
                contactItems.add(activity.getString(R.string.choose_new_talk));
            } else {
                contactItems.add(activity.getString(R.string.creat_new_talk));
            }
            contactItems.add(activity.getString(R.string.select_a_group));
            if (AppSettings.SUPPORT_CUSTOMER && activity.isCustomersAllowed()) {
                contactItems.add(activity.getString(R.string.m_customer));
            }
        } else {
            if (activity.needsDirectSelection()) {
                contactItems.add(activity.getString(R.string.choose_new_talk));
            } else {
                contactItems.add(activity.getString(R.string.creat_new_talk));
            }
            if (AppSettings.SUPPORT_CUSTOMER && activity.isCustomersAllowed()) {
                contactItems.add(activity.getString(R.string.m_customer));
            }
        }
        contactItems.add(getString(R.string.my_recently));

        ChatComparator comparator = new ChatComparator();
        ArrayList chats = new ArrayList(ImData.getInstance().getThreads().values());
        MessageUtils.sortSafely(chats, comparator);
        Iterator it = chats.iterator();
        while (it.hasNext()) {
            ChatConversation chat = (ChatConversation) it.next();
            if (chat.getChatType() == ChatConversation.ChatType.GROUP) {
                // Group conversations are skipped without the confirm bar, the same rule
                // addItemIfVisible applies.
                if (!activity.supportsConfirmBar()) {
                    continue;
                }
                CurrentData cData = new CurrentData();
                cData.mType = chat.getChatType();
                cData.mobile = chat.getSessionId();
                cData.name = chat.getDisplayName();
                addItemIfVisible(recentList, cData);
            } else {
                // P2P conversations need a non-empty session id, and conversations of any other
                // non-group type are left out.
                if (chat.getChatType() == ChatConversation.ChatType.P2P && !StringUtils.isEmpty(chat.getSessionId())) {
                    CurrentData cData = new CurrentData();
                    cData.mType = chat.getChatType();
                    cData.mobile = chat.getSessionId();
                    cData.name = chat.getDisplayName();
                    addItemIfVisible(recentList, cData);
                }
            }
        }
        // Recent entries follow the header rows; recentList keeps them separately for
        // setChoiceMode.
        contactItems.addAll(recentList);

        adapter = new NewContactAdapter(activity, contactItems, activity.singleChoiceMode);
        adapter.setItemClickListener(itemListener);
        recyclerView.setAdapter(adapter);

        // An alias rather than a copy, so clear() and setChoiceMode work on the very list the
        // adapter was built with.
        allItems = contactItems;
    }

    @Override
    public void onBackKeyPressed() {
        searchBar.reset();
        backKeyConsumed = false;
    }

    /**
     * Visibility rule shared by search and the recent list. P2P entries are added unless they
     * carry the user's own number, which is shown only when isFeatureEnabled; GROUP entries need
     * the confirm bar; any other type is always added. For example, a P2P entry for the user's own
     * number with the feature off is dropped.
     */
    public void addItemIfVisible(List list, CurrentData data) {
        if(data.mType == ChatConversation.ChatType.P2P) {
            if (activity.isFeatureEnabled()) {
                list.add(data);
            } else {
                if (!activity.isOwnNumber(data.mobile)) {
                    list.add(data);
                }
            }
        } else if (data.mType == ChatConversation.ChatType.GROUP) {
            if (activity.supportsConfirmBar()) {
                list.add(data);
            }
        } else {
            list.add(data);
        }
    }

    /**
     * Clears and refills allItems, the list built by initList, and keeps any shown search results.
     * Single choice offers select_a_group and multi choice offers select_groups.
     * The customer row needs both SUPPORT_CUSTOMER and isCustomersAllowed.
     */
    @Override
    public void setChoiceMode(ContactMsgCenterActivity2.ChoiceListener.ChoiceMode mode) {
        // shown saves the visible list because contactItems is pointed at allItems only to refill
        // it; when no search is active both are one object, so the refill is what becomes visible.
        if (mode == ContactMsgCenterActivity2.ChoiceListener.ChoiceMode.SingleChoice) {
            ArrayList shown = contactItems;
            contactItems = allItems;
            // Clearing the shared list and re-adding recentList avoids rescanning conversations;
            // the recent entries keep the filtering done in initList.
            contactItems.clear();
            if (activity.needsDirectSelection()) {
                contactItems.add(activity.getString(R.string.choose_new_talk));
            } else {
                contactItems.add(activity.getString(R.string.creat_new_talk));
            }

            if (activity.supportsConfirmBar()) {
                contactItems.add(getString(R.string.select_a_group));
            }

            if (AppSettings.SUPPORT_CUSTOMER && activity.isCustomersAllowed()) {
                contactItems.add(getString(R.string.m_customer));
            }

            contactItems.add(getString(R.string.my_recently));
            contactItems.addAll(recentList);

            // Restores the visible list, so an active search keeps its results until clear()
            // brings back the refilled allItems.
            contactItems = shown;
            // The adapter gets the activity's singleChoiceMode flag, not the mode argument, so the
            // activity's flag decides how rows are drawn.
            adapter.setData(contactItems, activity.singleChoiceMode);
        } else if (mode == ContactMsgCenterActivity2.ChoiceListener.ChoiceMode.MultiChoice) {
            // Same rebuild as the single-choice branch; only the group row's label differs.
            ArrayList shown = contactItems;
            contactItems = allItems;
            contactItems.clear();
            if (activity.needsDirectSelection()) {
                contactItems.add(activity.getString(R.string.choose_new_talk));
            } else {
                contactItems.add(activity.getString(R.string.creat_new_talk));
            }

            if (activity.supportsConfirmBar()) {
                contactItems.add(getString(R.string.select_groups));
            }

            if (AppSettings.SUPPORT_CUSTOMER && activity.isCustomersAllowed()) {
                contactItems.add(getString(R.string.m_customer));
            }

            contactItems.add(getString(R.string.my_recently));
            contactItems.addAll(recentList);

            contactItems = shown;
            adapter.setData(contactItems, activity.singleChoiceMode);
        }
    }

    @Override
    public void onSelectionChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
