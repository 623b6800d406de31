/*
 * View model of the flow-1 host screen. AppComponent registers its factory in the view-model map
 * that ViewModelFactory is built from.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.hostfragment;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.logic.usecases.UCGalleryGet;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.UCGetVersionUrl;
import com.garrevio.whitelabel.logic.usecases.UCRestoreSession;
import com.garrevio.whitelabel.logic.usecases.appstyle.UCAppStyleCheckUpdate;
import com.garrevio.whitelabel.logic.usecases.items.UCItemGetCategories;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.models.business.BusinessProfile;

import dagger.Lazy;

/** View model of the flow-1 host screen. */
public final class F1HostFragmentVM extends ViewModel {

    /**
     * Parameters wrapped in Lazy are built only on their first get(). The four use cases
     * AppComponent creates inline for this factory are not bound in its map, so no other part of
     * the graph shares those instances.
     */
    public F1HostFragmentVM(Lazy<BusinessProfile> businessProfile, UCGetBusinessProfile ucGetBusinessProfile,
                            Lazy<UCAppStyleCheckUpdate> ucAppStyleCheckUpdate, Lazy<UCRestoreSession> ucRestoreSession,
                            Lazy<UCItemGetCategories> ucItemGetCategories, Lazy<UCGalleryGet> ucGalleryGet,
                            Lazy<UCUserRegisterFCM> ucUserRegisterFCM, Lazy<UCGetVersionUrl> ucGetVersionUrl,
                            Analytics analytics, SharedPreferences sharedPreferences) {
    }
}
