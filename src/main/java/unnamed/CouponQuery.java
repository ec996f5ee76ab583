package unnamed;

public class CouponQuery { //SKEL
}
