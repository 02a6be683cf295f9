/*
 * Builds an alert dialog from fixed string resources, with a title, a message and one positive
 * button. The companion's create method returns a new instance, and GeofenceVisitsFragment shows
 * it from its info button.
 */
package com.ixtaren.pilgrimdemo.main.geofence;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class InfoDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(2131755116)
                .setMessage(2131755115)
                .setPositiveButton(2131755280, null)
                .create();
    }

    public static final class Companion {

        private Companion() {
        }

        public final InfoDialogFragment create() {
            return new InfoDialogFragment();
        }
    }
}
