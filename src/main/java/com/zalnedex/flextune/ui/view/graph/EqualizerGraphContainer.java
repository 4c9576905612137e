/*
 * Hosts the equalizer graph: the constructor inflates the layout with data binding against a
 * GraphStatusViewModel, looks up the GL surface and both axis label views, and fills the product
 * info list with placeholder entries. setActivity must run before anything that uses renderer or
 * posts to the UI thread, and startRendering must run before onResume or onPause reach the
 * surface. Once rendering starts, the renderer reports axis values through valuesListener, which
 * feeds both label views and hands limits and bands back to the renderer. Touches are converted to
 * GL coordinates and queued onto the GL thread as hover, drag and release calls.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.databinding.GraphBinding;
import com.zalnedex.flextune.ui.adapter.ProductInfoAdapter;
import com.zalnedex.flextune.ui.components.modalProductInfo.ModalProductInfo;
import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;

import java.util.ArrayList;
import java.util.List;

/**
 * This custom view is a LayoutContainer with all
 * the views that compose the EQ Graph (Custom OpenGlView, XAxisLabels, YAxisLabels).
 * These Axis are custom views that manage the text for the X and Y axis.
 */
@SuppressLint("ClickableViewAccessibility")
public class EqualizerGraphContainer extends ConstraintLayout {
    private static final String TAG = EqualizerGraphContainer.class.getSimpleName();

    private FragmentActivity activity;
    private ConstraintLayout graphContainer;
    private XAxisLabels xAxisLabels;
    private YAxisLabels yAxisLabels;
    private GraphGlSurfaceView glSurfaceView;
    private GraphRenderer renderer;
    /**
     * Set only by startRendering; it keeps onResume and onPause away from the surface until a
     * renderer has been attached.
     */
    private boolean rendererAttached = false;
    private ListView productInfoListView;
    private LinearLayout connectionStatusLayout;
    private ModalProductInfo modalProductInfo;
    private ProductInfoAdapter adapter;
    /**
     * Holds one InfoEntry per row of the product info list, seeded with placeholders by
     * setupAdapter.
     */
    private List<InfoEntry> infoEntries = new ArrayList<>();
    private ClickHandler clickHandler = new ClickHandler();

    private GraphStatusViewModel statusViewModel;

