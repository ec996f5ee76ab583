package unnamed;

public class ConfApi extends NetworkClient { //SKEL
    public ConfApi(android.content.Context context) {
        super(context);
    }
}
