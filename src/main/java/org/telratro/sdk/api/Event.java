package org.telratro.sdk.api;

import java.util.Map;
import java.util.TreeMap;

/**
 * Analytics event of one type, with custom fields numbered from 1.
 */
public class Event {
    public enum Type {
        CUSTOM_EVENT
    }

    private final Type type;
    /**
     * A TreeMap keeps fields sorted by number, so toString lists them as 1, 2, 3.
     */
    private final Map<Integer, String> customFields = new TreeMap<>();

    public Event(Type type) {
        this.type = type;
    }

    /**
     * Refuses a null or empty value, so the field keeps its slot free.
     */
    public void setCustomField(int number, String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Custom field " + number + " needs a value");
        }
        // A number that is set again replaces its earlier value.
        customFields.put(number, value);
    }

    @Override
    public String toString() {
        return type + " " + customFields;
    }
}
