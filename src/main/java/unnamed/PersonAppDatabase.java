package unnamed;

public class PersonAppDatabase {
}
