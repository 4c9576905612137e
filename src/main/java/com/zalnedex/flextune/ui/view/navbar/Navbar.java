/*
 * A custom ConstraintLayout bar that inflates its own layout and sends taps on its four controls
 * to one shared click listener. The listener switches on the tapped view's id and forwards reset,
 * save, create and expand/collapse events to the NavbarDelegate set through setDelegate. A tap on
 * the preset header also toggles the expanded flag and plays a three-step fade, rotate and fade
 * animation on the carrot. Each event needs a delegate: with none set, taps do nothing and the
 * expanded state does not change.
 */
package com.zalnedex.flextune.ui.view.navbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.databinding.NavbarBinding;

public class Navbar extends ConstraintLayout {
    private static final String TAG = Navbar.class.getSimpleName();
    private Context context;
    private NavbarBinding binding;
    /**
     * A single instance serves all four controls and tells them apart by view id.
     */
    private ButtonClickListener clickListener = new ButtonClickListener();
    private NavbarDelegate delegate;
    /**
     * The flag starts collapsed. It flips only on a header tap made while a delegate is set, so it
     * can only drift from the carrot's rotation if something else rotates the carrot.
     */
    private boolean expanded = false;

    public Navbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // binding keeps references to them.
        binding = NavbarBinding.inflate(inflater, this, true);
        // This must run after inflation, because it reads the views held by the binding.
        bindClicks();
    }

    private void bindClicks() {
        binding.resetButton.setOnClickListener(clickListener);
        binding.presetsTextContainer.setOnClickListener(clickListener);
        binding.savePresetBtn.setOnClickListener(clickListener);
        binding.addPresetButton.setOnClickListener(clickListener);
    }

    public void setDelegate(NavbarDelegate delegate) {
        this.delegate = delegate;
    }


    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A tapped view whose id matches none of the cases falls through the switch and does
            // nothing.
            switch (v.getId()) {
                case (R.id.btn_reset):
                    if (delegate != null) {
                        delegate.onReset();
                    }
                    break;

                case (R.id.btn_save_preset):
                    if (delegate != null) {
                        // 0 = save the current preset
                        delegate.onPresetAction(0);
                    }
                    break;

                case (R.id.btn_add_preset):
                    if (delegate != null) {
                        // 1 = create a new preset
                        delegate.onPresetAction(1);
                    }
                    break;

                case (R.id.presets_text_container):
                    if (delegate != null) {
                        // The delegate receives the new state before the flag itself is flipped
                        // further down.
                        delegate.onExpandChanged(!expanded);

                        // FlipIn/Out animation on the carrot.
                        ObjectAnimator flipOut = ObjectAnimator.ofFloat(binding.presetCarrot, "alpha", 1f, 0f);
                        flipOut.setDuration(250);

                        // The rotation range comes from the flag's old value. When collapsed
                        // (false), the carrot turns 180 to 0. When expanded (true), it turns 0 to
                        // 180.
                        ObjectAnimator flipOver = ObjectAnimator.ofFloat(binding.presetCarrot, "rotation",
                                expanded ? 0f : 180f, expanded ? 180f : 0f);
                        // The 10 ms turn falls between two 250 ms fades, so the flip happens while
                        // the carrot is invisible, about 510 ms in total.
                        flipOver.setDuration(10);

                        ObjectAnimator flipIn = ObjectAnimator.ofFloat(binding.presetCarrot, "alpha", 0f, 1f);
                        flipIn.setDuration(250);

                        AnimatorSet flipSet = new AnimatorSet();
                        flipSet.playSequentially(flipOut, flipOver, flipIn);
                        flipSet.start();

                        // The flag is toggled only after the animators are built, because the
                        // rotation above must read the old value.
                        expanded = !expanded;
                    }
                    break;
            }
        }
    }
}
