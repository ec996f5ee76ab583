package unnamed;

public class ImApiService extends NetworkClient { //SKEL
    public ImApiService(android.content.Context context) {
        super(context);
    }
}
