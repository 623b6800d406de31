/*
 * Sends the user's postcode or coordinates to the backend, with session, device and store-cache
 * context, and turns the reply into cached state. On success it stores the resolved coordinates
 * and postcode, refreshes StoreCache with the returned store profiles and per-store delivery data,
 * and may queue a deep-link campaign prompt. On failure it clears the searched postcode and
 * location data and shows a dialog for recognised errors. The static createRequest helpers build
 * the Request that requestRaw then completes.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.contextstack.DialogAction;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.deeplink.DeepLink;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkDialog;
import com.garrevio.whitelabel.fragments.deeplink.DismissedCampaignProvider;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.logic.usecases.newuserpopup.UCGetLocationMatchingCampaign;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import javax.inject.Inject;

import rx.Single;

public class UCUserSetLocation extends UseCase<UCUserSetLocation.Request, Boolean> {

    @Inject UserDetailsCache userDetailsCache;
    @Inject StoreCache storeCache;
    @Inject BusinessProfile businessProfile;
    @Inject DismissedCampaignProvider dismissedCampaignProvider;

    public UCUserSetLocation(UseCaseDependencies dependencies) {
        super(dependencies, "setUserLocation.json");
        DI.getAppComponent().inject(this);
    }

    @Keep
    public static final class Request {
        /**
         * Set to true by requestRaw for every call.
         */
        @Keep public boolean iso8601;

        public String postcode;
        /**
         * Sent as lat and long in the JSON.
         */
        @SerializedName("lat")
        public Double latitude;
        @SerializedName("long")
        public Double longitude;
        public Integer[] knownStoreIds;
        public String registerId;
        public String sessionToken;
        public String deviceDate;
        public int businessId;
        public Boolean returnCampaign;
        /**
         * Only filled when the caller asked for a campaign.
         */
        public Integer[] dismissedCampaignIds;
        public boolean radiusBasedCompatible;
        public int timeslotApiVersion;
        /**
         * Package-private, yet filled in requestRaw from the user's order history.
         */
        boolean orderPlacedPreviously;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public JLocation location;
        public JStoreProfile[] storeProfiles;
        /**
         * Read from the response's stores field.
         */
        @SerializedName("stores")
        public JStoreUserLocationData[] storeDeliveryInfos;
        public UCGetLocationMatchingCampaign.Result campaign;
        public String error;
    }

    @Override
    public Single<Boolean> requestRaw(Request request) {
        // The caller's Request is completed in place, so any values set beforehand for these
        // fields are overwritten.
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId = businessProfile.businessId;
        request.registerId = userDetailsCache.getFcmToken();
        request.iso8601 = true;
        request.orderPlacedPreviously = userDetailsCache.hasPreviouslyOrdered();
        request.timeslotApiVersion = 2;
        // returnCampaign is a Boolean; null is treated as false.
        if(request.returnCampaign != null && request.returnCampaign){
            request.dismissedCampaignIds = dismissedCampaignProvider.getDismissedCampaignIds();
        }
        request.radiusBasedCompatible = storeCache.isRadiusBasedCompatible();
        request.knownStoreIds = storeCache.getKnownStoreIds(true);
        debugRequest(request);
        return api.userSetLocation(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            if (weNeedNewerVersion(response)) {
                return false;
            }
            updateSessionToken(response);
            if (response.result.status) {
                // Server-resolved coordinates win, otherwise the request's own are used; a
                // postcode request with no location in the reply leaves the previous coordinates
                // as they were.
                if (response.result.location != null) {
                    this.userDetailsCache.latitude = response.result.location.lat;
                    this.userDetailsCache.longitude = response.result.location.lng;
                } else if (request.latitude != null && request.longitude != null) {
                    this.userDetailsCache.latitude = request.latitude;
                    this.userDetailsCache.longitude = request.longitude;
                }
                // For a coordinate request postcode is null, so both postcode fields become null.
                this.userDetailsCache.postcodeForSearching = request.postcode;
                this.userDetailsCache.setLastSearchedPostCode(request.postcode);
                storeCache.update(response.result.storeProfiles, response.result.storeDeliveryInfos, true);
                final UCGetLocationMatchingCampaign.Result campaign = response.result.campaign;
                // A campaign is only shown when it has both a message and a deep link.
                if(campaign != null && campaign.displayMessage != null && campaign.deepLink != null){
                    this.userDetailsCache.setNotificationTriggeredStartUp(true);
                    // Uses the coordinates just stored above, whichever source they came from.
                    final var deepLink = new DeepLink(campaign.deepLink, campaign.displayMessage,
                            this.userDetailsCache.longitude, this.userDetailsCache.latitude, true);
                    // The prompt is queued rather than shown directly, and only a context
                    // implementing DialogRequestedListener acts on it.
                    contextStack.queue()
                            .submit(c -> {
                                if(c instanceof  DeepLinkDialog.DialogRequestedListener){
                                    ((DeepLinkDialog.DialogRequestedListener) c).onDeepLinkDialogRequested(deepLink);
                                }
                            });
                }
                return true;
            } else {
                // A failed lookup clears the searched postcode and per-store location data, so
                // delivery coverage from an earlier search is not kept.
                this.userDetailsCache.postcodeForSearching = "";
                storeCache.clearStoreUserLocationData();

                // The server may put the reason in message or error; message wins when both are
                // set.
                String reason = response.result.message != null ? response.result.message : response.result.error;
                if ("invalid postcode".equalsIgnoreCase(reason)) {
                    // getResID picks one of the three regional variants of each string for this
                    // business.
                    int titleId = businessProfile.getResID(R.string.dialog_error_invalid_postcode_title_UK,
                            R.string.dialog_error_invalid_postcode_title_CA,
                            R.string.dialog_error_invalid_postcode_title_US);
                    int bodyId = businessProfile.getResID(R.string.dialog_error_invalid_postcode_body_UK,
                            R.string.dialog_error_invalid_postcode_body_CA,
                            R.string.dialog_error_invalid_postcode_body_US);
                    contextStack.submitDialog(DialogAction.getInstance(titleId, bodyId));
                } else if ("Could not find destination".equalsIgnoreCase(reason) || "postcode could not be found".equalsIgnoreCase(reason)) {
                    // Both destination errors share one dialog; any other reason returns false
                    // with no dialog.
                    int bodyId = businessProfile.getResID(R.string.startup_error_destination_body_UK,
                            R.string.startup_error_destination_body_CA,
                            R.string.startup_error_destination_body_US);
                    contextStack.submitDialog(DialogAction.getInstance(R.string.startup_error_destination_title, bodyId));
                }
                return false;
            }
        });
    }

    public static UCUserSetLocation.Request createRequest(String postcode) {
        return createRequest(postcode, false);
    }

    public static UCUserSetLocation.Request createRequest(String postcode, boolean returnCampaign) {
        final UCUserSetLocation.Request request = new UCUserSetLocation.Request();
        request.postcode = postcode;
        // Left null rather than false when no campaign is wanted.
        if(returnCampaign)
            request.returnCampaign = true;
        return request;
    }

    /**
     * Takes longitude first, then latitude.
     */
    public static UCUserSetLocation.Request createRequest(double lon, double lat) {
        return createRequest(lon, lat, false);
    }

    public static UCUserSetLocation.Request createRequest(double lon, double lat, boolean returnCampaign) {
        final UCUserSetLocation.Request request = new UCUserSetLocation.Request();
        request.longitude = lon;
        request.latitude = lat;
        if(returnCampaign)
            request.returnCampaign = true;
        return request;
    }
}
