package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.common.MsgPopupDialog;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.MsgHtmlTextView;

import java.util.HashMap;

/**
 * Chat message carrying a rich link whose fields arrive Base64-encoded in the message's extension
 * text. parseMessage decodes title, content, url and display, keeps urlType as it arrives, and
 * builds a DisplayModel from display. bindView renders content as HTML into a MsgHtmlTextView.
 * onClick opens url according to urlType, and showDetail shows the message in a MsgPopupDialog
 * over the main Activity.
 */
public class RichLinkMessage extends BaseMessage {
	public String  title;
	public String  content;
	public String  urlType;
	public String  url;
	public String  display;
	public DisplayModel displayModel;
	

	@Override
	public String getContent() {
		return content;
	}
	

	@Override
	public String getDisplayText() {
		return getContent();
	}
	

	@Override
	public void parseMessage(SIXmppMessage msg) {
		super.parseMessage(msg);
		
		try {
			HashMap<String, String> parseExtMsg = OnconIMMessage.parseExtMsg(msg.textContent);
			// A missing key yields "", and new String decodes the bytes with the platform default
			// charset.
			this.title = (parseExtMsg.containsKey("title")) ? new String(Base64.decode(parseExtMsg.get("title"), Base64.NO_WRAP)) : "";
			this.content = (parseExtMsg.containsKey("content")) ? new String(Base64.decode(parseExtMsg.get("content"), Base64.NO_WRAP)) : "";
			this.url = (parseExtMsg.containsKey("url")) ? new String(Base64.decode(parseExtMsg.get("url"), Base64.NO_WRAP)) : "";
			this.urlType = (parseExtMsg.containsKey("urlType")) ? parseExtMsg.get("urlType") : "";
			this.display = (parseExtMsg.containsKey("display")) ? new String(Base64.decode(parseExtMsg.get("display"), Base64.NO_WRAP)) : "";
			this.displayModel = new DisplayModel(this.display);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void bindView(View v) {
		MsgHtmlTextView msgHtmlTextView = (MsgHtmlTextView) v;
		
		// If parsing never reached the DisplayModel step, the view is left as it was.
		if (displayModel != null) {
			msgHtmlTextView.indicatorView.setVisibility(View.GONE);
			msgHtmlTextView.iconView.setImageResource(R.drawable.file_post);
			msgHtmlTextView.textView.setText(HtmlUtil.fromHtml(content));
		}
	}
	public String getUrl() {
		return url;
	}
	

	@Override
	public void onClick(View view) {
		openLink(view.getContext());
	}
	

	private void openLink(Context context){
		try{
			// The comparison ignores case, so "HTTP" also matches; any other urlType, including
			// "", opens nothing.
			if ("http".equalsIgnoreCase(this.urlType)){
				WebUrlController controller = new WebUrlController(context);
				controller.openUrlSimple(this.url, this.title, true);
			} else if ("weex".equalsIgnoreCase(this.urlType)) {
				WeexSDK.getInstance().openWeexActivity(this.url);
			}
		}catch (Throwable t){
			t.printStackTrace();
		}
	}
	

	public void showDetail() {
		try {
			final Activity activity = MyApplication.getInstance().activityStack.findActivity(AppUtil.getMainClass());
			// If the main Activity is not on the stack, nothing is shown.
			if (activity == null) {
				return;
			}
			// runOnUiThread lets showDetail be called from other threads; the Runnable has its own
			// try because the outer one cannot catch failures that happen later on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						MsgPopupDialog msgPopupDialog = MsgPopupDialog.getInstance(activity);
						msgPopupDialog.bindData(RichLinkMessage.this);
						msgPopupDialog.show();
					} catch (Throwable e) {
						Log.logThrowable(e);
					}
				}
			});
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

}
