package unnamed;

public class DatabaseManager { //SKEL
}
