package unnamed;

public class CouponListResult { //SKEL
}
