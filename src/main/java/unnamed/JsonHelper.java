package unnamed;

public class JsonHelper { //SKEL
}
