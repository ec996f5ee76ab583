package unnamed;

public class Ext49Message { //SKEL
}
