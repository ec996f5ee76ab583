// Stand-in for Umeng share's music item.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
}
