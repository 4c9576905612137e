/*
 * An equalizer screen that mirrors each user edit from the graph handles, the two knobs and the
 * bandwidth radio group into an EqSettings object and, once a device is bound, sends the same
 * value to it. Device packets flow the other way: bindDeviceConnection registers a PacketListener
 * that reads the channel handlers' state and pushes it back into the views and eqSettings. Presets
 * come from an activity-scoped view model into a RecyclerView; selecting one applies it
 * everywhere, and saving goes through SavePresetDialog back into onSavePreset. GPS speed feeds a
 * blocking dialog above 10 mph. onCreateView must create binding before any listener, tracker or
 * observer starts, and onDestroyView undoes that work.
 */
package com.zalnedex.flextune.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnedex.flextune.LocationTracker;
import com.zalnedex.flextune.R;
import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.databinding.FragmentControlsBinding;
import com.zalnedex.flextune.product.ProductList;
import com.zalnedex.flextune.product.Device;
import com.zalnedex.flextune.model.EqSettings;
import com.zalnedex.flextune.scheduling.TaskSequence;
import com.zalnedex.flextune.speaker.PacketListener;
import com.zalnedex.flextune.viewmodel.DeviceListViewModel;
import com.zalnedex.flextune.viewmodel.DeviceSearchViewModel;
import com.zalnedex.flextune.viewmodel.factory.DeviceListViewModelFactory;
import com.zalnedex.flextune.viewmodel.factory.DeviceSearchViewModelFactory;
import com.zalnedex.flextune.ui.view.graph.EqHandleDelegate;
import com.zalnedex.flextune.ui.view.knob.KnobListener;
import com.zalnedex.flextune.ui.view.navbar.NavbarDelegate;
import com.zalnedex.flextune.ui.view.savepreset.SavePresetDialog;
import com.zalnedex.flextune.ui.view.presetlist.PresetAdapter;
import com.zalnedex.flextune.ui.view.presetlist.PresetListener;
import com.zalnedex.flextune.ui.view.presetlist.SwipeDeleteCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Equalizer screen. eqSettings holds the current edits, and savedSettings holds the preset last
 * loaded from the list, or null. All view access goes through binding, which is valid only between
 * onCreateView and onDestroyView.
 */
public class EqualizerFragment extends Fragment implements SavePresetDialog.SavePresetListener {
    public static final String TAG = EqualizerFragment.class.getSimpleName();
    /**
     * Each id here gets clickListener in bindViews, and ViewClickListener opens the device list
     * for it.
     */
    private static final int[] DEVICE_BUTTON_IDS = new int[]{
            R.id.btn_available_devices_view
    };
    /**
     * bindViews collects these radio buttons into bandwidthButtons; the checked change itself is
     * handled by bandwidthListener on the whole bandwidthSelection group.
     */
    private static final int[] BANDWIDTH_IDS = new int[]{
            R.id.bandwidth_selection_1,
            R.id.bandwidth_selection_2,
            R.id.bandwidth_selection_3
    };

    private List<RadioButton> bandwidthButtons;
    private List<View> buttonViews = new ArrayList<>();

    /**
     * One instance serves both the device button and parentLayout, and it dispatches on the
     * clicked view's id.
     */
    private ViewClickListener clickListener = new ViewClickListener();
    private FragmentControlsBinding binding;
    /**
     * Starts as a fresh object from onStart and is replaced by a copy of a preset in
     * onPresetSelected. The listeners below write into it, and onSavePreset names and stores it.
     */
    private EqSettings eqSettings;
    private DeviceSearchViewModel deviceViewModel;
    private DeviceListViewModel presetViewModel;
    private EqSettings savedSettings;
    /**
     * Set from the first entry of the latest ProductList and cleared in onDestroyView. Every send
     * is guarded by a null check, so edits made with no device still land in eqSettings.
     */
    private Device eqController;
    /**
     * Kept between speed updates so that at most one slow-down dialog is created while one is
     * showing, and so it can be dismissed later.
     */
    private Dialog slowDownDialog = null;
    /**
     * Held so onDestroyView can remove the exact instance that bindDeviceConnection added to the
     * channel.
     */
    private PacketListener packetListener;

    /**
     * The adapter lives as long as the fragment, not the view; onCreateView attaches it and
     * presetListener to each new RecyclerView.
     */
    final PresetAdapter presetAdapter = new PresetAdapter(new PresetAdapter.PresetDiffCallback());


