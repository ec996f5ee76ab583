package unnamed;

public class FeedbackKeys { //SKEL
}
