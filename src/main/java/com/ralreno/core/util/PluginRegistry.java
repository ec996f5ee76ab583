package com.ralreno.core.util;

import com.ralreno.oncon.application.MyApplication;

/**
 * The screens of the built-in plugins ("plugin://NAME"): the string resource plugin_NAME holds
 * the class name of the plugin's activity.
 */
public class PluginRegistry {

    /** The activity class name of the plugin; "" when the app has none. */
    public static String getActivityName(String plugin) {
        MyApplication app = MyApplication.getInstance();
        int id = app.getResources().getIdentifier("plugin_" + plugin, "string", app.getPackageName());
        return id == 0 ? "" : app.getString(id);
    }
}
