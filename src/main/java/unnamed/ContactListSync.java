package unnamed;

public class ContactListSync { //SKEL
}
