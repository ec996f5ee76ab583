/*
 * Binds an image message inside a quoted-message view. parseMessage reads file id, thumbnail id,
 * name, size and type from the message's extended text. bindView then shows a thumbnail when the
 * original message is available, or a broken-image icon when it is not. The summary is the
 * localized "image" label in brackets followed by the file name. A click opens
 * ImageBatchShowActivity for this chat and message id.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.ImageBatchShowActivity;
import com.ralreno.oncon.app.im.ui.common.IMMessageQuotedView;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

public class ImageQuotedMessage extends BaseMessage  {
	String fileId="";
	String smallFileId="";
	String fileName="";
	String fileSize="";
	String fileType="";

	@Override
	public void bindView(View view) {
		// Views of any other type are left unchanged.
		if(view instanceof IMMessageQuotedView){
			IMMessageQuotedView dv=(IMMessageQuotedView)view;
			dv.imageView.setVisibility(View.VISIBLE);
			// The view must carry a Boolean under tag_has_original_msg; a missing tag fails to
			// unbox and throws.
			boolean srcContentValid=(Boolean) dv.getTag(R.id.tag_has_original_msg);
			if(srcContentValid){
				String image_url="";
				// Only a thumbnail id longer than 11 characters is turned into a download URL;
				// otherwise loadImage receives the empty string.
				if(!TextUtils.isEmpty(smallFileId)&&smallFileId.length()>11){
					image_url=NetworkClient.buildDownloadUrl(smallFileId);
				}
				dv.loadImage(image_url);
			}else {
				dv.showImageRes(R.drawable.default_image_crack);
			}

		}
	}

	@Override
	public String getSummary() {
		return "["+ MyApplication.getInstance().getString(R.string.image)+"]"+fileName;
	}

	@Override
	public String getDisplayText() {
		return getSummary();
	}

	@Override
	public void parseMessage(SIXmppMessage message) {
		super.parseMessage(message);
		try{
			// If parsing throws, the error is only logged and all five fields keep their previous
			// values, which start as empty strings.
			HashMap<String, String> data = OnconIMMessage.parseExtMsg(message.textContent);
			fileId= StringUtils.nullToEmpty(data.get("fileid"));
			smallFileId= StringUtils.nullToEmpty(data.get("smallfileid"));
			fileName= StringUtils.nullToEmpty(data.get("filename"));
			fileSize= StringUtils.nullToEmpty(data.get("filesize"));
			fileType= StringUtils.nullToEmpty(data.get("filetype"));
		}catch(Throwable t){
			Log.logError(t);
		}

	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(), ImageBatchShowActivity.class);
		intent.putExtra("onconId", StringUtils.nullToEmpty(chatId));
		// Uses message.id from the base class, so parseMessage must have set the message before a
		// click.
		intent.putExtra("msgId", message.id);
		v.getContext().startActivity(intent);
	}
}
