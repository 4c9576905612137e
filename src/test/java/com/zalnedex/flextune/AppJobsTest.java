/*
 * Runs the app end to end under Robolectric, as a user would: launch MainActivity, tap and drag
 * its views, then check the screen and what the app sent to the speaker object. Shared helpers
 * carry the common steps: start launches, openDeviceList shows and refreshes the device list, and
 * startConnected also taps the first row and waits out connecting. StartApp's settle and
 * settleUntil run between steps so queued work can finish, and settleUntil's boolean tells whether
 * its condition came true. Many helpers look views up by fragment index, so the fragment order is
 * assumed fixed.
 */
package com.zalnedex.flextune;

import static com.zalnedex.flextune.stubs.StartApp.settle;
import static com.zalnedex.flextune.stubs.StartApp.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.database.AppDatabase;
import com.zalnedex.flextune.model.EqSettings;
import com.zalnedex.flextune.presentation.model.BluetoothDeviceItem;
import com.zalnedex.flextune.product.OessDevice;
import com.zalnedex.flextune.stubs.SpeakerStandIn;
import com.zalnedex.flextune.stubs.StartApp;
import com.zalnedex.flextune.ui.view.EqualizerFragment;
import com.zalnedex.flextune.ui.view.MainActivity;
import com.zalnedex.flextune.ui.view.presetlist.PresetAdapter;
import com.zalnedex.flextune.ui.view.graph.EqualizerGraphContainer;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;
import com.zalnedex.flextune.ui.view.knob.KnobTest;
import com.zalnedex.flextune.viewmodel.DeviceListViewModel;
import com.zalnedex.flextune.viewmodel.DeviceSearchViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;

