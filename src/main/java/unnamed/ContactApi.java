package unnamed;

public class ContactApi extends NetworkClient { //SKEL
    public ContactApi(android.content.Context context) {
        super(context);
    }
}
