/*
 * Base fragment that prepares shared state when a subclass builds its view. onCreateView caches
 * the hosting activity as ApplicationCore, creates a helper EditText, hides the soft keyboard and
 * fires the optional ShowFragmentListener, then returns null, so subclasses call it first and
 * inflate their own layout. The keyboard is hidden again in onPause, and helpers for the date
 * title and spinner lookup serve subclasses.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.adapters.SpinnerAdapter;

import java.util.Date;
import java.util.List;

public abstract class UpdatedFragment extends Fragment {
    /**
     * Created in onCreateView; until then hideKeyboard does nothing, which covers an onPause
     * before any view exists.
     */
    private EditText hideKeyboardEditText;
    /**
     * Set in onCreateView and null before it, so getTitle and subclass uses need the view to be
     * created first.
     */
    protected ApplicationCore applicationCore;
    protected ShowFragmentListener onShowFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applicationCore = getApplicationCore();
        hideKeyboardEditText = new EditText(getActivity());
        hideKeyboard();
        onShowFragment();
        return null;
    }

    public void setOnShowFragmentListener(ShowFragmentListener onShowFragmentListener) {
        this.onShowFragmentListener = onShowFragmentListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onShowFragment() {
        if (onShowFragmentListener!=null) {
            onShowFragmentListener.onShowFragment();
        }
    }

    public String getTitle() {
        Date today = new Date();
        String title;
        // When Utils.isSameDays matches the selected date to today, the today string resource is
        // used; otherwise the formatted selected date plus a fixed suffix.
        if (Utils.isSameDays(today, applicationCore.getSelectDate())) {
            title = getActivity().getResources().getString(R.string.today_title);
        } else {
            title = Utils.getFormattedDate(applicationCore.getSelectDate()) + " г.";
        }

        return title;
    }

    /**
     * Linear search over the adapter's TypedValue list for the first entry with the given id,
     * returning its position or -1 when absent; the spinner must use SpinnerAdapter or the cast
     * throws ClassCastException. Example: ids [3, 7, 7] with id 7 give 1.
     */
    protected int getPositionInSpinnerById(Spinner spinner, int id) {
        SpinnerAdapter spinnerAdapter = (SpinnerAdapter) spinner.getAdapter();
        List<TypedValue> typedValueList = spinnerAdapter.getTypedValues();

        for (int i = 0; i < typedValueList.size(); i++) {
            if (typedValueList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && hideKeyboardEditText!=null)
            // The helper EditText is never attached, so the window's own token is used.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    protected ApplicationCore getApplicationCore() {
        // The cast requires the hosting activity to be an ApplicationCore, otherwise it throws
        // ClassCastException.
        return (ApplicationCore) getActivity();
    }

    public boolean isNeedShowMenu() {
        // Default of true; the settings screen overrides it to hide the menu.
        return true;
    }
}
