package unnamed;

public class ComponentRegistry { //SKEL
}
