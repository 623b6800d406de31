/*
 * Retrofit interface for the backend, together with the small request and response bodies that
 * several calls share. Every method is a POST whose full address comes in through @Url, so the
 * address called is whatever the use case passes, namely runtimeUrl(), which is the configured
 * base plus the use case's endpoint file name. Each call returns an rx Single, which the use cases
 * map to log the answer, check the minimum app version and store any new session token.
 * UseCase.requestAsync subscribes to it on the io scheduler.
 */
package com.garrevio.whitelabel.logic;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.UCCreateStripeSubscription;
import com.garrevio.whitelabel.logic.usecases.orders.UCOrderVerifyPayment;
import com.garrevio.whitelabel.logic.usecases.stripe.UCGetStripeCustomer;
import com.garrevio.whitelabel.logic.usecases.stripe.UCUpdateStripeSource;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSendPasswordResetCode;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Single;

/** The backend: each call posts JSON to the use case's runtime URL. */
public interface Api {

    /**
     * Body for the six calls that need only to know who is asking. UseCase.sessionRequest() fills
     * it from the stored token and from the business id in Constants. Keep holds the class and its
     * members through code shrinking.
     */
    @Keep
    final class SessionRequest {
        public String sessionToken;
        public int businessId;

        public SessionRequest(String sessionToken, int businessId) {
            this.sessionToken = sessionToken;
            this.businessId = businessId;
        }
    }

    @Keep
    final class NonceResponse extends BaseResponse {
        public NonceResult result;
    }

    @Keep
    final class NonceResult extends BaseResult {
        public String nonce;
    }

    /**
     * Answer for the four calls whose result is only a status flag and a message: changing store,
     * clearing the basket, logout and cancelling a subscription.
     */
    @Keep
    final class StatusResponse extends BaseResponse {
        public BaseResult result;
    }

    /**
     * The only call here with no body; the nonce comes back in result.nonce.
     */
    @POST
    Single<NonceResponse> getNonce(@Url String url);

    @POST
    Single<UCGetBusinessProfile.Response> getBusinessProfile(@Url String url, @Body SessionRequest request);

    @POST
    Single<UCUserRegisterFCM.Response> userRegisterFCM(@Url String url, @Body UCUserRegisterFCM.Request request);

    @POST
    Single<UCUserSendPasswordResetCode.Response> userSendPasswordResetCode(@Url String url, @Body UCUserSendPasswordResetCode.Request request);

    @POST
    Single<UCUserSetLocation.Response> userSetLocation(@Url String url, @Body UCUserSetLocation.Request request);

    /**
     * Returns the generic StatusResponse, so UCUserChangeSelectedStore reads only result.status.
     */
    @POST
    Single<StatusResponse> userChangeSelectedStore(@Url String url, @Body UCUserChangeSelectedStore.Request request);

    @POST
    Single<UCBasketGet.Response> basketGet(@Url String url, @Body SessionRequest request);

    @POST
    Single<StatusResponse> basketClear(@Url String url, @Body SessionRequest request);

    @POST
    Single<UCUserGetMemberSummary.Response> userGetMemberSummary(@Url String url, @Body SessionRequest request);

    @POST
    Single<StatusResponse> userLogout(@Url String url, @Body SessionRequest request);

    @POST
    Single<StatusResponse> cancelSubscription(@Url String url, @Body SessionRequest request);

    @POST
    Single<UCOrderVerifyPayment.Response> orderVerifyPayment(@Url String url, @Body UCOrderVerifyPayment.Request request);

    @POST
    Single<UCUpdateStripeSource.Response> updateStripeSource(@Url String url, @Body UCUpdateStripeSource.Request request);

    @POST
    Single<UCGetStripeCustomer.Response> getStripeCustomer(@Url String url, @Body UCGetStripeCustomer.Request request);

    @POST
    Single<UCCreateStripeSubscription.Response> createStripeSubscription(@Url String url, @Body UCCreateStripeSubscription.Request request);
}
