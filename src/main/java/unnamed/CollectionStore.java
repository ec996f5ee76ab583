package unnamed;

public class CollectionStore { //SKEL
}
