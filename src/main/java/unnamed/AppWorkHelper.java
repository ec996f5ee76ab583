package unnamed;

public class AppWorkHelper { //SKEL
}
