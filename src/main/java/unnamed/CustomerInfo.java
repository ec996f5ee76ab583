package unnamed;

public class CustomerInfo { //SKEL
}
