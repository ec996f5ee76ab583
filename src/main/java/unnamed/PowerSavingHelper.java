package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's power-saving (battery saver) settings, so the user can turn the mode off.
 */
public class PowerSavingHelper {

    public static void openPowerSavingSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }
}
