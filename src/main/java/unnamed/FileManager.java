package unnamed;

public class FileManager { //SKEL
}
