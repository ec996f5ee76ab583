package unnamed;

public class HttpPostClient { //SKEL
}