/**
 * The app's jobs, run from the start as a user would: MainActivity joined as it joins itself, the
 * speaker played by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * There is one speaker per test: tests push notifications through it and read back the values,
     * frequencies and active device the app wrote to it.
     */
    private final SpeakerStandIn speaker = SpeakerStandIn.inRange();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The database outlives a test: each test leaves it empty for the next. */
    @After
    public void forgetPresets() throws InterruptedException {
        // clearAllTables refuses the main thread, which is the test's own thread under
        // Robolectric, so it runs on a new thread that is joined before the next test starts.
        Thread clear = new Thread(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables());
        clear.start();
        clear.join();
    }

    private void start() {
        controller = StartApp.launch();
        activity = controller.get();
    }

    /**
     * Every view helper assumes index 0 is the device list fragment and index 1 the equalizer
     * screen.
     */
    private Fragment fragment(int index) {
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    private View devices(int id) {
        return fragment(0).getView().findViewById(id);
    }

    private View controls(int id) {
        return fragment(1).getView().findViewById(id);
    }

    private ListView deviceList() {
        return (ListView) devices(R.id.listview_available_devices);
    }

    private void openDeviceList() {
        controls(R.id.btn_available_devices_view).performClick();
        settle(50);
        // The refresh tap starts the scan that fills the list; the longer settle gives its results
        // time to arrive.
        devices(R.id.button_available_devices_refresh).performClick();
        settle(300);
    }

    /** Starts the app, taps the speaker's row and waits for its start-up requests to be answered. */
    private void startConnected() {
        start();
        openDeviceList();
        ListView list = deviceList();
        // Row 0 is the speaker whenever it is the only device in range.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The spinner going away marks the end of connecting; the extra settle lets the replies
        // reach the controls.
        assertTrue(settleUntil(() -> controls(R.id.progress_spinner).getVisibility() == View.GONE));
        settle(300);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String knobText(int id) {
        // Child 0 of the knob container is the knob layout's root and its child 2 is the value
        // text, so reordering that layout breaks this path.
        return text(((ViewGroup) ((ViewGroup) controls(id)).getChildAt(0)).getChildAt(2));
    }

    private boolean checked(int id) {
        return ((RadioButton) controls(id)).isChecked();
    }

    private void turn(int knobId, int degrees) {
        // Negative degrees lower the value: −75 takes the bass from 11 to 8.25 below.
        KnobTest.drag(controls(knobId).findViewById(R.id.knob), degrees);
        settle(300);
    }

    private void answerPresetDialog(String name) {
        settle(100);
        // The dialog is found by its fragment tag; the first settle gives it time to be shown.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("savePreset");
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.save_preset_name)).setText(name);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
    }

    /** A GPS fix at the given speed. */
    private void drive(float mph) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Location speed is in metres per second and 1 m/s is 2.23694 mph, so 20 mph becomes about
        // 8.94 m/s.
        fix.setSpeed(mph / 2.23694f);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The speaker's bass reply (tone, channel 0, slot 1). */
    private void reportBass(float bass) {
        // Six bytes: a leading 0x80, the slot, then the float in ByteBuffer's default big-endian
        // order.
        speaker.notify(1, 30, ByteBuffer.allocate(6).put((byte) 0x80).put((byte) 1).putFloat(bass).array());
    }

    private RecyclerView presets() {
        return (RecyclerView) controls(R.id.presets_container);
    }

    @Test
    public void startShowsEqualizerWithHiddenDeviceListAndOpensRoom() {
        start();
        assertEqualizerShown();
        assertTrue(AppDatabase.getInstance(activity).isOpen());
        // A second launch finds the permissions granted by the first and shows the same screen.
        start();
        assertEqualizerShown();
    }

    private void assertEqualizerShown() {
        assertNotNull(controls(R.id.equalizer_graph_container));
        assertTrue(fragment(0).isAdded());
        assertTrue(fragment(0).isHidden());
    }

    @Test
    public void findListsSpeakersAndTheListsButtonsWork() {
        start();
        openDeviceList();
        assertFalse(fragment(0).isHidden());
        // The row of the idle speaker found at start is dropped on refresh and listed again.
        assertEquals(1, deviceList().getAdapter().getCount());
        View row = deviceList().getAdapter().getView(0, null, deviceList());
        assertEquals(SpeakerStandIn.NAME, text(row.findViewById(R.id.textview_bluetooth_name)));
        assertEquals(SpeakerStandIn.ADDRESS, text(row.findViewById(R.id.textview_bluetooth_uuid)));

        devices(R.id.button_goto_settings).performClick();
        // getNextStartedActivity returns the intent the settings button fired, without running it.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        devices(R.id.button_available_devices_cancel).performClick();
        settle(50);
        assertTrue(fragment(0).isHidden());
    }

    @Test
    public void findWithBluetoothOrLocationOffPromptsInstead() {
        start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Clears dialogs left from start-up so getLatestAlertDialog can only return one raised by
        // this scan.
        ShadowAlertDialog.reset();
        openDeviceList();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("bluetooth"));
        // With Bluetooth off no scan runs, so the list stays empty.
        assertEquals(0, deviceList().getAdapter().getCount());

        // Location in battery saving mode, network without GPS, is on: the scan runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowAlertDialog.reset();
        devices(R.id.button_available_devices_refresh).performClick();
        settle(300);
        // No dialog appears after the reset: network location alone counts as location on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, deviceList().getAdapter().getCount());

        // With location off entirely, the next refresh prompts about location instead.
        shadowOf(locationManager).setLocationEnabled(false);
        devices(R.id.button_available_devices_refresh).performClick();
        settle(300);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("location"));
    }

    @Test
    public void connectBuildsProductSavesAddressAndHidesList() {
        startConnected();
        assertTrue(activity.primaryProduct.first() instanceof OessDevice);
        assertTrue(fragment(0).isHidden());
        assertTrue(activity.isDeviceConnected());
        // The saved address is what a later start reads to reconnect, as
        // resumeReconnectsTheSavedSpeaker shows.
        assertEquals(SpeakerStandIn.ADDRESS, activity.deviceManager.readSavedDevice());
        assertEquals("Connected", text(((ViewGroup) controls(R.id.connectionStatusLayout)).getChildAt(1)));
        assertEquals(View.GONE, controls(R.id.progress_spinner).getVisibility());
        // The start-up requests were answered: the speaker's bass and bandwidth are on screen.
        assertEquals("11.0", knobText(R.id.bass_knob));
        // Selection 1 stands for bandwidth 1.5, 2 for 2.0 and 3 for 2.5, as the bandwidth, reply
        // and reset tests pair them.
        assertTrue(checked(R.id.bandwidth_selection_1));
    }

    private void tapRow(String address) {
        ListView list = deviceList();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((BluetoothDeviceItem) list.getAdapter().getItem(row)).getAddress().equals(address)) {
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                return;
            }
        }
        throw new AssertionError("no row for " + address);
    }

    @Test
    public void switchingSpeakersDropsTheFirstAndLetsItConnectAgain() throws Exception {
        start();
        openDeviceList();
        // A second speaker is in range, but never answers a connection.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:14");
        shadowOf(other).setName("OESS40 Other");
        // Hands the result straight to every scan callback the app registered, as if the radio had
        // just heard the second speaker.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, null, -60, 0));
        }
        settle(50);
        tapRow(SpeakerStandIn.ADDRESS);
        GattDevice speakerLink = activity.deviceManager.devices.get(SpeakerStandIn.ADDRESS);
        // Task by task, to stop on the link's coming up, before services are found.
        long end = System.currentTimeMillis() + 10000;
        while (speakerLink.getState() != 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // This fails if ten seconds of wall time pass first.
        assertEquals(3, speakerLink.getState());
        // Switching before the speaker's product is built drops the speaker's link.
        tapRow(other.getAddress());
        settle(300);
        assertEquals(-1, speakerLink.getState());
        GattDevice otherLink = activity.deviceManager.devices.get(other.getAddress());
        // The second link is only awaited to state 2, since that speaker never answers.
        assertTrue(settleUntil(() -> otherLink.getState() == 2));
        // Disconnecting stops the retries; once a retry would have come, the speaker still connects.
        new ViewModelProvider(activity).get(DeviceSearchViewModel.class).disconnect(other.getAddress());
        assertEquals(-1, otherLink.getState());
        // Thread.sleep blocks the test thread, so no main-looper work runs during the wait; only
        // wall-clock time passes.
        Thread.sleep(7500);
        tapRow(SpeakerStandIn.ADDRESS);
        assertTrue(settleUntil(() -> activity.deviceManager.products.first() != null));
        // The link reaches state 5 once the product is built, against 3 when it first came up.
        assertEquals(5, speakerLink.getState());
    }

    @Test
    public void resumeReconnectsTheSavedSpeaker() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the address under the same preference file and key the app reads, before launch,
        // so start reconnects with no tap.
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.saved_device_prim), SpeakerStandIn.ADDRESS).commit();
        start();
        assertTrue(settleUntil(() -> activity.primaryProduct.first() != null));
        assertTrue(activity.isDeviceConnected());
        assertTrue(activity.primaryProduct.first() instanceof OessDevice);
    }

    @Test
    public void knobsSendBassAndCentreDistance() {
        startConnected();
        // −75 degrees takes bass from 11 to 8.25, 2.75 per 75 degrees; the text rounds to one
        // decimal, so it shows 8.3.
        turn(R.id.bass_knob, -75);
        assertEquals(8.25f, speaker.value("tone", 1), 0.01f);
        assertEquals("8.3", knobText(R.id.bass_knob));
        // +75 degrees on the distance knob lands at 7.5.
        turn(R.id.center_distance_knob, 75);
        assertEquals(7.5f, speaker.value("distance", 0), 0.01f);
    }

    @Test
    public void bandwidthReachesAllFiveBands() {
        startConnected();
        controls(R.id.bandwidth_selection_2).performClick();
        // The wait's result is not asserted; the loop below fails if any slot missed 2.0.
        settleUntil(() -> speaker.value("q", 4) == 2.0f);
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(2.0f, speaker.value("q", slot), 0f);
        }
    }

    @Test
    public void speakerRepliesMoveTheControlsAndFillProductInfo() {
        startConnected();
        reportBass(7f);
        // A second notification whose float, 2.5, must move the bandwidth selection to 3.
        speaker.notify(7, 12, ByteBuffer.allocate(6).put((byte) 0x80).put((byte) 0).putFloat(2.5f).array());
        settle(200);
        assertEquals("7.0", knobText(R.id.bass_knob));
        assertTrue(checked(R.id.bandwidth_selection_3));

        ListView info = controls(R.id.equalizer_graph_container).findViewById(R.id.product_info_listview);
        String[] values = new String[4];
        for (int row = 0; row < 4; row++) {
            values[row] = ((EqualizerGraphContainer.InfoEntry) info.getAdapter().getItem(row)).value;
        }
        assertEquals("OESS 4.0", values[0]);
        assertEquals("1.2.0", values[1]);
        assertEquals("1.4.2.0", values[2]);
        assertEquals("3.1.5", values[3]);
    }

    @Test
    public void presetsAreSavedListedLoadedOverwrittenAndSwipedAway() {
        startConnected();
        // Bandwidth 2.5 is what the preset named Road stores.
        controls(R.id.bandwidth_selection_3).performClick();
        controls(R.id.btn_add_preset).performClick();
        answerPresetDialog("Road");
        assertEquals(1, presets().getAdapter().getItemCount());

        // Switches to 1.5 so that loading the preset must visibly put 2.5 back.
        controls(R.id.bandwidth_selection_1).performClick();
        // Tapping the header opens the preset list, which the next line checks is visible.
        controls(R.id.presets_text_container).performClick();
        settle(500);
        assertEquals(View.VISIBLE, presets().getVisibility());
        presets().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Loading writes the preset's distance 0 and q 2.5 to the speaker; the wait ends when both
        // arrive.
        settleUntil(() -> speaker.value("distance", 0) == 0f && speaker.value("q", 4) == 2.5f);
        assertTrue(checked(R.id.bandwidth_selection_3));
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(2.5f, speaker.value("q", slot), 0f);
        }

        // Saving over the loaded preset under its own name keeps it.
        controls(R.id.btn_save_preset).performClick();
        answerPresetDialog("Road");
        // Still one row: the same name replaces the preset instead of adding one.
        assertEquals(1, presets().getAdapter().getItemCount());

        View row = presets().findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // A leftward swipe from near the row's right edge, in ten moves of a tenth of its width 10
        // ms apart, then a lift; it removes the preset.
        presets().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            presets().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, row.getWidth() - 10 - step * row.getWidth() / 10f, y, 0));
        }
        presets().dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        settle(1000);
        assertEquals(0, presets().getAdapter().getItemCount());
    }

    @Test
    public void backgroundKeepsTheEditsThatASaveStores() {
        start();
        // Without a speaker the bass knob starts at its minimum, so +75 degrees reads 2.75, the
        // same 2.75 per 75 degrees as in the knob test.
        turn(R.id.bass_knob, 75);
        // A full pause, stop, restart and resume cycle that the edit must survive before it is
        // saved.
        controller.pause().stop().restart().resume();
        settle(300);
        controls(R.id.btn_add_preset).performClick();
        answerPresetDialog("Drive");
        assertEquals(2.75f, ((PresetAdapter) presets().getAdapter()).getCurrentList().get(0).sub, 0.01f);
    }

    @Test
    public void onlyTheTappedPresetStaysHighlighted() {
        start();
        DeviceListViewModel store = new ViewModelProvider(activity).get(DeviceListViewModel.class);
        // Twelve presets give enough rows for the list to scroll below.
        for (int i = 0; i < 12; i++) {
            EqSettings preset = new EqSettings();
            preset.setName("Preset " + i);
            store.addPreset(preset);
        }
        assertTrue(settleUntil(() -> presets().getAdapter().getItemCount() == 12));
        controls(R.id.presets_text_container).performClick();
        settle(500);
        View first = presets().findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        // Reset alone must clear the tapped row's highlight.
        controls(R.id.btn_reset).performClick();
        settle(100);
        assertFalse(first.isSelected());

        // Scrolled off, the tapped row's view is bound to other presets and shows no highlight.
        first.performClick();
        for (int step = 0; step < 20; step++) {
            // Twenty 40 px steps, 800 px in all, push the first rows off screen so their views get
            // reused.
            presets().scrollBy(0, 40);
            settle(20);
        }
        for (int i = 0; i < presets().getChildCount(); i++) {
            assertFalse(presets().getChildAt(i).isSelected());
        }
    }

    @Test
    public void closingTheEqualizerScreenStopsItsListenersUntilItReturns() {
        startConnected();
        Fragment screen = fragment(1);
        // commitNow removes the screen at once, before the notification and speed fix below
        // arrive.
        activity.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        // A speaker notification and a 20 mph fix arrive with the screen gone; the test goes on
        // only if handling them does not throw.
        speaker.notify(2, 29, (byte) 3, (byte) 1, (byte) 6, (byte) 0);
        drive(20);
        settle(200);

        // Adds the screen back under its tag; a bass reply after this must reach the restored
        // knob.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, screen, EqualizerFragment.TAG).commitNow();
        settle(300);
        reportBass(9f);
        settle(200);
        assertEquals("9.0", knobText(R.id.bass_knob));
    }

    @Test
    public void resetPutsDefaultsOnScreenAndOnTheSpeaker() {
        startConnected();
        controls(R.id.bandwidth_selection_3).performClick();
        turn(R.id.bass_knob, -75);
        controls(R.id.btn_reset).performClick();
        // Waits for both defaults, bass 11 and q 1.5, to reach the speaker.
        settleUntil(() -> speaker.value("tone", 1) == 11f && speaker.value("q", 4) == 1.5f);
        assertTrue(checked(R.id.bandwidth_selection_1));
        assertEquals("11.0", knobText(R.id.bass_knob));
        assertEquals(11f, speaker.value("tone", 1), 0f);
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(1.5f, speaker.value("q", slot), 0f);
        }
        // Band 4 is back at 10000 Hz, its default in EqSettings.reset.
        assertEquals(10000, speaker.frequency(4));
    }

    @Test
    public void speedAboveTenMphWarnsUntilItDrops() {
        start();
        drive(20);
        settle(50);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("Slow Down", shadowOf(warning).getTitle().toString());
        // The speed field shows mph with one decimal.
        assertEquals("20.0", text(((ViewGroup) controls(R.id.speedLayout)).getChildAt(0)));

        // At 5 mph, under the limit, the same dialog is dismissed.
        drive(5);
        settle(50);
        assertFalse(warning.isShowing());
    }

    @Test
    public void secondSpeakerIsBuiltOnACountAndDroppedOnZero() {
        startConnected();
        // A device count of 1 makes the app build a second product and switch the speaker to
        // device 1.
        speaker.reportDeviceCount(1);
        assertTrue(settleUntil(() -> activity.primaryProduct.second() != null));
        assertEquals(1, speaker.activeDevice());
        // Product 1's start-up ends on channel 0 again once its Bluetooth reply comes in.
        assertTrue(settleUntil(() -> speaker.activeDevice() == 0));
        speaker.reportDeviceCount(0);
        // A count of 0 drops the second product; the later settle checks it is not rebuilt.
        assertTrue(settleUntil(() -> activity.primaryProduct.second() == null));
        settle(300);
        assertNull(activity.primaryProduct.second());
    }

    @Test
    public void droppedLinkRestartsTheActivity() {
        startConnected();
        speaker.dropLink();
        settle(300);
        assertFalse(activity.isDeviceConnected());
        // A dropped link finishes this activity and starts a new MainActivity; the test launches
        // that intent itself to check the new screen.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        activity = StartApp.launch(restart).get();
        assertEqualizerShown();
    }

    @Test
    public void locationModeBroadcastReachesTheActivity() {
        start();
        // The mode-change broadcast carries the enabled flag as an extra, and the activity's field
        // follows each value.
        activity.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION).putExtra(LocationManager.EXTRA_LOCATION_ENABLED, false));
        settle(50);
        assertFalse(activity.locationEnabled);
        activity.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION).putExtra(LocationManager.EXTRA_LOCATION_ENABLED, true));
        settle(50);
        assertTrue(activity.locationEnabled);
    }

    @Test
    public void draggingABandHandleSendsItsFrequencyAndGain() {
        startConnected();
        View graph = controls(R.id.graphOpenGlView);
        float w = graph.getWidth();
        float h = graph.getHeight();
        long t = SystemClock.uptimeMillis();
        // GL x in [−1, 1] maps to pixels as (x + 1) / 2 × width; 700 Hz, band 2's default, gives x
        // ≈ 0.118, about 56% across, at mid height for gain 0.
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (GraphScaling.frequencyToX(700) + 1) / 2 * w, h / 2, 0));
        // Screen y grows downward, hence (1 − y) / 2 × height: 6 dB gives y = 0.4, so 30% down;
        // 850 Hz gives x ≈ 0.169.
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                (GraphScaling.frequencyToX(850) + 1) / 2 * w, (1 - GraphScaling.gainToY(6f)) / 2 * h, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(500);
        // The 5 Hz and 0.2 dB tolerances absorb float and pixel rounding.
        assertEquals(850, speaker.frequency(2), 5);
        assertEquals(6f, speaker.value("gain", 2), 0.2f);
    }
}
