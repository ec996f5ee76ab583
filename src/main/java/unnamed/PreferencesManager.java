/*
 * Stores the app's settings, flags, timestamps and cached server data in Android
 * SharedPreferences, with each value reached through a get/set pair for one key. Most values live
 * in the file opened by the inner InstallationPrefs helper in the constructor. Identity and role
 * data go to a second private file, which is opened on each call through the kept context. Keys
 * are global, prefixed with the current session's user key from getUserKey, or built whole by
 * getScopedKey, so per-user values follow whichever user UserSession reports at the moment of the
 * call. getLocationRule rebuilds the stored location rule and lays today's exception or weekday
 * timing onto it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.Constants;
import com.ralreno.core.util.CryptUtil;
import com.ralreno.core.util.DateUtil;
import com.ralreno.core.util.EncodeUtil;
import com.ralreno.core.util.LocaleConfig;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TextCodec;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.update.VersionUtil;
import com.ralreno.onloc.receiver.LocationRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置管家程序相关设置.
 */
public class PreferencesManager {
	/**
	 * File name handed to InstallationPrefs; renaming it would open a different file and leave
	 * every stored value behind under the old name.
	 */
	public static final String PREF_NAME = "onloc.pref";
	/**
	 * Version handed to InstallationPrefs together with PREF_NAME; getVersion reports this same
	 * constant rather than anything read from storage.
	 */
	public static final int PREF_VERSION = 1;

	/**
	 * Kept for the calls that open other preference files by name: the individuation file for
	 * identity and roles, and the UserSession file read by hasSavedCredentials.
	 */
	private Context context;
	/**
	 * Owns the main preference file; the constructor takes prefs from it once, and every plain
	 * getter and setter then goes through prefs.
	 */
	private InstallationPrefs helper;
	private SharedPreferences prefs = null;
	/**
	 * Global key used exactly as written, leading space included, so any other reader of this flag
	 * must use the identical string; it carries no user key, so all accounts on the device share
	 * the flag.
	 */
	private String registerFaceSdkKey = " RegisterArcSoftFaceSDK";
	/**
	 * Same pattern as registerFaceSdkKey: a literal global key with a leading space, read and
	 * written only by isRegisterFace and setRegisterFace.
	 */
	private String isRegisterFaceKey = " IsRegisterFace";
	/**
	 * The preference file is opened once here, so a manager is usable as soon as it is built; the
	 * user key, by contrast, is recomputed on every call.
	 */
	public PreferencesManager(Context context) {
		this.context = context;
		helper = new InstallationPrefs(context);
		prefs = helper.getPreferences();
	}
	
	/**
	 * Looks through the rule's exception entries for one dated today. For a type "1" entry it
	 * overwrites the rule's day start, day end and interval with that entry's values. Returns true
	 * for the first entry dated today, whatever its type, and that result tells getLocationRule
	 * not to apply a weekday override. Returns false when the list is null, empty or has no entry
	 * for today.
	 */
	private boolean applyExceptionRule(LocationRule rl) {
		String today = DateUtil.getDate("-");
		// Each non-null element must be a Map holding exceptionTime and exceptionType;
		// dayStartTime, dayEndTime and interval are cast to String, so they must be strings or
		// absent.
		List el = rl.getExceptionRule();
		boolean matched = false;
		if (el != null) {
			for (int i = 0; i < el.size(); i++) {
				Map m = (Map) el.get(i);
				if (m == null) {
					continue;
				}
				
				// Only an exact match counts: the stored exceptionTime is trimmed and compared
				// with today's string from DateUtil.getDate("-"), so both must use the same
				// layout.
				if (today.compareTo(m.get("exceptionTime").toString().trim()) == 0) {
					String exceptionType = m.get("exceptionType").toString().trim();
					//1代表时间段特殊
					if ("1".equals(exceptionType)) {
						// A type "1" entry replaces all three timing fields; a field missing from
						// the map is passed on as null.
						rl.setDayStartTime((String)m.get("dayStartTime"));
						rl.setDayEndTime((String)m.get("dayEndTime"));
						rl.setInteval((String)m.get("interval"));
					}
					// Reached for every type once the date matches, so an entry of any other type
					// still ends the search and blocks the weekday rule, leaving the parsed day
					// times and interval in force for today.
					matched = true;
					return matched;
				}
			}
		}
		return matched;
	}
	
	/**
	 * Applies the first weekly entry whose weekday equals DateUtil.getWeekday(), copying its day
	 * start, day end and interval onto the rule, and returns whether an entry matched. A null list
	 * or no matching entry leaves the rule as parsed.
	 */
	private boolean applyWeekRule(LocationRule rl) {
		String weekDay = DateUtil.getWeekday();
		List wm = rl.getWeekPurchase();
		boolean matched = false;
		if (wm != null) {
			for (int i = 0; i < wm.size(); i++) {
				Map m = (Map) wm.get(i);
				if (m == null) {
					continue;
				}
				// The stored weekday is trimmed and must equal the helper's weekday string
				// exactly; because of the break, later entries for the same day are never
				// consulted.
				if (weekDay.compareTo(m.get("weekday").toString().trim()) == 0) {
					rl.setDayStartTime((String)m.get("dayStartTime"));
					rl.setDayEndTime((String)m.get("dayEndTime"));
					rl.setInteval((String)m.get("interval"));
					matched = true;
					break;
				}
			}
		}
		return matched;
	}
	
	/**
	 * Pairs with encryptWithKey: both use CryptUtil's text variants with Constants.CRYPT_KEY.
	 * Values written by one are read back only through the other, not through the
	 * CryptUtil.decrypt used a few methods below.
	 */
	private static String decryptWithKey (String str) {
        return CryptUtil.decryptText(str, Constants.CRYPT_KEY);
    }

