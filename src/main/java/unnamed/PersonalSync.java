package unnamed;

public class PersonalSync {
}
