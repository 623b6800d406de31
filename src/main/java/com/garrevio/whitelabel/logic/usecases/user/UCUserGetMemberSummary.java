/*
 * Fetches the logged-in member's summary using the current session and writes it into two caches.
 * requestRaw maps the answer to a Boolean and refreshes the session token. It then writes the
 * names, email and two flags to UserDetailsCache and hands the whole record to MemberSummaryCache,
 * which notifies its subscribers.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.user.MemberSummaryCache;
import com.garrevio.whitelabel.models.user.MemberSummaryData;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import rx.Single;

/** Loads the logged-in member's details and loyalty figures into UserDetailsCache and MemberSummaryCache. */
public final class UCUserGetMemberSummary extends UseCase<Void, Boolean> {
    private final MemberSummaryCache memberSummaryCache;
    private final UserDetailsCache userDetailsCache;

    public UCUserGetMemberSummary(UseCaseDependencies dependencies, MemberSummaryCache memberSummaryCache, UserDetailsCache userDetailsCache) {
        super(dependencies, "getMemberSummary.json");
        this.memberSummaryCache = memberSummaryCache;
        this.userDetailsCache = userDetailsCache;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public MemberSummaryData member;
    }

    @Override
    public Single<Boolean> requestRaw(Void request) {
        Api.SessionRequest sessionRequest = sessionRequest();
        return api.userGetMemberSummary(runtimeUrl(), sessionRequest).map(response -> {
            debugResponse(response);
            // When weNeedNewerVersion holds, false is emitted before the session token or either
            // cache is touched.
            if (weNeedNewerVersion(response)) {
                return false;
            }
            // The token is refreshed even when status is false; only a true status changes the
            // caches.
            updateSessionToken(response);
            if (response.result.status) {
                MemberSummaryData member = response.result.member;
                // User details are written before MemberSummaryCache emits, so a subscriber that
                // reads UserDetailsCache sees the new names and flags.
                userDetailsCache.setMemberDetails(member.firstName, member.lastName, member.email, member.driver, member.requiresMobileVerification);
                memberSummaryCache.update(member);
                return true;
            }
            return false;
        });
    }
}
