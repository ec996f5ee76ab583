package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.PopupMessageDialog;

/**
 * The message of a remind-later entry, found by its id: remind entries are made only for the
 * message that the popup window shows (RemindChoiceClickListener); any other id holds an empty
 * text message.
 */
public class ImMessageHolder {

    public SIXmppMessage message = new SIXmppMessage();

    public ImMessageHolder(String msgId) {
        PopupMessageDialog popup = PopupMessageDialog.getCurrent();
        BaseMessage model = popup == null ? null : popup.getModel();
        if (model != null && model.message != null && msgId.equals(model.id)) {
            message = model.message;
        }
    }
}