	/**
	 * Deletes the rule key outright, and getLocationRule then returns null. setLocationRule(null)
	 * gives the same read result but stores an empty string instead.
	 */
	public void clearLocationRule() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("locationRule");
		editor.commit();
	}

    private static String encryptWithKey (String str) {
        return CryptUtil.encryptText(str, Constants.CRYPT_KEY);
    }
    
	/**
	 * Same KeyEncoder.encode as encodeKey; used here only for the name of the individuation
	 * preference file.
	 */
	private String encodeFileName(String fileName) {
		return KeyEncoder.encode(fileName);
	}


	/**
	 * Wraps KeyEncoder.encode for key names in the individuation file; a getter and its setter
	 * must build the identical raw string before encoding to reach the same entry.
	 */
	private String encodeKey(String key) {
		return KeyEncoder.encode(key);
	}

    /**
     * Returns the current user's stored id, decrypted with CryptUtil.decrypt and
     * Constants.CRYPT_KEY. An empty or absent entry comes back as "" without a decrypt attempt.
     */
    public String getAlipayUserId() {
        // The key is the encoded digest of the user key plus ":alipayUserId". setAlipayUserId
        // builds it the same way, and the two expressions must stay identical or stored ids become
        // unreachable.
        String key = EncodeUtil.encode(EncodeUtil.digest((getUserKey() + ":alipayUserId").getBytes()));
        String encryptedId = prefs.getString(key, "");
        String ret = encryptedId;
        if (!TextUtils.isEmpty(encryptedId)) {
            ret = CryptUtil.decrypt(encryptedId, Constants.CRYPT_KEY);
        }
        return ret;
    }

    /**
     * Builds a per-user key by joining the normalized username and the name with a colon, then
     * encoding the whole joined string when Constants.ENCODE_USER_KEY is set. With encoding off,
     * user key u1 and name LuckyPacketToken give u1:LuckyPacketToken. With encoding on, the result
     * differs from getUserKey() + ":" + name, which encodes only the username, so a value cannot
     * move between the two schemes without being rewritten.
     */
    private static String getScopedKey(String key) {
        key = StringUtil.normalize(UserSession.getInstance().getUsername()) + ":" + key;
        if (Constants.ENCODE_USER_KEY) {
        	key = EncodeUtil.encode(key.getBytes());
        }
        return key;
    }
    
    /**
     * Returns the current session's normalized username, encoded when Constants.ENCODE_USER_KEY is
     * set, for callers to prefix onto their own suffix. It is read from UserSession on every call.
     * After a user switch the same manager therefore reads and writes the new user's entries, and
     * the old user's values stay in the file.
     */
    private static String getUserKey() {
        String username = StringUtil.normalize(UserSession.getInstance().getUsername());
        if (Constants.ENCODE_USER_KEY) {
        	username = EncodeUtil.encode(username.getBytes());
        }
        return username;
    }

    /**
     * Reports the constant PREF_VERSION, not a version stored in the file.
     */
    public int getVersion() {
		return PREF_VERSION;
	}

	/**
	 * True when today falls inside the rule's start and end dates, both ends included. The
	 * comparison is on strings, so the rule dates must use the same fixed layout as
	 * DateUtil.getDate("-") for the order to match the calendar.
	 */
	private boolean isInRuleTime(LocationRule rl) {
		String today = DateUtil.getDate("-");
		return ((today.compareTo(rl.getRuleStartTime()) >= 0) && (today.compareTo(rl
				.getRuleEndTime()) <= 0));
	}
    
    /**
     * Stores the id under the same digest key that getAlipayUserId reads. A non-empty id is
     * encrypted with CryptUtil.encrypt first, while an empty or null id is written as given.
     */
    public void setAlipayUserId(String alipayUserId) {
        String key = EncodeUtil.encode(EncodeUtil.digest((getUserKey() + ":alipayUserId").getBytes()));
        // 先进行加密
        if (!TextUtils.isEmpty(alipayUserId)) {
            alipayUserId = CryptUtil.encrypt(alipayUserId, Constants.CRYPT_KEY);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, alipayUserId);
        editor.commit();
    }

    /**
     * Saves the rule as the JSON from toJsonString, committing synchronously; getLocationRule
     * parses it back on every read.
     */
    public void setLocationRule(LocationRule lr) {
		SharedPreferences.Editor editor = prefs.edit();
		if (lr == null) {
			// A null rule writes an empty string rather than removing the key, and getLocationRule
			// reads that back as no rule, just as after clearLocationRule.
			editor.putString("locationRule", "").commit();
			return;
		}
		String strLR = lr.toJsonString();
		// The full rule JSON goes to the debug log on every save.
		Log.debug(Constants.LOG_TAG, "LocationRule:" + strLR);
		editor.putString("locationRule", strLR).commit();
	}

    public String getCwtData() {
        return prefs.getString("CwtData", "");
    }
    
	/**
	 * Rebuilds the rule from its stored JSON. Only while today is within the rule's date range
	 * does it overlay today's timing: a matching exception entry first, otherwise a matching
	 * weekday entry. Returns null when nothing, or an empty string, is stored. The overlay changes
	 * only the returned object, because the stored JSON is never rewritten here.
	 */
	public LocationRule getLocationRule() {
        String lrStr = prefs.getString("locationRule", "");
        LocationRule locationRule = null;
        if (!"".equals(lrStr)){
        	locationRule = new LocationRule();
        	locationRule.parseFromJsonStr(lrStr);
        }
        
        if (locationRule != null && isInRuleTime(locationRule)) {
        	// Order matters: an exception dated today, of any type, takes precedence and keeps the
        	// weekday entry from being applied; the weekday call's return value is not used.
        	if (applyExceptionRule(locationRule) == false) {
        		applyWeekRule(locationRule);
        	}
        }
		return locationRule;
	}
	
	/**
	 * Returns "" until setSystemLanguage has run; this key is separate from the defaultLanguage
	 * key used by getDefaultLanguage.
	 */
	public String getSystemLanguage() {
        return prefs.getString("systemLanguage", "");
	}
 
	public void setSystemLanguage(String language) {
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("systemLanguage", language);
        editor.commit();
	}
	
	public void setCwtData(String cwtData) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(cwtData);
        // getCwtData reads this value back and defaults to "".
        editor.putString("CwtData", cwtData);
        editor.commit();
    }
	
	public String getLocationRuleStr() {
        return prefs.getString("locationRuleStr", "");
    }

    public void setLocationRuleStr(String ruleStr) {
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("locationRuleStr", ruleStr);
        editor.commit();
	}

    /**
     * Kept as a string; returns "0" until setTakeTime has written one.
     */
    public String getTakeTime() {
        return prefs.getString("takeTime", "0");
    }
    
    public void setTakeTime(String takeTime) {
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("takeTime", takeTime);
        editor.commit();
	}
    
    public void setLogined(Boolean logined) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("logined", logined);
        editor.commit();
    }
    
    /**
     * Defaults to true, so a fresh install reports logged in until setLogined(false) is stored.
     */
    public Boolean getLogined() {
        return prefs.getBoolean("logined", true);
    }
    
    /**
     * A one-shot tip flag: it reads true until clearUrgeTip runs, and in this class only
     * clearUrgeTip writes the key, always with false.
     */
    public Boolean getUrgeTip() {
    	return prefs.getBoolean("urge_tip", true);
    }
    
    public void clearUrgeTip() {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("urge_tip",false);
        // apply writes to disk asynchronously, unlike the commit used by most setters here; reads
        // through the same prefs object still see false at once.
        editor.apply();
    }
    
    /**
     * Same one-shot pattern as getUrgeTip: true until clearUnreadTip stores false.
     */
    public Boolean getUnreadTip() {
    	return prefs.getBoolean("unread_tip", true);
    }
    
    public void clearUnreadTip() {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("unread_tip",false);
        editor.apply();
    }
    
    /**
     * Defaults to true until setMyTeamTip stores a value; the key is global, not per user.
     */
    public Boolean getMyTeamTip() {
    	return prefs.getBoolean("my_team_tip", true);
    }
    
    public void setMyTeamTip(Boolean myTeamTip) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("my_team_tip", myTeamTip);
        editor.commit();
    }
    
    public Boolean getCreateGroup() {
    	return prefs.getBoolean("create_group", true);
    }
    
    public void setCreateGroup(Boolean createGroup) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("create_group", createGroup);
        // Saved with apply, asynchronously, unlike the neighbouring setters.
        editor.apply();
    }
    
    public Boolean getAccountAndSafeNew() {
    	return prefs.getBoolean("account_and_safe_new", true);
    }
    
    public void setAccountAndSafeNew(Boolean accountAndSafeNew) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("account_and_safe_new", accountAndSafeNew);
        editor.commit();
    }
    
    public String getDisturbStartTime() {
    	return prefs.getString("disturbStartTime", "");
    }
    
    public void setDisturbStartTime(String disturbStartTime) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putString("disturbStartTime", disturbStartTime);
        editor.commit();
    }
    
    public String getDisturbEndTime() {
    	return prefs.getString("disturbEndTime", "");
    }
    
    public void setDisturbEndTime(String disturbEndTime) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putString("disturbEndTime", disturbEndTime);
        editor.commit();
    }

    /**
     * Defaults to false, so nothing counts as fetched until setNetUrlGetSuccess(true) is stored.
     */
    public boolean isNetUrlGetSuccess() {
        return prefs.getBoolean("isNetUrlGetSuccess", false);
    }

    public void setNetUrlGetSuccess(boolean success) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isNetUrlGetSuccess", success);
        editor.commit();
    }

    /**
     * Stored under the literal key "3g" and defaults to true.
     */
    public boolean isThreeGEnabled() {
        return prefs.getBoolean("3g", true);
    }

    public void setThreeGEnabled(boolean threeG) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("3g", threeG);
        editor.commit();
    }

    /**
     * Defaults to true when never set.
     */
    public boolean isNeedLock() {
        return prefs.getBoolean("isNeedLock", true);
    }

    public void setNeedLock(boolean lock) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isNeedLock", lock);
        editor.commit();
    }

    public boolean isLockShow() {
        return prefs.getBoolean("isLockShow", false);
    }

    /**
     * Reads the pattern stored for the current user and passes it through TextCodec.decode, the
     * reverse of the encode in setLockPattern. The key is the user key plus ":LockPattern", so
     * each account on the device keeps its own pattern.
     */
    public String getLockPattern() {
        return TextCodec.decode(prefs.getString(getUserKey() + ":LockPattern", ""));
    }

    public void setLockPattern(String lockPattern) {
        SharedPreferences.Editor editor = prefs.edit();
        // The pattern is stored encoded by TextCodec, never as given.
        editor.putString(getUserKey() + ":LockPattern", TextCodec.encode(lockPattern));
        editor.commit();
    }

    public void setField360ShowAppStore(boolean show) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(getUserKey() + ":field360ShowAPPstore", show);
    	editor.commit();
    }
    
    /**
     * Per user; false until setField360ShowAppStore stores true.
     */
    public boolean isField360ShowAppStore() {
        return prefs.getBoolean(getUserKey() + ":field360ShowAPPstore", false);
    }
    
    public void setOpenDisturbModel(boolean open) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isOpenDisturbModel", open);
        editor.commit();
    }

    
    /**
     * Global flag, not per user, and false by default.
     */
    public boolean isOpenDisturbModel() {
        return prefs.getBoolean("isOpenDisturbModel", false);
    }
    public void setOpenHandLockModel(boolean open) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isOpenHandLockModel", open);
        editor.commit();
    }
    
    public boolean isOpenHandLockModel() {
        return prefs.getBoolean("isOpenHandLockModel", false);
    }
    
    public void setLockShow(boolean isLockShow) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isLockShow", isLockShow);
        editor.commit();
    }

    public boolean isManageTeam() {
        // The default comes from Constants.DEFAULT_MANAGE_TEAM, so an unset value follows the
        // build's constant; the next three getters take their defaults from Constants the same
        // way.
        return prefs.getBoolean("isManageTeam", Constants.DEFAULT_MANAGE_TEAM);
    }

    public void setManageTeam(boolean manageTeam) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isManageTeam", manageTeam);
        editor.commit();
    }

    public boolean isCanChangeMobile() {
        return prefs.getBoolean("canChangeMobile", Constants.DEFAULT_CAN_CHANGE_MOBILE);
    }

    public void setCanChangeMobile(boolean canChangeMobile) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("canChangeMobile", canChangeMobile);
        editor.commit();
    }

    public boolean isShowFindPwd() {
        return prefs.getBoolean("showFindPwd", Constants.DEFAULT_SHOW_FIND_PWD);
    }

    public void setShowFindPwd(boolean showFindPwd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showFindPwd", showFindPwd);
        editor.commit();
    }

    public boolean isShowReg() {
        return prefs.getBoolean("showReg", Constants.DEFAULT_SHOW_REG);
    }

    public void setShowReg(boolean showReg) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showReg", showReg);
        editor.commit();
    }

    public boolean isShowUpdate() {
        // Global, and defaults to true.
        return prefs.getBoolean("isshowupdate", true);
    }

    public void setShowUpdate(boolean showUpdate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isshowupdate", showUpdate);
        editor.commit();
    }

    public boolean isCheckUpdateAuto() {
        // Per user, with the default taken from Constants.DEFAULT_CHECK_UPDATE_AUTO.
        return prefs.getBoolean(getUserKey() + ":CheckUpdateAuto", Constants.DEFAULT_CHECK_UPDATE_AUTO);
    }

    public void setCheckUpdateAuto(boolean checkUpdateAuto) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":CheckUpdateAuto", checkUpdateAuto);
        editor.commit();
    }

    public String getJxWorkName() {
        return prefs.getString("jxWorkName", "");
    }

    public void setJxWorkName(String jxWorkName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("jxWorkName", jxWorkName);
        editor.commit();
    }

    public String getJumpUrl() {
        return prefs.getString("jumpUrl", "");
    }

    public void setJumpUrl(String jumpUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("jumpUrl", jumpUrl);
        editor.commit();
    }
    
    /**
     * Returns 0 until a positive height has been stored.
     */
    public int getKeyboardHeight() {
        return prefs.getInt("keyboardHeight", 0);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        // Non-positive heights are dropped, so a zero or negative measurement never overwrites a
        // height already saved.
        if (keyboardHeight <= 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("keyboardHeight", keyboardHeight);
        editor.commit();
    }
    
    /**
     * Encrypts with encryptWithKey, even for an empty string, and stores under the getScopedKey
     * form of UserSafetyAuth, which getUserSafetyAuth builds the same way.
     */
    public void setUserSafetyAuth(String auth) {
        SharedPreferences.Editor editor = prefs.edit();
        auth = encryptWithKey(auth);
        editor.putString(getScopedKey("UserSafetyAuth"), auth);
        editor.commit();
    }
    
    public void setTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("time", time);
        editor.commit();
    }
    
    public String getTime() {
        return prefs.getString("time", "");
    }
    
    /**
     * Global flag, false until setReadPrivacy(true); it is separate from the per-key entries
     * behind hasReadPrivacy.
     */
    public boolean isReadPrivacy() {
        return prefs.getBoolean("ReadPrivacy", false);
    }

    public void setReadPrivacy(boolean enable) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ReadPrivacy", enable);
        editor.commit();
    }
    
    /**
     * The caller's key becomes the prefix, with ":HasReadPrivacy" appended, so each distinct key
     * has its own flag; the key is not combined with the user key.
     */
    public boolean hasReadPrivacy(String key) {
    	return prefs.getBoolean(key + ":HasReadPrivacy", false);
    }
    
    public void setHasReadPrivacy(String key, boolean has) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(key + ":HasReadPrivacy", has);
    	editor.commit();
    }
    
    public boolean hasShowRightNoti() {
    	return prefs.getBoolean("HasShowRightNoti", false);
    }
    
    public void setHasShowRightNoti(boolean has) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("HasShowRightNoti", has);
    	editor.commit();
    }

    /**
     * Returns "" when nothing is stored or the entry is empty, without calling decrypt; any other
     * value is decrypted with decryptWithKey.
     */
    public String getUserSafetyAuth() {        
        String userSafeTyAuth = prefs.getString(getScopedKey("UserSafetyAuth"), "");
        if (TextUtils.isEmpty(userSafeTyAuth)) {
            return "";
        }
        return decryptWithKey(userSafeTyAuth);
    }

    /**
     * The key joins the user key and the name with no colon, unlike most per-user keys here; 0
     * means never synced.
     */
    public long getSyncCompanyLastTime() {	//首次为0
        return prefs.getLong(getUserKey() + "synCompanyLastTime", 0);
    }
    
    public void setSyncCompanyLastTime(long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + "synCompanyLastTime", time);
        editor.commit();
    }
    
    public long getSyncContactsAllLastTime() {	//首次为0
        return prefs.getLong(getUserKey() + "synContactsAllLastTime", 0);
    }
    
    public void setSyncContactsAllLastTime(long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + "synContactsAllLastTime", time);
        editor.commit();
    }
    
    /**
     * String form under ":SyncContactsLasttime", defaulting to "0". It is a separate entry from
     * the long kept by getSyncContactsLastTime and setSyncContactsLastTime.
     */
    public String getSyncContactsLastTimeString() {	//首次为0
        return prefs.getString(getUserKey() + ":SyncContactsLasttime", "0");
    }
   
    public void setSyncContactsLastTimeString(String timeStr ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":SyncContactsLasttime", timeStr);
        editor.commit();
    }
    
    /**
     * A boxed Long from a primitive read; 0 until a time is saved.
     */
    public Long getMailInviteTemplateTime() {
		return prefs.getLong(getUserKey() + ":mailInviteTemplateTime", 0);
	}
    
    /**
     * time must not be null: putLong takes a primitive, so unboxing a null Long throws
     * NullPointerException. The sms and weibo template time setters below carry the same
     * requirement.
     */
    public void setMailInviteTemplateTime(Long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":mailInviteTemplateTime", time);
        editor.commit();
    }
    
    public String getMailInviteTemplate() {
		return prefs.getString(getUserKey() + ":mailInviteTemplate", "");
	}
    
    public void setMailInviteTemplate(String mailTemplate ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":mailInviteTemplate", mailTemplate);
        editor.commit();
    }
    
    public Long getSmsInviteTemplateTime() {
		return prefs.getLong(getUserKey() + ":smsInviteTemplateTime", 0);
	}
    
    public void setSmsInviteTemplateTime(Long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":smsInviteTemplateTime", time);
        editor.commit();
    }
    
    public String getSmsInviteTemplate() {
		return prefs.getString(getUserKey() + ":smsInviteTemplate", "");
	}
    
    public void setSmsInviteTemplate(String smsTemplate ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":smsInviteTemplate", smsTemplate);
        editor.commit();
    }
    
    public Long getWeiboInviteTemplateTime() {
		return prefs.getLong(getUserKey() + ":weiboInviteTemplateTime", 0);
	}
    
    public void setWeiboInviteTemplateTime(Long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":weiboInviteTemplateTime", time);
        editor.commit();
    }
    
    public String getWeiboInviteTemplate() {
		return prefs.getString(getUserKey() + ":weiboInviteTemplate", "");
	}
    
    public void setWeiboInviteTemplate(String weiboTemplate ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":weiboInviteTemplate", weiboTemplate);
        editor.commit();
    }
    
    /**
     * Global timestamp, 0 until set.
     */
    public long getSyncOnconMeAppTime() {
        return prefs.getLong("SyncOnconMeAppTime", 0);
    }
    
    public void setSyncOnconMeAppTime(long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("SyncOnconMeAppTime", time);
        editor.commit();
    }

    public String getContactsUpdateVersion(){
    	return prefs.getString(getUserKey() + ":ContactsUpdateVersion", "");
    }

    public void setContactsUpdateVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":ContactsUpdateVersion", version);
        // Saved with apply rather than commit, so the disk write happens asynchronously.
        editor.apply();
    }
    
    /**
     * Returned as a string; "0" until setShowHomepageTab stores a value.
     */
    public String getShowHomepageTab() {
		return prefs.getString(getUserKey() + ":isShowHomepageTab", "0");
	}

	public void setShowHomepageTab(String showHomepageTab) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":isShowHomepageTab", showHomepageTab);
		editor.commit();
	}

	public int getWorkbenchPos() {
		return prefs.getInt(getUserKey() + ":WorkbenchPos", 0);
	}

	/**
	 * Writes the ":WorkbenchPos" key read by getWorkbenchPos, which returns 0 when unset.
	 */
	public void setWorkbenchIndex(int WorkbenchPos) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getUserKey() + ":WorkbenchPos", WorkbenchPos);
		editor.commit();
	}

	public String getShowHomepageTabUrl() {
		return prefs.getString(getUserKey() + ":ShowHomepageTabUrl", "");
	}

	public void setShowHomepageTabUrl(String showHomepageTabUrl) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":ShowHomepageTabUrl", showHomepageTabUrl);
		editor.commit();
	}
	
	public String getShowHomepageTabTime() {
		return prefs.getString(getUserKey() + ":showHomepageTabTime", "");
	}

	public void setShowHomepageTabTime(String showHomepageTabTime) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":showHomepageTabTime", showHomepageTabTime);
		editor.commit();
	}
	
	public String getEnterName() {
		return prefs.getString(getUserKey() + ":enter_name", "");
	}

	public void setEnterName(String enterName) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":enter_name", enterName);
		editor.commit();
	}
	public String getEmpId() {
		return prefs.getString(getUserKey() + ":emp_id", "");
	}
	public void setEmpId(String empId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":emp_id", empId);
		editor.commit();
	}
	
	/**
	 * Defaults to 1 for a user who has never had a value stored.
	 */
	public int getLoginActionType() { 
		return prefs.getInt(getUserKey() + ":LoginActionType", 1);
	}

	public void setLoginActionType(int loginActionType) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getUserKey() + ":LoginActionType", loginActionType);
		editor.commit();
	}
	
	public boolean isFirstReg() {
		return prefs.getBoolean(getUserKey() + ":isFirstReg", false);
	}

	public void setFirstReg(boolean isFirstReg) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getUserKey() + ":isFirstReg", isFirstReg);
		editor.commit();
	}

	/**
	 * Reads any caller-named global key as a boolean and defaults to true. Flag names share the
	 * file with every other global key here, so a flag named like an existing key reads that same
	 * entry.
	 */
	public boolean isFlagEnabled(String flag) {
        return prefs.getBoolean(flag, true);
    }

    /**
     * Counterpart of isFlagEnabled; writes the caller's name as given, with no user prefix.
     */
    public void setFlag(String flag, boolean enabled) {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, enabled);
        editor.commit();
    }
    
    /**
     * A non-empty Constants.FIXED_ENTER_CODE always wins. Otherwise the current user's stored code
     * is returned, or "9999" when none is stored.
     */
    public String getEnterCode() {
		if (!TextUtils.isEmpty(Constants.FIXED_ENTER_CODE)) {
			return Constants.FIXED_ENTER_CODE;
		}
    	return prefs.getString(getUserKey() + ":enter_code", "9999");
    }
    
    /**
     * The default depends on the app version: "3.0" when
     * VersionUtil.isNewVersion(Constants.APP_VERSION, "5.3.6") holds, otherwise "2.0". A stored
     * value overrides either.
     */
    public String getContactNicknameQueryVersion(){
    	String defaultVal = "2.0";
    	if(VersionUtil.isNewVersion(Constants.APP_VERSION, "5.3.6")){
    		defaultVal = "3.0";
    	}
    	return prefs.getString(getUserKey() + ":M1_contact_nickname_queryVersion", defaultVal);
    }
    
    public void setContactNicknameQueryVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":M1_contact_nickname_queryVersion", version);
        editor.commit();
    }
    
    /**
     * Same version-dependent default as getContactNicknameQueryVersion, under its own per-user
     * key.
     */
    public String getQueryChatroomMemberNicknameVersion(){
    	String defaultVal = "2.0";
    	if(VersionUtil.isNewVersion(Constants.APP_VERSION, "5.3.6")){
    		defaultVal = "3.0";
    	}
    	return prefs.getString(getUserKey() + ":Query_chatroom_member_nicknameVersion", defaultVal);
    }
    
    public void setQueryChatroomMemberNicknameVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":Query_chatroom_member_nicknameVersion", version);
        editor.commit();
    }
    
    /**
     * The app version is part of the key, so after a version change the lookup hits a new key and
     * reports false again until setHasCheckedNotiPermission runs.
     */
    public boolean hasCheckedNotiPermission() {
        return prefs.getBoolean(getUserKey() + ":" + Constants.APP_VERSION + ":hasCheckNotiPermission", false);
    }
    public void setHasCheckedNotiPermission(boolean hasChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":" + Constants.APP_VERSION + ":hasCheckNotiPermission", hasChecked);
        editor.commit();
    }
	
    /**
     * Reads the same per-user ":enter_code" key as getEnterCode, but with no fixed-code override
     * and "" as default, which lets callers tell an unset code from a stored "9999".
     */
    public String getUserEnterCode() {
    	return prefs.getString(getUserKey() + ":enter_code", "");
    }
    
    /**
     * Switches the current user's enterprise code. The per-user write, the analytics channel
     * update and the change broadcast happen only when the new code differs from getEnterCode(),
     * while the global code is written every time. For example, going from 9999 to 1234 rewrites
     * the user key and broadcasts oldEnterCode 9999; calling again with 1234 only rewrites the
     * global key.
     */
    public void setEnterCode(String enterCode) {
    	// The old code is the effective one: with a non-empty FIXED_ENTER_CODE the comparison is
    	// against that constant, and getEnterCode keeps returning it after the write.
    	String oldEnterCode = getEnterCode();
    	if (!oldEnterCode.equals(enterCode)) {
    		// Returning to "9999" clears the user's hasShowEnterReg flag, so anything reading
    		// isHasShowEnterReg sees it as unset again.
    		if ("9999".equals(enterCode)) {
    			setHasShowEnterReg(false);
			}
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString(getUserKey() + ":enter_code", enterCode);
    		editor.commit();
			// The analytics channel follows the enterprise code and is updated only on an actual
			// change.
			AnalyticsAgent.setChannel(enterCode);
    		// Receivers get the previous code in the oldEnterCode extra and read the new one back
    		// through getEnterCode; the action string must match the receivers' string exactly as
    		// spelled.
    		Intent intent = new Intent("ONCON_MYENTER_CHANGEED");
    		intent.putExtra("oldEnterCode", oldEnterCode);
    		AppUtil.sendAppLocalBroadcast(intent);
    	}

		// The global enter_code key is written even when nothing changed, which keeps
		// getGlobalEnterCode in step with the last call.
		setGlobalEnterCode(enterCode);
    }
    
    /**
     * The key includes the effective enter code, so switching enterprise moves to a different
     * flag, and each code starts at false.
     */
    public boolean isEnterCallOpen() {
        return prefs.getBoolean(getUserKey() + ":" + getEnterCode() + ":isEnterCallOpen", false);
    }
    
    public void setEnterCallOpen(boolean isOpen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":" + getEnterCode() + ":isEnterCallOpen", isOpen);
        editor.commit();
    }
    public boolean isEnterOpen() {
        return prefs.getBoolean(getUserKey() + ":" + getEnterCode() + ":isEnterOpen", false);
    }
    public void setEnterOpen(boolean isOpen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":" + getEnterCode() + ":isEnterOpen", isOpen);
        editor.commit();
    }

    /**
     * Global, not per user; false until set.
     */
    public boolean isSupportedHwmdm() {
        return prefs.getBoolean("SupportedHWMDM", false);
    }

    public void setSupportedHwmdm(boolean isSupportedHwmdm) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SupportedHWMDM", isSupportedHwmdm);
        editor.commit();
    }

    public boolean isHwmdmResult() {
        return prefs.getBoolean("HWMDMResult", false);
    }

    public void setHandLockType(int handLockType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("handLockType", handLockType);
        editor.commit();
    }

    public int getHandLockType() {
        // Defaults to 0 when never stored.
        return prefs.getInt("handLockType", 0);
    }

    public void setHwmdmResult(boolean isHwmdmResult) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HWMDMResult", isHwmdmResult);
        editor.commit();
    }

    /**
     * Uses getScopedKey, not getUserKey, so the getter must build the same scoped key.
     */
    public void setNextChangePwdPromptTime(long time) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putLong(getScopedKey("NextChangePwdPromptTime"), time);
    	editor.commit();
    }
    
    public long getNextChangePwdPromptTime() {
    	return prefs.getLong(getScopedKey("NextChangePwdPromptTime"), 0);
    }
    
    public void setPlayMode(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getUserKey() + ":playmode", mode);
        editor.commit();
    }
    
    public int getCurrentSongIdx() {
        // Returns -1 until an index is stored, so callers can tell "no remembered song" from index
        // 0.
        return prefs.getInt(getUserKey() + ":currentSongIdx", -1);
    }

    public void setCurrentSongIdx(int playIdx) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(getUserKey() + ":currentSongIdx", playIdx);
    	editor.commit();
    }
    
    public int getPlayMode() {
    	// The default is the ordinal of PlayMode.Porder, and modes are stored as ordinals, so
    	// reordering that enum changes the meaning of saved modes.
    	int idx = Constants.PlayMode.Porder.ordinal();
        return prefs.getInt(getUserKey() + ":playmode", idx);
    }

    public void setBeTopTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":BeTopTime", time);
        editor.commit();
    }

    public long getBeTopTime() {
        return prefs.getLong(getUserKey() + ":BeTopTime", 0);
    }
    
    /**
     * Keyed by the download URL behind a fixed prefix and shared by all users;
     * getInstallApkFileSize returns 0 for a URL never recorded.
     */
    public void setInstallApkFileSize(String url, long fileSize) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("installApkFileSize_" + url, fileSize);
        editor.commit();
    }

    public long getInstallApkFileSize(String url) {
        return prefs.getLong("installApkFileSize_" + url, 0);
    }

    public String getSkin() {
    	return prefs.getString(getUserKey() + ":skin", "");
    }
    
    public void setSkin(String skin) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":skin", skin);
		editor.commit();
    }
    
    public String getSkinTime() {
    	return prefs.getString(getUserKey() + ":skinTime", "");
    }
    
    public void setSkinTime(String skinTime) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":skinTime", skinTime);
		editor.commit();
    }
    
    public String getSinaAted() {
        return prefs.getString(getUserKey() + ":sina_ated", "");
    }

    public void setSinaAted(String strA) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":sina_ated", strA);
		editor.commit();
    }
    
    public String getWeiboSinaId() {
        // Defaults to null, not "", unlike most string getters in this class; the other id getters
        // below follow the same rule.
        return prefs.getString("weibo_sina_id", null);
    }

    public void setWeiboSinaId(String id) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString("weibo_sina_id", id);
		editor.commit();
    }
    
    public String getTencentAted() {
        return prefs.getString(getUserKey() + ":tencent_ated", "");
    }

    public void setTencentAted(String strA) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":tencent_ated", strA);
		editor.commit();
    }
  
    public String getTencentRealAted() {
        return prefs.getString(getUserKey() + ":tencent_real_ated", "");
    }

    public void setTencentRealAted(String strA) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserKey() + ":tencent_real_ated", strA);
		editor.commit();
    }
    
    public String getWeiboTecentId() {
        return prefs.getString("weibo_tecent_id", null);
    }

    public void setWeiboTecentId(String id) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString("weibo_tecent_id", id);
		editor.commit();
    }
    /**
     * Milliseconds from Date.getTime, as saved by setFreshLoginLiveTime; 0 when never set.
     */
    public long getFreshLoginLiveTime() {
        return prefs.getLong(getUserKey() + ":FreshLoginLiveTime", 0);
    }

    public void setFreshLoginLiveTime(Date time ) {
        SharedPreferences.Editor editor = prefs.edit();
        // time must be non-null, because getTime is called on it; the value is stored as epoch
        // milliseconds.
        editor.putLong(getUserKey() + ":FreshLoginLiveTime", time.getTime());
        editor.commit();
    }
    
    public void setFreshUserFriendTime(Date time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":FreshUserFriendTime", time.getTime());
        editor.commit();
    }
    
    public long getFreshUserFriendTime() {
        return prefs.getLong(getUserKey() + ":FreshUserFriendTime", 0);
    }

    public void setLoginLiveTime(long minute) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":LoginLiveTime", minute);
        editor.commit();
    }

    public long getLoginLiveTime() {
        // Defaults to 43200 when no value has been saved for the user.
        return prefs.getLong(getUserKey() + ":LoginLiveTime", 43200);
    }
    
    public String getLocationDelayTime() {
        return prefs.getString("locationDelayTime", "");
    }
    
    /**
     * Stamps the current date-time string, formatted by DateUtil with "-" and ":" separators,
     * commits it, and returns that same string so the caller need not read it back.
     */
    public String updateLocationDelayTime() {
    	String time = DateUtil.getDateTime("-", ":");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("locationDelayTime", time);
        editor.commit();
        return time;
    }
    
    public boolean isLocQryGuide() {
        return prefs.getBoolean(getUserKey() + ":locQryGuide", false);
    }

    public void setLocQryGuide(boolean locQryGuide) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":locQryGuide", locQryGuide);
        editor.commit();
    }

    public String getLocQryMobiles() {
        return prefs.getString(getUserKey() + ":locQryMobiles", "");
    }

    public void setLocQryMobiles(String mobiles) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":locQryMobiles", mobiles);
        editor.commit();
    }

    public boolean isTraceQryGuide() {
        return prefs.getBoolean(getUserKey() + ":traceQryGuide", false);
    }

    public void setTraceQryGuide(boolean traceQryGuide) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":traceQryGuide", traceQryGuide);
        editor.commit();
    }

    public long getReportLocTime() {
        return prefs.getLong(getUserKey() + ":ReportLocTime", 0);
    }

    public void setReportLocTime(long minute) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":ReportLocTime", minute);
        editor.commit();
    }

    public String getSipServerRoute() {
        return prefs.getString(getUserKey() + ":SipServerRoute", "");
    }

    public void setSipServerRoute(String sip) {
        // Every route change is written to the info log before it is saved.
        Log.info("PreferencesMan", "setSipServerRoute:" + sip);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":SipServerRoute", sip);
        // Saved with apply, asynchronously.
        editor.apply();
    }
    
    public long getRefreshSipServerRouteTime() {
        return prefs.getLong(getUserKey() + ":RefreshSipServerRouteTime", 0);
    }

    public void setRefreshSipServerRouteTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":RefreshSipServerRouteTime", time);
        editor.apply();
    }

    public void setSyncContactsLastTime(long time ) {
        SharedPreferences.Editor editor = prefs.edit();
        // No colon between user key and name, as with the other syn* keys; this long is separate
        // from the string kept under ":SyncContactsLasttime".
        editor.putLong(getUserKey() + "synContactsLastTime", time);
        editor.commit();
    }
    
    public long getSyncContactsLastTime() {	//首次为0
        return prefs.getLong(getUserKey() + "synContactsLastTime", 0);
    }
    
    public void setFcType(int fcType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("fcType", fcType);
        editor.commit();
    }
    
    public void setExpression(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("GetExpression", time);
        editor.commit();
    }
    
    public long getExpression() {
        return prefs.getLong("GetExpression", 0);
    }
    
    public long getFreshBusiCardTime() {//首次为0
        return prefs.getLong(getUserKey() + ":FreshBusiCardTime", 0);
    }

    public void setFreshBusiCardTime(Date time ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":FreshBusiCardTime", time.getTime());
        editor.commit();
    }
    
    /**
     * Writes the device-wide enter_code key, which is separate from each user's ":enter_code"
     * entry; setEnterCode calls this on every use.
     */
    public void setGlobalEnterCode(String enter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("enter_code", enter);
        editor.commit();
    }
    
    public String getGlobalEnterCode() {
        // Returns "9999" when no global code has been stored.
        return prefs.getString("enter_code", "9999");
    }

    /**
     * Keyed by the given userName with no normalization or encoding, unlike keys built on
     * getUserKey.
     */
    public String getAttentionTime(String userName) {
        return prefs.getString("AttentionTime_" + userName, "");
    }

    public void setAttentionTime(String userName, String strDate) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("AttentionTime_" + userName, strDate);
    	editor.commit();
    }
    
    public String getAppStartupTime() {
        // When nothing is stored it returns the current time at the call, so the value keeps
        // moving until updateAppStartupTime has run once.
        return prefs
                .getString("appStartupTime", DateUtil.getDateTime("-", ":"));
    }

    public void updateAppStartupTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appStartupTime",
                DateUtil.getDateTime("-", ":"));
        // Saved with apply, so the write is asynchronous.
        editor.apply();
    }
    
    public void setQueryClientMenuTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("QueryClientMenuTime", time);
        editor.commit();
    }

    public long getQueryClientMenuTime() {
        return prefs.getLong("QueryClientMenuTime", 0);
    }

    public void setQueryPlatformConfigTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key ends in an extra L, and the getter must use the identical name.
        editor.putLong("QueryPlatformConfigTimeL", time);
        editor.commit();
    }

    public long getQueryPlatformConfigTime() {
        return prefs.getLong("QueryPlatformConfigTimeL", 0);
    }


    public boolean isAutoLogin() {
        return prefs.getBoolean("autoLogin", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autoLogin", autoLogin);
        editor.commit();
    }

    public boolean isAutoUpdate() {
        return prefs.getBoolean("autoUpdate", Constants.DEFAULT_AUTO_UPDATE);
    }
    
    public void setAutoUpdate(boolean autoUpdate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autoUpdate", autoUpdate);
        editor.commit();
    }

    /**
     * The default depends on LocaleConfig.languageMode: "en-US" in ENGLISH_ONLY mode, otherwise
     * "Default". A stored value wins in both cases.
     */
    public String getDefaultLanguage() {
    	if(LocaleConfig.languageMode.equals(LocaleConfig.LanguageMode.ENGLISH_ONLY)){
    		 return prefs.getString("defaultLanguage", "en-US");
    	}
        return prefs.getString("defaultLanguage", "Default");
    }
    public void setDefaultLanguage(String defaultLanguage) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("defaultLanguage", defaultLanguage);
        editor.commit();
    }

    public String getBgFileUrl() {
        return prefs.getString("bgFileUrl", "");
    }
    
    public void setBgFileUrl(String bgFileUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bgFileUrl", bgFileUrl);
        editor.commit();
    }
    
    public String getBgFileName() {
        return prefs.getString("bgFileName", "");
    }
    
    public void setBgFileName(String bgFileName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bgFileName", bgFileName);
        editor.commit();
    }
    
    public long getBgLastTime() {
        return prefs.getLong("bgLastTime", 0);
    }
    
    public void setBgLastTime(long bgLastTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("bgLastTime", bgLastTime);
        editor.commit();
    }
    
    /**
     * Reads the current user's identity string from the separate individuation file and decodes it
     * with TextCodec. Returns "" when nothing is stored, when decoding yields an empty string, or
     * when anything throws; a thrown error is logged.
     */
    public String getMyIdentity() {
    	String id = "";
    	try {
    		SharedPreferences preferences = context.getSharedPreferences(encodeFileName("individuationMyInfo"), Context.MODE_PRIVATE);
    		// The key uses the raw session username plus "_MyIdentity", not getUserKey, so it is
    		// neither normalized nor affected by Constants.ENCODE_USER_KEY; setMyIdentity builds
    		// the same string.
    		String myIdentity = preferences.getString(encodeKey(UserSession.getInstance().getUsername() + "_MyIdentity"), "");
    		if (TextUtils.isEmpty(myIdentity)) {
    		    return id;
            }
    		myIdentity = TextCodec.decode(myIdentity);
    		if (!TextUtils.isEmpty(myIdentity)) {
    			id = myIdentity;
    		}
    	} catch (Throwable e) {
            Log.error(e);
        }
		return id;
    	
    }
    
    /**
     * Turns the stored identity string into an Identity subclass chosen by its prefix: personal,
     * community or enterprise. Any other value, or an empty one, gives null, and a thrown error is
     * logged.
     */
    public Identity getIdentity() {
	    Identity identity = null;
	    try {
	    	// Read through the application's shared settings instance rather than this object, so
	    	// the result reflects whatever file and user that instance is bound to.
	    	String identityJsonStr = MyApplication.getInstance().settings.getMyIdentity();
	    	if(!TextUtils.isEmpty(identityJsonStr)){
	    		// The prefix test is a plain startsWith, checked in this order, and the whole
	    		// string, prefix included, is then handed to parse.
	    		if (identityJsonStr.startsWith("personal")) {
		    		identity = new PersonalIdentity();
		    	} else if (identityJsonStr.startsWith("community")) {
		    		identity = new CommunityIdentity();
		    	}else if(identityJsonStr.startsWith("enterprise")){
		    		identity = new EnterpriseIdentity();
				}
	    	}
	        if (identity != null) {
	        	identity.parse(identityJsonStr);
	        }
	    } catch (Throwable e) {
	        Log.error(e);
	    }
	    return identity;
    }
    
    /**
     * Encodes the identity string with TextCodec and commits it to the individuation file under
     * the raw-username key that getMyIdentity reads. Failures are logged and swallowed, so the
     * caller is not told when a write fails.
     */
    public void setMyIdentity(String myIdentity) {
    	try {
    		SharedPreferences preferences = context.getSharedPreferences(encodeFileName("individuationMyInfo"), Context.MODE_PRIVATE);
    		SharedPreferences.Editor edit = preferences.edit();
    		edit.putString(encodeKey(UserSession.getInstance().getUsername() + "_MyIdentity"), TextCodec.encode(myIdentity));
    		edit.commit();
		} catch (Throwable e) {
            Log.error(e);
        }
    }
    
    /**
     * Decodes the current user's stored JSON array of roles. Objects with a mobile field become
     * PersonalRole; otherwise those with communityList become CommunityRole; any other object is
     * skipped. Always returns a list, empty when nothing is stored; on an error it logs the error
     * and returns the roles parsed so far.
     */
    public List<Role> getMyRoles() {
       List<Role> myRoles = new ArrayList<Role>();
       try {
           SharedPreferences preferences = context.getSharedPreferences(encodeFileName("individuationMyInfo"), Context.MODE_PRIVATE);
           String myRolesStr = preferences.getString(encodeKey(UserSession.getInstance().getUsername() + "_MyRoles"), "");
           if (TextUtils.isEmpty(myRolesStr)) {
			return myRoles;
           }
           myRolesStr = TextCodec.decode(myRolesStr);
		   if (TextUtils.isEmpty(myRolesStr)) {
                return myRoles;
           }
           JSONArray jsonArray = new JSONArray(myRolesStr);
           for (int i = 0; i < jsonArray.length(); i++) {
        	   JSONObject jsonObject = jsonArray.getJSONObject(i);
        	   // mobile is checked first, so an object that has both fields becomes a
        	   // PersonalRole.
        	   if(jsonObject.has("mobile")){ // personal
        		   PersonalRole prole = new PersonalRole();
					prole.parse(jsonObject);
				   myRoles.add(prole);
               }else if(jsonObject.has("communityList")){ //community
            	   CommunityRole crole = new CommunityRole();
            	   crole.parse(jsonObject);
            	   myRoles.add(crole);
               }
           }
       } catch (Throwable e) {
           Log.error(e);
       }
       return myRoles;
    }
    
    /**
     * Serializes each role with toJson into a JSON array, encodes the text with TextCodec, and
     * commits it under the raw-username "_MyRoles" key in the individuation file.
     */
    public void setMyRoles(List<Role> roleList) {
    	// The refresh time is stamped before serialization, through the application settings, so
    	// it is updated even if building or saving the array then throws.
    	MyApplication.getInstance().settings.setFreshRoleListTime(DateUtil.getDateTime("-", ":"));
        try {
            JSONArray roleArray=new JSONArray();
            for (Role role : roleList) {
                roleArray.put(role.toJson());
            }
            SharedPreferences preferences = context.getSharedPreferences(encodeFileName("individuationMyInfo"), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(encodeKey(UserSession.getInstance().getUsername() + "_MyRoles"), TextCodec.encode(roleArray.toString()));
            edit.commit();
        } catch (Throwable e) {
            Log.error(e);
        }
    }
    
    public String getWechatId() {
        // Defaults to null rather than ""; the next id getter does the same.
        return prefs.getString("wechat_id", null);
    }

    public void setWechatId(String wechatId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wechat_id", wechatId);
        editor.commit();
    }

    public String getQqId() {
        return prefs.getString("qq_id", null);
    }

    public void setQqId(String qqId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("qq_id", qqId);
        editor.commit();
    }

    public String getOaid() {
        return prefs.getString("OAID", "");
    }

    public void setOaid(String oaid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("OAID", oaid);
        editor.commit();
    }

    public String getVideoChannelFineNew() {
        return prefs.getString(getUserKey() + ":VideoChannelFineNew", "");
    }

    public void setVideoChannelFineNew(String videoChannelFine) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":VideoChannelFineNew", videoChannelFine);
        editor.commit();
    }

    public boolean isRotateAble() {
        // Per user, with the default from Constants.DEFAULT_ROTATE_ABLE.
        return prefs.getBoolean(getUserKey() + ":RotateAble", Constants.DEFAULT_ROTATE_ABLE);
    }

    public void setRotateAble(boolean rotateAble) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":RotateAble", rotateAble);
        editor.commit();
    }

    public boolean isNoNewMsgNotiSoundInConf() {
        // Defaults to true, and its setter saves with apply.
        return prefs.getBoolean(getUserKey() + ":NoNewMsgNotiSoundInConf", true);
    }

    public void setNoNewMsgNotiSoundInConf(boolean noNewMsgNotiSoundInConf) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":NoNewMsgNotiSoundInConf", noNewMsgNotiSoundInConf);
        editor.apply();
    }

    public boolean isNoRtpTransmit() {
        return prefs.getBoolean(getUserKey() + ":NoRtpTransmit", false);
    }

    public void setNoRtpTransmit(boolean noRtpTransmit) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":NoRtpTransmit", noRtpTransmit);
        editor.commit();
    }

    public int getConfSipCodec() {
        // Per user, defaulting to Constants.DEFAULT_CONF_SIP_CODEC.
        return prefs.getInt(getUserKey() + ":ConfSipCodec", Constants.DEFAULT_CONF_SIP_CODEC);
    }

    public void setConfSipCodec(int confSipCodec) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getUserKey() + ":ConfSipCodec", confSipCodec);
        editor.commit();
    }

    public int getConfFilterType() {
        return prefs.getInt(getUserKey() + ":ConfFilterType", 0);
    }

    public void setConfFilterType(int confFilterType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getUserKey() + ":ConfFilterType", confFilterType);
        editor.apply();
    }

    public boolean isConfCameraOpen() {
        return prefs.getBoolean(getUserKey() + ":ConfCameraOpen", false);
    }

    public void setConfCameraOpen(boolean confCameraOpen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":ConfCameraOpen", confCameraOpen);
        editor.commit();
    }

    public boolean isConfMicOpen() {
        return prefs.getBoolean(getUserKey() + ":ConfMicOpen", false);
    }

    public void setConfMicOpen(boolean confMicOpen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":ConfMicOpen", confMicOpen);
        editor.commit();
    }

    public boolean isConfSipOpen() {
		// Defaults to true, unlike the camera and mic flags above.
		return prefs.getBoolean(getUserKey() + ":ConfSipOpen", true);
	}

    public void setConfSipOpen(boolean confSipOpen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":ConfSipOpen", confSipOpen);
        editor.commit();
    }

    public String getLiveRight(String key) {
        // The caller's key sits between the user key and ":liveRight", giving one entry per user
        // and key; "1" when unset.
        return prefs.getString(getUserKey() + ":" + key + ":liveRight", "1");
    }

    public void setLiveRight(String key, String liveRight) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":" + key + ":liveRight", liveRight);
        editor.commit();
    }

    public String getMsgRecordSwitch() {
        // A string switch that reads "0" when unset.
        return prefs.getString(getUserKey() + ":msg_record_switch", "0");
    }

    public void setMsgRecordSwitch(String msgRecordSwitch) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":msg_record_switch", msgRecordSwitch);
        editor.commit();
    }

    public boolean hasUnzipWeexZip() {
        // Global, not per user.
        return prefs.getBoolean("HasUnzipWeexZip", false);
    }

    public void setHasUnzipWeexZip(boolean isUnzip) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HasUnzipWeexZip", isUnzip);
        editor.commit();
    }

    public int getCashierPayNoti() {
        // Defaults to 1.
        return prefs.getInt(getUserKey() + ":CashierPayNoti", 1);
    }

    public void setCashierPayNoti(int CashierPayNoti) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getUserKey() + ":CashierPayNoti", CashierPayNoti);
        editor.commit();
    }

    public long getShowEnterRegPwTime() {
        // 0 when never set.
        return prefs.getLong(getUserKey() + ":ShowEnterRegPWTime", 0);
    }

    public void setShowEnterRegPwTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":ShowEnterRegPWTime", time);
        editor.commit();
    }

    public boolean isHasShowEnterReg() {
        return prefs.getBoolean(getUserKey() + ":hasShowEnterReg", false);
    }

    public void setHasShowEnterReg(boolean hasShowEnterReg) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":hasShowEnterReg", hasShowEnterReg);
        editor.commit();
    }

    public boolean isRegisterFaceSdk() {
        // Read under registerFaceSdkKey, a global key; false until set.
        return prefs.getBoolean(registerFaceSdkKey, false);
    }

    public void setRegisterFaceSdk(boolean isRegisterFaceSdk) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(registerFaceSdkKey, isRegisterFaceSdk);
        editor.commit();
    }

    public boolean isRegisterFace() {
        return prefs.getBoolean(isRegisterFaceKey, false);
    }

    public void setRegisterFace(boolean isRegisterFace) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(isRegisterFaceKey, isRegisterFace);
        editor.commit();
    }

    public boolean isVoiceBroadcastServiceStart() {
        return prefs.getBoolean(getUserKey() + ":VoiceBroadcastServiceStart", false);
    }

    public void setVoiceBroadcastServiceStart(boolean isStart) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":VoiceBroadcastServiceStart", isStart);
        editor.commit();
    }

    public String getStorage() {
        return prefs.getString(getUserKey() + ":storage", "");
    }

    public void setStorage(String storage) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":storage", storage);
        editor.commit();
    }

    public boolean isMemberInOutToast() {
        return prefs.getBoolean(getUserKey() + ":MemberInOutToast", false);
    }

    public void setMemberInOutToast(boolean isToast) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":MemberInOutToast", isToast);
        editor.commit();
    }

    public boolean isHideVoiceMember() {
        return prefs.getBoolean(getUserKey() + ":HideVoiceMember", false);
    }

    public void setHideVoiceMember(boolean isHide) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":HideVoiceMember", isHide);
        editor.commit();
    }

    public boolean isHasShowCreateGroupPw() {
        return prefs.getBoolean(getUserKey() + ":HasShowCreateGroupPW", false);
    }

    public void setHasShowCreateGroupPw(boolean hasShowGroupPw) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":HasShowCreateGroupPW", hasShowGroupPw);
        editor.commit();
    }

    public boolean isImmersive() {
        return prefs.getBoolean(getUserKey() + ":Immersive", false);
    }

    public void setImmersive(boolean isImmersive) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":Immersive", isImmersive);
        editor.commit();
    }

    public boolean isAppScreenKeepOn() {
        return prefs.getBoolean(getUserKey() + ":AppScreenKeepOn", false);
    }

    public void setAppScreenKeepOn(boolean isAppScreenKeepOn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":AppScreenKeepOn", isAppScreenKeepOn);
        editor.commit();
    }

    public boolean isAutoPlayVideo() {
        // Defaults to true.
        return prefs.getBoolean(getUserKey() + ":autoPlayVideo", true);
    }

    public void setAutoPlayVideo(boolean isPlay) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":autoPlayVideo", isPlay);
        editor.commit();
    }

    public boolean isMainSearchMsgResultAsThread() {
        return prefs.getBoolean(getUserKey() + ":MainSearchMsgResultAsThread", true);
    }

    public void setMainSearchMsgResultAsThread(boolean mainSearch) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + ":MainSearchMsgResultAsThread", mainSearch);
        editor.commit();
    }

    /**
     * Reads ":MsgMoreFuncUpdTime", the key written both by setMsgMoreFuncUpdateTime and by its
     * alias setMoreAppsUpdateTime; 0 when unset.
     */
    public long getMoreAppsUpdateTime() {
        return prefs.getLong(getUserKey() + ":MsgMoreFuncUpdTime", 0);
    }

    public void setMsgMoreFuncUpdateTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + ":MsgMoreFuncUpdTime", time);
        editor.commit();
    }

    public long getAppAdRotationInterval(String params) {
        // The key joins the user key, an underscore, the caller's params and the suffix. For user
        // key u1 and params e1 it is u1_e1:AppAdRotationInterval.
        return prefs.getLong(getUserKey() + "_" + params + ":AppAdRotationInterval", 0);
    }

    public void setAppAdRotationInterval(String params, long interval) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getUserKey() + "_" + params + ":AppAdRotationInterval", interval);
        editor.commit();
    }

    public boolean hasAppOrderRight(String params) {
        return prefs.getBoolean(getUserKey() + "_" + params + ":AppOrderRight", false);
    }

    public void setAppOrderRight(String params, boolean hasRight) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + "_" + params + ":AppOrderRight", hasRight);
        editor.commit();
    }

    public String getFreshAppTime(String params) {
        // Per user and params, with ":freshAppTimeV2" as the suffix; getAppUpdateTime reads the
        // same entry.
        return prefs.getString(getUserKey() + "_" + params + ":freshAppTimeV2", "");
    }

    public void setFreshAppTime(String params,String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + "_" + params + ":freshAppTimeV2", time);
        editor.commit();
    }

    public String getFreshMsgMoreAppTime(String params) {
        return prefs.getString(getUserKey() + "_" + params + ":freshMsgMoreAppTime", "");
    }

    public void setFreshMsgMoreAppTime(String params,String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + "_" + params + ":freshMsgMoreAppTime", time);
        editor.commit();
    }

    public String getFreshPersonAppTime(String params) {
        return prefs.getString(getUserKey() + "_" + params + ":freshPersonAppTime", "");
    }

    public void setFreshPersonAppTime(String params,String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + "_" + params + ":freshPersonAppTime", time);
        editor.commit();
    }

    public String getFreshWebAppTime(String params) {
        return prefs.getString(getUserKey() + "_" + params + ":freshWebAppTime", "");
    }

    public void setFreshWebAppTime(String params, String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + "_" + params + ":freshWebAppTime", time);
        editor.commit();
    }

    public String getFreshPublicAccountTime() {
        // Per-user timestamp string, where "" means never refreshed; the fresh*Time pairs that
        // follow use the same pattern.
        return prefs.getString(getUserKey() + ":freshPublicAccountTime", "");
    }

    public void setFreshPublicAccountTime(String time) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(getUserKey() + ":freshPublicAccountTime", time);
    	editor.commit();
    }
    
    
    public String getFreshMainRecommendServiceTime() {
        return prefs.getString(getUserKey() + ":freshMainRecommendServiceTime", "");
    }

    public void setFreshMainRecommendServiceTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshMainRecommendServiceTime", time);
        editor.commit();
    }

    public String getFreshAllServiceTime() {
        return prefs.getString(getUserKey() + ":freshAllServiceTime", "");
    }
    public void setFreshAllServiceTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshAllServiceTime", time);
        editor.commit();
    }
    
    public String getFreshServiceTime() {
        return prefs.getString(getUserKey() + ":freshServiceTime", "");
    }
    public void setFreshServiceTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshServiceTime", time);
        editor.commit();
    }
    
    public String getFreshRoleListTime() {
        // Also stamped by setMyRoles through the application settings instance.
        return prefs.getString(getUserKey() + ":freshRoleListTime", "");
    }
    
    public void setFreshRoleListTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshRoleListTime", time);
        editor.commit();
    }
    
    public String getFreshEpTopicTime() {
        return prefs.getString(getUserKey() + ":freshEpTopicTime", "");
    }
    public void setFreshEpTopicTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshEpTopicTime", time);
        editor.commit();
    }
    
    public String getFreshMyProfileTime() {
        return prefs.getString(getUserKey() + ":freshMyProfileTime", "");
    }

    public void setFreshMyProfileTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshMyProfileTime", time);
        editor.commit();
    }
    public String getFreshMyInfoTime() {
        return prefs.getString(getUserKey() + ":freshMyInfoTime", "");
    }

    public void setFreshMyInfoTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshMyInfoTime", time);
        editor.commit();
    }
    public String getFreshEpAdTime() {
        return prefs.getString(getUserKey() + ":freshEpAdTime", "");
    }
    public void setFreshEpAdTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshEpAdTime", time);
        editor.commit();
    }
    
    public String getFreshUserSafetyAuthTime() {
        return prefs.getString(getUserKey() + ":freshUserSafetyAuthTime", "");
    }
    public void setFreshUserSafetyAuthTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getUserKey() + ":freshUserSafetyAuthTime", time);
        editor.commit();
    }
    
    public String getValidateArea(String phone) {
        // Keyed by a global prefix with the phone appended directly, with no separator and no user
        // key; defaults to "0".
        return prefs.getString("key_ValidateEArea" + phone, "0");
    }
    public void setValidateArea(String vArea, String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_ValidateEArea" + phone, vArea);
        editor.commit();
    }
    public String getValidatePwd(String phone) {
        // Defaults to "" and uses the same phone-suffixed global scheme as getValidateArea.
        return prefs.getString("key_ValidateEPwd" + phone, "");
    }
    public void setValidatePwd(String vPwd, String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_ValidateEPwd" + phone, vPwd);
        editor.commit();
    }
    public String getValidateType(String phone) {
        // Returns "0" when unset.
        return prefs.getString("key_ValidateEType" + phone, "0");
    }
    public void setValidateType(String vType, String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_ValidateEType" + phone, vType);
        editor.commit();
    }
    public String getValidateName(String phone) {
        return prefs.getString("key_ValidateEName" + phone, "");
    }
    public void setValidateName(String vName, String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_ValidateEName" + phone, vName);
        editor.commit();
    }
    public String getValidateLicence(String phone) {
        return prefs.getString("key_ValidateELicence" + phone, "");
    }
    public void setValidateLicence(String vLicence, String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_ValidateELicence" + phone, vLicence);
        editor.commit();
    }

    /** The account and mobile of the current session, for callers that read them here. */
    public String getAccount() {
        // Returns the raw username from UserSession, not the normalized or encoded user key.
        return UserSession.getInstance().getUsername();
    }

    public String getMobile() {
        return UserSession.getInstance().getMobile();
    }

    /** True when a successful login has left its credentials for an automatic login. */
    public boolean hasSavedCredentials() {
        // Looks in the UserSession preference file for a non-empty username entry; an absent or
        // empty entry means no saved credentials.
        return !TextUtils.isEmpty(context.getSharedPreferences(UserSession.PREF_NAME, Context.MODE_PRIVATE).getString("username", ""));
    }

    public int getFcType() {
        // Returns 0 when setFcType has not run.
        return prefs.getInt("fcType", 0);
    }

    public String getDeptId() {
        return prefs.getString(getUserKey() + ":dept_id", "");
    }

    public long getServerTimeSyncTime() {
        return prefs.getLong("ServerTimeSyncTime", 0);
    }

    public void setServerTimeSyncTime(long time) {
        // A chained edit committed synchronously, with the same effect as the multi-line setters.
        prefs.edit().putLong("ServerTimeSyncTime", time).commit();
    }

    /** "time,uid" of the last friend match. */
    public String getFriendMatchInfo() {
        return prefs.getString(getUserKey() + ":FriendMatchInfo", "");
    }

    public void setFriendMatchInfo(String info) {
        prefs.edit().putString(getUserKey() + ":FriendMatchInfo", info).commit();
    }

    public String getLuckyPacketToken() {
        // Scoped key, following the same scheme as UserSafetyAuth.
        return prefs.getString(getScopedKey("LuckyPacketToken"), "");
    }

    public void setLuckyPacketToken(String token) {
        prefs.edit().putString(getScopedKey("LuckyPacketToken"), token).commit();
    }

    /** Last time the app was active, for the lock timeout; 0 when there is none. */
    public long getLockTime() {
        return prefs.getLong(getUserKey() + ":LockTime", 0);
    }

    public void setLockTime(long time) {
        // Stored per user; getLockTime returns 0 before the first call.
        prefs.edit().putLong(getUserKey() + ":LockTime", time).commit();
    }

    public int getLockMinutes() {
        // Defaults to 5.
        return prefs.getInt(getUserKey() + ":LockMinutes", 5);
    }

    public boolean isLiveMode() {
        return prefs.getBoolean(getUserKey() + ":ConfLiveMode", false);
    }

    public boolean isFollowSpeakerEnabled() {
        return prefs.getBoolean(getUserKey() + ":ConfFollowSpeaker", false);
    }

    public boolean isVideoAllowed() {
        // Defaults to true, while live mode and follow-speaker default to false.
        return prefs.getBoolean(getUserKey() + ":ConfVideoAllowed", true);
    }

    public void updateNotCommonState(boolean matched) {
        // Global key, not per user.
        prefs.edit().putBoolean("NotCommonMatched", matched).commit();
    }

    public void setLastLoginTime(long time) {
        prefs.edit().putLong(getUserKey() + ":LastLoginTime", time).commit();
    }

    public void setNeedChangePwd(boolean need) {
        // Uses getScopedKey.
        prefs.edit().putBoolean(getScopedKey("NeedChangePwd"), need).commit();
    }

    public int getSettingValue() {
        // Returns 0 when unset.
        return prefs.getInt(getUserKey() + ":SettingValue", 0);
    }

    public void setSettingValue(int value) {
        prefs.edit().putInt(getUserKey() + ":SettingValue", value).commit();
    }

    /**
     * Binds the main file to PREF_NAME and PREF_VERSION through VersionedPrefsHelper and supplies
     * its create and upgrade hooks.
     */
    private class InstallationPrefs extends VersionedPrefsHelper {
		public InstallationPrefs(Context ctx, String name, int version) {
			super(ctx, name, version);
		}

		public InstallationPrefs(Context ctx) {
			// The one-argument form, used by the outer constructor, fixes the name and version.
			this(ctx, PREF_NAME, PREF_VERSION);
		}

		@Override
		public void onCreate(SharedPreferences prefs) {
			// Marks the file with an installation flag set to true.
			prefs.edit().putBoolean("installation", true).commit();
		}

		@Override
		public void onUpgrade(SharedPreferences prefs, int oldVersion,
				int newVersion) {
			// Upgrading only repeats onCreate, so existing keys are left as they are and the
			// installation flag is rewritten.
			onCreate(prefs);
		}
	}

    /** 更多页自定义入口的更新时间(setMsgMoreFuncUpdateTime) */
    public void setMoreAppsUpdateTime(long time) {
        // Writes the same key that getMoreAppsUpdateTime reads.
        setMsgMoreFuncUpdateTime(time);
    }

    /** 视频号最新动态的缓存 */
    public String getVideoChannelCache() {
        // Returns the same per-user ":VideoChannelFineNew" entry.
        return getVideoChannelFineNew();
    }

    /** 企业应用列表的更新时间 */
    public String getAppUpdateTime(String enterCode) {
        // The enterprise code serves as the params part of the freshAppTimeV2 key.
        return getFreshAppTime(enterCode);
    }

    public String getUserId() {
        // Returns the same raw username as getAccount.
        return getAccount();
    }

    /** 在该企业是否有应用管理权限 */
    public boolean isPermissioned(String enterCode) {
        // Per user and enterprise code; false until setPermissioned stores true.
        return prefs.getBoolean(getUserKey() + "_" + enterCode + ":permissioned", false);
    }

    public void setPermissioned(String enterCode, boolean permissioned) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKey() + "_" + enterCode + ":permissioned", permissioned);
        editor.commit();
    }

    /** The time of the last full contact sync: NewRecommendAttentionService reads it back (getAttentionTime). */
    public void setContactSyncTime(String account, String time) {
        // Writes the global AttentionTime_ key for the given account, not a per-user key.
        setAttentionTime(account, time);
    }

    /** 通讯录更新所用的接口 */
    public void setContactsInterface(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        // Per user, under ":contactsInterface".
        editor.putString(getUserKey() + ":contactsInterface", name);
        editor.commit();
    }
}
