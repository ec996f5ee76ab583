package unnamed;

public class ForwardRequest { //SKEL
}
