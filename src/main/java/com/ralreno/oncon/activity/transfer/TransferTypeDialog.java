package com.ralreno.oncon.activity.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.weex.WeexSDK;

import java.util.ArrayList;

import unnamed.BankCardInfo;

/**
 * Bottom popup listing the account types a transfer can go to. Picking one records it in the
 * packet's bindStatus by its position ("0" personal, "1" company) and goes on to receive the
 * transfer; a user whose status is not "1" is sent to bind a card first.
 */
public class TransferTypeDialog {
    /** Held, not extended: callers pass the anchor from a generic findViewById. */
    private final PopupWindow window;
    private final Context context;
    private final ListView listView;
    private String userStatus;
    private BankCardInfo packet;

    public TransferTypeDialog(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.transfer_type_dialog, null);
        window.setContentView(contentView);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.AnimBottom);
        listView = (ListView) contentView.findViewById(R.id.transfer_type_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if ("1".equals(userStatus)) {
                    packet.bindStatus = String.valueOf(position);
                    new LuckyPacketManager(TransferTypeDialog.this.context).receivePacket(packet);
                } else {
                    WeexSDK.getInstance().openWeexActivity(AppSettings.bindCardWeexUrl);
                }
            }
        });
        contentView.findViewById(R.id.transfer_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * bindStatus "1" means the company type is among types; the list shows them in order.
     */
    public void setData(ArrayList<TransferType> types, String bindStatus, String userStatus, BankCardInfo packet) {
        this.userStatus = userStatus;
        this.packet = packet;
        listView.setAdapter(new ArrayAdapter<TransferType>(context, android.R.layout.simple_list_item_1, types));
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }
}
