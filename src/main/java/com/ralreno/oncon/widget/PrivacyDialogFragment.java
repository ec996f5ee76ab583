/*
 * Shows a privacy consent dialog that the back key and outside taps cannot close. Agree closes it
 * and calls the registered AgreeListener; quit finishes the host activity; the link opens
 * ProtocolViewActivity with the privacy policy URL. show is wrapped so that an exception from the
 * transaction is logged instead of thrown.
 */
package com.ralreno.oncon.widget;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ProtocolViewActivity;

public class PrivacyDialogFragment extends DialogFragment implements View.OnClickListener {
    private AgreeListener listener;

    public interface AgreeListener {
        public void onAgree();
    }

    /**
     * Holds one listener, and a later call replaces the earlier one. If it is null, agreeing only
     * dismisses the dialog.
     */
    public void setAgreeListener(AgreeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because the dialog already exists at this point in the fragment's lifecycle.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested before the view is returned, because window features must be set before the
        // dialog gets its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.userguideactprivacydialoglayout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.quit).setOnClickListener(this);
        view.findViewById(R.id.xieyiurl).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree) {
            // The dialog is dismissed before the listener is notified.
            dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        } else if (v.getId() == R.id.quit) {
            getActivity().finish();
        } else if (v.getId() == R.id.xieyiurl) {
            Intent intent = new Intent(getActivity(), ProtocolViewActivity.class);
            intent.putExtra("url", getActivity().getString(R.string.privacy_policy_url));
            startActivity(intent);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (Throwable throwable) {
            Log.logThrowable(throwable);
            return -1;
        }

    }
}
