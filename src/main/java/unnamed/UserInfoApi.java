package unnamed;

public class UserInfoApi {
}
