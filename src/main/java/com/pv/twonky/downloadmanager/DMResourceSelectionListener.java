package com.pv.twonky.downloadmanager;

/**
 * Asked which resource of an object to download.
 */
public interface DMResourceSelectionListener {
    /** @return the chosen resource of the object with this id, or null for the default */
    String onSelectResource(String objectId);
}
