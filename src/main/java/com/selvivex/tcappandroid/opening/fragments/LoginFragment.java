/*
 * Shows a password gate in front of the rest of the app. When content is shown, contentWasShown
 * compares the current time with the application's password validity date. Before that date it
 * only displays the date; from then on it enables the login button and password field. A submitted
 * password is checked by the application, and the result either moves the main activity's
 * navigation to the opening entry or shows an error on the input layout. Five or more taps on the
 * logo also enable the controls.
 */
package com.selvivex.tcappandroid.opening.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.selvivex.tcappandroid.MainActivity;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.fragments.TCFragment;

import java.util.Calendar;
import java.util.Locale;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class LoginFragment extends TCFragment {

    @Bind(R.id.login_button) Button loginButton;
    @Bind(R.id.login_password) EditText passwordEditText;
    @Bind(R.id.login_textview) TextView loginTextView;
    @Bind(R.id.input_layout_password) TextInputLayout passwordInputLayout;

    /**
     * Counts logo taps for this instance only; nothing resets it, so it starts over only with a
     * new fragment.
     */
    private int cheatCount = 0;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_login);
        setContentShown(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setContentShown(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item so no menu entries appear on the login screen.
        menu.clear();
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_login_title;
    }

    @Override
    protected void contentWasShown() {
        LocalDateTime currentTime = LocalDateTime.now();
        LocalDateTime passwordValidDate = TCApplication.getInstance().getPassword().getPasswordValidDate();

        // Before the validity date the input controls are left untouched and only the date is
        // displayed; from that moment on they are enabled.
        if (currentTime.isBefore(passwordValidDate)) {
            Calendar cal = Calendar.getInstance(Locale.GERMAN);
            // The LocalDateTime is read in the device's default zone to get epoch millis, which
            // the German-locale Calendar carries into the string resource as its format argument.
            cal.setTimeInMillis(ZonedDateTime.of(passwordValidDate, ZoneId.systemDefault()).toInstant().toEpochMilli());
            loginTextView.setText(getString(R.string.login_password_valid_from, cal));
        } else {
            loginButton.setEnabled(true);
            passwordInputLayout.setEnabled(true);
            passwordEditText.setEnabled(true);
        }
    }

    @OnClick(R.id.login_button)
    public void onLoginClicked() {
        String pw = passwordEditText.getText().toString();
        // The hosting activity must be a MainActivity, or the cast on success throws
        // ClassCastException.
        if (TCApplication.getInstance().checkPassword(pw)) {
            //got to app
            ((MainActivity) getActivity()).setNavSelection(R.id.nav_opening);
        } else {
            //password was wrong
            passwordInputLayout.setError(getActivity().getResources().getString(R.string.login_password_error));
        }
    }

    @OnClick(R.id.login_logo)
    public void onLoginLogoClicked() {
        cheatCount++;
        // The fifth tap makes the count 5, the first value above 4, and enables the controls;
        // every later tap enables them again.
        if (cheatCount > 4) {
            loginButton.setEnabled(true);
            passwordEditText.setEnabled(true);
            passwordInputLayout.setEnabled(true);
        }
    }
}
