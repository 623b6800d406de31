package com.garrevio.whitelabel.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.views.DialogHelper;

import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

/** Every screen's fragment: its tab, its title, its dialogs and the subscriptions it holds while resumed. */
public abstract class FragmentBase extends Fragment {
    private static final String ARG_TAB_INDEX = "tabIndex";

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    public static Bundle createBaseArgs(int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TAB_INDEX, tabIndex);
        return bundle;
    }

    public int getTabIndex() {
        return getArguments() != null ? getArguments().getInt(ARG_TAB_INDEX) : 0;
    }

    /** Sets the activity's title to the given one, or to this screen's own when it is null. */
    public void setToolbarTitle(int tabIndex, String title) {
        requireActivity().setTitle(title != null ? title : getTitle());
    }

    /** A screen with no layout of its own shows its title, and puts it on the activity. */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(requireContext());
        title.setText(getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        requireActivity().setTitle(getTitle());
        return title;
    }

    /** This screen's title. */
    protected String getTitle() {
        return getString(com.garrevio.whitelabel.R.string.app_name);
    }

    public ActivityBase getActivityBase() {
        return (ActivityBase) getActivity();
    }

    /** Opens the screen in MainActivity. */
    public void performUiEvent(Class<? extends FragmentBase> screen) {
        ((MainActivity) requireActivity()).openScreen(screen);
    }

    @Override
    public void onPause() {
        compositeSubscription.clear();
        super.onPause();
    }

    /** True when the fragment handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void showInfoDialogWithTwoButtons(@StringRes int title, @StringRes int message, String positive, String negative,
                                             MaterialDialog.ButtonCallback callback) {
        DialogHelper.showInfoDialogWithTwoButtons(getActivityBase(), getString(title), getString(message), positive, negative, callback);
    }

    /** A null positive label leaves that button out; cancelable says whether Back and a tap outside close it. */
    public void showInfoDialogWithTwoButtons(String title, String message, String positive, String negative, boolean cancelable,
                                             MaterialDialog.ButtonCallback callback) {
        DialogHelper.showInfoDialogWithTwoButtons(getActivityBase(), title, message, positive, negative, callback).setCancelable(cancelable);
    }

    public void showDialog(String title, String message, Action0 onPositive) {
        showInfoDialog(title, message, onPositive);
    }

    /** The showInfoDialog forms may be called from any thread; the dialog opens on the UI thread. */
    public void showInfoDialog(@StringRes int title, @StringRes int message) {
        ActivityBase activity = getActivityBase();
        activity.runOnUiThread(() -> activity.showInfoDialog(title, message, null));
    }

    public void showInfoDialog(String title, String message, Action0 onPositive) {
        ActivityBase activity = getActivityBase();
        activity.runOnUiThread(() -> activity.showInfoDialog(title, message, onPositive));
    }
}
