/*
 * Turns a mobile number or special id into a display name, or into a PersonEnterInfoData that also
 * carries enterprise fields, by trying in-memory maps, local stores, the phone address book and
 * server-backed nickname and auth lookups in a set priority order. The controller is a lazily
 * created singleton. initDatabase must run before lookups: it creates the stores, fills the maps
 * through refreshMembers, and registers listeners that keep the friend list, nicknames,
 * safety-auth records, AI accounts and public accounts current. onDestroy removes those listeners
 * and clears the singleton. The visibility, staff-info and member-update calls run on new threads
 * and report back through callbacks.
 */
package com.ralreno.oncon.controller;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.ai.AiInfo;
import com.ralreno.oncon.app.ai.AiManager;
import com.ralreno.oncon.app.im.data.GroupNickNameManager;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.NickNameBean;
import com.ralreno.oncon.data.NickNameData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonEnterInfoData;
import com.ralreno.oncon.data.PersonInfoLoader;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AuthCallback;
import unnamed.CategoryStore;
import unnamed.ContactApi;
import unnamed.ContactDao;
import unnamed.EnterpriseApi;
import unnamed.MemberHelper;
import unnamed.NickNameDao;
import unnamed.NickNameListener;
import unnamed.PublicAccountManager;
import unnamed.RequestDialogHelper;
import unnamed.ResultCallback;
import unnamed.UserSafetyAuth;
import unnamed.UserSession;

/**
 * The private constructor only passes the context to BaseController. memberMap, orgMap,
 * linkManFriends and the other maps stay null until initDatabase calls refreshMembers.
 */
public class ContactController extends BaseController {

    /**
     * Serves as the shared monitor for double-checked creation of the singleton, displayNameCache,
     * nickNameStore and myEnterCode.
     */
    private static ContactController instance = null;
    private static final Object lock = new Object();
    
    /**
     * Special ids that the lookup methods map straight to fixed string resources before consulting
     * any other source. They are public and non-final, so other code can reassign them.
     */
    public static String messageCenterId = "800";
	public static String secondMessageCenterId = "901";
    /**
     * Read once, when the class loads, from the application's resources; appended to nickname
     * results only when a caller passes _appendSuffix.
     */
    private static final String nickSuffix = MyApplication.getInstance().getString(R.string.nick_suffix);

    private ContactDao contactStore;
    private MemberHelper memberDao;
    private CategoryStore orgDao;
    private FriendController linkManManager;
    private AiManager aiAccountManager;

    /**
     * Maps a mobile to all of its enterprise member records, because one mobile can belong to
     * several enterprises; findMember chooses among them.
     */
    public HashMap<String,ArrayList<MemberData>> memberMap;
    /**
     * Keyed by enterprise code. hasOrganization and findPersonBaseInfo look it up by enter_code,
     * while the name lookups use the id itself, so those only match when the id is an enterprise
     * code.
     */
    private HashMap<String,ArrayList<Orgnization>> orgMap;
    /**
     * Replaced on each refreshMembers and then edited in place by linkManListener, so the listener
     * always works on the latest list.
     */
    private List<LinkManFriend> linkManFriends;
    private NickNameDao nickNameStore;
    /**
     * Holds at most cacheLimit names, filled from address-book matches and safety-auth names.
     * initDatabase recreates it and onDestroy sets it to null.
     */
    private HashMap<String, String> displayNameCache;
    /**
     * Maps uid to mobile for getMobileOf; emptied on every refreshMembers.
     */
    private HashMap<String,String> mobileCache;
    private Map<String, AiInfo> aiAccountMap;
    private Map<String, PublicAccountData> publicAccountMap;
    private Map<String, UserSafetyAuth> safetyAuthMap;
    /**
     * Filled by cacheNickName from nickname loads; a fresh empty map is created on every
     * refreshMembers.
     */
    private HashMap<String,NickNameBean> nickNameMap;

    /**
     * The current user's enterprise code. findMember uses it to prefer that enterprise's member
     * record; it is reloaded by refreshMembers and by the enterprise-changed notification.
     */
    private String myEnterCode;

    private static int cacheLimit = 100;

    /**
     * Created once in initDatabase; it keeps two refreshMembers runs from overlapping.
     */
    AtomicBoolean refreshing;

    /**
     * These listener references are kept so that a repeat initDatabase and onDestroy can
     * unregister exactly the instances that were added.
     */
    private NickNameListener nickNameListener;
    private AuthCallback safetyAuthListener;
    private ResultCallback aiAidListener;
    private ResultCallback publicAccountListener;

    /**
     * Recreates the map lazily, so a lookup made after onDestroy has nulled the field still gets
     * an empty map instead of failing.
     */
    private HashMap<String, String> getDisplayNameCache() {
        if(displayNameCache != null) {
            return displayNameCache;
        }
        synchronized (lock) {
            if(displayNameCache != null) {
                return displayNameCache;
            }

            displayNameCache = new HashMap<String, String>();
            return displayNameCache;
        }
    }

    /**
     * Created on first use for the session's username at that moment, then reused.
     */
    private NickNameDao getNickNameStore() {
        if(nickNameStore != null) {
            return nickNameStore;
        }
        synchronized (lock) {
            if(nickNameStore != null) {
                return nickNameStore;
            }
            nickNameStore = new NickNameDao(UserSession.getInstance()
                    .getUsername());
            return nickNameStore;
        }
    }

    public static boolean isKnownContact(String _mobile) {
        return isKnownContactOrMember(_mobile, true);
    }

