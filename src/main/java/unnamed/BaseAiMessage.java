package unnamed;

public class BaseAiMessage { //SKEL
}
