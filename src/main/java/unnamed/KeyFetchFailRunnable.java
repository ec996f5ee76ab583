/*
 * When the public key fetch fails, hides loading and toasts the generic fail string; the popup is
 * not reopened and no callback runs.
 */
package unnamed;

import android.widget.Toast;

import com.ralreno.oncon.R;

class KeyFetchFailRunnable implements Runnable {
    final PublicKeyThread thread;

    KeyFetchFailRunnable(PublicKeyThread thread) {
        this.thread = thread;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.thread.popup.context.getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
    }
}
