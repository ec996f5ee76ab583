package unnamed;

public class ContactsUpdateResult { //SKEL
}
