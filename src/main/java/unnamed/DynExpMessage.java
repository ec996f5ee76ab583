package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/**
 * A face message (extension type 3: the face's file name and description, as MsgSender writes them): shown in
 * lists as [动态表情].
 */
public class DynExpMessage extends BaseMessage {

    @Override
    public String getSummary() {
        return MyApplication.getInstance().getString(R.string.dyn_exp);
    }
}
