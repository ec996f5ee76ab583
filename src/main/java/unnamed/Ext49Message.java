package unnamed;

import java.io.Serializable;

/**
 * 扩展消息49(网页消息): 推送到达时带给启动页, 由主界面按其文字处理.
 */
public class Ext49Message extends RichLinkMessage implements Serializable {
}
