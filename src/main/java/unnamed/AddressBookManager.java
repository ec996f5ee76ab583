package unnamed;

public class AddressBookManager { //SKEL
}
