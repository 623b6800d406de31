/*
 * Bundles the four collaborators that the UseCase constructor copies into its own fields. The
 * fields are package-private, so only code in the usecases package can read them.
 */
package com.garrevio.whitelabel.logic.usecases;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.Session;

import dagger.Lazy;

/** What every use case shares: the backend, the constants, the session and the dialog queue. */
public final class UseCaseDependencies {
    final Api api;
    final Constants constants;
    /**
     * Dagger's Lazy creates the Session on the first get() and returns that same instance
     * afterwards.
     */
    final Lazy<Session> sessionLazy;
    final ContextStack<ActivityBase> contextStack;

    public UseCaseDependencies(Api api, Constants constants, Lazy<Session> sessionLazy, ContextStack<ActivityBase> contextStack) {
        this.api = api;
        this.constants = constants;
        this.sessionLazy = sessionLazy;
        this.contextStack = contextStack;
    }
}
