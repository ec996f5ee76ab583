package unnamed;

import java.io.Serializable;

/**
 * 扩展消息49: 推送到达时带给启动页, 由主界面按其文字处理. 正文为扩展字段格式.
 */
public class Ext49Message extends BaseMessageItem implements Serializable {
}
