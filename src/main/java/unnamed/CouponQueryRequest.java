package unnamed;

public class CouponQueryRequest { //SKEL
}
