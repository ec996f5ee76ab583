// Stand-in for the linphone SDK's org.linphone.utils.AndroidAudioManager: hands call audio routing, volume keys and ringing on to Android's AudioManager.
package org.linphone.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.KeyEvent;

import org.linphone.core.Address;

public class AndroidAudioManager {
    private final Context context;
    private final AudioManager audioManager;
    private Ringtone ringtone;

    public AndroidAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void routeAudioToSpeaker() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void routeAudioToHeadset() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    public boolean isAudioRoutedToSpeaker() {
        return audioManager.isSpeakerphoneOn();
    }

    /** During a call the volume keys change the call volume. */
    public boolean onKeyVolumeAdjust(int keyCode) {
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION
                || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    public boolean isBluetoothAdapterEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBluetoothHeadsetConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Routes call audio to a connected headset, else takes it back. */
    public void bluetoothAdapterStateChanged() {
        if (isBluetoothAdapterEnabled() && isBluetoothHeadsetConnected()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    public void requestAudioFocus(int streamType) {
        audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /** Rings with the device's default ringtone. */
    public synchronized void startRinging(Address remoteAddress) {
        stopRinging();
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public synchronized void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        audioManager.abandonAudioFocus(null);
    }
}
