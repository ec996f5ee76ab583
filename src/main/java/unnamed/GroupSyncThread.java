package unnamed;

public class GroupSyncThread { //SKEL
}
