// A stand-in for Appodeal's consent status (the Appodeal SDK is not served).
package com.appodeal.consent;

public enum ConsentStatus {
    Unknown("UNKNOWN"),
    NotRequired("NOT_REQUIRED"),
    Obtained("OBTAINED");

    private final String statusName;

    ConsentStatus(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusName() {
        return statusName;
    }
}
