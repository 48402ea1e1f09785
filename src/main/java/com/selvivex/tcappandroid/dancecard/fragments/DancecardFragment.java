/*
 * Shows the dancecard list and lets the user send the filled card as a PDF. On each resume it
 * registers on the event bus and, if the application object has dances loaded, builds the adapter,
 * marks the current dance and scrolls to it. The send menu item first checks whether any partner
 * name is filled and warns if none is, then asks for a name and posts a SendDanceCardEvent.
 * Failures arrive as SendDanceCardError while the fragment is resumed and are shown in a dialog
 * whose message depends on connectivity.
 */
package com.selvivex.tcappandroid.dancecard.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.dancecard.adapters.DancecardAdapter;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.fragments.TCFragment;
import com.selvivex.tcappandroid.model.partner.DancePartner;
import com.selvivex.tcappandroid.model.partner.DancePartners;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;
import com.selvivex.tcappandroid.network.event.SendDanceCardError;
import com.selvivex.tcappandroid.network.event.SendDanceCardEvent;

import java.util.ArrayList;

public class DancecardFragment extends TCFragment {

    @Bind(R.id.dancecard_rv)
    RecyclerView recyclerView;

    /**
     * Created on first use and reused by startProgressDialog.
     */
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter and layout manager are created on the first setUpView and kept across resumes,
     * so the adapter keeps the dance list it was first given.
     */
    private DancecardAdapter adapter;

    public static DancecardFragment newInstance() {
        return new DancecardFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_dancecard);
        // Content stays hidden until setUpView calls setContentShown(true), which happens only
        // once dances are available.
        setContentShown(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dancecard_send_pdf, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_dancecard_send_pdf) {
            showDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog() {
        // An empty partner list counts as unfilled, the same as a list whose names are all empty.
        boolean danceCardFilled = false;

        for (DancePartner dancePartner : TCApplication.getInstance().getDancePartners().getDancePartnerList()) {
            if (!"".equals(dancePartner.getName())) {
                danceCardFilled = true;
                break;
            }
        }

        if (!danceCardFilled) {
            showEmptyDanceCardDialog();
        } else {
            showNameDialog();
        }
    }

    private void showEmptyDanceCardDialog() {

        // Button listeners are passed as null and attached after show(), since getButton only
        // returns the buttons of a shown dialog.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.empty_dancecard_title)
                .setMessage(R.string.empty_dancecard_message)
                .setPositiveButton(R.string.send, null)
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(true)
                .show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send here moves on to the name dialog even though the card is empty.
                showNameDialog();
                dialog.dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showNameDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_dance_partner, null);
        // Not cancelable, so it closes only through its buttons. The neutral button keeps the
        // default dismiss on click.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setPositiveButton(getString(R.string.send), null)
                .setNeutralButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .show();

        TextView title = (TextView) dialogView.findViewById(R.id.dlg_title);
        TextView info = (TextView) dialogView.findViewById(R.id.dlg_info);
        final EditText name = (EditText) dialogView.findViewById(R.id.dlg_et1);

        title.setText(getString(R.string.dlg_send_pdf_title));
        info.setText(Html.fromHtml(getString(R.string.dlg_enter_send_pdf_info)));

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered name, which may be empty, is passed as is to build the partner set
                // for the PDF.
                DancePartners dancePartnersForPdfGeneration = TCApplication.getInstance().getDancePartnersForPdfGeneration(name.getText().toString());
                Log.i(getClass().getName(), new Gson().toJson(dancePartnersForPdfGeneration));
                alertDialog.dismiss();
                // Posting hands the partner set to the bus. This fragment listens only for
                // SendDanceCardError.
                TCBus.post(new SendDanceCardEvent(dancePartnersForPdfGeneration));
            }
        });

        // The keyboard's Send action repeats the positive button's steps and consumes the event.
        name.setImeOptions(EditorInfo.IME_ACTION_SEND);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    DancePartners dancePartnersForPdfGeneration = TCApplication.getInstance().getDancePartnersForPdfGeneration(name.getText().toString());
                    Log.i(getClass().getName(), new Gson().toJson(dancePartnersForPdfGeneration));
                    alertDialog.dismiss();
                    TCBus.post(new SendDanceCardEvent(dancePartnersForPdfGeneration));

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so error events posted while the fragment is paused do
        // not reach it. onPause unregisters to keep register and unregister balanced.
        TCBus.get().register(this);

        // If no dances are loaded yet, the content stays hidden.
        if (TCApplication.getInstance().getDances() != null) {
            setUpView(TCApplication.getInstance().getDances(), TCApplication.getInstance().getDancePartners());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCBus.get().unregister(this);
    }

    @Subscribe
    public void onSendDanceCardError(SendDanceCardError e) {

        // The message tells a missing connection apart from other failures; the title is the same
        // in both cases.
        Boolean internet = checkInternet(getContext());
        final String s;

        if (internet) {
            s = getContext().getString(R.string.error_sending_dancecard_message);
        } else {
            s = getContext().getString(R.string.error_no_internet_connection);
        }

        // Dialog creation is wrapped in runOnUiThread so it runs on the UI thread, whichever
        // thread the event was posted from.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(getContext().getString(R.string.error_sending_dancecard))
                        .setMessage(s)
                        .show();
            }
        });
    }

    private Boolean checkInternet(Context context) {

        // ConnectivityManager to check network states
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Boolean isInternet = false;

        // Returns false when the connectivity service is unavailable.
        if (connec != null) {

            // Only wifi and mobile are checked; a connection of either type counts.
            NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            //first check wifi, then mobile
            if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
                isInternet = true;
            }
        }

        return isInternet;
    }

    private void setUpView(ArrayList<Dance> dances, DancePartners dancePartners) {

        if (adapter == null) {
            adapter = new DancecardAdapter(getActivity(), dances, dancePartners);
        }

        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
        }

        recyclerView.setLayoutManager(layoutManager);
        // Marks the active dance before the adapter is attached, so the first bind already sees
        // the active flags. Returns 0 when no dance is current.
        int scrollToPosition = adapter.updateCurrentTimeIndicator();
        recyclerView.setAdapter(adapter);
        // Scrolls after the adapter is set, so the target position exists in the list.
        layoutManager.scrollToPosition(scrollToPosition);

        setContentShown(true);
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_dancecard_title;
    }

    /**
     * Reuses one dialog that the user cannot dismiss; only stopProgressDialog closes it.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
