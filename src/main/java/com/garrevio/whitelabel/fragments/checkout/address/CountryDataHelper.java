/*
 * Reads the country list from a raw CSV resource on first use and keeps it for the helper's
 * lifetime; getCountry then searches that list by code or name.
 */
package com.garrevio.whitelabel.fragments.checkout.address;

import android.content.Context;

import com.garrevio.whitelabel.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The countries of res/raw/countries.csv (one "code,name" a line), read on first use. */
public final class CountryDataHelper {
    private final Context context;
    private List<CountryData> countries;

    public CountryDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first calls cannot both parse the file into the one shared list; later
     * calls return the cached list as it is.
     */
    public synchronized List<CountryData> getCountries() {
        if (countries == null) {
            countries = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.countries), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    int comma = line.indexOf(',');
                    // A line with no comma, or one that starts with a comma, is skipped. Only the
                    // first comma splits the line, so "KR,Korea, Republic of" gives code KR and
                    // name "Korea, Republic of".
                    if (comma > 0) countries.add(new CountryData(line.substring(0, comma), line.substring(comma + 1)));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return countries;
    }

    /** The country with this ISO code or name (any case; UK is GB), or null. */
    public CountryData getCountry(String codeOrName) {
        if (codeOrName == null) return null;
        // Trimming lets " uk " match as well; codes and names are compared ignoring case, and the
        // first match in file order wins.
        String key = codeOrName.trim().equalsIgnoreCase("UK") ? "GB" : codeOrName.trim();
        for (CountryData country : getCountries()) {
            if (country.getIsoCode().equalsIgnoreCase(key) || country.getName().equalsIgnoreCase(key)) return country;
        }
        return null;
    }
}
