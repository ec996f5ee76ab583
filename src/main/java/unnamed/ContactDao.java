package unnamed;

public class ContactDao { //SKEL
}