    public EqualizerGraphContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusViewModel = new GraphStatusViewModel(context);
        GraphBinding b = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.equalizer_graph, this, true);
        b.setState(statusViewModel);

        bindViews();
        setupAdapter();

        // Places the GL surface in the media overlay layer; the click handler sets this again
        // whenever the info modal is toggled.
        glSurfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * The order fixes the indices the setters replace: 0 model, 1 firmware version, 2 firmware
     * build, 3 Bluetooth firmware version.
     */
    private void populateDeviceInfo(String model, String fwVersion, String fwBuild, String btFwVersion) {
        infoEntries.add(new InfoEntry("Model:", model));
        infoEntries.add(new InfoEntry("Fw Version:", fwVersion));
        infoEntries.add(new InfoEntry("Fw Build:", fwBuild));
        infoEntries.add(new InfoEntry("Bt Fw Version", btFwVersion));
    }

    public class InfoEntry {
        public String label;
        public String value;

        protected InfoEntry(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * The renderer calls these once it gets them through setAxisValuesListener. Label views are added
     * through runOnUiThread, so activity must already be set.
     */
    private AxisValuesListener valuesListener = new AxisValuesListener() {
        public void onYValuesChanged(List<Band> yAxisValues) {
            yAxisLabels.setGlCoordinateValueList(yAxisValues);
            // Limits come from the second and the second-to-last values, skipping the outermost
            // ones; with five values these are indices 1 and 3, so the list needs at least two
            // entries.
            renderer.setLimits(yAxisValues.get(1), yAxisValues.get(yAxisValues.size() - 2));

            // Labels can only be added to the layout container on the main thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag check keeps a repeated callback from attaching the same label views
                    // a second time.
                    if (!yAxisLabels.getTextViewsBuildComplete())
                        yAxisLabels.addLabelsToLayout();
                }
            });
        }

        public void onXValuesChanged(List<Band> xAxisValues) {
            // The same Band list drives both the X labels and the renderer's bands.
            xAxisLabels.setGlCoordinateValueList(xAxisValues);
            renderer.setBands(xAxisValues);
            // Labels can only be added to the layout container on the main thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!xAxisLabels.getTextViewsBuildComplete())
                        xAxisLabels.addLabelsToLayout();
                }
            });
        }
    };

    public void onResume() {
        // The OpenGL renderer should be resumed only if it was previously attached to the
        // EqualizerGraphContainer
        if (rendererAttached)
            glSurfaceView.onResume();
    }

    public void startRendering() {
        // Let the OpenGL renderer know that we are using OpenGL 2.0
        glSurfaceView.setEGLContextClientVersion(2);

        // The listener and the client version are set before setRenderer, which starts the GL
        // thread that will call the renderer.
        renderer.setAxisValuesListener(valuesListener);
        glSurfaceView.setRenderer(renderer);

        rendererAttached = true;
    }

    public void setActivity(FragmentActivity act) {
        activity = act;
        // The renderer is created here, so every method that uses renderer needs setActivity
        // first; a second call replaces the renderer.
        renderer = new GraphRenderer(act);
    }


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Any touch on the graph closes the info modal, even a touch that is then ignored.
            hideProductInfo();

            if (e == null)
                return false;

            // Convert touch event from screen coordinates to GL coordinates [-1; 1]
            float relX = ((e.getX() / v.getWidth()) * 2) - 1;
            // Y is negated because screen y grows downward while GL y grows upward; on a 1000x800
            // view, a touch at (250, 200) becomes (-0.5, 0.5).
            float relY = -(((e.getY() / v.getHeight()) * 2) - 1);

            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // queueEvent runs the call on the GL thread, so the renderer is updated on the
                // thread that draws it.
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.updateHover(relX, relY);
                    }
                });

            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.dragSelected(relX, relY);
                    }
                });

            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.releaseSelected();
                    }
                });
            }
            // Returning true consumes ACTION_DOWN, which is what makes Android keep sending the
            // MOVE and UP events of the same gesture to this listener.
            return true;
        }
    };


    private void bindViews() {
        glSurfaceView = findViewById(R.id.graphOpenGlView);
        glSurfaceView.setOnTouchListener(touchListener);
        xAxisLabels = findViewById(R.id.xAxisLabels);
        yAxisLabels = findViewById(R.id.yAxisLabels);

        productInfoListView = findViewById(R.id.product_info_listview);
        modalProductInfo = findViewById(R.id.modal_product_info);

        graphContainer = findViewById(R.id.equalizer_graph_container);
        connectionStatusLayout = findViewById(R.id.connectionStatusLayout);
        // Both clicks go to one handler, which tells them apart by view id.
        connectionStatusLayout.setOnClickListener(clickHandler);
        graphContainer.setOnClickListener(clickHandler);
    }

    public void animateBandwidth(float bandwidth) {
        renderer.animateMasterLevel(bandwidth);

    }

    public void setBandwidth(float bandwidth) {
        renderer.setMasterLevel(bandwidth);
    }

    public void setEqHandleDelegate(EqHandleDelegate delegate) {
        renderer.setChangeListener(delegate);
    }

    public void setBtFwVersion(String arg) {
        // Index 3 is the Bluetooth firmware slot set up by populateDeviceInfo; like the other
        // setters, this needs setupAdapter and setActivity to have run.
        infoEntries.set(3, new InfoEntry("Bt Fw Version", arg));
        notifyInfoChanged();
    }

    public void setConnectionStatus(String connectionStatus) {
        Log.v(TAG, "Connection Status: " + connectionStatus);
        // Updates the bound status text; the view model also picks the icon colour from this text.
        statusViewModel.setStatusText(connectionStatus);
    }

    public void setEqBand(byte index, short frequency, float gain) {
        renderer.animatePoint(index, frequency, gain);
    }

    public void setFwBuild(String arg) {
        infoEntries.set(2, new InfoEntry("Fw Build:", arg));
        notifyInfoChanged();
    }

    public void setFwVersion(String arg) {
        infoEntries.set(1, new InfoEntry("Fw Version:", arg));
        notifyInfoChanged();
    }

    public void setModel(String arg) {
        infoEntries.set(0, new InfoEntry("Model:", arg));
        notifyInfoChanged();
    }

    public void setSpeed(float speed) {
        // The view model formats this to one decimal, so 12.34 shows as 12.3.
        statusViewModel.setValueText(speed);
    }

    public void hideProductInfo() {
        // Only a VISIBLE modal changes; INVISIBLE rather than GONE keeps the modal's place in the
        // layout.
        if (modalProductInfo.getVisibility() == View.VISIBLE)
            modalProductInfo.setVisibility(View.INVISIBLE);
    }

    public ArrayList<Float> getEqFreq() {
        return renderer.getBandFrequencies();
    }

    public ArrayList<Float> getEqGain() {
        return renderer.getBandGains();
    }

    public void setupAdapter() {
        // Seeds all four rows with "N/A" so setModel and the other setters always have an entry to
        // replace.
        this.populateDeviceInfo("N/A", "N/A", "N/A", "N/A");
        adapter = new ProductInfoAdapter(getContext(), infoEntries);
        productInfoListView.setAdapter(adapter);
    }

    private void notifyInfoChanged() {
        // Posted to the main thread because the ListView adapter must be notified there; this is
        // why the setters need activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removing the labels here lets a later valuesListener callback attach a fresh set.
     */
    public void onPause() {
        if (rendererAttached)
            glSurfaceView.onPause();

        if (xAxisLabels.getTextViewsBuildComplete())
            xAxisLabels.removeLabelsFromLayout();

        if (yAxisLabels.getTextViewsBuildComplete())
            yAxisLabels.removeLabelsFromLayout();
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.connectionStatusLayout:
                    // VISIBLE becomes INVISIBLE and INVISIBLE becomes VISIBLE; any other state,
                    // such as GONE, becomes INVISIBLE.
                    modalProductInfo.setVisibility(modalProductInfo.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    glSurfaceView.setZOrderMediaOverlay(true);
                    break;
                case R.id.equalizer_graph_container:
                    hideProductInfo();
                    break;
            }
        }
    }
}
