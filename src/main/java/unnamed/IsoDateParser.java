package unnamed;

public class IsoDateParser { //SKEL
}
