/*
 * Holds the eight text fields of one contact form. Every field starts as an empty string, so
 * ContactSender can URL-encode each one without null checks. The fields are package-private, so
 * ContactSender reads them directly, and only the setters are public.
 */
package com.game.baby_find_the_difference_puzzles.utils;

/**
 * One filled-in contact form, as ContactSender posts it.
 */
public class ContactInfo {
    String queryTypeKey = "";
    String queryType = "";
    String name = "";
    String email = "";
    String message = "";
    String phone = "";
    String deviceInfo = "";
    String packageName = "";

    /**
     * Passing null to any setter makes ContactSender's encoding throw, and that send then reports
     * 0.
     */
    public void setQueryTypeKey(String queryTypeKey) {
        this.queryTypeKey = queryTypeKey;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
