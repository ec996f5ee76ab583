package com.ralreno.oncon.app.luckypacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Lucky packets and transfers: A sends B a packet from the chat's + panel and pays it with the pay password; the
 * pay server refuses while A has no wallet, and the app says so. With a wallet (which only a test gives: the pay
 * stand-in answers unpaid) the packet is paid and stands in A's chat and in B's; B, with no wallet, is asked to
 * bind a card first, then opens the packet and the money goes into B's wallet. A transfer goes the same way.
 * B's packets (Me, 我的红包, pulled to load) count and list the packet and the transfer B took, and none sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyPacketTest {

    @Test
    public void packetPaidFromTheWalletIsOpenedByTheOtherUser() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun a = UserRun.loggedIn("13800000001", "Passw0rd1");
        // the chat with B, as the member's page opens it
        a.top().startActivity(new Intent(a.top(), IMMessageListActivity.class).putExtra("data", "13800000002"));
        a.settle();

        a.steps("tap:im_message__more; tap:红包; type:message=恭喜发财; tap:send");
        assertNull("no amount: nothing to pay", a.find("transfer_confirm"));
        a.steps("type:amount=8.88; tap:send; tap:transfer_confirm; type:password_view=123456; wait:2");
        assertEquals("余额不足，支付失败", latestToast());
        assertEquals(LuckyPacketPersonActivity.class, a.top().getClass());

        wallet("13800000001", "100.00");
        a.steps("tap:send; tap:transfer_confirm; type:password_view=123456; wait:3");
        assertEquals(IMMessageListActivity.class, a.top().getClass());
        assertEquals("恭喜发财", ((TextView) a.find("pocket_msg")).getText().toString());
        a.steps("tap:转账; type:amount=20; type:message=饭钱; tap:send; tap:transfer_confirm;"
                + " type:password_view=123456; wait:3");
        assertEquals("71.12", balance("13800000001"));

        UserRun b = UserRun.loggedIn("13800000002", "Passw0rd2");
        b.steps("tap:张伟; tap:恭喜发财; wait:2");
        b.see(RuntimeEnvironment.getApplication().getString(R.string.transfer_unbind_dialog_title), 5);
        b.steps("tap:取消");
        wallet("13800000002", "0.00");
        b.steps("tap:恭喜发财; see:开; tap:开; see:8.88元");
        assertEquals(PacketDetailActivity.class, b.top().getClass());
        b.steps("back; tap:饭钱; see:开; tap:开; wait:3");
        assertEquals(PacketDetailActivity.class, b.top().getClass());
        b.steps("back");
        assertEquals("28.88", balance("13800000002"));
        // the notice that B took it marks the packet in B's chat
        ListView list = b.top().findViewById(R.id.im_message__list);
        TextView packet = list.getAdapter().getView(0, null, list).findViewById(R.id.pocket_money);
        assertEquals(b.top().getString(R.string.luckypacket_please_op_view2) + "-"
                + b.top().getString(R.string.luckypacket_has_received2), packet.getText().toString());

        b.steps("back; tap:我的; tap:我的红包; pull; see:共收到 2 个红包; see:恭喜发财; see:饭钱; tap:我发出的; wait:1; pull;"
                + " see:共发出 0 个红包");
    }

    @Test
    public void amountUnderOneCentIsNotOffered() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun a = UserRun.loggedIn("13800000001", "Passw0rd1");
        a.top().startActivity(new Intent(a.top(), IMMessageListActivity.class).putExtra("data", "13800000002"));
        a.settle();

        // 0.001 is 0.00 in cents: no transfer and no packet of nothing goes to the confirm dialog
        a.steps("tap:im_message__more; tap:转账; type:amount=0.001; tap:send");
        assertNull("no transfer of 0.00", a.find("transfer_confirm"));
        a.steps("back");
        Thread.sleep(1000); // the chat's functions take one tap a second
        a.steps("tap:红包; type:amount=0.001; tap:send");
        assertNull("no packet of 0.00", a.find("transfer_confirm"));
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The test gives the user a wallet: a record put into the pay stand-in's store through the control port. */
    private static void wallet(String user, String balance) throws Exception {
        LocalServers.put("wallets", user, new JSONObject().put("balance", balance).put("password", "123456"));
    }

    private static String balance(String user) throws Exception {
        return LocalServers.state().getJSONObject("wallets").getJSONObject(user).getString("balance");
    }
}
