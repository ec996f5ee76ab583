/*
 * Builds a remind cache entry only when dynamicId is "im" (any case) and the holder's message has
 * one of two top-right window content types; otherwise returns null.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

public class ChatViewFactory {

  public static CacheEntry createView(String dynamicId, String type) {
    CacheEntry entry = null;
    if ("im".equalsIgnoreCase(dynamicId)) {

      ImMessageHolder messageImpl = new ImMessageHolder(type);


      if (SIXmppMessage.ContentType.TYPE_50_WINDOW_TOP_RIGHT == messageImpl.message.contentType ||
          SIXmppMessage.ContentType.TYPE_150_WINDOW_TOP_RIGHT == messageImpl.message.contentType) {
        entry = new RemindCacheEntry(type);
      }
    }



    return entry;
  }
}
