/*
 * Holds the customer's name, contact and address for the basket in memory. update overwrites all
 * six fields together, nulls included, so a partial change must pass the other current values back
 * in. Each getter returns null until the first update.
 */
package com.garrevio.whitelabel.models.basket;

/** The customer details held with the basket. */
public final class BasketUserDetailsCache {
    private String fullName;
    private String email;
    private String telephone;
    private String addressLine1;
    private String postcode;
    private String country;

    public void update(String fullName, String email, String telephone, String addressLine1, String postcode, String country) {
        this.fullName = fullName;
        this.email = email;
        this.telephone = telephone;
        this.addressLine1 = addressLine1;
        this.postcode = postcode;
        this.country = country;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }
}
