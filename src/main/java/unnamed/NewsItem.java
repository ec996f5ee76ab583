/*
 * Serializable bean for one article's title, image and link. The image field is read through
 * getImageUrl but written through setImage.
 */
package unnamed;

import java.io.Serializable;

/**
 * One article of a multi-article news message.
 */
public class NewsItem implements Serializable {
    private String title;
    private String image;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
