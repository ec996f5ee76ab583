package unnamed;

public class EnterpriseApi extends NetworkClient { //SKEL
    public EnterpriseApi(android.content.Context context) {
        super(context);
    }
}
