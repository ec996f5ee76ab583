/*
 * Maps a message's content type to a new model instance and then lets that model read the message.
 * parse is the entry point, and create holds the type switch. Several types share one model: the
 * three conference types all go to MeetingMessage, and the three TYPE_50 variants to
 * MsgTemplateView. Any type not listed gives null, and parse then skips reading the message.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * Turns a chat message into the model of its content type, which then gives its brief text,
 * binds its view and handles its click. Content types without a model give null.
 */
public class MessageParser {

    public static BaseMessage parse(SIXmppMessage msg) {
        BaseMessage model = create(msg.contentType);
        if (model != null) {
            // parseMessage runs only when a model exists, so callers must check the returned value
            // for null before using it.
            model.parseMessage(msg);
        }
        return model;
    }

    private static BaseMessage create(SIXmppMessage.ContentType type) {
        // A switch on a null enum throws NullPointerException, so msg.contentType must be set.
        switch (type) {
            case TYPE_IMAGE:
                return new ImageQuotedMessage();
            case Type_213:
                return new AiTextMessage();
            case Type_206:
                return new CardMessage();
            case Type_209:
                return new MylVideoShareMessage();
            case Type_212:
                return new LinkContent();
            case Type_218:
                return new CardContent();
            case TYPE_108:
                return new AppMessage();
            case TYPE_FILE:
                return new FileMessage();
            case TYPE_LOC:
                return new LocationMessage();
            case TYPE_DYN_EXP:
                return new DynExpMessage();
            case Type_174:
                return new AccountIllegalMessage();
            case TYPE_POPUP:
                return new PopupMessage();
            // All three of these types yield MeetingMessage, which tells them apart later by
            // contentType when it builds its summary.
            case TYPE_178:
            case TYPE_179:
            case TYPE_180:
                return new MeetingMessage();
            case TYPE_50_MIDDLE_TIP:
            case TYPE_50_WINDOW_TOP_RIGHT:
            case TYPE_50_dialogbox:
                return new MsgTemplateView();
            case TYPE_150_dialogbox:
                return new DialogBoxMessage();
            case TYPE_150_WINDOW_TOP_RIGHT:
                return new TopRightWindowMessage();
            case TYPE_WEBPAGE:
                return new Ext49Message();
            case TYPE_HTML_TEXT_2:
            case TYPE_WEBPAGE2:
                return new RichLinkMessage();
            default:
                return null;
        }
    }
}
