/*
 * Connects LoginFragment's annotated fields and click handlers to the views of its layout. bind
 * looks up four required views by id and casts each into the matching field. It also attaches
 * click listeners that forward the login button to onLoginClicked and the logo to
 * onLoginLogoClicked. unbind nulls the four fields so the fragment stops referencing its views.
 */
package com.selvivex.tcappandroid.opening.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selvivex.tcappandroid.R;

/**
 * Sits in the fragment's package so it can write the package-private bound fields directly.
 */
public class LoginFragment$$ViewBinder<T extends com.selvivex.tcappandroid.opening.fragments.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the target in the error that findRequiredView raises when the
    // id is missing from the layout.
    view = finder.findRequiredView(source, R.id.login_textview, "field 'loginTextView'");
    target.loginTextView = finder.castView(view, R.id.login_textview, "field 'loginTextView'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.login_password, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.input_layout_password, "field 'passwordInputLayout'");
    target.passwordInputLayout = finder.castView(view, R.id.input_layout_password, "field 'passwordInputLayout'");
    // One lookup serves both the loginButton field and its click handler.
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginClicked'");
    target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
    // A debouncing listener, so a rapid double tap on the button runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onLoginClicked();
        }
      });
    // The logo is looked up only to receive clicks; no field holds it, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.login_logo, "method 'onLoginLogoClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onLoginLogoClicked();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.loginTextView = null;
    target.passwordEditText = null;
    target.passwordInputLayout = null;
    target.loginButton = null;
  }
}
