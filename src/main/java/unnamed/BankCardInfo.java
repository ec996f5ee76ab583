package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lucky packet (coupon) or transfer: the order made for it, its sender, receivers and status,
 * as the coupon service and the IM notices carry it.
 */
public class BankCardInfo implements Serializable {
    public static final String PACKET_TYPE_LUCKY = "1";
    public static final String COUPON_TYPE_SPECIAL = "3";
    public static final String COUPON_TYPE_TRANSFER = "4";
    public static final String TYPE_SPECIAL = COUPON_TYPE_SPECIAL;
    public static final String TYPE_TRANSFER = COUPON_TYPE_TRANSFER;
    /** the coupon types sent with their receivers */
    public static final String COUPON_TYPE_A = COUPON_TYPE_SPECIAL;
    public static final String COUPON_TYPE_B = COUPON_TYPE_TRANSFER;
    public static final String BIZ_TYPE_TRANSFER = "transfer";
    public static final String LUCKY_AMOUNT_TYPE = "1";
    public static final String LUCKY_NUMBER_TYPE = "1";
    public static final String PLAT_CODE_WALLET = "WALLET";
    public static final String PLAT_CODE_DIRECT = "ALIPAY";
    public static final String PLAT_CODE_SELF = "SELF";
    public static final String QUERY_TYPE_DEFAULT = "0";
    public static final String QUERY_TYPE_DETAIL = "1";
    public static final String QUERY_TYPE_DISBURSE = "2";
    public static final String RECV_TYPE_P2P = "0";
    public static final String RECV_TYPE_GROUP = "1";
    public static final String STATUS_UNRECEIVED = "0";
    public static final String STATUS_RECEIVED = "1";

    /** the order made for the packet */
    public static class OrderInfo implements Serializable {
        public String orderNo = "";
        public String requestNo = "";
        public String token = "";
        public String payInfo = "";
    }

    public OrderInfo orderInfo = new OrderInfo();
    public String couponId = "";
    public String couponType = "";
    public String packetType = PACKET_TYPE_LUCKY;
    public String bizType = "";
    public String couponSender = "";
    public String couponAmount = "";
    public String couponStatus = "";
    public String platCode = "";
    public String accountType = "";
    public String amountType = "";
    public String title = "";
    public String wishing = "";
    public String sysAlert = "";
    public String alertMsg = "";
    public String info = "";
    public String sendTime = "";
    public String expireTime = "";
    public String totalAmount = "";
    public String totalNum = "";
    public String payNum = "";
    public String payAmount = "";
    public String payStatus = "";
    public String payTime = "";
    public String payCostTime = "";
    public String ntfyRecvType = "";
    public String ntfyRecvId = "";
    public String notifyRecvType = "";
    public String notifyRecv = "";
    public String notifySender = "";
    public String notifySenderType = "";
    public String signBizParams = "";
    public String signStr = "";
    public String signData = "";
    public String bindStatus = "";
    /** the receivers named by the sender; couponRecvList and receiverNames are the same list */
    public ArrayList<String> couponRecv = new ArrayList<String>();
    public ArrayList<String> couponRecvList = couponRecv;
    public ArrayList<String> receiverNames = couponRecv;
    /** who took the packet; receivers is the same list */
    public ArrayList<PacketReceiver> payList = new ArrayList<PacketReceiver>();
    public ArrayList<PacketReceiver> receivers = payList;

    /** the named receivers, comma separated as the server takes them */
    public String getCouponRecv() {
        return TextUtils.join(",", couponRecv);
    }

    public String getMoney() {
        return totalAmount;
    }

    public boolean isAvailable() {
        return STATUS_UNRECEIVED.equals(couponStatus);
    }

    public boolean isFinished() {
        return STATUS_RECEIVED.equals(couponStatus);
    }

    /** the current user is among those who took the packet */
    public boolean isAwarded() {
        String me = StringUtils.normalizeId(AccountManager.getInstance().getUserName());
        for (PacketReceiver r : payList) {
            if (me.equals(StringUtils.normalizeId(r.userId))) {
                return true;
            }
        }
        return false;
    }
}
