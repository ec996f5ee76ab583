/*
 * Plain holder for a contact-book change check; fullSync is a boolean and every other value is
 * kept as a string.
 */
package unnamed;

/**
 * 通讯录增量检查的结果: 是否全量、上次与本次的时间戳、变更条数, 以及变更文件的位置、大小和密钥.
 */
public class ContactsUpdateInfo {
    public boolean fullSync;
    public String lastTime;
    public String nowTime;
    /** 变更条数 */
    public String sendNum;
    public String fileSize;
    public String fileDir;
    public String secretKey;
}