    /**
     * Like the other user-input listeners, it first hides the product info overlay, then sends to
     * the device if one is bound, then records the value.
     */
    private KnobListener bassKnobListener = new KnobListener() {
        @Override
        public void onValueChanged(final float newValue) {
            binding.equalizerGraph.hideProductInfo();
            if (eqController != null) {
                // Bass is written at indices (0, 1); loadBassFromDevice reads the remote value
                // at the same indices, so both must change together.
                eqController.getChannel().toneHandler.commands.sendGain(0, 1, newValue);
            }
            eqSettings.setBass(newValue);
        }
    };

    private KnobListener distanceKnobListener = new KnobListener() {
        @Override
        public void onValueChanged(float newValue) {
            binding.equalizerGraph.hideProductInfo();
            if (eqController != null) {
                // Center distance uses indices (0, 0), mirrored by loadDistanceFromDevice.
                eqController.getChannel().otherHandler.sender.sendDistance(0, 0, newValue);
            }
            eqSettings.setCenterDistance(newValue);
        }
    };

    /**
     * Called when a graph handle moves. Only the moved band is sent, but eqSettings takes all five
     * frequencies and gains from the graph, so it matches what the graph shows.
     */
    private EqHandleDelegate graphListener = new EqHandleDelegate() {
        @Override
        public void onBandUpdated(int index, float frequency, float gain) {
            if (eqController != null) {
                // Math.round gives an int that is narrowed to short for the command; for example
                // 999.6 Hz becomes 1000.
                eqController.getChannel().eqHandler.commands.sendCenterFrequency(0, index, (short) Math.round(frequency));
                eqController.getChannel().eqHandler.commands.sendGain(0, index, gain);
            }
            eqSettings.setFrequencies(binding.equalizerGraph.getEqFreq());
            eqSettings.setGains(binding.equalizerGraph.getEqGain());

        }
    };

