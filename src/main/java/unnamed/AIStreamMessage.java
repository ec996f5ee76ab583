package unnamed;

public class AIStreamMessage { //SKEL
}
