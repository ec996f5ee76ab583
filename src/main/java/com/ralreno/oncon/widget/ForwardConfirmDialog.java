/*
 * Asks the user to confirm forwarding content to one or more chat targets, shown as a grid of
 * avatars, with a dialog that cannot be cancelled by back or outside touches. The caller sets the
 * target list and a ForwardListener, and the fragment arguments pick one of two layouts. A
 * "launch" value of 34 shows a cover image and a channel name. Any other value shows a tip,
 * editable share text and an optional image. The OK button hands the edited text to okDeal and
 * cancel calls cancelDeal, and both then dismiss. The target list must be set before the view is
 * created, because onViewCreated and the adapter both read it.
 */
package com.ralreno.oncon.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class ForwardConfirmDialog extends DialogFragment implements View.OnClickListener {
    
    /**
     * May stay null; the buttons then only dismiss the dialog.
     */
    ForwardListener listener;
    ForwardHeadAdapter adapter;
    GridView gridView;
    EditText messageEdit;
    public TextView titleView;
    public TextView contentView;
    public TextView msgTipView;
    ImageView imageView;
    BubbleImageView coverImage;
    TextView channelNameView;

    /**
     * Read live by ForwardHeadAdapter; null gives an empty grid rather than an error in getCount.
     */
    public List<ChatTarget> items;
    private View rootView;

    LinearLayout layoutOne;
    LinearLayout layoutTwo;
    FrameLayout videoLayout;

    /**
     * Runs last in onViewCreated, because gridView is only assigned there; calling it earlier
     * would dereference a null grid.
     */
    private void setupAdapter() {
        adapter = new ForwardHeadAdapter();
        gridView.setAdapter(adapter);
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    /**
     * Should be called before the view is created, because onViewCreated reads items to choose the
     * grid's column count. The list is stored as given, with unchecked element type.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With back and outside touches disabled, the two buttons are the only ways this code
        // closes the dialog and reaches the listener.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            if(this.listener != null) {
                this.listener.cancelDeal();
            }
            dismiss();
        } else if (v.getId() == R.id.ok) {
            // Editable.toString never returns null, so okDeal receives an empty string when
            // nothing was typed.
            String content = messageEdit.getText().toString();
            if(this.listener != null) {
                this.listener.okDeal(content);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which is why it
        // sits here and not in onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.sms_time_bg_normal);
        // Inflating with a null parent means the layout's root layout_width and layout_height are
        // not applied from the XML.
        return inflater.inflate(R.layout.forwardconfirmlayout,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.cancel).setOnClickListener(this);   
        view.findViewById(R.id.ok).setOnClickListener(this);
        messageEdit = (EditText) view.findViewById(R.id.editmsg);
        gridView = (GridView) view.findViewById(R.id.headImgGridView);
        msgTipView = (TextView) view.findViewById(R.id.Vmsgtip);
        imageView = (ImageView) view.findViewById(R.id.image);
        coverImage = view.findViewById(R.id.cover);
        coverImage.direction = -1;
        channelNameView = view.findViewById(R.id.channelName);
        layoutOne = view.findViewById(R.id.layout1);
        layoutTwo = view.findViewById(R.id.layout2);
        videoLayout = view.findViewById(R.id.mylVideoLayout);

        // Without arguments neither branch runs, so both layouts keep the visibility given in the
        // XML.
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, so a missing "launch" falls into the else
            // branch.
            int type = getArguments().getInt("launch");
            if (34 == type) {
                layoutOne.setVisibility(View.GONE);
                layoutTwo.setVisibility(View.VISIBLE);

                String intent_width = getArguments().getString("width");
                String intent_height = getArguments().getString("height");

                int radio_Large = MyApplication.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_forwarddialog_img_max);
                int radio_Smart = MyApplication.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_forwarddialog_img_min);

                // Missing or non-digit strings keep the defaults, min by max, which count as
                // portrait. The parsed numbers only pick the orientation; the final size is always
                // one of the two dimension values. For example, width "1280" and height "720" give
                // landscape, so the frame gets the large width and the small height.
                int width = radio_Smart;
                if (!TextUtils.isEmpty(intent_width) && TextUtils.isDigitsOnly(intent_width)) {
                    width = Integer.parseInt(intent_width);
                }
                int height = radio_Large;
                if (!TextUtils.isEmpty(intent_height) && TextUtils.isDigitsOnly(intent_height)) {
                    height = Integer.parseInt(intent_height);
                }

                // Portrait media gets the narrow width and the tall height, landscape the reverse
                boolean bRecode = height > width;
                int maxWIdth = bRecode? radio_Smart : radio_Large;
                int maxheight = bRecode? radio_Large : radio_Smart;


                // The existing LayoutParams objects are changed in place with no setLayoutParams
                // call; this relies on the views not having been laid out yet.
                ViewGroup.LayoutParams pl = videoLayout.getLayoutParams();
                pl.width = maxWIdth;
                pl.height = maxheight;

                ViewGroup.LayoutParams pic = coverImage.getLayoutParams();
                pic.width = maxWIdth;
                pic.height = maxheight;


                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.default_image)
                        .fitCenter();
                // fitCenter scales the cover to fit inside the fixed box, and the placeholder
                // shows while it loads.
                Glide.with(MyApplication.getInstance()).load(getArguments().getString("image_url")).apply(options).into(coverImage);

                channelNameView.setText(getArguments().getString("channelName"));
            } else {
                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.GONE);

                msgTipView.setText(getArguments().getString("arg"));
                // The "" default keeps the edit box empty instead of showing null text when no
                // share text is passed.
                messageEdit.setText(getArguments().getString("share_text", ""));
                // The check is on the key being present, so a key that maps to null still makes
                // the image view visible.
                if (getArguments().containsKey("image_url")) {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getInstance())
                            .load(getArguments().getString("image_url"))
                            .placeholder(R.drawable.default_image)
                            .into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        
        // A single target gets one column; for any other count the column setting from the XML
        // stays. This matches getView, which shows a name only when there is exactly one target.
        if (items != null && items.size() == 1) {
            gridView.setNumColumns(1);
        }
        
        setupAdapter();
    }

    /**
     * Builds one avatar cell per entry of the outer items list and reads that list on every call,
     * so it reflects the current list.
     */
    class ForwardHeadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // Uses the view-holder pattern: a fresh cell caches its child views in the tag, and
            // recycled cells reuse them.
            ChatTarget temp = items.get(i);
            HeadHolder holder = null;
            if (v == null) {
                holder = new HeadHolder();
                v = LayoutInflater.from(getActivity()).inflate(R.layout.forward_headimg_item_layout, null);
                holder.avatar = (HeadImageView) v.findViewById(R.id.head);
                holder.nameView = (TextView) v.findViewById(R.id.name);
                v.setTag(holder);
            } else {
                holder = (HeadHolder) v.getTag();
            }
            
            // With several targets only avatars are shown. A group missing from ImData gets the
            // default group drawable. A type that is neither group nor person leaves the avatar as
            // it was.
            if (getCount() > 1) {
                holder.nameView.setVisibility(View.GONE);
                if (temp.type.equals(AppSettings.GROUP_TYPE)) {
                    SIXmppGroupInfo info = ImData.getInstance().getGroup(temp.id);
                    if(info == null){
                        holder.avatar.setImageResource(R.drawable.groupren);
                    }else{
                        holder.avatar.setGroup(temp.id, info.getMembers4Head());
                    }
                } else if (temp.type.equals(AppSettings.PERSON_TYPE)) {
                    holder.avatar.setMobile(temp.id);
                }
            } else if (getCount() == 1) {
                holder.nameView.setVisibility(View.VISIBLE);
                if (temp.type.equals(AppSettings.GROUP_TYPE)) {
                    SIXmppGroupInfo info = ImData.getInstance().getGroup(temp.id);
                    if(info == null){
                        holder.avatar.setImageResource(R.drawable.groupren);
                    }else{
                        holder.avatar.setGroup(temp.id, info.getMembers4Head());
                        holder.nameView.setText(info.name);
                    }
                } else if (temp.type.equals(AppSettings.PERSON_TYPE)) {
                    holder.avatar.setMobile(temp.id);
                    holder.nameView.setText(ImData.getInstance().getImController().getDisplayName(temp.id));
                }
            }
            
            return v;
        }
        
        class HeadHolder {
            HeadImageView avatar; TextView nameView;
        }
        
    }
    
    /**
     * Both callbacks run before dismiss(). okDeal receives the text from the message box.
     */
    public interface ForwardListener {
        public void okDeal(String content);
        public void cancelDeal();
    }
}
