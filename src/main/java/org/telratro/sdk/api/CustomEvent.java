/*
 * The string arguments fill custom fields 1, 2, 3 and so on; a failed set is skipped and its
 * number is reused by the next string.
 */
package org.telratro.sdk.api;

@SuppressWarnings("unused")
public class CustomEvent extends Event {
    public CustomEvent() {
        super(Type.CUSTOM_EVENT);
    }

    public CustomEvent(String... args) {
        this();
        int i = 1;
        for (String s : args) {
            try {
                setCustomField(i,s);
                i++;
            } catch (Exception ignored) { }
        }
    }
}
