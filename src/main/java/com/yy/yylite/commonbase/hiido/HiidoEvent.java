package com.yy.yylite.commonbase.hiido;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its event id and its key/value pairs, in the order they were put.
 * Built with {@code HiidoEvent.obtain().eventId(id).put(key, value)} and sent with
 * {@link HiidoStatis#reportEvent(HiidoEvent)}.
 */
public class HiidoEvent {

    private String mEventId;
    /**
     * Keeps put order. Putting a key again replaces its value and keeps its first place.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public static HiidoEvent obtain() {
        return new HiidoEvent();
    }

    public HiidoEvent eventId(String eventId) {
        mEventId = eventId;
        return this;
    }

    public HiidoEvent put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public String getEventId() {
        return mEventId;
    }

    public Map<String, String> getValues() {
        // This is the live map, not a copy: a change made through it changes the event.
        return mValues;
    }

    @Override
    public String toString() {
        return "HiidoEvent{eventId=" + mEventId + ", values=" + mValues + "}";
    }
}
