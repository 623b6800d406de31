package com.garrevio.whitelabel.fragments.checkout.address;

/** A country: its ISO 3166 alpha-2 code and its name. */
public final class CountryData {
    private final String isoCode;
    private final String name;

    public CountryData(String isoCode, String name) {
        this.isoCode = isoCode;
        this.name = name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }
}
