package com.selvivex.tcappandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.devspark.progressfragment.ProgressFragment;

/**
 * Base of every screen: a ProgressFragment whose content view is bound with ButterKnife when it is set.
 */
public abstract class TCFragment extends ProgressFragment {

    /**
     * Kept here because the transition from hidden to shown has to be detected. A repeated
     * setContentShown(true) must not call contentWasShown() again.
     */
    private boolean contentShown;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void setContentShown(boolean shown) {
        boolean wasShown = contentShown;
        contentShown = shown;
        super.setContentShown(shown);
        if (shown && !wasShown) {
            contentWasShown();
        }
    }

    @Override
    public void setContentEmpty(boolean isEmpty) {
        super.setContentEmpty(isEmpty);
        // the empty view sits in the content container, which stays hidden until the content is shown
        if (isEmpty) {
            setContentShown(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a recreated view calls contentWasShown() again when its content is first
        // shown.
        contentShown = false;
    }

    /**
     * Called when the content has been shown, after it was hidden.
     */
    protected void contentWasShown() {
    }

    /**
     * @return the string resource of the screen's title, or -1 for none
     */
    public abstract int getTitleRes();
}
