/*
 * Renders a card message as a bubble with an optional left image, a colored title and a table of
 * rows and cells built in code. Taps on the whole card or on single cells either open a link or
 * send a GET or POST request. setMessage stores the message, sets the bubble background and
 * padding by direction, then hands the message to MessageParser, whose parsed result binds itself
 * to this view, while setCard and setContents fill the child views. A request's reply comes back
 * through MessageUpdateListener and is posted to the handler as MSG_UPDATE. The handler re-binds
 * the view only if it still shows a message with the same id.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

import unnamed.CardMessage;
import unnamed.ChatOperationController;
import unnamed.MessageParser;

/**
 * Layout sizes are read once in initView and reused on every bind, since the same instance can be
 * rebound to one message after another.
 */
public class Msg206View extends LinearLayout implements MessageConsumer {
    private static final int MSG_UPDATE = 1;

    public ImageView avatar;
    public TextView titleView;
    public LinearLayout contentsLayout;
    public LinearLayout contentLayout;
    public LinearLayout wrapper;

    /**
     * Paddings of the content bubble as inflated, captured before setMessage overwrites them so
     * each bind starts from the original values and can swap left and right.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    private int maxWidth;

    /**
     * Spacing between rows and cells and the paddings used by setContents; the WithBorder values
     * apply only when a cell or its text label has a border.
     */
    private int rowMarginTop;
    private int cellMarginLeft;
    private int rowPaddingTop;
    private int rowPaddingBottom;
    private int buttonRowPaddingTop;
    private int buttonRowPaddingBottom;
    private int rowPaddingLeftWithBorder;
    private int rowPaddingRightWithBorder;

    private int cellPaddingLeftWithBorder;
    private int cellPaddingRightWithBorder;
    private int cellPaddingTopWithBorder;
    private int cellPaddingBottomWithBorder;

    /**
     * Message currently bound; the handler compares its id with each update so a reply for a
     * message this view no longer shows is dropped.
     */
    private SIXmppMessage message;

    /**
     * Created without a Looper argument, so it runs on the thread that built the view; request
     * callbacks are moved back to that thread before setMessage touches any views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE) {
                SIXmppMessage updated = (SIXmppMessage) msg.obj;
                // By the time a request replies, the view may have been reused for another
                // message; matching ids keeps the reply from overwriting that other content.
                if (message != null && updated != null && TextUtils.equals(message.id, updated.id)) {
                    setMessage(updated);
                }
            }
        }
    };

    /**
     * Every constructor runs initView, so a view built from XML and one built in code get the same
     * children and cached sizes.
     */
    public Msg206View(Context context) {
        super(context);
        initView();
    }

