/*
 * Checks how the ContextStack brings dialogs and queued actions to the resumed activity. Dialogs
 * submitted with no activity wait until the launcher starts. A tag keeps a second copy from
 * showing until the first is dismissed. A later successful use case clears a network-error dialog.
 * setUp starts the backend and takes the stack from DI. Each test starts the launcher itself when
 * it needs an activity, and showing() reports what is visible.
 */
package com.garrevio.whitelabel.usecases;

import static com.garrevio.whitelabel.usecases.UcSupport.get;
import static com.garrevio.whitelabel.usecases.UcSupport.run;
import static com.garrevio.whitelabel.usecases.UcSupport.showing;
import static com.garrevio.whitelabel.usecases.UcSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrevio.stubs.backend.BackendServer;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.DialogAction;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSendPasswordResetCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J10: dialogs and actions reach the top activity, or wait for the next one. */
@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {
    private BackendServer backend;
    private ContextStack<ActivityBase> stack;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        backend = TestSupport.startBackend();
        // The stack comes from DI as a raw ContextStack; the unchecked assignment to
        // ContextStack<ActivityBase> is why setUp suppresses the warning.
        stack = get(ContextStack.class);
    }

    private void submitTagged() {
        // Each call builds a new action with the same "once" tag, so copies are held back by the
        // tag, not by object identity.
        stack.submitDialog(DialogAction.getInstance(R.string.forgot_password_email_unknown_title, R.string.forgot_password_email_unknown_body, null, "once", false));
    }

    @Test
    public void dialogWithNoActivityShowsWhenOneResumesAndOneTagShowsOnceUntilDismissed() {
        List<String> once = List.of(text(R.string.forgot_password_email_unknown_body));
        submitTagged();
        // Two submissions before any activity exists show nothing yet, and only one dialog appears
        // once the launcher resumes.
        submitTagged();
        assertEquals(List.of(), showing());
        UcSupport.startActivity();
        assertEquals(once, showing());
        submitTagged();
        assertEquals(once, showing());
        // Dismissing the dialog frees the tag, so the next submission shows again.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(List.of(), showing());
        submitTagged();
        assertEquals(once, showing());
    }

    @Test
    public void networkErrorShowsOneDialogThatALaterSuccessClears() {
        UcSupport.startActivity();
        // Every request to this endpoint throws on the backend, so the registration fails and run
        // returns null.
        backend.handle("registerGCMRegisterId", body -> {
            throw new IllegalStateException("down");
        });
        assertNull(run(get(UCUserRegisterFCM.class), "token-1"));
        assertEquals(List.of(text(R.string.dialog_network_error_body)), showing());
        // A successful call afterwards removes the network-error dialog.
        assertTrue(run(get(UCUserSendPasswordResetCode.class), "alex@example.com"));
        assertEquals(List.of(), showing());
    }

    @Test
    public void plainActionWaitsForTheNextActivity() {
        // The launcher is paused before the submission, so the action has no resumed activity to
        // run on.
        ActivityController<StartActivity> controller = UcSupport.startActivity().pause();
        List<ActivityBase> ranOn = new ArrayList<>();
        stack.queue().submit(ranOn::add);
        // Lets pending work run once, so an action that wrongly ran would be recorded before the
        // check.
        TestSupport.waitUntil(() -> true);
        assertEquals(List.of(), ranOn);
        // Resuming runs the queued action with that same activity as its argument.
        controller.resume();
        assertEquals(List.of(controller.get()), ranOn);
    }
}
