/*
 * Encodes a MessagingClientEvent by writing its message field under a single descriptor. The
 * static initializer builds that descriptor once, with the name messagingClientEvent and tag 1.
 * encode casts value to the event and context to a DataEncoder, and INSTANCE is the shared
 * encoder.
 */
package unnamed;

import java.io.IOException;
import java.lang.invoke.VarHandle;

/**
 * @see MessagingClientEvent
 */
public final class MessagingClientEventEncoder implements Encoder {

    public static final MessagingClientEventEncoder INSTANCE = new MessagingClientEventEncoder();

    public static final EncoderConfig DESCRIPTOR;

    public MessagingClientEventEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        MessagingClientEvent messagingClientEvent = (MessagingClientEvent) value;
        DataEncoder dataEncoder = (DataEncoder) context;

        dataEncoder.encode(DESCRIPTOR, messagingClientEvent.message);
    }


    static {
        EncoderBuilder encoderBuilder = EncoderConfig.of("messagingClientEvent");
        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.tag = 1;
        // The fence orders the write of the tag before the builder is handed to encoderBuilder.
        VarHandle.storeStoreFence();
        encoderBuilder.add(eventBuilder);
        DESCRIPTOR = encoderBuilder.build();
    }
}
