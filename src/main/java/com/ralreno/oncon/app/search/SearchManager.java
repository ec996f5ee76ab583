/*
 * Runs searches over local data and a remote search service on a background thread, and leaves the
 * results in public lists that callers read after the callback. startSearch admits one search at a
 * time through the searching flag, stores the type, word and optional filter map on a new
 * SearchThread, and starts it. The thread copies those inputs into searchType, searchWord and
 * searchParams under searchLock and then branches on the type. Local types fill their lists from
 * friends, system contacts, members, public accounts, group threads or stored messages; other
 * types page through SearchApiClient, and appendResults merges each page. When a thread that was
 * not cancelled ends, it clears the flag and posts SearchCallback.onSearchFinished to the UI
 * thread of an Activity context.
 */
package com.ralreno.oncon.app.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.ChatComparator;
import com.ralreno.oncon.app.im.util.MessageComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiResult;
import unnamed.BaseMessage;
import unnamed.ContactDao;
import unnamed.MemberHelper;
import unnamed.MessageParser;
import unnamed.SearchApiClient;
import unnamed.UserSession;

/*搜索*/
public class SearchManager extends BaseController {
    /**
     * Receives the finish notice on the UI thread, and only when mContext is an Activity and the
     * thread was not cancelled.
     */
    public SearchCallback listener;
    private FriendController searchHelper;
    private MemberHelper localSearcher;
    private PublicAccountController recordSearcher;
    /**
     * True from a successful startSearch until the thread ends or cancelSearch runs; while it is
     * true, startSearch only shows a toast.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * The thread of the latest search; stopSearchThread marks it cancelled and drops the reference
     * but leaves it running to completion.
     */
    private SearchThread searchThread;
    /**
     * Serializes the run bodies so two threads never write searchType, searchWord, searchParams or
     * the result lists at the same time.
     */
    private final Object searchLock = new Object();

    public static interface SearchCallback{
        /**
         * Receives true whenever the status is not "1", and that includes the "0" set by the local
         * branches.
         */
        void onSearchFinished(boolean success);
    }

    public SearchManager(Context context) {
        super(context);
    }

    private class SearchThread extends Thread{
        /**
         * LOAD_TYPE_MORE asks for the next page after the current results; any other value starts
         * again at page one.
         */
        String loadType = "";
        /**
         * Set from another thread by stopSearchThread; once it is true, the finally block neither
         * clears searching nor posts the callback.
         */
        boolean cancelled = false;
        int type;
        String word;
        HashMap<String, Object> params;

        public SearchThread(String loadType){
            this.loadType = loadType;
        }

        @Override
        public void run() {
            // Holding searchLock for the whole search means a cancelled thread that is still
            // running finishes before the next one overwrites the shared fields.
            synchronized (searchLock) {
                searchType = type;
                searchWord = word;
                searchParams = params;
                runSearch();
            }
        }

