/*
 * A dialog fragment that asks for a preset name in one of two modes fixed at construction. Mode 1
 * (create) and mode 0 (save) select the title, message and positive button label. The name field
 * starts filled with the given preset name. In onAttach, the target fragment is cast to
 * SavePresetListener, so the caller must set a target fragment before showing the dialog. The
 * positive button sends the mode and the typed text back to that target, and the negative button
 * only logs.
 */
package com.zalnedex.flextune.ui.view.savepreset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalnedex.flextune.R;

public class SavePresetDialog extends DialogFragment {
    private static final String TAG = SavePresetDialog.class.getSimpleName();
    /**
     * Any mode other than 0 or 1 leaves title, message and positiveLabel null.
     */
    private final int mode;

    public interface SavePresetListener {
        void onSavePreset(DialogFragment dialog, int mode, String name);
    }

    SavePresetListener listener;
    private EditText nameInput;
    private String presetName;

    private String title;
    private String message;
    private String positiveLabel;

    public SavePresetDialog(int mode, String presetName) {
        this.mode = mode;
        this.presetName = presetName;

        switch (mode) {
            case 1:
                title = "New Preset";
                message = "Enter The Preset Name";
                positiveLabel = "Create";
                break;

            case 0:
                title = "Save Preset";
                message = "Update the Preset Name";
                positiveLabel = "Save";
                break;
        }
    }

    private void initNameField(View dialog) {
        nameInput = dialog.findViewById(R.id.save_preset_name);
        // A null name shows an empty field, since TextView treats null text as empty.
        nameInput.setText(presetName);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If no target fragment is set, the cast of null succeeds, and listener stays null.
        try {
            // Obtain the listener so we can send events to the host
            listener = (SavePresetListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.save_preset_dialog, null);
        // The field must be set up here, because the positive handler reads nameInput when it is
        // clicked.
        initNameField(dialogView);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder
                .setTitle(title)
                .setMessage(message)
                .setView(dialogView)
                // Add action buttons
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host
                        listener.onSavePreset(SavePresetDialog.this, mode, nameInput.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog buttons dismiss the dialog themselves, so cancelling needs
                        // no further work.
                        Log.v(TAG, "Cancelled");
                    }
                });
        return builder.create();
    }
}
