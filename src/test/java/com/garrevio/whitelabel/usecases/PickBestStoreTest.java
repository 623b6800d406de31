package com.garrevio.whitelabel.usecases;

import static com.garrevio.whitelabel.usecases.UcSupport.get;
import static com.garrevio.whitelabel.usecases.UcSupport.run;
import static org.junit.Assert.assertEquals;

import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.AppInterfaceType;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.StringJoiner;

/** J9: the store rules run on each store's holidays, slots and pause, at a local time of noon. */
@RunWith(RobolectricTestRunner.class)
public class PickBestStoreTest {
    private static final Gson GSON = new Gson();
    private DateTimeZone zone;
    private BusinessProfile business;
    private StoreCache storeCache;

    @Before
    public void setUp() {
        // Noon here now, so the slots decide alike whenever this runs.
        zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) (43_200_000L - System.currentTimeMillis() % 86_400_000L)));
        business = get(BusinessProfile.class);
        business.appInterfaceType = AppInterfaceType.STORE_LIST;
        storeCache = get(StoreCache.class);
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(zone);
    }

    /** Every day: "open" 00:00-23:59, "later" 23:00-23:59; otherwise no slots. */
    private static String week(String slots) {
        if (!slots.equals("open") && !slots.equals("later")) return "[]";
        StringJoiner week = new StringJoiner(",", "[", "]");
        for (int day = 1; day <= 7; day++) {
            week.add(String.format("{day:%d,open:'%s',close:'23:59'}", day, slots.equals("open") ? "00:00" : "23:00"));
        }
        return week.toString();
    }

    /** Nearest first, each "id menuGroup delivery collection [paused|holiday]"; "-": not offered. */
    private void stores(String... specs) {
        JStoreProfile[] profiles = new JStoreProfile[specs.length];
        JStoreUserLocationData[] locations = new JStoreUserLocationData[specs.length];
        LocalDate today = LocalDate.now();
        for (int i = 0; i < specs.length; i++) {
            String[] s = specs[i].split(" ");
            String holiday = specs[i].endsWith("holiday") ? ",holidays:[{from:'" + today.minusDays(1) + "',to:'" + today.plusDays(1) + "'}]" : "";
            profiles[i] = GSON.fromJson("{storeId:" + s[0] + ",menuGroupId:" + s[1] + ",hasDeliveries:" + !s[2].equals("-")
                    + ",hasCollections:" + !s[3].equals("-") + ",openingTimes:{DELIVERY:" + week(s[2]) + ",COLLECTION:" + week(s[3])
                    + "},orderPause:" + specs[i].endsWith("paused") + holiday + "}", JStoreProfile.class);
            locations[i] = GSON.fromJson("{storeId:" + s[0] + ",distance:" + (i + 1) + ",canDeliver:" + profiles[i].hasDeliveries + "}", JStoreUserLocationData.class);
        }
        storeCache.update(profiles, locations, true);
    }

    /** The outcome as "best open menuGroup method", "-" for no store, and its flags. */
    private static String pick() {
        UCUserPickBestStore.Outcome o = run(get(UCUserPickBestStore.class), null);
        return id(o.bestMatchStore) + " " + id(o.bestOpenStore) + " " + id(o.menuGroupCompatibleStore) + " " + o.bestMatchStoreOrderMethod
                + (o.postcodeCoveredByDelivery ? " covered" : "") + (o.suggestCollectionInstead ? " suggestCollection" : "");
    }

    private static Object id(Store store) {
        return store == null ? "-" : store.storeId;
    }

    /** The nearest store delivering now wins over a paused one, a collection-only one and one opening later. */
    @Test
    public void deliveryFromTheNearestStoreOpenNow() {
        stores("1 1 open open paused", "2 1 - open", "3 1 later open", "4 1 open open");
        assertEquals("4 4 - DELIVERY covered", pick());
    }

    /** With no store taking delivery, the nearest store not on holiday that collects. */
    @Test
    public void collectionWhenNoStoreDelivers() {
        stores("1 1 open open holiday", "2 1 none open", "3 1 - open");
        assertEquals("2 - - COLLECTION covered", pick());
    }

    /** With no store taking orders now, the nearest store delivering later today, for delivery. */
    @Test
    public void deliveryLaterTodayWhenNothingIsOpen() {
        stores("1 1 later - paused");
        assertEquals("1 - - DELIVERY covered", pick());
    }

    /** A basket's menu group picks the farther delivering store that serves it. */
    @Test
    public void basketMenuGroupPicksItsStore() {
        business.useMenuGroups = true;
        business.storePickerHasAllDeliveryingStores = true;
        Basket basket = get(Basket.class);
        basket.basketItemsArray = new JsonObject[]{new JsonObject()};
        basket.menuGroupId = 2;
        stores("1 1 open open", "2 2 open open");
        assertEquals("2 1 2 DELIVERY covered", pick());
    }

    /** Order method first: the chosen method decides; delivery nowhere open suggests collection instead. */
    @Test
    public void orderMethodFirstFollowsTheChosenMethod() {
        business.appInterfaceType = AppInterfaceType.ORDER_METHOD;
        stores("1 1 none open");
        storeCache.orderMethod = OrderMethod.COLLECTION;
        assertEquals("1 - - COLLECTION covered", pick());
        storeCache.orderMethod = OrderMethod.DELIVERY;
        assertEquals("- - - null suggestCollection", pick());
    }
}
