/*
 * Runs on the UI thread once PublicKeyThread has fetched a public key. It takes publicKey from the
 * response's nested "data" object, encrypts the password held by the thread, and Base64-encodes
 * the bytes. The encoded password then goes to one submission route, chosen in the same order as
 * the popup's plain-text input callback. When the data object is absent, when no route matches, or
 * when any step throws, it only hides the loading indicator and no callback is invoked.
 */
package unnamed;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.PublicKeyCipher;

import org.json.JSONObject;

class DecryptAndPayRunnable implements Runnable {
    final PublicKeyThread thread;
    final ApiResult apiResult;

    DecryptAndPayRunnable(PublicKeyThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        JSONObject response = (JSONObject) this.apiResult.getData();
        try {
            JSONObject data = null;
            // The response is itself a JSON object whose "data" entry holds the key; without it
            // the method falls through to hideLoading below.
            if (response.has("data"))
                data = response.getJSONObject("data");
            if (data != null) {
                String publicKey = data.has("publicKey") ? data.getString("publicKey") : "";
                // Encrypt the entered password with the server's public key before submitting it
                byte[] encryptedBytes = PublicKeyCipher.encrypt(this.thread.passwordInput.getBytes(), publicKey);
                String encryptedPassword = Base64Utils.encode(encryptedBytes);
                // Order sets priority: isSpecialFlow wins over payChannel, and payChannel "1", "2"
                // or "0" win over walletRequest and cardRequest. For example, payChannel "2" with
                // a walletRequest set still goes to submitCardPayment.
                if (this.thread.popup.isSpecialFlow) {
                    this.thread.popup.submitBalancePayment(encryptedPassword);
                    return;
                }
                if ("1".equals(this.thread.popup.payChannel)) {
                    this.thread.popup.submitBankPayment(encryptedPassword);
                    return;
                }
                if ("2".equals(this.thread.popup.payChannel)) {
                    this.thread.popup.submitCardPayment(encryptedPassword);
                    return;
                }
                if ("0".equals(this.thread.popup.payChannel)) {
                    this.thread.popup.payHelper.confirmPacket(
                            this.thread.popup.bankCardInfo,
                            encryptedPassword,
                            "0".equals(this.thread.popup.channelType) ? this.thread.popup.paymentData.bankCardToken : ""
                    );
                    return;
                }
                if (this.thread.popup.walletRequest != null) {
                    this.thread.popup.submitWalletPay(encryptedPassword);
                    return;
                }
                if (this.thread.popup.cardRequest != null) {
                    this.thread.popup.submitCardPay(encryptedPassword);
                    return;
                }
                // No route matched, so the loading indicator opened by submitEncryptedPay is
                // closed here.
                this.thread.popup.hideLoading();
                return;
            }
            this.thread.popup.hideLoading();
        } catch (Throwable throwable) {
            this.thread.popup.hideLoading();
            throwable.printStackTrace();
        }
    }
}
