package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.application.MyApplication;

/**
 * A location message (extension type 2: coor, long, lat, loc and address, as MsgSender writes them): shown in
 * lists as [位置] and the place's name.
 */
public class LocationMessage extends BaseMessage {

    @Override
    public String getSummary() {
        String[] place = MsgTextHelper.parseLocationInfo(message.textContent);
        return MyApplication.getInstance().getString(R.string.location) + (place[0] == null ? "" : place[0]);
    }
}