    public Msg206View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Msg206View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Msg206View(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView () {
        // Inflates with this view as parent so the layout's children hang directly under it, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.message_206, this);
        avatar = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        contentsLayout = findViewById(R.id.contents);
        contentLayout = findViewById(R.id.content);

        maxWidth = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_max_width);

        // Bubble width is three quarters of the screen, capped at maxWidth: a 1080 px screen gives
        // w1 = 810, and with a 720 px cap the width becomes 720.
        int w1 = BaseActivity.screenWidth * 3 / 4;
        // The params are edited in place during construction, before the first measure pass, so
        // the new width is used without a setLayoutParams call.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = w1 > maxWidth ? maxWidth : w1;

        paddingLeft = contentLayout.getPaddingLeft();
        paddingRight = contentLayout.getPaddingRight();
        paddingTop = contentLayout.getPaddingTop();
        paddingBottom = contentLayout.getPaddingBottom();

        rowMarginTop = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_margin_top);
        cellMarginLeft = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_margin_left);
        rowPaddingTop = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_top);
        rowPaddingBottom = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_bottom);
        buttonRowPaddingTop = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_top_button);
        buttonRowPaddingBottom = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_bottom_button);
        rowPaddingLeftWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_left_with_border);
        rowPaddingRightWithBorder  = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_right_with_border);

        cellPaddingLeftWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_left_with_border);
        cellPaddingRightWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_right_with_border);
        cellPaddingTopWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_top_with_border);
        cellPaddingBottomWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_bottom_with_border);
    }

    public void setCard(CardMessage.CardInfo cardInfo) {
        // titleColor goes straight to setTextColor, so it must be a color int, not a resource id.
        titleView.setText(cardInfo.title);
        titleView.setTextColor(cardInfo.titleColor);

        // A null or empty leftImageUrl hides the avatar with GONE so it takes no space; otherwise
        // the URL is loaded with the 206 icon drawable passed to ImageLoader.
        if (TextUtils.isEmpty(cardInfo.leftImageUrl)) {
            avatar.setVisibility(GONE);
        } else {
            avatar.setVisibility(VISIBLE);
            ImageLoader.load(cardInfo.leftImageUrl, "", R.drawable.app_im_message_206_icon, avatar);
        }
        setContents(cardInfo.rows);

        // At most one tap behavior is set per card: a link wins over an API call, and an API card
        // gets a listener only for GET or POST.
        if (cardInfo.isLink()) {
            // The card goes into the view's tag and the listener reads it back from the clicked
            // view, so the listener itself keeps no card.
            setTag(R.id.tag_data, cardInfo);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.tag_data);
                    if (obj instanceof CardMessage.CardInfo) {
                        ((CardMessage.CardInfo) obj).openUrl(getContext());
                    }
                }
            });
        } else if (cardInfo.isApi() && (cardInfo.isGet() || cardInfo.isPost())) {
            setTag(R.id.tag_data, cardInfo);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.tag_data);
                    if (obj instanceof CardMessage.CardInfo) {
                        ((CardMessage.CardInfo) obj).sendRequest(getContext(), new ChatOperationController.MessageUpdateListener() {
                            @Override
                            public void onMessageUpdated(SIXmppMessage msg) {
                                if (msg != null) {
                                    handler.obtainMessage(MSG_UPDATE, msg).sendToTarget();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // A reused view loses the previous card's tap.
            setTag(R.id.tag_data, null);
            setOnClickListener(null);
            setClickable(false);
        }
    }

    public void setContents(List<CardMessage.TableRow> rows) {
        // Rows are rebuilt from scratch on every call, so views, backgrounds and listeners from an
        // earlier card never carry over.
        contentsLayout.removeAllViews();
        // rows must not be null; an empty list leaves the table empty.
        if (rows.size() > 0) {
            int rowIndex = 0;
            for (CardMessage.TableRow row: rows) {
                // Rows with no cells or not visible add no view; rowIndex counts every row in the
                // list, these included, and each row with index above zero gets rowMarginTop.
                if (row.cells.size() > 0 && row.isVisible()) {
                    LinearLayout rowLayout = new LinearLayout(getContext());
                    LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (rowIndex > 0) {
                        layoutParams.topMargin = rowMarginTop;
                    }
                    int cellIndex = 0;
                    for (CardMessage.TableCell cell: row.cells) {
                        LinearLayout cellLayout = new LinearLayout(getContext());
                        LayoutParams layoutParams1;
                        // A positive cell.width becomes a weight over zero width, so weights 1 and
                        // 2 split the free row width one third to two thirds; a last cell with no
                        // weight fills what is left; any other cell wraps its content.
                        if (cell.width > 0) {
                            layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, cell.width);
                        } else if (cellIndex == row.cells.size() - 1) {
                            layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // Every cell but the first gets cellMarginLeft, so the gaps fall only
                        // between cells.
                        if (cellIndex != 0) {
                            layoutParams1.leftMargin = cellMarginLeft;
                        }
                        cellLayout.setGravity(cell.gravity);

                        // a lone cell with a border or fill is padded like a button
                        boolean isButton = "button".equals(cell.type) || (row.cells.size() == 1 && (cell.cellBorderColor != -1 || cell.cellBackgroundColor != -1));
                        // Throughout setContents -1 means no color; isButton picks the taller
                        // button paddings for top and bottom, while only isBorder adds side
                        // padding.
                        boolean isBorder =  cell.cellBorderColor != -1;
                        int paddingTop = isButton ? buttonRowPaddingTop : rowPaddingTop;
                        int paddingBottom = isButton ? buttonRowPaddingBottom : rowPaddingBottom;
                        int paddingLeft = isBorder ? rowPaddingLeftWithBorder : 0;
                        int paddingRight = isBorder ? rowPaddingRightWithBorder : 0;

                        // A bordered cell gets a dp4 rounded outline with a dp1 stroke, filled
                        // only when a fill color is also set; a fill with no border gets a dp3
                        // rounded fill.
                        if (cell.cellBorderColor != -1) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp4));
                            drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.dp1), cell.cellBorderColor);

                            if (cell.cellBackgroundColor != -1) {
                                drawable.setColor(cell.cellBackgroundColor);
                            }

                            cellLayout.setBackground(drawable);
                        } else if (cell.cellBackgroundColor != -1) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp3));
                            drawable.setColor(cell.cellBackgroundColor);
                            cellLayout.setBackground(drawable);
                        }
                        // Padding goes on the cell layout, so the border or fill drawn as its
                        // background spans the space around the content.
                        cellLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                        // The cell is added before its content; a type other than text, image or
                        // button leaves an empty box, and since hasText stays null it gets no tap.
                        rowLayout.addView(cellLayout, layoutParams1);
                        View hasText = null;
                        // A null or empty type is treated as text.
                        if (!TextUtils.isEmpty(cell.type) && !"text".equals(cell.type)) {
                            if ("image".equals(cell.type)) {
                                ImageView imageView = new ImageView(getContext());
                                hasText = imageView;
                                // The cell fill color is also set behind the image itself, and the
                                // load passes default_image to ImageLoader.
                                imageView.setBackgroundColor(cell.cellBackgroundColor);

                                ImageLoader.load(cell.content, "", R.drawable.default_image, imageView);
                                cellLayout.addView(hasText);
                            } else if ("button".equals(cell.type)) {
                                TextView textView = new TextView(getContext());
                                hasText = textView;
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextColor(cell.fontColor);
                                textView.setBackgroundColor(cell.cellBackgroundColor);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                textView.setText(cell.content);
                                // A button cell replaces the gravity taken from cell.gravity with
                                // CENTER and uses 14 dip text, against 12 dip for plain text.
                                cellLayout.setGravity(Gravity.CENTER);
                                cellLayout.addView(hasText);
                            }
                        } else {
                            TextView textView = new TextView(getContext());
                            hasText = textView;
                            textView.setTextColor(cell.fontColor);
                            // Plain text uses the cell's own borderColor and backgroundColor,
                            // separate from the cellBorderColor and cellBackgroundColor on the
                            // cell layout, so a boxed label can sit inside a boxed cell; only a
                            // bordered label gets the extra cell padding.
                            if (cell.borderColor != -1) {
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp4));
                                drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.dp1), cell.borderColor);

                                if (cell.backgroundColor != -1) {
                                    drawable.setColor(cell.backgroundColor);
                                }

                                textView.setBackground(drawable);

                                textView.setPadding(cellPaddingLeftWithBorder, cellPaddingTopWithBorder, cellPaddingRightWithBorder, cellPaddingBottomWithBorder);

                            } else if (cell.backgroundColor != -1){
                                textView.setBackgroundColor(cell.backgroundColor);
                            }

                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            textView.setText(cell.content);
                            cellLayout.addView(hasText);
                        }

                        // Cell taps go on the cell layout; as a clickable child it takes taps in
                        // its own area, so the card listener from setCard does not get them there.
                        if (hasText != null) {
                            if (cell.isLink()) {
                                cellLayout.setTag(R.id.tag_data, cell);
                                cellLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Object obj = v.getTag(R.id.tag_data);
                                        if (obj instanceof CardMessage.TableCell) {
                                            CardMessage.TableCell cell = (CardMessage.TableCell) obj;
                                            cell.openUrl(getContext());
                                        }
                                    }
                                });
                            } else if (cell.isApi() && (cell.isGet() || cell.isPost())) {
                                cellLayout.setTag(R.id.tag_data, cell);
                                cellLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Object obj = v.getTag(R.id.tag_data);
                                        if (obj instanceof CardMessage.TableCell) {
                                            CardMessage.TableCell cell = (CardMessage.TableCell) obj;
                                            cell.sendRequest(getContext(), new ChatOperationController.MessageUpdateListener() {
                                                @Override
                                                public void onMessageUpdated(SIXmppMessage msg) {
                                                    if (msg != null) {
                                                        handler.obtainMessage(MSG_UPDATE, msg).sendToTarget();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        cellIndex ++;
                    }
                    // layoutParams carries the top margin decided before the cells were built.
                    contentsLayout.addView(rowLayout, layoutParams);
                }
                rowIndex ++;
            }
        }
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        this.message = message;

        // Both directions use the same background; for sent messages the captured left and right
        // paddings swap sides, and other messages keep the inflated order.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.app_im_msg_206_bg);
            contentLayout.setPadding(paddingRight, paddingTop, paddingLeft, paddingBottom);
        } else {
            contentLayout.setBackgroundResource(R.drawable.app_im_msg_206_bg);
            contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        // Filling the views is left to the MessageParser result; the handler also calls setMessage
        // to re-bind after a request updates the message.
        MessageParser.parse(message).bindView(this);
    }

    /**
     * Replaces the bubble background with the given drawable resource and always applies the
     * swapped padding that setMessage uses for sent messages.
     */
    public void setbg(int drawable_id) {
        contentLayout.setBackgroundResource(drawable_id);
        contentLayout.setPadding(paddingRight, paddingTop, paddingLeft, paddingBottom);
    }
}
