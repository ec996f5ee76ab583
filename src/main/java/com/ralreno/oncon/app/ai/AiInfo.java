/*
 * Holds one AI assistant's profile and settings for the chat app. Fields are filled from server
 * JSON in three ways: fromJson reads the full profile with welcome text and topics, fromSimpleJson
 * reads identity fields including the IM account, and fromJsonFull reads the switch settings and
 * the allowed image and file type lists. setFileTypes and setImageTypes refill the type lists from
 * a string. Getters turn the nested settings and the lists into plain strings, and the equality
 * helpers let AiManager tell whether fetched data differs from the cached copy. Each parse logs
 * and swallows errors, so a failure partway keeps the fields assigned before it and leaves the
 * rest unchanged.
 */
package com.ralreno.oncon.app.ai;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.ListUtils;
import com.ralreno.core.util.JsonUtils;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UserSession;

/**
 * Ai信息
 */
public class AiInfo implements Serializable {
    public static final String TYPE_SINGLE = "1";
    public static final String TYPE_MULTI = "2";
    public static final String TYPE_PRIVATE = "3";

    /**
     * Status codes compared as strings. Only STATUS_DELETED is checked here, by isDeleted. None of
     * the parse methods set status, so it stays at STATUS_DEFAULT until a caller assigns it.
     */
    public static final String STATUS_DEFAULT = "0";
    public static final String STATUS_PENDING = "2";
    public static final String STATUS_DELETED = "3";

    public String aidId;
    public String aidName;
    public String aidIntro;
    public String enterCode;
    public String enterName;
    public String creator;
    public String creatorName;
    public String imAccount;
    public String modelType;
    public String modelTypeName;
    public String welcomeTitle;
    public String welcomeTitleLeftImage;
    public String welcomeContent;
    public String status = STATUS_DEFAULT;
    /**
     * These start non-null and empty, so getters and the clear-and-fill methods never need to
     * create them.
     */
    public List<String> topics = new ArrayList<>();
    public AiSearchStatus settings = new AiSearchStatus();
    public List<String> imageTypes = new ArrayList<>();
    public List<String> fileTypes = new ArrayList<>();
    /**
     * Epoch milliseconds stamped by AiManager's fetch thread when a detail fetch does not succeed;
     * prefetchAi checks it with DateUtils.isToday.
     */
    public long lastUsedTime;

    /**
     * Falls back to the IM account when no name is set: the China country code is stripped first
     * and the rest is abbreviated. A record that holds only an IM account, as AiManager builds for
     * unknown ids, still gets a label this way.
     */
    public String getName() {
        return TextUtils.isEmpty(aidName)
                ? MessageUtils.abbreviateName(MessageUtils.stripChinaCountryCode(imAccount))
                : aidName;
    }

    /**
     * Returns the deep-think switch from settings, or an empty string if settings has been set to
     * null.
     */
    public String getDeepThink() {
        return settings == null
                ? ""
                : settings.deepThinkStatus;
    }

    /**
     * Text form of fileTypes made by JsonUtils.listToString; setFileTypes takes a string and
     * refills the list.
     */
    public String getFileTypesText() {
        return JsonUtils.listToString(fileTypes);
    }

    public String getImageTypesText() {
        return JsonUtils.listToString(imageTypes);
    }

    public String getOnlineSearch() {
        return settings == null
                ? ""
                : settings.onlineSearchStatus;
    }

    /**
     * Compares the held list with a freshly fetched one through ListUtils.containsSameItems;
     * AiManager.syncAi uses the result to decide whether cached tags must be updated.
     */
    public boolean isFileTypesEqual(List<String> fetchedFileTypes) {
        return ListUtils.containsSameItems(fileTypes, fetchedFileTypes);
    }

    public boolean isImageTypesEqual(List<String> fetchedImageTypes) {
        return ListUtils.containsSameItems(imageTypes, fetchedImageTypes);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an unset username and an unset creator also
     * count as a match.
     */
    public boolean isCreator() {
        return TextUtils.equals(UserSession.getInstance().getUsername(), creator);
    }

    public boolean isDeleted() {
        return STATUS_DELETED.equals(status);
    }

    /**
     * Leaves imAccount, status, settings and both type lists untouched; those come only from
     * fromSimpleJson or fromJsonFull.
     */
    public void fromJson(JSONObject jsonObject) {
        try {
            aidId = JsonUtils.optString(jsonObject, "aidId");
            aidName = JsonUtils.optString(jsonObject, "aidName");
            aidIntro = JsonUtils.optString(jsonObject, "aidIntro");
            enterCode = JsonUtils.optString(jsonObject, "enterCode");
            enterName = JsonUtils.optString(jsonObject, "enterName");
            creator = JsonUtils.optString(jsonObject, "creator");
            creatorName = JsonUtils.optString(jsonObject, "creatorName");
            modelType = JsonUtils.optString(jsonObject, "modelType");
            modelTypeName = JsonUtils.optString(jsonObject, "modelTypeName");
            welcomeTitle = JsonUtils.optString(jsonObject, "welcomeTitle");
            welcomeTitleLeftImage = JsonUtils.optString(jsonObject, "welcomeTitleLeftImage");
            welcomeContent = JsonUtils.optString(jsonObject, "welcomeContent");
            // Assigns a new list object instead of clearing the old one, so anyone holding the
            // previous list keeps its old contents.
            topics = JsonUtils.toStringList(jsonObject.optJSONArray("topics"));

        } catch (Throwable th) {
            Log.error(th);
        }
    }

    /**
     * Clears first so old entries never mix with newly parsed ones. If fillList throws, the error
     * is logged and the method returns normally.
     */
    public void setFileTypes(String fileTypes) {
        try {
            this.fileTypes.clear();
            JsonUtils.fillList(this.fileTypes, fileTypes);
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    /**
     * Reads the identity fields plus imAccount. Welcome text, topics, settings and type lists keep
     * their current values.
     */
    public void fromSimpleJson(JSONObject jsonObject) {
        try {
            aidId = JsonUtils.optString(jsonObject, "aidId");
            aidName = JsonUtils.optString(jsonObject, "aidName");
            aidIntro = JsonUtils.optString(jsonObject, "aidIntro");
            enterCode = JsonUtils.optString(jsonObject, "enterCode");
            enterName = JsonUtils.optString(jsonObject, "enterName");
            creator = JsonUtils.optString(jsonObject, "creator");
            imAccount = JsonUtils.optString(jsonObject, "imAccount");

        } catch (Throwable th) {
            Log.error(th);
        }
    }

    public void setImageTypes(String imageTypes) {
        try {
            this.imageTypes.clear();
            JsonUtils.fillList(this.imageTypes, imageTypes);
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    /**
     * Reads settings from the same object through AiSearchStatus.fromJson, then rebuilds both
     * lists from imageTypeList and fileTypeList. A missing array leaves its list empty after the
     * clear.
     */
    public void fromJsonFull(JSONObject baseJsonObject) {
        try {
            settings.fromJson(baseJsonObject);
            imageTypes.clear();
            JSONArray sa = baseJsonObject.optJSONArray("imageTypeList");
            if (sa != null) {
                for (int i = 0; i < sa.length(); i++) {
                    imageTypes.add(sa.getString(i));
                }
            }

            fileTypes.clear();
            sa = baseJsonObject.optJSONArray("fileTypeList");
            if (sa != null) {
                for (int j = 0; j < sa.length(); j++) {
                    fileTypes.add(sa.getString(j));
                }
            }
        } catch (Throwable th) {
            Log.error(th);
        }

    }
}
