/*
 * Constraint layout whose only constructor takes an AttributeSet, as used when inflating from XML.
 * It fills itself with the modal_product_info layout, and inflating with attach true makes this
 * view the parent of that content.
 */
package com.zalnedex.flextune.ui.components.modalProductInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnedex.flextune.R;

public class ModalProductInfo extends ConstraintLayout {
    public ModalProductInfo(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.modal_product_info, this, true);
    }
}
