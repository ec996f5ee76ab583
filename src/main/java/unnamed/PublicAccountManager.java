package unnamed;

public class PublicAccountManager {
}
