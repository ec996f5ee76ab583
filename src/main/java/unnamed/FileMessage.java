package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/**
 * A file message (extension type 8: the file's id, name and size, which the message parse put in its image
 * fields): shown in lists as [文件] and the file's name.
 */
public class FileMessage extends BaseMessage {

    @Override
    public String getSummary() {
        return MyApplication.getInstance().getString(R.string.file_msg) + (message.imageName == null ? "" : message.imageName);
    }
}
