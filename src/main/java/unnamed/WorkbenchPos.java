package unnamed;

public class WorkbenchPos {
}
