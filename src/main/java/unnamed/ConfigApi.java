package unnamed;

public class ConfigApi extends NetworkClient { //SKEL
    public ConfigApi(android.content.Context context) {
        super(context);
    }
}
