package unnamed;

public class JsonUtils { //SKEL
}
