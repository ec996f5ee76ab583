package unnamed;

public class DomainJid { //SKEL
}
