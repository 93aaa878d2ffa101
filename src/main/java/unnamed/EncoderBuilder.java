package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds an EncoderConfig from a field name and its properties. PopupTransition also uses this
 * class as a plain holder: its value field carries the PopupState being faded.
 */
public final class EncoderBuilder {
    public final String name;
    public final ArrayList<EventBuilder> properties = new ArrayList<>();
    public Object value;

    public EncoderBuilder(String name) {
        this.name = name;
    }

    /**
     * Returns this so property additions can be chained.
     */
    public EncoderBuilder add(EventBuilder property) {
        properties.add(property);
        return this;
    }

    public EncoderConfig build() {
        // Copies the list before wrapping it, so adds after build leave that config unchanged.
        return new EncoderConfig(name, Collections.unmodifiableList(new ArrayList<>(properties)));
    }
}
