package com.samsung.multiscreen.msf20.kpi;

import java.util.HashMap;
import java.util.Map;

/**
 * enum for parser state
 *
 */
public enum ParsingState {
    /**
     * Success status
     */
    SUCCESS,

    /**
     * In Progress status
     */

    IN_PROGRESS,

    /**
     * Failure status
     */
    FAILURE;

    /**
     * Ids are ordinals, so reordering the constants changes every id.
     */
    private static final Map<Integer, ParsingState> map = new HashMap<Integer, ParsingState>();

    static {

        for (ParsingState st : ParsingState.values()) {
            map.put(st.ordinal(), st);
        }

    }

    /**
     * Get the state Id.
     * 
     * @return
     */
    public int getId() {
        return this.ordinal();
    }

    /**
     * Get the state based on id.
     * 
     * @param id
     * @return
     */

    public static ParsingState getById(int id) {
        // Returns null for an id with no matching state.
        return map.get(id);
    }

}
