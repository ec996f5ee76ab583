/*
 * Serializable bean for a public-account news message. Some header fields are public, and the rest
 * are private behind accessors, including an optional list of NewsItem articles. getListBrief
 * picks the text that stands for the whole message.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A news message of a public account: one article, or a list of them.
 */
public class NewsMessage implements Serializable {
    public String title;
    public String pubAccount;
    public String author;
    public long time;
    private String msgId;
    private String type;
    private String extra;
    private String name;
    private String brief;
    private String image;
    private String url;
    private String count;
    private List<NewsItem> newsList;

    /** The lead article's title stands for the whole list. */
    public String getListBrief() {
        // When newsList is null or empty, this falls back to title; otherwise it uses the first
        // article's title. For example, a list of three articles shows the first article's title.
        return newsList == null || newsList.isEmpty() ? title : newsList.get(0).getTitle();
    }

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    /**
     * As in NewsItem, the image field is read through getImageUrl but written through setImage.
     */
    public String getImageUrl() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public List<NewsItem> getNewsList() { return newsList; }
    public void setNewsList(List<NewsItem> newsList) { this.newsList = newsList; }
}
