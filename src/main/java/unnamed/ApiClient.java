package unnamed;

public class ApiClient extends NetworkClient { //SKEL
    public ApiClient(android.content.Context context) {
        super(context);
    }
}
