package unnamed;

public class WorkbenchManager {
}
