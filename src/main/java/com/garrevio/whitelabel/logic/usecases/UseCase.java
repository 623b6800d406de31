package com.garrevio.whitelabel.logic.usecases;

import android.util.Log;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.DialogAction;
import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.Session;
import com.google.gson.Gson;

import dagger.Lazy;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A backend call. requestRaw builds the call; requestAsync runs it off the main thread and delivers
 * the result, or the error, on the main thread.
 */
public abstract class UseCase<Req, Res> {
    public static final String NETWORK_ERROR_TAG = "networkError";
    private static final Gson GSON = new Gson();

    protected final Api api;
    protected final Constants constants;
    protected final Lazy<Session> sessionLazy;
    protected final ContextStack<ActivityBase> contextStack;
    private final String endpoint;

    protected UseCase(UseCaseDependencies dependencies, String endpoint) {
        this.api = dependencies.api;
        this.constants = dependencies.constants;
        this.sessionLazy = dependencies.sessionLazy;
        this.contextStack = dependencies.contextStack;
        this.endpoint = endpoint;
    }

    public abstract Single<Res> requestRaw(Req request);

    public AsyncRequest<Res> requestAsync(Req request) {
        return new AsyncRequest<>(Single.defer(() -> requestRaw(request)), contextStack);
    }

    protected String runtimeUrl() {
        return constants.getBase() + endpoint;
    }

    /** The body of a call that carries only the session and the business. */
    protected Api.SessionRequest sessionRequest() {
        return new Api.SessionRequest(sessionLazy.get().getSessionToken(), constants.getBusinessId());
    }

    protected void debugRequest(Object request) {
        Log.d(getClass().getSimpleName(), "request " + GSON.toJson(request));
    }

    protected void debugResponse(Object response) {
        Log.d(getClass().getSimpleName(), "response " + GSON.toJson(response));
    }

    /** True, after queueing the update dialog, when the backend no longer serves this app version. */
    protected boolean weNeedNewerVersion(BaseResponse response) {
        if (response.minAppVersion > constants.getAppVersion()) {
            contextStack.submitDialog(DialogAction.getInstance(R.string.dialog_update_required_title, R.string.dialog_update_required_body, null, "updateRequired", false));
            return true;
        }
        return false;
    }

    protected void updateSessionToken(BaseResponse response) {
        if (response.sessionToken != null) {
            sessionLazy.get().setSessionToken(response.sessionToken);
        }
    }

    /** A request ready to run. */
    public static final class AsyncRequest<Res> {
        private final Single<Res> single;
        private final ContextStack<ActivityBase> contextStack;

        AsyncRequest(Single<Res> single, ContextStack<ActivityBase> contextStack) {
            this.single = single;
            this.contextStack = contextStack;
        }

        /**
         * A failure calls onError and, when showNetworkError is set, queues the network error dialog;
         * a success clears any network error dialogs still showing.
         */
        public Subscription subscribe(Action1<Res> onResult, boolean showNetworkError, Action0 onError) {
            return single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        contextStack.queue().clearAllNetworkErrorDialogs();
                        onResult.call(result);
                    }, error -> {
                        Log.e("UseCase", "request failed", error);
                        if (showNetworkError) {
                            contextStack.submitDialog(DialogAction.getInstance(R.string.dialog_network_error_title, R.string.dialog_network_error_body, null, NETWORK_ERROR_TAG, true));
                        }
                        onError.call();
                    });
        }
    }
}
