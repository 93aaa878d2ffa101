package unnamed;

import java.util.List;

/** Descriptor of one encoded field: its name and its properties (such as the protobuf tag). */
public final class EncoderConfig {
    public final String name;
    public final List<EventBuilder> properties;

    public EncoderConfig(String name, List<EventBuilder> properties) {
        this.name = name;
        // Kept as given, unlike EncoderBuilder.build, which passes an unmodifiable copy.
        this.properties = properties;
    }

    public static EncoderBuilder of(String name) {
        return new EncoderBuilder(name);
    }
}
