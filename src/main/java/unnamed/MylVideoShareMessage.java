/*
 * Chat message type for a shared video. parseJson fills videoShareData, and the other methods read
 * from it. getBrief formats the channel name into a string resource, and getSummary reuses that
 * text. bindView draws into either a quoted-message view or the dedicated video-share view.
 * onClick opens the share through AppController. Every method except initFromMessage reads
 * videoShareData, so each needs parseJson to have run first.
 */
package unnamed;

import android.view.View;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.IMMessageQuotedView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.widget.MsgMylVideoShareView;

import org.json.JSONObject;

public class MylVideoShareMessage extends BaseAiMessage {

  public MylVideoShareData videoShareData;

  @Override
  public String getBrief() {
    // If videoShareData is null here, this line throws.
    return MyApplication.getInstance().getString(R.string.app_im_mylvideoshare_brief,
        videoShareData.channelName);
  }

  @Override
  public String getSummary() {
    return getBrief();
  }

  @Override
  public void bindView(View view) {
    // Views of any other type are left untouched.
    if (view instanceof IMMessageQuotedView) {
      IMMessageQuotedView quotedView = (IMMessageQuotedView) view;
      quotedView.textView.setVisibility(View.VISIBLE);
      quotedView.imageView.setVisibility(View.VISIBLE);
      quotedView.textView.setText(
          ImData.getInstance().getImController().getDisplayName(xmppMessage.from) + ":" + getBrief());

      // The quoted view shows only the text and the cover image for this message type.
      quotedView.secondaryView.setVisibility(View.GONE);
      quotedView.loadImage(videoShareData.coverUrl);
    } else if (view instanceof MsgMylVideoShareView) {
      MsgMylVideoShareView mylVideoShareView = (MsgMylVideoShareView) view;
      mylVideoShareView.loadCover(videoShareData.coverUrl, videoShareData.isPortrait);
      mylVideoShareView.setChannelName(videoShareData.channelName);
    }
  }

  @Override
  public void initFromMessage(SIXmppMessage message) {
    // Adds nothing beyond the parent's behaviour.
    super.initFromMessage(message);
  }

  @Override
  public void parseJson(JSONObject data) {
    // The parent parses first, then the fields below are read from the same object.
    super.parseJson(data);

    try {
      // The data object is created before any field is read, so if a read throws, it stays
      // non-null with only the earlier fields set.
      videoShareData = new MylVideoShareData();
      videoShareData.dynamicId = JsonUtils.getString(data, "dynamicId");
      videoShareData.dynamicUrl = JsonUtils.getString(data, "dynamicUrl");
      videoShareData.dynamicWebUrl = JsonUtils.getString(data, "dynamicWebUrl");
      videoShareData.coverUrl = JsonUtils.getString(data, "coverUrl");
      videoShareData.coverWidth = JsonUtils.getString(data, "coverWidth");
      videoShareData.coverHeight = JsonUtils.getString(data, "coverHeight");
      videoShareData.channelName = JsonUtils.getString(data, "channelName");
      videoShareData.channelId = JsonUtils.getString(data, "channelId");
      videoShareData.dynamicTitle = JsonUtils.getString(data, "dynamicTitle");
      videoShareData.dynamicDesc = JsonUtils.getString(data, "dynamicDesc");

      // Called only after every field, including both cover sizes, has been read.
      videoShareData.validOrientation();
    } catch (Throwable e) {
      Log.logThrowable(e);
    }
  }

  @Override
  public void onClick(View view) {
    AppController.openVideoShare(view.getContext(), videoShareData);
  }
}
