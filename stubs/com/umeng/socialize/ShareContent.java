// Stand-in for Umeng share's content holder.
package com.umeng.socialize;

import com.umeng.socialize.media.BaseMediaObject;

public class ShareContent {
    public String mText;
    public String mSubject;
    public BaseMediaObject mMedia;
}
