package unnamed;

public class HtmlUtil { //SKEL
}
