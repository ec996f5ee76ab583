package unnamed;

public class HttpGetClient { //SKEL
}
