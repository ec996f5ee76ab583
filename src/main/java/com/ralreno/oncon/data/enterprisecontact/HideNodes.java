/*
 * Describes one node to hide, identified by id, type text and mobile, and builds it from a JSON
 * string.
 */
package com.ralreno.oncon.data.enterprisecontact;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;

import org.json.JSONObject;

public class HideNodes {

	/**
	 * 隐藏的节点类型
	 */
	public static enum NODE_TYPE{
		/**
		 *部门
		 */
		DEPT,
		/**
		 * 员工
		 */
		EMP,
		EMP_EXCEPT_ME;
		
	}
	public String nodeId;
	public String nodeType;
	public String mobile;


	public static HideNodes parseFromJson(String str){
		HideNodes node = null;
		try{
			// Empty input and invalid JSON both return null, since the node is created only after
			// the string parses. Missing keys become "".
			if(TextUtils.isEmpty(str)){
				return null;
			}
			JSONObject o = new JSONObject(str);
			node = new HideNodes();
			node.nodeId = o.has("nodeId") ? o.getString("nodeId") : "";
			node.nodeType = o.has("nodeType") ? o.getString("nodeType") : "";
			node.mobile = o.has("mobile") ? o.getString("mobile") : "";
		}catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}

		return node;
	}
}
