package unnamed;

public class CacheKeys { //SKEL
}
