/*
 * Group info with a few extra fields: a status flag, a set of selected member IDs and a name
 * resolver fetched on first use. It can be built from a plain SIXmppGroupInfo by copying its
 * fields. From that data it derives a display name built from member names when the group has
 * none, a comma-joined list of the selected members' names, whether the mspace URL is usable, and
 * whether a JID is an owner.
 */
package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.controller.ContactController;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

public class ExtendedGroupInfo extends SIXmppGroupInfo {

    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_PUBLIC = 1;

    public static final int TYPE_PRIVATE = 2;

    public int status = TYPE_PUBLIC;

    public Set<String> selectedMemberIds = new HashSet<String>();

    private ContactController nameResolver;

    public ExtendedGroupInfo(){
        super();
    }

    public ExtendedGroupInfo(String id, String name, ArrayList<String> members, ArrayList<String> owners){
        super(id, name, members, owners);
    }

    /**
     * Copies references, so members, owners and the other lists are shared with the source object
     * rather than duplicated.
     */
    public ExtendedGroupInfo(SIXmppGroupInfo info){
        this.groupid = info.groupid;
        this.members = info.members;
        this.membersO = info.membersO;
        this.name = info.name;
        this.owners = info.owners;
        this.ownersO = info.ownersO;
        this.save = info.save;
        this.thdappid = info.thdappid;
        this.thdroomid = info.thdroomid;
        this.dep_id = info.dep_id;
        this.wspaceUrl = info.wspaceUrl;
        this.mspaceUrl = info.mspaceUrl;
        this.wspace_url = info.wspace_url;
        this.mspace_url = info.mspace_url;
        this.roomtype = info.roomtype;
        this.bizcode = info.bizcode;
        this.biztype = info.biztype;
        this.enterCode = info.enterCode;
    }

    public String getGroupId(){
        return this.groupid;
    }

    /**
     * For an unnamed group, appends each resolved member name with a comma and stops once the text
     * passes 20 characters. For example, names of 12 and 9 characters give 13 + 10 = 23
     * characters, and the loop ends there with a trailing comma.
     */
    public String getDisplayName(){
        if (TextUtils.isEmpty(this.name)){
            int len = this.members.size();
            if( len == 0){
                return "圈聊";
            }
            StringBuffer result = new StringBuffer();
            if(nameResolver == null){
                nameResolver = ImData.getInstance().getImController();
            }
            try{
                for(String item : this.members){
                    result.append(nameResolver.getDisplayName(item));
                    result.append(",");
                    if(result.toString().length() > 20){
                        break;
                    }
                }
            }catch(ConcurrentModificationException e){
                //ignore
            }
            return result.toString();
        }else{
            return this.name;
        }
    }

    public String getGroupName(){
        return this.name;
    }

    public String getSelectedMemberNames(){
        StringBuffer result = new StringBuffer();
        int index = 0;
        // Order follows HashSet iteration, so it can differ from the order in which IDs were
        // added. Commas go only between names.
        for(String item : this.selectedMemberIds){
            if(index > 0){
                result.append(",");
            }
            result.append(ImData.getInstance().getImController().getDisplayName(item));
            index++;
        }
        return result.toString();
    }

    public boolean isMspaceEnabled(){
        // Enabled only when the URL is non-empty and equals neither of the two sentinel values in
        // AppSettings.
        return !TextUtils.isEmpty(this.mspace_url) 
                && !TextUtils.equals(this.mspace_url, AppSettings.SPACE_URL_NONE)
                && !TextUtils.equals(this.mspace_url, AppSettings.SPACE_URL_PLACEHOLDER);
    }

    public boolean isOwner(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        } else if (this.owners.contains(jid)) {
            return true;
        }
        return false;
    }
}
