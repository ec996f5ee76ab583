package unnamed;

public class ContactsUpdateInfo { //SKEL
}
