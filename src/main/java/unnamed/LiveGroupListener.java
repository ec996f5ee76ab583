package unnamed;

import java.util.HashMap;

/**
 * Registered under "LISTENER_IM_LIVE_OP": told of each live message (types 59 and 60) as its
 * extension fields.
 */
public interface LiveGroupListener {
    void onLiveMessage(HashMap<String, String> data);
}
