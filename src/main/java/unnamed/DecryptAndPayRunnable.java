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

    /**
     * The routing below mirrors the constructor's input handler without the encryption branch, so
     * a re-dispatch cannot loop back here. The key is read from the "publicKey" field inside
     * "data".
     */
    public void run() {
        JSONObject jSONObject = (JSONObject) this.apiResult.getData();
        try {
            JSONObject jSONObject1 = null;
            if (jSONObject.has("data"))
                jSONObject1 = jSONObject.getJSONObject("data");
            if (jSONObject1 != null) {
                String str = jSONObject1.has("publicKey") ? jSONObject1.getString("publicKey") : "";
                // Encrypt the entered password with the server's public key before submitting it
                byte[] arrayOfByte = PublicKeyCipher.encrypt(this.thread.passwordInput.getBytes(), str);
                // The Base64 text of the ciphertext replaces the plain password on every path
                // below.
                String str1 = Base64Utils.encode(arrayOfByte);
                if (this.thread.popup.isSpecialFlow) {
                    this.thread.popup.submitBalancePayment(str1);
                    return;
                }
                if ("1".equals(this.thread.popup.payChannel)) {
                    this.thread.popup.submitBankPayment(str1);
                    return;
                }
                if ("2".equals(this.thread.popup.payChannel)) {
                    this.thread.popup.submitCardPayment(str1);
                    return;
                }
                if ("0".equals(this.thread.popup.payChannel)) {
                    this.thread.popup.payHelper.confirmPacket(
                            this.thread.popup.bankCardInfo,
                            str1,
                            "0".equals(this.thread.popup.channelType) ? this.thread.popup.paymentData.bankCardToken : ""
                    );
                    return;
                }
                if (this.thread.popup.walletRequest != null) {
                    this.thread.popup.submitWalletPay(str1);
                    return;
                }
                if (this.thread.popup.cardRequest != null) {
                    this.thread.popup.submitCardPay(str1);
                    return;
                }
                // No path matched, or there was no "data" object. Loading is hidden and the
                // callback is never invoked.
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
