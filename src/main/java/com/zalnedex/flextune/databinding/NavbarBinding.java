/*
 * Gives typed access to the navbar layout's three buttons, its preset indicator image and its text
 * container. inflate builds the layout and passes the root to bind. bind finds each required view
 * by id and throws an exception naming the first one missing, so a returned instance never holds a
 * null view. The root is not looked up: bind casts it to ConstraintLayout.
 */
package com.zalnedex.flextune.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnedex.flextune.R;

public final class NavbarBinding {

    @NonNull
    public final TextView addPresetButton;
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView savePresetBtn;

    @NonNull public final ImageView presetCarrot;

    @NonNull public final LinearLayoutCompat presetsTextContainer;

    @NonNull
    public final TextView resetButton;

    /**
     * The parameters arrive in a different order from the field declarations, and savePresetButton
     * is stored in the field savePresetBtn.
     */
    private NavbarBinding(@NonNull ConstraintLayout root, @NonNull TextView addPresetButton,
            @NonNull TextView resetButton,
            @NonNull TextView savePresetButton, @NonNull ImageView presetCarrot,
            @NonNull LinearLayoutCompat presetsTextContainer
            ) {
        this.root = root;
        this.addPresetButton = addPresetButton;
        this.resetButton = resetButton;
        this.savePresetBtn = savePresetButton;
        this.presetCarrot = presetCarrot;
        this.presetsTextContainer = presetsTextContainer;
    }

    @NonNull
    public static NavbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params; the view is
        // attached by hand when attachToParent is true, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.navbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavbarBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        // Each failed lookup breaks out with id set to the view just searched, so the error below
        // names exactly that view; the return is reached only after all five lookups succeed.
        missingId: {
            id = R.id.btn_add_preset;
            TextView btnAddPreset = rootView.findViewById(id);
            if (btnAddPreset == null) {
                break missingId;
            }

            id = R.id.btn_reset;
            TextView btnReset = rootView.findViewById(id);
            if (btnReset == null) {
                break missingId;
            }

            id = R.id.btn_save_preset;
            TextView btnSavePreset = rootView.findViewById(id);
            if (btnSavePreset == null) {
                break missingId;
            }

            id = R.id.preset_carrot;
            ImageView presetCarrot = rootView.findViewById(id);
            if (presetCarrot == null) {
                break missingId;
            }

            id = R.id.presets_text_container;
            LinearLayoutCompat presetsTextContainer = rootView.findViewById(id);
            if (presetsTextContainer == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast with a ClassCastException
            // rather than the missing-view error.
            return new NavbarBinding((ConstraintLayout) rootView, btnAddPreset, btnReset, btnSavePreset,
                    presetCarrot, presetsTextContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
