package unnamed;

public class UserDataPreloader {
}
