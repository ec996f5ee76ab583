package com.ralreno.oncon.activity.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.BankCardInfo;
import unnamed.LocationResult;
import unnamed.TransferAccountInfo;

/**
 * Bottom popup that confirms a packet or transfer: the amount and, when known, the account it is
 * paid from. Confirm asks for the payment password (TransferPasswordPopup, flow "0"), which then
 * confirms the packet through LuckyPacketManager.
 */
public class TransferDialog {
    /** Held, not extended: callers pass the anchor from a generic findViewById. */
    private final PopupWindow window;
    private final Context context;
    private final View contentView;
    private BankCardInfo packet;
    private View anchorView;
    private int gravity, x, y;

    public TransferDialog(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.transfer_dialog, null);
        window.setContentView(contentView);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.AnimBottom);
        contentView.findViewById(R.id.transfer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.transfer_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                askPassword();
            }
        });
    }

    /**
     * account may be null: the account line is then hidden.
     */
    public void setData(TransferAccountInfo account, BankCardInfo packet) {
        this.packet = packet;
        ((TextView) contentView.findViewById(R.id.transfer_money)).setText(packet.getMoney());
        TextView accountView = (TextView) contentView.findViewById(R.id.transfer_account);
        if (account == null) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setVisibility(View.VISIBLE);
            String cardNo = account.bankCardNo == null ? "" : account.bankCardNo;
            // Only the last four digits of the card are shown.
            String tail = cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
            accountView.setText((TextUtils.isEmpty(account.realName) ? "" : account.realName + "  ")
                    + (account.bankName == null ? "" : account.bankName) + (TextUtils.isEmpty(tail) ? "" : "(" + tail + ")"));
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        anchorView = parent;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        window.showAtLocation(parent, gravity, x, y);
    }

    private void askPassword() {
        TransferPasswordPopup popup = new TransferPasswordPopup(context, new TransferPasswordPopup.PayResultListener() {
            @Override
            public void onSuccess(LocationResult payResult) {
                dismiss();
            }

            @Override
            public void onCancel(LocationResult payResult) {
                // Closing the password input goes back to this confirmation.
                showAtLocation(anchorView, gravity, x, y);
            }

            @Override
            public void onTokenResult(LocationResult payResult) {
                dismiss();
            }
        }, false);
        // Pays from the balance (pay type "1"), so no bank card data is needed.
        popup.setupPayment("1", packet.orderInfo.orderNo, packet.bizType, "", "0", null, packet, "", "", "");
        popup.showAtLocation(anchorView, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
