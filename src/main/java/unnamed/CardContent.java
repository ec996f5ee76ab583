package unnamed;

public class CardContent { //SKEL
}
