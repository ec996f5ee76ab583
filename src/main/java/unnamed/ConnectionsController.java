package unnamed;

public class ConnectionsController { //SKEL
}
