/*
 * Models one post and builds it from server JSON. parseJson copies each known key into its field
 * and into the alias fields other screens read, and builds the company, location, extra-info,
 * photo, comment and like objects when present. Comments and likes go through read, which fills
 * every public String field by its own name, and str turns missing or JSON-null keys into empty
 * strings. parseContent is the entry point for a post carried as JSON text.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.ActivityCompanyInfo;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 同事圈的一条动态. 列表与详情的字段由 parseJson 读出; 发帖时由发表界面填写.
 */
public class CircleBlog implements Serializable {
	public String id;
	public String blogId;
	public String resId;
	public String resType;
	public String title;
	public String logo;
	public String userId;
	public String nickName;
	public String source;
	public String mobile;
	public String authorAccount;
	public String createTime;
	public String publishTime;
	public String sendTime;
	public String detail;
	public String descn;
	public String desc;
	public String content;
	public String formattedContent;
	public String likeNum;
	public String singer;
	public String commentNum;
	public String location;
	public String link;
	public String icon;
	public String shareContent;
	public String shareType;
	public String shareTitle;
	public String shareUrl;
	public String shareImage;
	public String shareLink;
	public String contentUrl;
	public String iconUrl;
	public String picUrl;
	public String picUrls;
	public String postType;
	public String type;
	public String blogType;
	public String tag;
	public String startTime;
	public String endTime;
	public String attachment;
	public int permission;
	public boolean isTop;
	public boolean expanded;
	/**
	 * Transient, so it is dropped when the post is serialized, for example into an Intent extra,
	 * and comes back null.
	 */
	public transient ActivityCompanyInfo companyInfo;
	public UI_ActivityLocationInfo locationInfo;
	public DynamicInfo dynamicInfo;
	public MylVideoShareData mylVideoShare;
	public ArrayList<PictureInfo> photoList;
	public ArrayList<PictureInfo> pictures;
	public ArrayList<BlogComment> commentList;
	public ArrayList<BlogComment> comments;
	public ArrayList<SourceUpInfo> likeUserList;
	public ArrayList<SourceUpInfo> ups;

	// 发帖通知 (IM 消息) 的字段
	public String subtype;
	public String postId;
	public String operator;
	public String optime;
	public String cacheKey;

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public boolean isVideo() {
		// Case-insensitive, so "VIDEO" also counts.
		return "video".equalsIgnoreCase(resType);
	}

	public boolean isImageBlog() {
		return !isVideo() && photoList != null && photoList.size() > 0;
	}

	public boolean hasComments() {
		return comments != null && comments.size() > 0;
	}

	public boolean hasUps() {
		return ups != null && ups.size() > 0;
	}

	/** 发帖通知中的动态内容, 为一条动态的 JSON 文字 */
	public void parseContent(String text) {
		try {
			// Malformed text is only logged and leaves every field unchanged.
			parseJson(new JSONObject(text));
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	private static String str(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so every field read here ends
		// up "" rather than null.
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	/** 把 item 的每个 String 字段设为 json 中同名的值 */
	private static <T> T read(T item, JSONObject json) throws IllegalAccessException {
		// getFields lists only public fields, inherited ones included; fields of other types are
		// left untouched.
		for (Field field : item.getClass().getFields()) {
			if (field.getType() == String.class) {
				field.set(item, str(json, field.getName()));
			}
		}
		return item;
	}

	public void parseJson(JSONObject json) {
		// A null object leaves the post unchanged.
		if (json == null) {
			return;
		}
		// A failure part way through, for example a photo entry that is not an object, is logged.
		// Earlier fields keep their new values and later ones stay as they were.
		try {
			id = str(json, "id");
			// feedId wins when it is present and not null; otherwise resId is used.
			resId = !json.isNull("feedId") ? str(json, "feedId") : str(json, "resId");
			resType = str(json, "resType");
			title = str(json, "title");
			logo = str(json, "logo");
			userId = str(json, "userId");
			nickName = str(json, "nickName");
			source = str(json, "source");
			mobile = str(json, "mobile");
			createTime = str(json, "createTime");
			// Alias fields share the parsed value so screens reading either name see the same
			// text; for example, content mirrors detail and shareUrl mirrors link.
			publishTime = createTime;
			detail = str(json, "detail");
			content = detail;
			descn = str(json, "descn");
			desc = descn;
			likeNum = str(json, "likeNum");
			singer = str(json, "singer");
			commentNum = str(json, "commentNum");
			location = str(json, "location");
			link = str(json, "link");
			shareUrl = link;
			shareLink = link;
			icon = str(json, "icon");
			shareImage = icon;
			picUrl = icon;
			shareContent = str(json, "shareContent");
			shareTitle = shareContent;
			shareType = str(json, "shareType");
			postType = str(json, "postType");
			type = str(json, "type");
			tag = str(json, "tag");
			startTime = str(json, "startTime");
			endTime = str(json, "endTime");

			JSONObject company = json.optJSONObject("companydetail");
			if (company != null) {
				companyInfo = new ActivityCompanyInfo();
				companyInfo.companyid = str(company, "companyId");
				companyInfo.companyName = str(company, "companyName");
			}
			JSONObject loc = json.optJSONObject("locationDetail");
			if (loc != null) {
				locationInfo = new UI_ActivityLocationInfo();
				locationInfo.longitude = str(loc, "longitude");
				locationInfo.latitude = str(loc, "latitude");
				locationInfo.locationContent = str(loc, "locationContent");
				locationInfo.locationImg = str(loc, "locationImg");
			}
			// extendInfo is itself JSON text inside a string; an invalid one throws and ends the
			// parse here.
			String extendInfo = str(json, "extendInfo");
			if (!TextUtils.isEmpty(extendInfo)) {
				dynamicInfo = new DynamicInfo();
				dynamicInfo.parseJson(new JSONObject(extendInfo));
				if ("channel".equals(dynamicInfo.dataType)) {
					// A channel share is the same object, stored under a second field.
					mylVideoShare = dynamicInfo;
				}
			}

			JSONArray photos = json.optJSONArray("photoList");
			// Arrays are read only when non-empty; otherwise the list field keeps its old value,
			// which is null on a new post.
			if (photos != null && photos.length() > 0) {
				photoList = new ArrayList<PictureInfo>();
				for (int i = 0; i < photos.length(); i++) {
					JSONObject p = photos.getJSONObject(i);
					PictureInfo pic = new PictureInfo();
					pic.small = str(p, "small");
					pic.mid = str(p, "mid");
					pic.src = str(p, "src");
					// smallUrl, srcUrl and path copy small and src for readers of those names.
					pic.smallUrl = pic.small;
					pic.srcUrl = pic.src;
					pic.path = pic.src;
					photoList.add(pic);
				}
				// pictures is the same list object, not a copy.
				pictures = photoList;
			}

			JSONArray commentArray = json.optJSONArray("commentList");
			if (commentArray != null && commentArray.length() > 0) {
				commentList = new ArrayList<BlogComment>();
				for (int i = 0; i < commentArray.length(); i++) {
					commentList.add(read(new BlogComment(), commentArray.getJSONObject(i)));
				}
				comments = commentList;
			}

			JSONArray likeArray = json.optJSONArray("feedLikeUserList");
			if (likeArray != null && likeArray.length() > 0) {
				likeUserList = new ArrayList<SourceUpInfo>();
				for (int i = 0; i < likeArray.length(); i++) {
					likeUserList.add(read(new SourceUpInfo(), likeArray.getJSONObject(i)));
				}
				ups = likeUserList;
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}
}