    /**
     * The address-book check runs first. A new MemberHelper is built for the member search only
     * when _checkMember is true and the address book has no match; a non-empty search result
     * counts as known.
     */
    public static boolean isKnownContactOrMember(String _mobile, boolean _checkMember) {
        if(ContactDao.getInstance(MyApplication.getInstance()).hasContact(_mobile)) return true;
        if(_checkMember) {
            List members = new MemberHelper(UserSession.getInstance()
                    .getUsername()).searchMembers(_mobile);
            if(members != null && members.size() > 0)
                return true;
        }
        return false;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    /**
     * Beans lacking a mobile or a name are dropped. Keying by mobile means a later bean replaces
     * an earlier one. Any error, including a null nickNameMap before refreshMembers has run, is
     * only logged.
     */
    private void cacheNickName(NickNameBean _name) {
        try {
            if(_name == null ) return;
            if(TextUtils.isEmpty(_name.mobile) || TextUtils.isEmpty(_name.name)) return;
            nickNameMap.put(_name.mobile, _name);
        }catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Auth records are kept only when both userId and realName are present, keyed by userId, so a
     * newer record for the same user replaces the old one.
     */
    private void cacheSafetyAuth(UserSafetyAuth _auth) {
        try{
            if(_auth == null ) return;
            if(TextUtils.isEmpty(_auth.userId) || TextUtils.isEmpty(_auth.realName)) return;
            this.safetyAuthMap.put(_auth.userId,_auth);
        }catch (Throwable _e) {
            Log.error(_e);
        }
    }

    private void cacheDisplayName(String _mobile, String _name) {
        // At 100 entries it removes whichever key the HashMap iterator yields first, which is not
        // necessarily the oldest, and then puts the new entry. Re-putting a key that is already
        // present at full size still evicts one entry.
        if(this.displayNameCache.size() >= cacheLimit) this.displayNameCache.remove(this.displayNameCache.keySet().iterator().next());
        this.displayNameCache.put(_mobile, _name);
    }

    /**
     * Uses the in-memory nickname first, then the daily-cached nickname loader, caching that
     * result. The abbreviation stays unchanged when neither source has the mobile.
     */
    private void fillEnterAbbreviation(PersonEnterInfoData _data) {
        NickNameBean name = this.nickNameMap.get(_data.mobile);
        if(name != null) {
            _data.enter_abbreviation = name.getEnterByName();
        } else {
            name = NickNameData.getInstance().loadNickNameEverDay(_data.mobile);
            if(name != null) {
                this.cacheNickName(name);
                _data.enter_abbreviation = name.getEnterByName();
            }
        }
    }

    /**
     * The full lookup behind getPersonInfo, getFullDisplayNameOf and getPersonEnterInfo. It
     * returns a non-null object whose name defaults to the stripped mobile, so every early exit
     * has a name. _preserveFormat skips normalizeMobile for the nickname lookup, and _appendSuffix
     * adds nickSuffix to a nickname.
     */
    private PersonEnterInfoData resolveInfo(String _mobile, String _groupId, boolean _preserveFormat, boolean _appendSuffix) {
        PersonEnterInfoData ret = new PersonEnterInfoData();
        ret.mobile = _mobile;
        ret.name = MessageUtils.stripChinaCountryCode(_mobile);

        try{
            // An empty id returns before the final abbreviation, so the name is the stripped value
            // as is.
            if(TextUtils.isEmpty(_mobile)) return ret;
            if(messageCenterId.equals(_mobile)) {
                ret.name = mContext.getString(R.string.messageCenter_2);
                return ret;
            }
            if(AppSettings.feedbackMobile.equals(_mobile)) {
                ret.name = mContext.getString(R.string.feedback);
                return ret;
            }
			if(secondMessageCenterId.equals(_mobile)) {
                ret.name = mContext.getString(R.string.messageCenter_4);
                return ret;
            }
            // A cached AI name is shown immediately, and a prefetch runs only when its
            // lastUsedTime is not today. An unknown AI id gets an abbreviated name and always
            // triggers a prefetch. aiAidListener stores the result for later calls.
            if(StringUtils.isAiAccount(_mobile)) {
                if(aiAccountMap != null && aiAccountMap.containsKey(_mobile)) {
                    AiInfo e = aiAccountMap.get(_mobile);
                    ret.name = e.getName();
                    if(!DateUtils.isSameDay(e.lastUsedTime))
                        aiAccountManager.prefetchAi(_mobile);
                } else {
                    ret.name = MessageUtils.abbreviateName(MessageUtils.stripChinaCountryCode(_mobile));
                    aiAccountManager.prefetchAi(_mobile);
                }
                return ret;
            }
            // Unlike getDisplayNameWithOptions, this path asks for a refresh on every call,
            // whether or not the account is cached. An unknown account shows the raw id.
            if(StringUtils.isPublicAccount(_mobile)) {
                if(this.publicAccountMap != null && this.publicAccountMap.containsKey(_mobile)) {
                    ret.name = this.publicAccountMap.get(_mobile).getName();
                    PublicAccountManager.getInstance().refreshAccount(_mobile);
                } else {
                    ret.name = _mobile;
                    PublicAccountManager.getInstance().refreshAccount(_mobile);
                }
                return ret;
            }

            // A friend remark takes precedence over every later source. The enterprise
            // abbreviation is taken from the nickname only when the friend is not also an
            // enterprise member.
            Iterator<LinkManFriend> i = this.linkManFriends.iterator();
            LinkManFriend f;
            while(i.hasNext()) {
                f = i.next();
                if(_mobile.equals(f.mobile)) {
                    ret.name = f.remark;
                    if(this.findMember(_mobile) == null) {
                        this.fillEnterAbbreviation(ret);
                    }
                    return ret;
                }
            }

            boolean fromAuth = AppSettings.useSafetyAuthName;
            // Applies only when AppSettings.useSafetyAuthName is set. An auth name blanks the
            // enterprise abbreviation, so no enterprise suffix is shown beside a real name.
            if(fromAuth) {
                String authName = this.lookupSafetyAuthName(_mobile);
                if(!TextUtils.isEmpty(authName)) {
                    ret.name = authName;
                    ret.enter_abbreviation = "";
                    return ret;
                }
            }

            PersonBaseInfoData base = this.findPersonBaseInfo(_mobile);
            if(base != null) {
                ret.name = base.name;
                return ret;
            }

            // Reached only for ids that are enterprise codes. For example, the id "E1" with an
            // entry whose enter_code is "E1" yields that entry's real_name.
            List<Orgnization> o = this.orgMap.get(_mobile);
            if(o != null && o.size() > 0) {
                Iterator<Orgnization> orgIterator = o.iterator();

                while(orgIterator.hasNext()) {
                    Orgnization mem = orgIterator.next();
                    if(mem.enter_code.equals(_mobile)) {
                        ret.name = mem.real_name;
                        return ret;
                    }
                }
            }

            // Names cached by earlier address-book matches avoid querying the address book again.
            String name = this.getDisplayNameCache().get(_mobile);
            if(!TextUtils.isEmpty(name)) {
                ret.name = name;
                this.fillEnterAbbreviation(ret);
                return ret;
            }

            List friends;
            Iterator friendIterator;
            // The address book is searched only with READ_CONTACTS granted, using the
            // country-code-stripped number. The loop then compares four forms of the number,
            // because the stored contact may be saved with or without a prefix.
            if(DeviceUtils.hasPermission(this.mContext, "android.permission.READ_CONTACTS") && this.contactStore != null) {
                friends = this.contactStore.queryFriends(StringUtils.stripCountryCode(_mobile));
                if(friends != null && friends.size() > 0) {
                    friendIterator = friends.iterator();

                    while(friendIterator.hasNext()) {
                        FriendData friend = (FriendData)friendIterator.next();
                        // compare the number in local, "+"-prefixed and country-code-stripped forms
                        String mobile = "00254".equals(UserSession.getInstance().getCountryCode())?"0" + _mobile.replaceFirst(UserSession.getInstance().getCountryCode(), ""):_mobile.replaceFirst(UserSession.getInstance().getCountryCode(), "");
                        String mobileStandard = _mobile.startsWith("00")?_mobile.replaceFirst("00", "+"):_mobile;
                        StringBuilder sb = new StringBuilder();
                        sb.append("0");
                        sb.append(StringUtils.stripCountryCode(friend.mobile));
                        String friendLocalMobile = sb.toString();
                        // Worked case: with session country code "00254" and _mobile "00254712",
                        // mobile becomes "0712" and mobileStandard "+254712". A friend saved as
                        // "0712", "+254712", or in a form that turns into "0712" once "0" is
                        // prefixed to its stripped number, matches.
                        if(_mobile.equals(friend.mobile) || mobile.equals(friend.mobile) || mobile.equals(friendLocalMobile) || mobileStandard.equals(friend.mobile)) {
                            ret.name = friend.contactName;
                            // Caching the match lets the next lookup return at the
                            // displayNameCache step without querying the address book.
                            this.cacheDisplayName(_mobile, friend.contactName);
                            return ret;
                        }
                    }
                }
            }

            // Group nicknames apply only when a group id is given. A value containing "@" splits
            // into name@abbreviation@enterName@enterCode, with missing parts left empty. For
            // example, "Ann@AB" gives name "Ann" and abbreviation "AB". For "@AB", the empty first
            // part falls back to the abbreviated mobile.
            if(!TextUtils.isEmpty(_groupId)) {
                String nickName = GroupNickNameManager.getInstance().getNicknameWithExpiry(_mobile, _groupId);
                if(!TextUtils.isEmpty(nickName)) {
                    if(nickName.indexOf("@") > -1) {
                        String[] datas = nickName.split("@");
                        ret.name = datas.length != 0 && !TextUtils.isEmpty(datas[0])?datas[0]:MessageUtils.abbreviateName(_mobile);
                        ret.enter_abbreviation = datas.length > 1?datas[1]:"";
                        ret.enter_name = datas.length > 2?datas[2]:"";
                        ret.enter_code = datas.length > 3?datas[3]:"";
                    } else {
                        ret.name = nickName;
                    }

                    return ret;
                }
            }

            // Unless _preserveFormat is set, the number is normalized before the nickname lookup.
            // Only a nickname with a non-empty name ends the search; otherwise control falls
            // through to the abbreviated default.
            String nickMobile = !_preserveFormat?StringUtils.normalizeMobile(_mobile):_mobile;
            NickNameBean nn = NickNameData.getInstance().loadNickNameEverDay(nickMobile);
            if(nn != null && !TextUtils.isEmpty(nn.getName())) {
                this.cacheNickName(nn);
                ret.name = _appendSuffix?nn.getName() + nickSuffix:nn.getName();
                ret.enter_abbreviation = nn.getEnterByName();
                ret.enter_code = nn.enterCode;
                return ret;
            }
        } catch (Exception e) {
            Log.error(e);
        }

        ret.name = MessageUtils.abbreviateName(ret.name);
        return ret;
    }

    /**
     * A cached record returns its name right away, while an expiry check runs with
     * safetyAuthListener, which recaches any updated record. Otherwise the controller is asked for
     * the record and it is cached. Returns "" when no record is found.
     */
    private String lookupSafetyAuthName(String _mobile) {
        UserSafetyAuth auth = this.safetyAuthMap.get(_mobile);
        if(auth != null) {
            UserSafetyAuthController.getInstance().checkAuthExpired(auth, this.safetyAuthListener);
            return auth.getName();
        } else {
            auth = UserSafetyAuthController.getInstance().getAuthByUser(_mobile, this.safetyAuthListener);
            if(auth != null) {
                this.cacheSafetyAuth(auth);
                return auth.getName();
            }
            return "";
        }
    }

    /**
     * Loads the code from settings only while it is empty, so an empty setting is read again on
     * each call.
     */
    private String getMyEnterCode() {
        if (TextUtils.isEmpty(myEnterCode)) {
            synchronized (lock) {
                if (TextUtils.isEmpty(myEnterCode)) return myEnterCode = MyApplication.getInstance().settings.getEnterCode();
            }
        }
        return myEnterCode;
    }

    /**
     * The context is used only when the first instance is created and is ignored afterwards.
     */
    public static ContactController getInstance(Context _context) {
        if (instance == null) {
            synchronized (lock) {          
               if (instance == null) {
                    instance = new ContactController(_context);
                }
            }
        }
        return instance;
    }
    FriendController.FriendListener linkManListener;
    OnNotiReceiver myEnterReceiver;

    private ContactController(Context _context) {
        super(_context);
    }

    /**
     * A single record is returned directly. With several, the first record whose enter_code equals
     * the user's enterprise code wins, else the first in the list. For example, [A(e1), B(e2)]
     * returns B when the user's code is e2, and A when it is e3.
     */
    MemberData findMember(String _mobile) {
        List<MemberData> members = this.memberMap.get(_mobile);
        if (members == null || members.size() == 0) {
            return null;
        }
        if(members.size() == 1) {
            return members.get(0);
        }
        MemberData defaultMember = null;
        String myAccountCode = getMyEnterCode();
        for(MemberData m : members) {
            if (defaultMember == null) {
                defaultMember = m;
            }
            if(m.enter_code.equals(myAccountCode)) {
                return m;
            }
        }
        return defaultMember;
    }

    /**
     * Returns null when the mobile is no member; otherwise a new PersonBaseInfoData carrying the
     * member's name.
     */
    private PersonBaseInfoData findPersonBaseInfo(String _mobile) {
        MemberData md = this.findMember(_mobile);
        if(md == null) {
            return null;
        }
        String enterCode = getMyEnterCode();
        PersonBaseInfoData pbi = new PersonBaseInfoData();
        if(!TextUtils.equals(md.enter_code, enterCode)) {
            List<Orgnization> orgs = this.orgMap.get(md.enter_code);
            if(orgs != null && orgs.size() > 0 && !TextUtils.isEmpty(orgs.get(0).real_name)) {
                pbi.name = md.name;
            } else {
                pbi.name = md.name;
            }
        } else {
            pbi.name = md.name;
        }
        return pbi;
    }

    /**
     * Runs the server query on a new thread, and the callback is invoked on that thread. A server
     * "visible" of "0" reports hidden and any other value reports shown. If the call fails or the
     * key is missing, member.visible decides instead: non-empty and not "0" means shown. Only
     * V_HIDDEN or V_SHOWN is reported.
     */
    public void fetchVisibility(final MemberData member, final VisibilityCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ContactApi api = new ContactApi(mContext);
                ApiResult ret = api.getVisibility(member.enter_code, member.mobile);
                try {
                    if (ret.isSuccess()) {
                        if (ret.getData() != null && ret.getData() instanceof JSONObject) {
                            if (((JSONObject) ret.getData()).has("visible")) {
                                if ("0".equals(((JSONObject) ret.getData()).getString("visible"))) {
                                    if (callback != null) {
                                        callback.onVisibilityResult(VisibilityCallback.V_HIDDEN);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onVisibilityResult(VisibilityCallback.V_SHOWN);
                                    }
                                }
                                // Returning here keeps the member.visible fallback from sending a
                                // second result.
                                return;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(member.visible) && !"0".equals(member.visible)) {
                        if (callback != null) {
                            callback.onVisibilityResult(VisibilityCallback.V_SHOWN);
                        }
                    } else {
                        if (callback != null) {
                            callback.onVisibilityResult(VisibilityCallback.V_HIDDEN);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Returns the live map that refreshMembers replaces, so holders of an old reference keep the
     * previous data.
     */
    public HashMap<String,ArrayList<Orgnization>> getOrgMap(){
        return orgMap;
    }

    /**
     * The callback runs on the worker thread. It is called only when the request succeeds and its
     * data is a StaffInfo; in every other case no callback is made.
     */
    public void fetchStaffInfo(final MemberData member, final StaffInfoCallback callback) {
        new Thread() {
            @Override
            public void run() {
                EnterpriseApi api = new EnterpriseApi(mContext);
                ApiResult ret = api.fetchStaffInfo(member.mobile, member.enter_code);
                try {
                    if (ret.isSuccess()) {
                        if (ret.getData() != null && ret.getData() instanceof StaffInfo) {
                            if (callback != null) {
                                callback.onStaffInfo((StaffInfo) ret.getData());
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * True only for a non-empty code whose entry is a non-empty list; false while orgMap is still
     * null.
     */
    public boolean hasOrganization(String enterCode) {
        boolean ret = false;
        if(TextUtils.isEmpty(enterCode)) return ret;
        if(orgMap == null) return ret;
        if (orgMap.containsKey(enterCode)) {
            ArrayList<Orgnization> orgs = orgMap.get(enterCode);
            ret = orgs != null && orgs.size() > 0;
        }
        return ret;
    }

    /**
     * compareAndSet lets only one refresh run; a concurrent caller returns at once without
     * waiting. The maps are replaced one by one, so a failure midway leaves the earlier fields new
     * and the later ones old. The finally block always clears the flag. refreshing must already
     * exist, which initDatabase ensures.
     */
    public void refreshMembers() {
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }

        try {
            Log.debug("ContactController", "refreshMembers start");
            this.memberMap = this.memberDao.mapMembersByMobile();
            this.orgMap = this.orgDao.getOrgs();
            this.linkManFriends = this.linkManManager.getAllFriends();
            this.mobileCache = new HashMap<String, String>();
            this.myEnterCode = MyApplication.getInstance().settings.getEnterCode();
            this.nickNameMap = new HashMap<String, NickNameBean>();
            this.safetyAuthMap = UserSafetyAuthController.getInstance().getAllCachedAuth();
            this.aiAccountMap = this.aiAccountManager.getCachedAis();
            this.publicAccountMap = PublicAccountManager.getInstance().getAccountMap();
            Log.debug("ContactController", "refreshMembers end");
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            refreshing.set(false);
        }
    }

    /**
     * Sends args to saveMemberField on a new thread and passes the raw result to the listener on
     * that thread, success or not.
     */
    public void updateMemberInfo(final MemberData member, final String args, final RequestDialogHelper.ResultListener listener) {
        new Thread() {
            @Override
            public void run() {
                ContactApi api = new ContactApi(mContext);
                ApiResult ret = api.saveMemberField(member.enter_code, member.mobile, args);
                if (listener != null) {
                    listener.finish(ret);
                }
            }
        }.start();
    }

    /**
     * A mobile found in the address book is reported hidden at once. Otherwise the first matching
     * member record goes to fetchVisibility, which answers asynchronously. With neither, hidden is
     * reported synchronously.
     */
    public void checkVisible(String mobile, VisibilityCallback callback) {
        if(ContactDao.getInstance(MyApplication.getInstance()).hasContact(mobile)) {
            if(callback != null)
                callback.onVisibilityResult(VisibilityCallback.V_HIDDEN);
            return;
        }
        List members = new MemberHelper(UserSession.getInstance()
                .getUsername()).searchMembers(mobile);
        if(members != null && members.size() > 0) {
            fetchVisibility((MemberData)members.get(0), callback);
            return;
        }
        if(callback != null)
            callback.onVisibilityResult(VisibilityCallback.V_HIDDEN);
    }

    /**
     * May run more than once. It first unregisters everything an earlier run added, so listeners
     * are never registered twice. refreshMembers runs before the listeners are created, so
     * linkManFriends exists when their callbacks edit it.
     */
    @Override
    public void initDatabase() {
        Log.debug("ContactController", "initDatabase start");
        if (this.linkManListener != null) FriendController.removeListener(this.linkManListener);
        if (this.myEnterReceiver != null) AppUtil.unregisterLocalReceiver(mContext, this.myEnterReceiver);
        if (this.nickNameListener != null) MyApplication.getInstance().removeListener("LISTENER_LoadNickname", this.nickNameListener);
        if (this.safetyAuthListener != null) MyApplication.getInstance().removeListener("LISTENER_LoadUserSafetyAuth", this.safetyAuthListener);
        if (this.aiAidListener != null) MyApplication.getInstance().removeListener("LISTENER_queryAiAidDetailByImAccount", this.aiAidListener);
        if (this.publicAccountListener != null) MyApplication.getInstance().removeListener("LISTENER_LoadPublicAccountNickname", this.publicAccountListener);
        this.memberDao = new MemberHelper(UserSession.getInstance().getUsername());
        this.orgDao = new CategoryStore(UserSession.getInstance().getUsername());
        this.linkManManager = new FriendController(mContext);
        this.aiAccountManager = new AiManager(mContext);
        // Kept across re-runs so that a refresh already in progress keeps its flag.
        if (refreshing == null) {
            this.refreshing = new AtomicBoolean(false);
        }
        this.refreshMembers();
        this.contactStore = ContactDao.getInstance(this.mContext);
        // Keeps linkManFriends in step with friend changes in place. Friends are matched by
        // case-insensitive mobile here, while the name lookups compare with exact equals.
        this.linkManListener = new FriendController.FriendListener() {
		    @Override
		    public void onFriendsLoaded(List<LinkManFriend> list) {
                // A null list is ignored. Otherwise the current contents are replaced, which
                // relies on the list from getAllFriends being mutable.
                if (list == null) return;
                linkManFriends.clear();
                linkManFriends.addAll(list);
		    }

		    @Override
		    public void onRemarkChanged(LinkManFriend person) {
                if (person == null) return;
                Iterator<LinkManFriend> i = linkManFriends.iterator();
                LinkManFriend f = null;
                while (i.hasNext()) {
                    f = i.next();
                    if (f.mobile.equalsIgnoreCase(person.mobile)) {
                        break;
                    } else {
                        f = null;
                    }
                }
                if (f != null) {
                    f.remark = person.remark;
                }
		    }

		    @Override
		    public void onFriendAdded(LinkManFriend person) {
                if (person == null) return;
                Iterator<LinkManFriend> i = linkManFriends.iterator();
                LinkManFriend f = null;
                while (i.hasNext()) {
                    f = i.next();
                    if (f.mobile.equalsIgnoreCase(person.mobile)) {
                        break;
                    } else {
                        f = null;
                    }
                }
                // Adds the friend only when no entry has the same mobile, so duplicates are not
                // created.
                if (f == null) {
                    linkManFriends.add(person);
                }
		    }

		    @Override
		    public void onFriendDeleted(LinkManFriend person) {
                if (person == null) return;
                Iterator<LinkManFriend> i = linkManFriends.iterator();
                LinkManFriend f = null;
                while (i.hasNext()) {
                    f = i.next();
                    if (f.mobile.equalsIgnoreCase(person.mobile)) {
                        break;
                    } else {
                        f = null;
                    }
                }
                if (f != null) {
                    linkManFriends.remove(f);
                }
		    }
        };
        FriendController.addListener(this.linkManListener);

        // When the user's enterprise changes, myEnterCode is reloaded so that findMember prefers
        // the new enterprise's member record.
        this.myEnterReceiver = new OnNotiReceiver();
        this.myEnterReceiver.registerNotification("ONCON_MYENTER_CHANGEED",
                new OnNotiReceiver.OnNotificationListener() {

                    @Override
                    public void onNotification(String notification) {
                        if ("ONCON_MYENTER_CHANGEED".equals(notification)) {
                            myEnterCode = MyApplication.getInstance().settings.getEnterCode();
                        }
                    }
                });
        IntentFilter filter = new IntentFilter("ONCON_MYENTER_CHANGEED");
        AppUtil.registerLocalReceiver(mContext, this.myEnterReceiver, filter);
        
        // Each initialization starts with an empty display-name cache.
        this.displayNameCache = new HashMap<String, String>();
        this.nickNameListener = new NickNameListener() {

            @Override
            public void onNickNameLoaded(ApiResult _ret) {
                // Only successful results carrying a NickNameBean are cached; any other result is
                // ignored.
                if(_ret.isSuccess() && _ret.getObject() instanceof NickNameBean) {
                    NickNameBean name = (NickNameBean) _ret.getObject();
                    cacheNickName(name);
                }
            }
        };
        MyApplication.getInstance().addListenerAt("LISTENER_LoadNickname", nickNameListener, 0);

        this.safetyAuthListener = new AuthCallback() {
            @Override
            public void onUserSafetyAuth(UserSafetyAuth auth) {
                cacheSafetyAuth(auth);
            }
        };
        MyApplication.getInstance().addListener("LISTENER_LoadUserSafetyAuth", safetyAuthListener);

        this.aiAidListener = new ResultCallback() {
            @Override
            public void onResult(ApiResult _ret) {
                // Stores the AI info by imAccount. The next name lookup then reads it, ending the
                // abbreviated-name placeholder.
                if (_ret.getObject() instanceof AiInfo) {
                    AiInfo aiInfo = (AiInfo)_ret.getObject();
                    aiAccountMap.put(aiInfo.imAccount,aiInfo);
                }

            }
        };
        MyApplication.getInstance().addListenerAt("LISTENER_queryAiAidDetailByImAccount", aiAidListener, 0);

        this.publicAccountListener = new ResultCallback() {
            @Override
            public void onResult(ApiResult _ret) {
                // Stores the account by id, which the public-account branches of the name lookups
                // read.
                if(_ret.getData() instanceof PublicAccountData) {
                    PublicAccountData d =(PublicAccountData) _ret.getData();
                    publicAccountMap.put(d.id,d);
                }
            }
        };
        MyApplication.getInstance().addListenerAt("LISTENER_LoadPublicAccountNickname", publicAccountListener, 0);
        Log.debug("ContactController", "initDatabase end");
    }

    /**
     * Uses only in-memory sources (special ids, friend remarks, member names, the display cache)
     * and triggers no fetch. Returns "" instead of a placeholder when none match or an error
     * occurs.
     */
    public String getDisplayNameOrEmpty(String _mobile) {
        try {
            if(TextUtils.isEmpty(_mobile)) return "";
            if(messageCenterId.equals(_mobile)) return mContext.getString(R.string.messageCenter_2);
            if(AppSettings.feedbackMobile.equals(_mobile)) return mContext.getString(R.string.feedback);
			if(secondMessageCenterId.equals(_mobile)) return mContext.getString(R.string.messageCenter_4);
            Iterator<LinkManFriend> i = this.linkManFriends.iterator();
            LinkManFriend f;
            while(i.hasNext()) {
                f = i.next();
                if(_mobile.equals(f.mobile)) {
                    return f.remark;
                }
            }

            PersonBaseInfoData base = this.findPersonBaseInfo(_mobile);
            if(base != null) {
                return base.name;
            }

            String name = this.getDisplayNameCache().get(_mobile);
            if(!TextUtils.isEmpty(name)) {
                return name;
            }
        }catch (Exception e) {
            Log.error(e);
        }

        return "";
    }

    /**
     * Tries three tiers: the memory cache, then the local nickname store, then a server call made
     * on the calling thread. A server result is written to both the store and the memory cache.
     * When the server fails, the store's empty or null value is returned.
     */
    public String getMobileOf(String _uid) {
        if(this.mobileCache.containsKey(_uid))
            return mobileCache.get(_uid);
        String mobile = this.getNickNameStore().getMobile(_uid);
        if(!TextUtils.isEmpty(mobile)) {
            this.mobileCache.put(_uid, mobile);
            return mobile;
        }
        ContactApi api = new ContactApi(mContext);
        ApiResult ret = api.getMobileByUid(_uid);
        if(ret.isSuccess() && ((JSONObject)ret.getData()).has("mobile")) {
            try {
                mobile = ((JSONObject)ret.getData()).getString("mobile");
                if(!TextUtils.isEmpty(mobile)) {
                    this.getNickNameStore().saveMobile(_uid, mobile);
                    this.mobileCache.put(_uid, mobile);
                    return mobile;
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
        return mobile;
    }

    /**
     * Includes group nicknames for _groupId, with no format preservation and no suffix.
     */
    public PersonEnterInfoData getPersonInfo(String _mobile, String _groupId) {
        return this.resolveInfo(_mobile, _groupId, false, false);
    }

    public String getDisplayName(final String _mobile) {
        return getDisplayNameWithOptions(_mobile, false, false);
    }

    /**
     * Follows the same order as resolveInfo but returns only a name and skips group nicknames. A
     * cached public account is refreshed only when its updtime is not today. Returns "" for an
     * empty id and the abbreviated stripped mobile when nothing matches.
     */
    public String getDisplayNameWithOptions(String _mobile, boolean _preserveFormat, boolean _appendSuffix) {
        String ret = _mobile;
        try {
            if(TextUtils.isEmpty(_mobile)) return "";
            if(messageCenterId.equals(_mobile)) return mContext.getString(R.string.messageCenter_2);
            if(AppSettings.feedbackMobile.equals(_mobile)) return mContext.getString(R.string.feedback);
			if(secondMessageCenterId.equals(_mobile)) return mContext.getString(R.string.messageCenter_4);
            if(StringUtils.isAiAccount(_mobile)) {
                if(aiAccountMap != null && aiAccountMap.containsKey(_mobile)) {
                    AiInfo e = aiAccountMap.get(_mobile);
                    if(!DateUtils.isSameDay(e.lastUsedTime))
                        aiAccountManager.prefetchAi(_mobile);
                    return e.getName();
                }
                aiAccountManager.prefetchAi(_mobile);
                return MessageUtils.abbreviateName(MessageUtils.stripChinaCountryCode(_mobile));
            }
			if(StringUtils.isPublicAccount(_mobile)) {
                if(publicAccountMap != null && publicAccountMap.containsKey(_mobile)) {
                    PublicAccountData d = publicAccountMap.get(_mobile);
                    if(!DateUtils.isSameDay(d.updtime))
                        PublicAccountManager.getInstance().refreshAccount(_mobile);
                    return d.getName();
                }
				PublicAccountManager.getInstance().refreshAccount(_mobile);
                return _mobile;
            }

            Iterator<LinkManFriend> it = linkManFriends.iterator();
            LinkManFriend p = null;
            while (it.hasNext()) {
                p = it.next();
                if (_mobile.equals(p.mobile)) {
                    ret = p.remark;
                    return ret;
                }
            }

            if(AppSettings.useSafetyAuthName) {
                String authName = this.lookupSafetyAuthName(_mobile);
                if(!TextUtils.isEmpty(authName)) {
                    // Caching the auth name lets getDisplayNameOrEmpty, which never consults auth
                    // records, return it too.
                    this.cacheDisplayName(_mobile, authName);
                    return authName;
                }
            }

            PersonBaseInfoData base = this.findPersonBaseInfo(_mobile);
            if (base != null) {
                ret = base.name;
                return ret;
            }

            Iterator<Orgnization> t = null;
            List<Orgnization> o = orgMap.get(_mobile);
            if (o != null && o.size() > 0) {
                t = o.iterator();
                Orgnization mem = null;
                while (t.hasNext()) {
                    mem = t.next();
                    if (mem.enter_code.equals(_mobile)) {
                        ret = mem.real_name;
                        return ret;
                    }
                }
            }

            String name = this.getDisplayNameCache().get(_mobile);
            if(!TextUtils.isEmpty(name)) {
                return name;
            }

            // The same four-form address-book match as in resolveInfo; a match is cached for later
            // lookups.
            if(DeviceUtils.hasPermission(mContext, Manifest.permission.READ_CONTACTS) && this.contactStore != null) {
                List<FriendData> friends = this.contactStore.queryFriends(StringUtils.stripCountryCode(_mobile));
                if (friends != null && friends.size() > 0) {
                    Iterator<FriendData> friendIterator = friends.iterator();

                    while (friendIterator.hasNext()) {
                        FriendData friend = friendIterator.next();
						String mobile = "00254".equals(UserSession.getInstance().getCountryCode())?"0"+_mobile.replaceFirst(UserSession.getInstance().getCountryCode(), ""):_mobile.replaceFirst(UserSession.getInstance().getCountryCode(), "");
						String mobileStandard = _mobile.startsWith("00")?_mobile.replaceFirst("00", "+"):_mobile;
						StringBuilder sb = new StringBuilder();
						sb.append("0");
						sb.append(StringUtils.stripCountryCode(friend.mobile));
						String friendLocalMobile = sb.toString();
                        if (_mobile.equals(friend.mobile) || mobile.equals(friend.mobile) || mobile.equals(friendLocalMobile) || mobileStandard.equals(friend.mobile)) {
                            this.cacheDisplayName(_mobile, friend.contactName);
                            ret = friend.contactName;
                            return ret;
                        }
                    }
                }
            }

            NickNameBean nickName;
            // The two branches differ only in whether the number is normalized before the nickname
            // lookup.
            if(_preserveFormat) {
                nickName = NickNameData.getInstance().loadNickNameEverDay(_mobile);
                if(nickName != null && !StringUtils.isBlank(nickName.name)) {
                    this.cacheNickName(nickName);
                    ret = _appendSuffix?nickName.name + nickSuffix:nickName.name;
                    return ret;
                }
            } else {
                nickName = NickNameData.getInstance().loadNickNameEverDay(StringUtils.normalizeMobile(_mobile));
                if (nickName != null && !StringUtils.isBlank(nickName.name)) {
                    this.cacheNickName(nickName);
                    ret = _appendSuffix?nickName.name + nickSuffix:nickName.name;
                    return ret;
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

        // Also reached after any caught exception.
        ret = MessageUtils.abbreviateName(MessageUtils.stripChinaCountryCode(_mobile));
        return ret;
    }

    /**
     * Unregisters all listeners and the receiver and clears the shared loaders. Setting instance
     * to null means the next getInstance builds a new controller, which needs initDatabase again.
     */
    @Override
    public void onDestroy() {
        memberDao = null;
        this.contactStore = null;
        orgDao = null;
        FriendController.removeListener(linkManListener);
        MyApplication.getInstance().removeListener("LISTENER_LoadNickname", this.nickNameListener);
        MyApplication.getInstance().removeListener("LISTENER_LoadUserSafetyAuth", this.safetyAuthListener);
        MyApplication.getInstance().removeListener("LISTENER_queryAiAidDetailByImAccount", this.aiAidListener);
        MyApplication.getInstance().removeListener("LISTENER_LoadPublicAccountNickname", this.publicAccountListener);
        if(this.myEnterReceiver != null) {
            AppUtil.unregisterLocalReceiver(mContext, this.myEnterReceiver);
        }
        PersonInfoLoader.clear();
        ContactDao.clearAll();
        if(this.displayNameCache != null) {
            this.displayNameCache.clear();
            this.displayNameCache = null;
        }
        instance = null;
    }

    /** The display name of the user with this user name (uid), through the uid's mobile. */
    public String getDisplayNameByUsername(String _username) {
        return getDisplayName(getMobileOf(_username));
    }

    /** The enterprise member's name, or "" when the mobile is no member. */
    public String getMemberName(String _mobile) {
        // A member whose name is null also yields "".
        MemberData md = this.findMember(_mobile);
        return md == null || md.name == null ? "" : md.name;
    }

    /** The remark the user gave this friend, or "" when the mobile is no friend. */
    public String getRemarkName(String _mobile) {
        if (this.linkManFriends != null) {
            for (LinkManFriend f : this.linkManFriends) {
                if (TextUtils.equals(_mobile, f.mobile)) {
                    return f.remark == null ? "" : f.remark;
                }
            }
        }
        return "";
    }

    /** The nickname the user chose, from the nickname store, or "" when none is known. */
    public String getNickname(String _mobile) {
        // Checks the in-memory map first (when it exists), then the daily-cached loader, without
        // caching what the loader returns.
        NickNameBean name = this.nickNameMap == null ? null : this.nickNameMap.get(_mobile);
        if (name == null) {
            name = NickNameData.getInstance().loadNickNameEverDay(_mobile);
        }
        return name == null || name.name == null ? "" : name.name;
    }

    /** The name the phone's address book has for the mobile, or "". */
    public String getContactName(String _mobile) {
        // Queries with the number as given, with no prefix variants, and uses only the first
        // match.
        List<FriendData> contacts = ContactDao.getInstance(mContext).queryByMobile(_mobile);
        return contacts == null || contacts.isEmpty() || contacts.get(0).contactName == null ? "" : contacts.get(0).contactName;
    }

    public String getFullDisplayName(String _mobile) {
        return getFullDisplayNameOf(_mobile, "");
    }

    /**
     * Appends "@" and the enterprise name when one exists. For example, name "Ann" with enterprise
     * name "Sales" gives "Ann@Sales"; without an enterprise name the result is just "Ann".
     */
    public String getFullDisplayNameOf(String _mobile, String _groupId) {
        PersonEnterInfoData ed = this.resolveInfo(_mobile, _groupId, false, false);
        String ret = ed.name;
        String enterName = ed.getEnterName4IM();
        return !TextUtils.isEmpty(enterName)?ret + "@" + enterName:ret;
    }

    /**
     * Passes an empty group id, so group nicknames are never consulted.
     */
    public PersonEnterInfoData getPersonEnterInfo(String _mobile) {
        return this.resolveInfo(_mobile, "", false, false);
    }

    /**
     * Within this class, only V_HIDDEN and V_SHOWN are ever passed to onVisibilityResult.
     */
    public interface VisibilityCallback {
        int V_HIDDEN = 0;
        int V_SHOWN = 1;
        int V_UNKNOWN = 2;
        void onVisibilityResult(int visibility);
    }

    public interface StaffInfoCallback {
        void onStaffInfo(StaffInfo info);
    }

    /**
     * Returns "" when the mobile is no member; otherwise the member's sex field as stored, which
     * may itself be null.
     */
    public String getSex(String _mobile) {
        MemberData md = this.findMember(_mobile);
        if (md != null) {
            return md.sex;
        } else {
            return "";
        }
    }

}