    /**
     * Maps the checked radio id to a Q value through BandwidthMap.bandwidths, animates the graph,
     * sends the value and stores it.
     */
    private RadioGroup.OnCheckedChangeListener bandwidthListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            binding.equalizerGraph.hideProductInfo();
            final float bandWidth = BandwidthMap.bandwidths.get(id);
            // Activity.runOnUiThread runs the animation at once when already on the UI thread and
            // posts it otherwise.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.equalizerGraph.animateBandwidth(bandWidth);
                }
            });
            if (eqController != null) {
                eqController.applyParametric(bandWidth);
            }
            eqSettings.setBandwidth(bandWidth);
        }
    };


    /**
     * Handles the navbar: expanding or collapsing the preset list, opening the save dialog, and
     * resetting to defaults.
     */
    private NavbarDelegate navbarListener = new NavbarDelegate() {
        @Override
        public void onExpandChanged(final boolean expanded) {
            binding.equalizerGraph.hideProductInfo();
            final ViewGroup.LayoutParams params = binding.presetsContainer.getLayoutParams();
            // The height runs from 1 to 400 pixels over 100 ms; start() grows the list and
            // reverse() plays the same range back from 400 to 1.
            ValueAnimator animator = ValueAnimator.ofInt(1, 400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    //apply the changes to the params
                    int value = (int) valueAnimator.getAnimatedValue();
                    params.height = value;
                    //set the layoutParams
                    binding.presetsContainer.setLayoutParams(params);
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible before growing so the growth can be seen; when collapsing it is
                    // hidden only at the end, after the height has shrunk back to 1.
                    if (expanded) {
                        binding.presetsContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!expanded) {
                        binding.presetsContainer.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.setDuration(100);
            if (expanded) {
                animator.start();
            } else {
                animator.reverse();
            }

        }

        @Override
        public void onPresetAction(int action) {
            binding.equalizerGraph.hideProductInfo();
            // The default name is the current date and time text. Action 0 with a loaded preset
            // proposes that preset's name instead, which is the overwrite case handled in
            // onSavePreset.
            String presetName = new Date().toString();
            if (savedSettings != null && action == 0) {
                presetName = savedSettings.name;
            }
            SavePresetDialog dialog = new SavePresetDialog(action, presetName);
            // This fragment is set as the dialog's target, and it implements
            // SavePresetDialog.SavePresetListener, whose onSavePreset gets the chosen mode and
            // name.
            dialog.setTargetFragment(asFragment(), 0);
            dialog.show(getActivity().getSupportFragmentManager(), "savePreset");
        }

        // Resets in three places: the model, the views (resetEqUi) and the device
        // (resetEqDefaults). The default values are written separately in the last two methods, so
        // they must change together.
        @Override
        public void onReset() {
            binding.equalizerGraph.hideProductInfo();
            eqSettings.reset();
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetEqUi();
                }
            });
            resetEqDefaults();

            PresetAdapter adapter = presetAdapter;
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    };

    private PresetListener presetListener = new PresetListener() {

        @Override
        public void onPresetSelected(final EqSettings preset) {
            Log.v(TAG, "f0: " + preset.db0);
            Log.v(TAG, "f1: " + preset.db1);
            // Two separate instances are made from the preset: savedSettings keeps the loaded one
            // for naming and delete checks, while eqSettings takes the edits that follow.
            savedSettings = new EqSettings(preset);
            eqSettings = new EqSettings(preset);

            // Band order f0 to f4 matches graph band indices 0 to 4, and applyPreset gets the same
            // order.
            List<Float> eqFreqs = new ArrayList<Float>() {{
                add(preset.f0);
                add(preset.f1);
                add(preset.f2);
                add(preset.f3);
                add(preset.f4);
            }};

            List<Float> eqGains = new ArrayList<Float>() {{
                add(preset.db0);
                add(preset.db1);
                add(preset.db2);
                add(preset.db3);
                add(preset.db4);
            }};

            binding.equalizerGraph.setBandwidth(preset.q);
            // shortValue drops the fraction of each frequency, so 3000.7 becomes 3000 on the
            // graph.
            for (byte i = 0; i < 5; i++) {
                binding.equalizerGraph.setEqBand(i, eqFreqs.get(i).shortValue(), eqGains.get(i));
            }

            binding.bassKnob.setValue(preset.sub);
            binding.centerDistanceKnob.setValue(preset.distance);

            binding.bandwidthSelection.selectSegment(preset.q);


            // The whole preset goes to the device in one call, rather than through the per-control
            // listeners.
            if (eqController != null) {
                eqController.applyPreset(eqFreqs, eqGains, preset.q, preset.sub, preset.distance);
            }
        }

        @Override
        public void onPresetDeleted(EqSettings preset) {
            // Clearing this when the loaded preset goes stops a later overwrite save from deleting
            // a preset that is already gone. Deleting another preset keeps the loaded one.
            if (savedSettings != null && savedSettings.name.equals(preset.name)) savedSettings = null;
            presetViewModel.removePreset(preset);
        }
    };

    LocationTracker.SpeedListener locationListener = new LocationTracker.SpeedListener() {
        @Override
        public void onSpeedChanged(final float speed) {
            // m/s to mph
            final float mphSpeed = speed * 2.23694f;
            // Updates stop in onDestroyView, which clears binding; one already under way skips the
            // graph update.
            if (binding != null) {
                binding.equalizerGraph.setSpeed(mphSpeed);
            }
            if (mphSpeed > 10) {
                // The dialog cannot be cancelled by the user; it goes away only when a later
                // update reports 10 mph or less, or when GPS becomes available.
                if (slowDownDialog == null || !slowDownDialog.isShowing()) {
                    slowDownDialog = new AlertDialog.Builder(getContext())
                            .setMessage("This App will only function while going less than 10 Mph.")
                            .setTitle("Slow Down")
                            .setCancelable(false)
                            .show();
                }
            } else {
                if (slowDownDialog != null) {
                    if (slowDownDialog.isShowing()) {
                        slowDownDialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void onGpsAvailabilityChanged(final boolean isGpsAvailable) {
            // Only dismisses the dialog; if the speed is still over 10, the next speed update
            // shows a new one.
            Log.e(TAG, "LOCATION STATUS CHANGE : " + isGpsAvailable);
            if (isGpsAvailable) {
                if (slowDownDialog != null) {
                    if (slowDownDialog.isShowing()) {
                        slowDownDialog.dismiss();
                    }
                }
            }
        }
    };

    private LocationTracker locationTracker;

    /**
     * Inside the anonymous navbar listener, this refers to the listener, so this method supplies
     * the fragment as the dialog target.
     */
    private Fragment asFragment() {
        return this;
    }

    private void initEqSettings() {
        eqSettings = new EqSettings();
    }

    /**
     * Passes each status emitted by the device view model on to MainActivity.
     */
    private void onDeviceSelected(GattDevice gattDevice) {
        ((MainActivity) getActivity()).onDeviceStatus(gattDevice);
    }

    /**
     * Runs for each ProductList emission but acts only when the first device has changed, so the
     * same device emitted twice adds no second packet listener. When the first entry is null,
     * eqController is cleared and nothing is bound.
     */
    private void bindDeviceConnection(ProductList connection) {
        if (eqController != connection.first()) {
            eqController = connection.first();
            if (eqController == null) {
                return;
            }
            binding.equalizerGraph.setConnectionStatus(MainActivity.fromContext(getContext()).isDeviceConnected()
                    ? "Connected" : "Not Connected"
            );
            // Packets are routed by group and command. Most cases read the already-updated handler
            // state rather than the payload bytes.
            eqController.getChannel().addListener(packetListener = new PacketListener() {
                @Override
                public void onPacket(Byte byte1, Byte byte2, List<Byte> list) {
                    // byte1 is the packet group, byte2 the command within it
                    switch (byte1) {
                        case 0:
                            switch (byte2) {
                                case 11:
                                    binding.equalizerGraph.setFwBuild(eqController.getChannel().systemHandler.state.getFirmwareBuild());
                                    binding.equalizerGraph.setModel(eqController.getName());
                                    break;
                                case 15:
                                    binding.equalizerGraph.setFwVersion(eqController.getChannel().systemHandler.state.getFirmwareVersion());
                                    break;
                            }
                            break;
                        case 1:
                            if (byte2 == 30) {
                                loadBassFromDevice();
                            }
                            break;
                        case 2:
                            if (byte2 == 29) {
                                binding.equalizerGraph.setBtFwVersion(eqController.getChannel().btHandler.state.getBtFirmwareVersion());
                            }
                            break;
                        case 7:
                            switch (byte2) {
                                case 6:
                                    // The payload byte at index 6 is passed to loadBandFromDevice
                                    // as the band index.
                                    loadBandFromDevice(list.get(6));
                                    break;
                                case 12:
                                    loadBandwidthFromDevice();
                                    break;
                                case 29:
                                    binding.equalizerGraph.setBtFwVersion(eqController.getChannel().btHandler.state.getBtFirmwareVersion());
                                    break;
                            }
                            break;
                        case 8:
                            switch (byte2) {
                                case 13:
                                    loadDistanceFromDevice();
                                    break;
                            }
                            break;
                    }
                }

                @Override
                public void onByteValue(Byte byte1, Byte byte2, Byte byte3) {

                }

                @Override
                public void onByteSetting(Byte byte1, Byte byte2, Byte byte3) {

                }
            });
            // The progress spinner is hidden only when the device's task sequence reports success;
            // on failure it stays visible.
            eqController.setListener(new TaskSequence.CompletionListener() {
                @Override
                public void onComplete(boolean isSuccess) {
                    if (isSuccess) {
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.progressSpinner.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public void onSavePreset(DialogFragment dialog, int mode, String name) {
        Log.v(TAG, "Add new item");
        eqSettings.setName(name);
        presetViewModel.addPreset(eqSettings);

        // Runs only when overwriting a loaded preset (action 0 in onPresetAction) under a new name.
        // Under the same name the insert already replaces the row, and a delete by that name could
        // run after it on another executor thread. With no preset loaded, mode 0 just adds.
        if (mode == 0 && savedSettings != null && !name.equals(savedSettings.name)) {
            // overwriting the loaded preset: remove its old entry
            presetViewModel.removePreset(savedSettings);
        }

    }

    /**
     * PresetAdapter diffs the new list against the shown one with PresetDiffCallback, so only
     * changed rows are redrawn.
     */
    private void updatePresets(List presetList) {
        presetAdapter.submitList(presetList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentControlsBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        bindViews(view);

        // This is the same presets_container view that navbarListener resizes and shows or hides.
        RecyclerView presets = view.findViewById(R.id.presets_container);
        presetAdapter.setListener(presetListener);
        presets.setLayoutManager(new LinearLayoutManager(getContext()));
        presets.setAdapter(presetAdapter);

        // Swiping a row deletes it through SwipeDeleteCallback, which is given the adapter.
        ItemTouchHelper helper = new ItemTouchHelper(new SwipeDeleteCallback(presetAdapter, getContext()));
        helper.attachToRecyclerView(presets);

        binding.equalizerGraph.setActivity(getActivity());
        binding.equalizerGraph.setEqHandleDelegate(graphListener);
        binding.bandwidthSelection.setOnCheckChangeListener(bandwidthListener);
        binding.bassKnob.setActivity(getActivity());
        binding.bassKnob.setDelegate(bassKnobListener);
        binding.centerDistanceKnob.setActivity(getActivity());
        binding.centerDistanceKnob.setDelegate(distanceKnobListener);
        binding.navbar.setDelegate(navbarListener);
        binding.parentLayout.setOnClickListener(clickListener);

        setupLocationTracker();
        // Starts GL rendering for the graph and knobs only when OpenGL ES 2.0 is available;
        // otherwise only a toast is shown.
        checkGlEsSupport();
        initViewModels();
        observePresets();
        return view;
    }

    @Override
    public void onDestroyView() {
        // binding is cleared here, so code that may run after this point must check it for null,
        // as locationListener does. The packet listener and location updates end with the view;
        // the next view starts them again, binding the controller anew.
        super.onDestroyView();
        binding = null;
        // The same instance saved in packetListener is removed, so packets that arrive later
        // cannot reach a view that is gone.
        if (eqController != null) eqController.getChannel().removeListener(packetListener);
        eqController = null;
        locationTracker.stopUpdates();
        locationTracker = null;
    }

    /**
     * Pauses the GL views with the fragment; onResume resumes them before any reconnect.
     */
    @Override
    public void onPause() {
        super.onPause();
        binding.equalizerGraph.onPause();
        binding.bassKnob.pauseKnob();
        binding.centerDistanceKnob.pauseKnob();
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.equalizerGraph.onResume();
        binding.bassKnob.resumeKnob();
        binding.centerDistanceKnob.resumeKnob();
        // When MainActivity's autoReconnect flag is set, each resume tries the saved device.
        if (((MainActivity) getActivity()).autoReconnect) {
            reconnectSavedDevice();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts with a fresh, unnamed EqSettings the first time; coming back from the background
        // keeps what was edited or loaded, as the screen does.
        if (eqSettings == null) initEqSettings();
    }


    private void bindViews(View view) {
        // bandwidthButtons is rebuilt for each new view, while buttonViews keeps the list made
        // with the fragment.
        bandwidthButtons = new ArrayList<>();

        for (int cid : DEVICE_BUTTON_IDS) {
            View v = view.findViewById(cid);
            v.setOnClickListener(clickListener);
            buttonViews.add(v);
        }

        for (int id : BANDWIDTH_IDS) {
            RadioButton button = view.findViewById(id);
            bandwidthButtons.add(button);

        }
    }

    /**
     * Connects only when an address was saved and MainActivity has no current device, so resuming
     * while connected starts no second connection.
     */
    private void reconnectSavedDevice() {
        String address = deviceViewModel.getSavedAddress();
        if (address == null) {
            return;
        }
        if (((MainActivity) getActivity()).currentDevice == null) {
            deviceViewModel.connect(address);
        }
    }

    /**
     * Sends the default curve to the device: centers at 50, 200, 700, 3000 and 10000 Hz with 0 dB
     * gain, Q 1.5, bass 11 and distance 0. resetEqUi sets the matching values on the views.
     */
    private void resetEqDefaults() {
        eqSettings.reset();
        List<Float> freqs = new ArrayList<Float>() {{
            add(50f);
            add(200f);
            add(700f);
            add(3000f);
            add(10000f);
        }};
        List<Float> gains = new ArrayList<Float>() {{
            add(0f);
            add(0f);
            add(0f);
            add(0f);
            add(0f);
        }};

        if (eqController != null) {
            eqController.applyPreset(freqs, gains, 1.5f, 11f, 0f);
        }
    }

    /**
     * Mirrors resetEqDefaults on the views. Each of the five bands gets frequency -1 and gain 0,
     * and the graph bandwidth is set directly as well as through the selector.
     */
    private void resetEqUi() {
        binding.bandwidthSelection.selectSegment(1.5f);
        binding.bassKnob.setValue(11f);
        binding.centerDistanceKnob.setValue(0f);

        for (byte i = 0; i < 5; i++) {
            binding.equalizerGraph.setEqBand(i, (short) -1, 0);
        }

        binding.equalizerGraph.setBandwidth(1.5f);
    }


    /**
     * onDestroyView stops and drops the tracker, so each view starts its own; a tracker still kept
     * is stopped before restarting, so the listener is never registered twice.
     */
    private void setupLocationTracker() {
        // A tracker is created only when none is kept.
        if (locationTracker == null) {
            locationTracker = new LocationTracker();
        } else {
            locationTracker.stopUpdates();
        }

        locationTracker.startUpdates(getActivity(), locationListener);
    }

    private void observeSelectedDevice() {
        // Observers are tied to the view lifecycle, so they stop delivering after onDestroyView
        // and a new view registers fresh ones.
        deviceViewModel.getStatus().observe(getViewLifecycleOwner(), gattDevice -> onDeviceSelected(gattDevice));
    }

    private void observeDeviceConnection() {
        deviceViewModel.getProductInfo().observe(getViewLifecycleOwner(), deviceConnection -> bindDeviceConnection(deviceConnection));
    }

    private void observePresets() {
        presetViewModel.getPresets().observe(getViewLifecycleOwner(), presetWithSpeakers -> updatePresets(presetWithSpeakers));
    }

    /**
     * Both view models are scoped to the activity, so they outlive this view and are shared
     * through it. The device observers are registered straight after deviceViewModel exists.
     */
    private void initViewModels() {
        MainActivity mainActivity = MainActivity.fromContext(getActivity());
        deviceViewModel = new ViewModelProvider(
                requireActivity(),
                new DeviceSearchViewModelFactory(mainActivity.deviceManager, getViewLifecycleOwner())
        ).get(DeviceSearchViewModel.class);

        observeDeviceConnection();
        observeSelectedDevice();

        presetViewModel = new ViewModelProvider(
                requireActivity(),
                new DeviceListViewModelFactory(mainActivity.presetRepository, getViewLifecycleOwner())
        ).get(DeviceListViewModel.class);
    }


    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "View ID: " + v.getId());
            // Dispatches on the clicked view's id; other ids are only logged.
            switch (v.getId()) {
                case R.id.btn_available_devices_view:
                    ((MainActivity) getActivity()).showDevices();
                    break;
                case R.id.fragment_container:
                    binding.equalizerGraph.hideProductInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The device's parametric Q at (0, 0) is taken as the bandwidth for the selector, the graph
     * and eqSettings alike.
     */
    private void loadBandwidthFromDevice() {
        if (eqController != null) {
            float q = eqController.getChannel().eqHandler.state.getParametricQ(0, 0);
            binding.bandwidthSelection.selectSegment(q);
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.equalizerGraph.setBandwidth(q);
                }
            });
            eqSettings.setBandwidth(q);
        }
    }

    private void loadDistanceFromDevice() {
        if (eqController != null) {
            // Read from the same (0, 0) slot that distanceKnobListener writes.
            float distance = eqController.getChannel().otherHandler.values.get(0, 0);
            binding.centerDistanceKnob.setValue(distance);
            eqSettings.setCenterDistance(distance);
        }
    }

    private void loadBassFromDevice() {
        if (eqController != null) {
            // Reads the tone gain at (0, 1), the same slot that bassKnobListener sends.
            float bass = eqController.getChannel().toneHandler.state.getGain(0, 1);
            binding.bassKnob.setValue(bass);
            eqSettings.setBass(bass);
        }
    }

    /**
     * Reads the band's center frequency and gain from the device state and updates only the graph,
     * on the UI thread.
     */
    private void loadBandFromDevice(final byte band) {
        if (eqController != null) {
            final short frequency = eqController.getChannel().eqHandler.state.getCenterFrequency(0, band);
            final float gain = eqController.getChannel().eqHandler.state.getGain(0, band);
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.equalizerGraph.setEqBand(band, frequency, gain);
                }
            });

        }
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is 2.0 and 0x30000
     * also passes. Emulators are accepted from their build fingerprint or model text.
     */
    private void checkGlEsSupport() {
        final ActivityManager activityManager =
                (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
                activityManager.getDeviceConfigurationInfo();
        // OpenGL ES 2.0 or an emulator
        final boolean supportsEs2 =
                configurationInfo.reqGlEsVersion >= 0x20000
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && (Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")));
        if (supportsEs2) {
            // The graph and both knobs render with GL, so all three start only on this branch.
            binding.equalizerGraph.startRendering();
            binding.bassKnob.initKnob();
            binding.centerDistanceKnob.initKnob();
        } else {
            // Display an error.
            Toast.makeText(getContext(), "This device does not support" +
                    " OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }
}
