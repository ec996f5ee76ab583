package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One bottom tab of the skin configuration: what the indicator shows and, for web tabs, the page
 * it opens (handed to the fragment as "skinparserbuttonbean").
 */
public class TabInfo implements Serializable {
    /** 标签名，非web标签按它选预设(TabConstants.TAB_*) */
    public String name;
    public String title;
    /** TabConstants.TYPE_* */
    public String type;
    public String subtitle;
    public String hint;
    public boolean selectable = true;
    /** 标题栏显示的文字(可含表情) */
    public String label;
    /** TabConstants.PAGE_TYPE_URL 或 PAGE_TYPE_CWT_APP */
    public String pageType;
    public String url;
    public HashMap<String, String> urlParams;
    public String appId;
    /** TabConstants.RELOAD_*: what a web tab does when it is shown again */
    public String reload;

    public boolean skipReload() {
        return TabConstants.RELOAD_NONE.equals(reload);
    }

    public boolean loadHomeOnResume() {
        return TabConstants.RELOAD_HOME.equals(reload);
    }

    @Override
    public String toString() {
        return "TabInfo [name=" + name + ", type=" + type + ", pageType=" + pageType + ", url=" + url + "]";
    }
}
