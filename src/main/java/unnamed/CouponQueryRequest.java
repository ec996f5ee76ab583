package unnamed;

/**
 * A coupon query as the packet pool builds it; see CouponQuery.
 */
public class CouponQueryRequest extends CouponQuery {
}
