// Stand-in for the publisher SDK's CountryInfo (the publisher SDK is not rebuilt): a country code.
package com.dropbox.mfsdk.entry;

public class CountryInfo {
    private final String countryCode;

    public CountryInfo(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "CountryInfo{countryCode=" + countryCode + "}";
    }
}
