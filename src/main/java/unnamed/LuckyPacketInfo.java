/*
 * Plain data holder with public fields and no behaviour.
 */
package unnamed;

/**
 * 红包通知(过期、入账)中的红包: 红包id、发送人和红包类型.
 */
public class LuckyPacketInfo {
    public String couponId;
    public String sender;
    public String type;
}
