package unnamed;

public class ContactLoader { //SKEL
}
