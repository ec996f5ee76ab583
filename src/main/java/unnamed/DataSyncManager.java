package unnamed;

public class DataSyncManager { //SKEL
}
