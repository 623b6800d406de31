/*
 * Static helpers shared by the use-case tests. get and text read from the DI component and the
 * app's resources. run subscribes to a use case and blocks until it ends. startActivity waits
 * until the launcher has built its order types. showing lists the visible material dialogs after
 * letting pending work run. Dialogs submitted with no activity stay hidden until one resumes, so
 * tests start the launcher before checking showing.
 */
package com.garrevio.whitelabel.usecases;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.usecases.UseCase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The use cases run as the app runs them, and what their dialogs show. */
final class UcSupport {
    private UcSupport() {
    }

    static <T> T get(Class<T> type) {
        return DI.getAppComponent().get(type);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** requestAsync(..).subscribe(.., true, ..) and wait: the result, or null after onError. */
    static <Q, R> R run(UseCase<Q, R> useCase, Q request) {
        // A list rather than a local variable so the lambda can write to it. If it stays empty,
        // only the error path ran and the method returns null.
        List<R> result = new ArrayList<>();
        boolean[] done = {false};
        useCase.requestAsync(request).subscribe(r -> {
            result.add(r);
            done[0] = true;
        }, true, () -> done[0] = true);
        TestSupport.waitUntil(() -> done[0]);
        return result.isEmpty() ? null : result.get(0);
    }

    /** The launcher, once its business profile has loaded. */
    static ActivityController<StartActivity> startActivity() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        TestSupport.waitUntil(() -> {
            // The order-types container gaining children shows that the profile has loaded and the
            // screen is built; before that, findViewById may return null.
            LinearLayout container = activity.findViewById(R.id.llOrderTypesContainer);
            return container != null && container.getChildCount() > 0;
        });
        return controller;
    }

    /** The message of each material dialog showing now. */
    static List<String> showing() {
        // An always-true condition, used only to let pending work run so that newly posted dialogs
        // are counted.
        TestSupport.waitUntil(() -> true);
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric's list of shown dialogs also keeps dismissed ones, so isShowing filters
            // them out; dialogs that are not material dialogs are skipped.
            if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                messages.add(((MaterialDialog) dialog).getContentView().getText().toString());
            }
        }
        return messages;
    }
}
