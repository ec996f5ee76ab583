package unnamed;

public class BorderTransform { //SKEL
}
