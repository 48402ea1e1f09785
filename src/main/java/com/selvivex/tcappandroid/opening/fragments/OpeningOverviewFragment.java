/*
 * Shows the couples' formation either as a grid or as a carré layout of tagged image views,
 * switched by a spinner whose choice SPManager saves. onResume builds the grid from the
 * application's two-dimensional couple array, when it exists, and registers on the TCBus; onPause
 * pauses the grid adapter and unregisters. Tapping a carré image marks it selected, restores the
 * previous selection's image and asks the grid adapter to show a popup for that couple. When that
 * popup is dismissed in carré mode, onDismiss clears the mark. A SwitchToGridEvent selects the
 * event couple's carré spot, or shows a snackbar when its carré number is 0.
 */
package com.selvivex.tcappandroid.opening.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.Bind;

import com.squareup.otto.Subscribe;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.fragments.TCFragment;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.opening.adapters.OpeningGridAdapter;
import com.selvivex.tcappandroid.opening.event.SwitchToGridEvent;
import com.selvivex.tcappandroid.utils.SPManager;
import com.selvivex.tcappandroid.utils.Utils;

import java.util.ArrayList;

/**
 * provides possibility to see who dances next to who in formation (rectangular or carré)
 */
public class OpeningOverviewFragment extends TCFragment implements AdapterView.OnItemSelectedListener, PopupWindow.OnDismissListener {
    private static final String TAG = "OpeningOverviewFragment";

    @Bind(R.id.fragment_opening_grid_rv) RecyclerView recyclerView;
    @Bind(R.id.formation_spinner) AppCompatSpinner formationSpinner;
    @Bind(R.id.fragment_opening_carre_container) FrameLayout carreContainer;

    /**
     * Spinner positions act as formation ids: 0 shows the grid, any other position shows the carré
     * container, and the position is what SPManager stores.
     */
    private final static String[] SPINNER_ITEMS = new String[]{"Standard", "Carré"};

    private OpeningGridAdapter openingGridAdapter;
    /**
     * Index of the marked carré couple, or -1 when none is marked. onDismiss uses it directly as a
     * view tag, while the click handler finds the old view by the couple's carré number, so index,
     * tag and carré number must agree.
     */
    private int lastSelectionPos = -1;

    public static OpeningOverviewFragment newInstance() {
        return new OpeningOverviewFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.fragment_opening_overview);
        setContentShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TCApplication.getInstance().getCouplesArray() != null) {
            setUpView(TCApplication.getInstance().getCouplesArray());
        }

        // Registered only while resumed and unregistered in onPause, so bus events reach the
        // fragment only in the foreground.
        TCBus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (openingGridAdapter != null) {
            openingGridAdapter.onPause();
        }
        TCBus.get().unregister(this);
    }

    private void setUpView(ArrayList<ArrayList<Couple>> couplesArray) {
        // The column count comes from the first row of the application's array, not from the
        // argument: rows of 4 couples give a 4-column grid. The array needs at least one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), TCApplication.getInstance().getCouplesArray().get(0).size());
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter is created once and kept; on later resumes it is resumed instead, pairing
        // with the pause in onPause.
        if (openingGridAdapter == null) {
            openingGridAdapter = new OpeningGridAdapter(getActivity(), couplesArray, recyclerView);
        } else {
            openingGridAdapter.onResume();
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(openingGridAdapter);
        }
        formationSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, SPINNER_ITEMS));
        formationSpinner.setOnItemSelectedListener(this);
        // The listener is set before the saved position is applied, so the restored formation also
        // goes through onItemSelected.
        formationSpinner.setSelection(SPManager.loadCurrentFormation());

        // Runs on every setup, replacing the click listeners set on earlier resumes.
        setCarreSelectionListeners(carreContainer);

        setContentShown(true);
    }

    /**
     * Recursive: nested groups are searched, and every ImageView at any depth gets a listener.
     * Each image's tag must be a String holding an integer, such as "7", which indexes
     * getCarreCouples; any other tag makes the click throw.
     */
    private void setCarreSelectionListeners(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                setCarreSelectionListeners((ViewGroup) v);
            }
            if (v instanceof ImageView) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = Integer.parseInt((String) v.getTag());
                        Couple couple = TCApplication.getInstance().getCarreCouples().get(id);
                        ((ImageView) v).setImageResource(R.drawable.ic_tanzpaar_selected);
                        // Only a different earlier selection is reset. Select 3 and then 5: image
                        // 3 gets its plain drawable back and lastSelectionPos becomes 5. Tapping 5
                        // again keeps it marked and reopens the popup.
                        if (lastSelectionPos != -1 && lastSelectionPos != id) {
                            Couple oldCouple = TCApplication.getInstance().getCarreCouples().get(lastSelectionPos);
                            // there was previously another one selected
                            ImageView oldIV = (ImageView) carreContainer.findViewWithTag(String.valueOf(oldCouple.getCarreNumber()));
                            oldIV.setImageResource(R.drawable.ic_tanzpaar);
                        }
                        lastSelectionPos = id;

                        // In carré mode onItemSelected has made this fragment the popup's dismiss
                        // listener, so closing the popup calls onDismiss.
                        openingGridAdapter.showPopup(couple,v);
                        Log.d(TAG, "Selected: " + couple.getCoupleNames());
                    }
                });
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_opening_overview_title;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores every choice, including the one restored in setUpView, so the next setup starts
        // in the same formation.
        SPManager.saveCurrentFormation(position);
        if (position == 0) {
            // in rectangle formation
            recyclerView.setVisibility(View.VISIBLE);
            carreContainer.setVisibility(View.GONE);
            // Needs the adapter from setUpView, which attaches this listener only after creating
            // it. In grid mode the adapter handles its own popup dismissals and is resumed; in
            // carré mode dismissals come to this fragment and the hidden grid's adapter is paused.
            openingGridAdapter.setPopupDismissListener(openingGridAdapter);
            openingGridAdapter.onResume();
        } else {
            // in carre formation
            carreContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            openingGridAdapter.setPopupDismissListener(this);
            openingGridAdapter.onPause();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // nothing to do
    }

    @Override
    public void onDismiss() {
        // Resets the marked image found by its tag and clears the selection, so the next tap
        // treats nothing as previously selected.
        if (lastSelectionPos != -1) {
            ImageView oldIV = (ImageView) carreContainer.findViewWithTag(String.valueOf(lastSelectionPos));
            oldIV.setImageResource(R.drawable.ic_tanzpaar);
            lastSelectionPos = -1;
        }
    }

    @Subscribe
    public void onSwitchToGridEvent(final SwitchToGridEvent event) {
        // Acts only while the spinner shows the carré (position 1); in grid mode this handler does
        // nothing.
        if (formationSpinner.getSelectedItemPosition() == 1) {
            // A carré number of 0 gets a snackbar instead; any other number is used as the tag of
            // the image to click.
            if (event.getCouple().getCarreNumber() != 0) {
                // After 200 ms on a Handler for the current thread's looper, performClick runs the
                // same listener as a tap, so marking, unmarking and the popup follow as usual.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        carreContainer.findViewWithTag(String.valueOf(event.getCouple().getCarreNumber())).performClick();
                    }
                }, 200);
            } else {
                Snackbar snackbar = Utils.createSnackbar(getContentView(), getResources().getString(R.string.opening_couple_not_in_care));
                snackbar.setDuration(Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }
}
