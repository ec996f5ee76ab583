package unnamed;

/**
 * The filter of a coupon (lucky packet) query by notified receiver: to_type/to_id name the chat
 * (person or group), the others narrow the result.
 */
public class CouponQuery {
    public String userId = "";
    public String platCode = "";
    public String enterCode = "";
    public String couponStatus = "";
    public String startTime = "";
    public String endTime = "";
    public String couponSender = "";
    public String toType = "";
    public String toId = "";
}
