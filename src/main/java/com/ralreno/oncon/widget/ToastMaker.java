/*
 * Builds Toasts with custom layouts instead of the platform's default text view. Each factory only
 * sets up the Toast and returns it, so the caller must call show().
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;

public class ToastMaker {

    /**
     * Uses the caller's view as it is; the position stays at the platform default.
     */
    public static Toast makeToast(Context context, View view, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }

    /**
     * Inflates app_ai_info_toast and puts str in its text view; no gravity is set.
     */
    public static Toast makeTextToast(Context context, String str, int duration) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.app_ai_info_toast, null);
        ((TextView)view.findViewById(R.id.text)).setText(str);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }

    /**
     * Uses the same layout as makeTextToast, placed by gravity with x and y offsets in pixels.
     */
    public static Toast makeText(Context context, String str, int gravity, int x, int y, int duration) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.app_ai_info_toast, null);
        ((TextView)view.findViewById(R.id.text)).setText(str);
        toast.setDuration(duration);
        toast.setGravity(gravity, x, y);
        toast.setView(view);
        return toast;
    }

    /**
     * Uses widget_info_toast_square and takes resource ids for both the text and the icon, not the
     * values themselves.
     */
    public static Toast makeSquare(Context context, int strResID, int drawableResID, int gravity, int x, int y, int duration) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_info_toast_square, null);
        ((TextView)view.findViewById(R.id.text)).setText(strResID);
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(drawableResID);
        toast.setDuration(duration);
        toast.setGravity(gravity, x, y);
        toast.setView(view);
        return toast;
    }

}
