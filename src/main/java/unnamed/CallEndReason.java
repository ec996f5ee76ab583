package unnamed;

public class CallEndReason { //SKEL
}
