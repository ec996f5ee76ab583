package unnamed;

public class TxtFileMessageTask {
}