        private void runSearch() {
            ApiResult result = new ApiResult();
            try {
                // searchType, searchWord and searchParams are read here from the outer fields,
                // which run sets from this thread's values before calling this.
                if (searchType == TYPE_ALL) {
                    long bt = System.currentTimeMillis();
                    allResults.clear();
                    List<Object> arts = searchAll();
                    // Both summary lists keep at most ALL_LIMIT (5) entries; for example, 12
                    // matches become the first 5 in searchAll's order.
                    for (int i=0; i<arts.size() && i < ALL_LIMIT; i++) {
                        allResults.add(arts.get(i));
                    }
                    threadResults.clear();
                    List<Object> threads = searchAllThreads();
                    for (int i=0; i<threads.size() && i < ALL_LIMIT; i++) {
                        threadResults.add(threads.get(i));
                    }
                    Log.debug("search all cost:" + (System.currentTimeMillis() - bt));
                } else if (TYPE_CONTACT == searchType) {
                    // Contacts, messages and members are searched locally and set status "0" so
                    // the callback has a status to read.
                    contactList.clear();
                    contactList.addAll(searchAll());
                    result.setStatus("0");
                } else if (TYPE_MESSAGE == searchType) {
                    messageSearchResults.clear();
                    messageSearchResults.addAll(searchMessages());
                    result.setStatus("0");
                } else if (TYPE_MEMBER == searchType) {
                    memberResults.clear();
                    memberResults.addAll(searchAllThreads());
                    result.setStatus("0");
                } else {
                    // The remaining types are server searches; the type number is sent as a string
                    // together with the page size.
                    SearchRequest req = new SearchRequest();
                    req.searchType = String.valueOf(searchType);
                    req.pageSize = String.valueOf(PAGE_SIZE); //上送pageSize
                    req.searchWord = searchWord;  //上送搜索内容
                    if (LOAD_TYPE_MORE.equals(loadType)) {
                        if (TYPE_GROUP == searchType) {
                            // The cursor is the contentId of the last item held, and the page
                            // number follows from the count: with 20 items and PAGE_SIZE 10 the
                            // request asks for page 3, and with 15 items for page 2.
                            req.lastContentId = typeOneResults.size() == 0 ? "" : typeOneResults.get(typeOneResults.size() - 1).contentId;
                            req.pageNo = typeOneResults.size() == 0 ? "1" : String.valueOf(typeOneResults.size() / PAGE_SIZE + 1);
                        } else if (TYPE_PUBLIC == searchType || TYPE_THIRD == searchType) {
                            req.lastContentId = typeThreeResults.size() == 0 ? "" : typeThreeResults.get(typeThreeResults.size() - 1).contentId;
                            req.pageNo = typeThreeResults.size() == 0 ? "1" : String.valueOf(typeThreeResults.size() / PAGE_SIZE + 1);
                        } else if (TYPE_FOURTH == searchType || TYPE_FIFTH == searchType) {
                            req.lastContentId = typeFourResults.size() == 0 ? "" : typeFourResults.get(typeFourResults.size() - 1).contentId;
                            req.pageNo = typeFourResults.size() == 0 ? "1" : String.valueOf(typeFourResults.size() / PAGE_SIZE + 1);
                        }
                    } else {
                        // A fresh search always starts at page one with no cursor.
                        req.lastContentId = "";
                        req.pageNo = "1";
                    }
                    result = new SearchApiClient(mContext).searchContent(req);
                    if (result.isSuccess()) {
                        // Only a successful response changes the lists; a failed one leaves the
                        // earlier results in place.
                        appendResults((ArrayList) result.getData(), loadType);
                    }
                }
            } catch (Throwable thr) {
                // Any failure here is only logged; result keeps its last assigned value, so the
                // finally block still runs the callback.
                Log.logException(thr);
            } finally {
                // A cancelled thread leaves searching alone so it cannot clear the flag of a newer
                // search that started after the cancel.
                if (!cancelled) {
                    searching.set(false);
                }
                if (!cancelled && listener != null && mContext instanceof Activity) {
                    final ApiResult finalResult = result;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String errorCode = finalResult.getStatus();
                                String errorMsg = finalResult.getMessage();
                                boolean error = false;
                                // Status "1" counts as success and may carry a message to show;
                                // any other status, null included, sets the flag passed to the
                                // listener.
                                if ("1".equals(errorCode)) {
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        toastToMessageInUIThread(errorMsg);
                                    }
                                } else {
                                    error = true;
                                }
                                listener.onSearchFinished(error);
                            } catch (Throwable thr) {
                                Log.logException(thr);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Merges one page of server results into the list for the current type. A fresh search first
     * empties that list so the page replaces the old results; load-more appends after them.
     */
    private void appendResults(ArrayList searchGroupList, String loadType) {
        if (!LOAD_TYPE_MORE.equals(loadType)) {
            if (searchType == TYPE_ALL) {
                contactResults.clear();
                groupResults.clear();
                publicResults.clear();
            } else if (TYPE_GROUP == searchType) {
                typeOneResults.clear();
            } else if (TYPE_PUBLIC == searchType || TYPE_THIRD == searchType) {
                typeThreeResults.clear();
            } else if (TYPE_FOURTH == searchType || TYPE_FIFTH == searchType) {
                typeFourResults.clear();
            }
        }
        // On a fresh search an empty or null page still leaves the list cleared, so no results
        // remain.
        if(searchGroupList == null || searchGroupList.size() == 0){
            return;
        }
        // For TYPE_ALL the page holds SearchResultGroup objects, split by typeId: 1 goes to
        // contacts, 2 or 3 to groups, and 4 or 5 to public results; other ids are dropped.
        if (searchType == TYPE_ALL) {
            for(int i = 0 ; i < searchGroupList.size() ; i++){
                SearchResultGroup searchResultGroup = (SearchResultGroup) searchGroupList.get(i);
                if(String.valueOf(1).equals(searchResultGroup.typeId)){
                    contactResults.addAll(searchResultGroup.items);
                } else if(String.valueOf(2).equals(searchResultGroup.typeId) || String.valueOf(3).equals(searchResultGroup.typeId)){
                    groupResults.addAll(searchResultGroup.items);
                }
                else if(String.valueOf(4).equals(searchResultGroup.typeId) || String.valueOf(5).equals(searchResultGroup.typeId)){
                    publicResults.addAll(searchResultGroup.items);
                }
            }
        } else if (TYPE_GROUP == searchType) {
            // For single-type searches the page holds SearchResultItem objects, appended in server
            // order so the last one gives the next cursor.
            typeOneResults.addAll(searchGroupList);
        } else if (TYPE_PUBLIC == searchType || TYPE_THIRD == searchType) {
            typeThreeResults.addAll(searchGroupList);
        } else if (TYPE_FOURTH == searchType || TYPE_FIFTH == searchType) {
            typeFourResults.addAll(searchGroupList);
        }
    }

    /**
     * Only a thread that is still alive is marked; a terminated one keeps its reference until it
     * is replaced.
     */
    private void stopSearchThread() {
        if (searchThread != null && searchThread.getState() != Thread.State.TERMINATED) {
            searchThread.cancelled = true;
            searchThread = null;
        }
    }

    private IMDataDB getImDataDb() {
        return IMDataDB.getInstance();
    }

    /**
     * A limit of -1, like any value up to 0, means no cap.
     */
    private ArrayList searchAllThreads() {
        return searchThreads(-1);
    }

    /**
     * Returns the ImData groups whose name, an owner or a member matches searchWord and that pass
     * the KEY_GROUP_MEMBER filter; a positive limit caps the count.
     */
    private ArrayList searchThreads(int limit) {
        ArrayList<ExtendedGroupInfo> threads = new ArrayList<ExtendedGroupInfo>();

        Collection<ExtendedGroupInfo> originalThreads = ImData.getInstance().groups.values();
        Iterator<ExtendedGroupInfo> itr = originalThreads.iterator();

        // When KEY_GROUP_MEMBER holds a non-empty list, a group is kept only if at least one
        // listed person is a member.
        List<String> limitPersons = new ArrayList<String>();
        if (searchParams != null && searchParams.get(KEY_GROUP_MEMBER) instanceof List &&
                ((List) searchParams.get(KEY_GROUP_MEMBER)).size() > 0) {
            limitPersons.addAll((List) searchParams.get(KEY_GROUP_MEMBER));
        }

        String s = StringUtil.repNull(searchWord);
        s = s.toLowerCase();
        // An empty word matches every group, subject only to the member filter.
        boolean nopattern = TextUtils.isEmpty(s);
        boolean digitsOnly = TextUtils.isDigitsOnly(s);
        boolean phoneOnly = false;
        // A digit-only word matches owners and members only when it has at least 11 digits and
        // equals the id exactly; for example, "138" can match only a group name.
        if (digitsOnly && s.length() >= 11) {
            phoneOnly = true;
        }
        while (itr.hasNext()) {
            ExtendedGroupInfo g = itr.next();

            if (!nopattern) {
                boolean nameMatch = false, ownerMatched = false, memberMatched = false;

                //name match
                if (!TextUtils.isEmpty(g.name) && g.name.toLowerCase().contains(s)) {
                    nameMatch = true;
                }
                // selectedMemberIds lives on the shared group object and is rebuilt on every
                // non-empty search, so it ends holding at most the one id that matched.
                g.selectedMemberIds.clear();
                // Owners are checked only when the name fails, and members only when no owner
                // matched.
                if (!nameMatch) { //owner match
                    Iterator<String> itr2 = g.owners.iterator();
                    while (itr2.hasNext()) {
                        String owner = itr2.next();
                        if (digitsOnly) {
                            if (phoneOnly && owner.equals(s)) {
                                g.selectedMemberIds.add(owner);
                                ownerMatched = true;
                            }
                        } else {
                            // Words that are not digit-only are matched against display names from
                            // the IM controller, not against ids.
                            String ownerNick = ImData.getInstance().getImController().getMemberName(owner);
                            // The nickname is lowercased and compared against the lowercased
                            // word.
                            if (!TextUtils.isEmpty(ownerNick) && ownerNick.toLowerCase().contains(s)) {
                                g.selectedMemberIds.add(owner);
                                ownerMatched = true;
                            }
                        }
                        if (ownerMatched) {
                            break;
                        }
                    }
                    if (!ownerMatched) { //member match
                        Iterator<String> itr3 = g.members.iterator();
                        while (itr3.hasNext()) {
                            String member = itr3.next();
                            if (digitsOnly) {
                                if (phoneOnly && member.equals(s)) {
                                    g.selectedMemberIds.add(member);
                                    memberMatched = true;
                                }
                            } else {
                                String memberNick = ImData.getInstance().getImController().getMemberName(member);
                                if (!TextUtils.isEmpty(memberNick) && memberNick.toLowerCase().contains(s)) {
                                    g.selectedMemberIds.add(member);
                                    memberMatched = true;
                                }
                            }
                            if (memberMatched) {
                                break;
                            }
                        }
                    }
                }
                if (!nameMatch && !ownerMatched && !memberMatched) {
                    continue;
                }
            }
            // The member filter runs after the text match, and also when the word is empty.
            boolean check = true;
            if (limitPersons.size() != 0) {
                check = false;
                for (String p : limitPersons) {
                    if (g.isMember(p)) {
                        check = true;
                        break;
                    }
                }
            }
            if (check) {
                threads.add(g);
            }
            // Stops as soon as a positive limit is reached, so the map's iteration order decides
            // which groups are kept.
            if (limit > 0 && threads.size() >= limit) {
                break;
            }
        }
        return threads;
    }

    /**
     * Finds stored messages matching searchWord in the chosen conversations and returns either the
     * messages or one ChatConversation per matching thread, sorted.
     */
    private ArrayList searchMessages() {
        ArrayList l = new ArrayList<Object>();
        List<ChatConversation> threads = new ArrayList<ChatConversation>();
        // KEY_THREAD narrows the search to the given conversations; otherwise every conversation
        // in ImData is searched.
        if (searchParams != null && searchParams.get(KEY_THREAD) instanceof List &&
                ((List) searchParams.get(KEY_THREAD)).size() > 0) {
            threads.addAll((List)searchParams.get(KEY_THREAD));
        } else {
            threads.addAll(ImData.getInstance().getThreads().values());
        }

        List<String> limitPersons = null;
        if (searchParams != null && searchParams.get(KEY_SEND_PERSON) instanceof List &&
                ((List) searchParams.get(KEY_SEND_PERSON)).size() > 0) {
            limitPersons = (List<String>)searchParams.get(KEY_SEND_PERSON);
        }

        String startTime = null, endTime = null;
        // KEY_TIME must hold a start and an end joined by SEPARATOR; a value without the separator
        // throws an index error, which runSearch logs.
        if (searchParams != null && searchParams.get(KEY_TIME) instanceof String) {
            String times = (String)searchParams.get(KEY_TIME);
            String[] parts = times.split(SEPARATOR);
            startTime = parts[0];
            endTime = parts[1];
        }


        // The app setting decides thread grouping unless KEY_SHOW_AS_THREAD overrides it with a
        // Boolean.
        boolean asThread = MyApplication.getInstance().settings.isMainSearchMsgResultAsThread();
        if (searchParams != null && searchParams.get(KEY_SHOW_AS_THREAD) instanceof Boolean) {
            asThread = ((Boolean)searchParams.get(KEY_SHOW_AS_THREAD)).booleanValue();
        }

        for (ChatConversation c : threads) {
            // Chat types other than group and batch are queried as P2P.
            SIXmppThreadInfo.Type tp = SIXmppThreadInfo.Type.P2P;
            if (ChatConversation.ChatType.GROUP == c.getChatType()) {
                tp = SIXmppThreadInfo.Type.GROUP;
            }else if (ChatConversation.ChatType.BATCH == c.getChatType()) {
                tp = SIXmppThreadInfo.Type.BATCH;
            } else {
                tp = SIXmppThreadInfo.Type.P2P;
            }
            ArrayList<SIXmppMessage> msgs = getImDataDb().qryMsgByWord(c.getSessionId(), tp,
                    UserSession.getInstance().getUsername(), searchWord,
                    limitPersons, startTime, endTime);

            ArrayList<SIXmppMessage> valid = new ArrayList<SIXmppMessage>();
            // Query results are checked again against each message's display text; only a String
            // that contains the word, case-sensitive, is kept.
            if (!TextUtils.isEmpty(this.searchWord)) {
                for (SIXmppMessage m : msgs) {
                    CharSequence temp = null;
                    BaseMessage bm = MessageParser.parse(m);
                    if (bm == null) {
                        temp = MessageUtils.getMessageDisplayText(m, ImData.getInstance().getImController(), false);
                    } else {
                        temp = bm.getDisplayText();
                    }
                    if ((temp instanceof String) && ((String)temp).indexOf(searchWord) > -1) {
                        valid.add(m);
                    }
                }
            } else {
                // With an empty word every queried message counts.
                valid = msgs;
            }
            if (valid.size() > 0) {
                if (asThread) {
                    // Each thread entry carries all of its matching messages and takes its preview
                    // from the first one.
                    ChatConversation threadInfo = new ChatConversation(c.getSessionId(), c.getDisplayName(),
                            valid, c.getChatType());
                    threadInfo.mergeMessage(valid.get(0));
                    l.add(threadInfo);
                } else {
                    l.addAll(valid);
                }
            }
        }

        if (l.size() > 0) {
            // If sorting fails, the error is logged and the list keeps the order in which the
            // threads were visited.
            try {
                if (asThread) {
                    Collections.sort(l, new ChatComparator());
                } else {
                    Collections.sort(l, new MessageComparator(2));
                }
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        return l;
    }

    /**
     * Caps each TYPE_ALL summary list.
     */
    public final static int ALL_LIMIT = 5;
    private List<Object> searchAll() {
        return searchAllLimited(-1);
    }
    /**
     * Collects matches in a fixed order: app friends when friendSearchEnabled, system contacts
     * only with READ_CONTACTS, then members, then public accounts. With a positive limit it stops
     * after the source that reaches the limit, so the list can exceed it.
     */
    private List<Object> searchAllLimited(int limit) {
        ArrayList<Object> l = new ArrayList<Object>();
        //contact
        if (AppSettings.friendSearchEnabled) {
            List contact = searchHelper.getFriendsBySection(searchWord);
            l.addAll(contact);
        }
        if (limit > 0 && l.size() >= limit) {
            return l;
        }

        if (RTUtils.hasPermission(mContext, Manifest.permission.READ_CONTACTS)) {
            List sysContact = ContactDao.getInstance(mContext).searchContacts(searchWord);
            l.addAll(sysContact);
        }
        if (limit > 0 && l.size() >= limit) {
            return l;
        }

        //member
        List member = localSearcher.searchMembers(searchWord);
        l.addAll(member);
        if (limit > 0 && l.size() >= limit) {
            return l;
        }

        //public account
        List pas =  recordSearcher.searchPublicAccounts(searchWord);
        l.addAll(pas);

        return l;
    }

    /**
     * Turns matching system contacts, members and public accounts into P2P CurrentData entries;
     * public accounts put their id in mobile, and any other class yields an entry with only the
     * type set.
     */
    private ArrayList<CurrentData> buildCurrentDataList() {
        ArrayList<Object> originalList = new ArrayList<Object>();
        if(RTUtils.hasPermission(mContext, Manifest.permission.READ_CONTACTS)){
            List sysContact = ContactDao.getInstance(mContext).searchContacts(searchWord);
            originalList.addAll(sysContact);
        }

        //member
        List member = localSearcher.searchMembers(searchWord);
        originalList.addAll(member);

        //public account
        List pas =  recordSearcher.searchPublicAccounts(searchWord);
        originalList.addAll(pas);

        ArrayList<CurrentData> l = new ArrayList<CurrentData>();
        for (Object o : originalList) {
            CurrentData current = new CurrentData();
            current.mType = ChatConversation.ChatType.P2P;
            if (o instanceof FriendData) {
                FriendData f = (FriendData)o;
                current.name = f.contactName;
                current.mobile = f.mobile;
            } else if (o instanceof MemberData) {
                MemberData f = (MemberData)o;
                current.name = f.name;
                current.mobile = f.mobile;
            } else if (o instanceof PublicAccountData) {
                PublicAccountData f = (PublicAccountData)o;
                current.name = f.name;
                current.mobile = f.id;
            }
            l.add(current);
        }

        return l;
    }

    @Override
    public void initDatabase() {
        // The three helpers are created only here, and the contact searches dereference them, so
        // this must run before any such search.
        localSearcher = new MemberHelper(UserSession.getInstance().getUsername());
        recordSearcher = new PublicAccountController(mContext);
        searchHelper = new FriendController(mContext);
    }

    /**
     * Resetting the flag directly lets a new search start at once, even though the old thread may
     * still be running.
     */
    public void cancelSearch(){
        stopSearchThread();
        searching.set(false);
    }

    public void search(int type, String searchWord, String loadType){
        startSearch(type, searchWord, loadType, null);
    }

    @Override
    public void onDestroy() {
        // Marking the thread cancelled suppresses its callback, and clearing listener stops the
        // callback from any thread that was not marked.
        stopSearchThread();
        listener = null;
    }

    public void startSearch(int type, String searchWord, String loadType, HashMap<String, Object> params){
        // Only one search is admitted at a time; the inputs are set before start(), so the new
        // thread sees them.
        if(searching.compareAndSet(false, true)){
            stopSearchThread();
            searchThread = new SearchThread(loadType);
            searchThread.type = type;
            searchThread.word = searchWord;
            searchThread.params = params;
            searchThread.start();
        }
        else{
            toastToMessage(R.string.app_search_main_searching);
        }
    }

    /**
     * Opens an item by openType, compared ignoring case: "2" opens the weex page and "1" the web
     * page; an empty url or any other type only shows a toast.
     */
    public void openSearchItem(SearchResultItem item){
        if(item == null){
            return;
        }

        if("2".equalsIgnoreCase(item.openType)){
            if(TextUtils.isEmpty(item.weexUrl)){
                toastToMessage("weexurl is empty");
            }
            else{
                WeexSDK.getInstance().openWeexActivity(item.weexUrl);
            }
        }
        else if("1".equalsIgnoreCase(item.openType)){
            if(TextUtils.isEmpty(item.htmlUrl)){
                toastToMessage("htmlUrl is empty");
            }
            else{
                WebUrlController.openWebViewActivity(mContext, item.htmlUrl);
            }
        }
        else{
            toastToMessage("openType is empty");
        }
    }

    public final static int TYPE_ALL = 0;
    public final static int TYPE_CONTACT = -1;
    public final static int TYPE_MESSAGE = 6;
    public final static int TYPE_MEMBER = 7;
    public final static int TYPE_GROUP = 1;
    public final static int TYPE_PUBLIC = 2;
    public final static int TYPE_THIRD = 3;
    public final static int TYPE_FOURTH = 4;

    /**
     * Items per server page, and also the divisor used to work out the next page number.
     */
    public final static int PAGE_SIZE = 10;
    public final static int TYPE_FIFTH = 5;
    public final static String KEY_SEND_PERSON = "Search_Param_Key_SendPerson";
    public final static String KEY_THREAD = "Search_Param_Key_Thread";
    public final static String KEY_TIME = "Search_Param_Key_Time";
    public final static String KEY_SHOW_AS_THREAD = "Search_Param_Key_ShowAsThread";
    public final static String KEY_GROUP_MEMBER = "Search_Param_Key_GroupMember";
    public final static String KEY_SEARCH_WORD = "searchWord";
    public final static String KEY_SEARCH_PARAMS = "searchParamsValues";
    /**
     * Joins the start and end of a KEY_TIME value.
     */
    public final static String SEPARATOR = "~";
    public final static String LOAD_TYPE_MORE = "load_type_more";

    /**
     * Results of the last TYPE_ALL search, capped at ALL_LIMIT; callers read them after the
     * callback.
     */
    public ArrayList allResults = new ArrayList<Object>();

    public ArrayList<SearchResultItem> contactResults = new ArrayList<SearchResultItem>();
    public ArrayList<SearchResultItem> groupResults = new ArrayList<SearchResultItem>();
    public ArrayList<SearchResultItem> publicResults = new ArrayList<SearchResultItem>();
    public ArrayList<SIXmppMessage> messageResults = new ArrayList<SIXmppMessage>();
    public ArrayList threadResults = new ArrayList<Object>(); //ExtendedGroupInfo

    /**
     * Uncapped result lists for the single-type searches.
     */
    public ArrayList contactList = new ArrayList<Object>();
    public ArrayList<SearchResultItem> typeOneResults = new ArrayList<SearchResultItem>();
    public ArrayList<SearchResultItem> typeThreeResults = new ArrayList<SearchResultItem>();
    public ArrayList<SearchResultItem> typeFourResults = new ArrayList<SearchResultItem>();
    public ArrayList<SIXmppMessage> messageSearchResults = new ArrayList<SIXmppMessage>();
    public ArrayList memberResults = new ArrayList<Object>(); //ExtendedGroupInfo

    /**
     * Copies of the running search's inputs, written by SearchThread.run under searchLock and read
     * by the search helpers.
     */
    public int searchType = TYPE_ALL;
    public String searchWord = "";
    public HashMap<String, Object> searchParams = null;
}
