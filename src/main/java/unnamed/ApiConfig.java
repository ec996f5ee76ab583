package unnamed;

public class ApiConfig { //SKEL
}
