/*
 * Carries what is being shared, such as a text link, image, file, video or picture URLs, along
 * with a result code, an original-selection flag and the share dialog in use.
 */
package com.ralreno.oncon.data;

import com.ralreno.oncon.widget.ShareDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 扩展分享功能的实体类
 */
public class ExtraShareData implements Serializable {
    public String videoPath;
    public String videoAlbum;
    public ArrayList<String> picUrls;
    public int result;
    public boolean original_isSelected = false;
    public String content_url;
    public String title;
    public String brief;
    public String image_url;
    public String mimeType;
    public String filePath;
    public ShareDialog sharePopupWindow;
}
