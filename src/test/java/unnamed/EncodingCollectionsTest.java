/*
 * Checks wire-size arithmetic for map entries, several map wrappers, an event encoder, equality of
 * small value types, an identity-based compare-and-set helper, and two executors. size builds
 * EntryMetadata from the key and value field types and returns MapEntrySizer's byte count, which
 * the first tests compare with sums worked out by hand. The serial helper sets the
 * SerialExecutor's task deque, lock and delegate fields directly after construction, and each
 * executor test then submits commands and watches order, overlap and handoff.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Intent;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class EncodingCollectionsTest {

    static int size(FieldType k, FieldType v, Object key, Object value) {
        return MapEntrySizer.computeEntrySize(new EntryMetadata(k, v), key, value);
    }

    @Test
    public void mapEntrySizerSumsTaggedKeyAndValue() {
        // INT32 keys and values: 1 takes a tag byte plus one byte, and 150 takes a tag byte plus
        // two varint bytes, since it is at least 128, so the total is 5.
        assertEquals(5, size(FieldType.INT32, FieldType.INT32, 1, 150));
        // "한" is 3 UTF-8 bytes; 200 bytes take a 2-byte length prefix.
        assertEquals(1 + 4 + 1 + 202, size(FieldType.STRING, FieldType.BYTES, "한", new LazyList(new byte[200])));
    }

    @Test
    public void groupsDoubleTheTagAndSkipThePrefixNegativesDiffer() {
        // Each lambda reports a fixed serialized size to the sizer.
        Sizeable ten = schema -> 10, big = schema -> 300;
        // GROUP counts its tag twice, start and end, and has no length prefix; MESSAGE adds a tag
        // byte, a 2-byte length for 300, and the 300 bytes.
        assertEquals(2 + 10 + 1 + 2 + 300, size(FieldType.GROUP, FieldType.MESSAGE, ten, big));
        // INT32 -1 is sign-extended to 64 bits and takes 10 bytes, while SINT32 zigzag-encodes -1
        // to 1 and takes 1 byte.
        assertEquals(1 + 10 + 1 + 1, size(FieldType.INT32, FieldType.SINT32, -1, -1));
        // UINT32 -1 is read as the unsigned 32-bit maximum and takes 5 bytes; SINT64
        // Long.MIN_VALUE zigzags to all ones and takes 10 bytes.
        assertEquals(1 + 5 + 1 + 10, size(FieldType.UINT32, FieldType.SINT64, -1, Long.MIN_VALUE));
    }

    @Test
    public void byteKeyMapComparesBytesByContentAndFreezes() {
        ByteKeyMap a = new ByteKeyMap(), b = new ByteKeyMap();
        a.put("k", new byte[] {1, 2});
        b.put("k", new byte[] {1, 2});
        assertEquals(a, b);
        assertEquals(b.hashCode(), a.hashCode());
        // Separate arrays with equal contents compare equal and hash equally, and the expected
        // hash XORs the key's String hash with a value taken from the contents.
        assertEquals("k".hashCode() ^ 1955, a.hashCode());
        // The copy constructor gives a frozen map, as EMPTY is; mutableCopy returns an editable
        // map holding the same entries.
        ByteKeyMap copy = new ByteKeyMap(a);
        assertThrows(UnsupportedOperationException.class, () -> copy.remove("k"));
        assertThrows(UnsupportedOperationException.class, () -> ByteKeyMap.EMPTY.put("x", 1));
        ByteKeyMap m = copy.mutableCopy();
        m.put("j", 3);
        assertEquals(2, m.size());
    }

    @Test
    public void byteKeyMapPutAllWithNullLeavesMapUnchanged() {
        ByteKeyMap m = new ByteKeyMap();
        Map<String, Object> in = new LinkedHashMap<>();
        in.put("a", 1);
        in.put("b", null);
        // putAll hits the null value and throws, and the map keeps nothing, not even entry a that
        // the LinkedHashMap lists first.
        assertThrows(NullPointerException.class, () -> m.putAll(in));
        assertTrue(m.isEmpty());
    }

    @Test
    public void mapViewsReadAndRemoveThroughTable() {
        Table t = new Table();
        t.put("a", 1);
        t.put("b", 2);
        t.put("c", 3);
        // Both views write through to the table.
        Set entries = t.entrySet(), keys = t.keySet();
        assertTrue(entries.contains(new AbstractMap.SimpleEntry<>("a", 1)));
        // Removing an entry matches both key and value, so a->9 leaves a->1 in place.
        assertFalse(entries.remove(new AbstractMap.SimpleEntry<>("a", 9)));
        assertTrue(entries.remove(new AbstractMap.SimpleEntry<>("a", 1)));
        // Retaining only c through the key view drops b, since a is already gone.
        assertTrue(keys.retainAll(List.of("c")));
        assertEquals(Map.of("c", 3), t);
        assertEquals(1, keys.size());
        // After build, the key view rejects changes even for a key it does not hold.
        t.build();
        assertThrows(UnsupportedOperationException.class, () -> keys.remove("missing"));
        assertThrows(UnsupportedOperationException.class, () -> keys.add("d"));
    }

    @Test
    public void messagingClientEventIsWrittenAsFieldOne() throws Exception {
        MessagingClientEvent event = new MessagingClientEvent();
        event.message = "payload";
        List<Object> seen = new ArrayList<>();
        // The encoder context records the field name, the tag of its first property, and the
        // value.
        DataEncoder ctx = (field, value) -> {
            seen.add(field.name);
            seen.add(field.properties.get(0).tag);
            seen.add(value);
        };
        // The event's message is written as field messagingClientEvent with tag 1.
        MessagingClientEventEncoder.INSTANCE.encode(event, ctx);
        assertEquals(List.of("messagingClientEvent", 1, "payload"), seen);
    }

    @Test
    public void packageKeyEqualityAndNullName() {
        // Equality and hashing cover both the name and the flag, toString gives the name alone,
        // and a null name throws.
        assertEquals(new PackageKey("p", true), new PackageKey("p", true));
        assertEquals(new PackageKey("p", true).hashCode(), new PackageKey("p", true).hashCode());
        assertNotEquals(new PackageKey("p", true), new PackageKey("p", false));
        assertEquals("p", new PackageKey("p", false).toString());
        assertThrows(NullPointerException.class, () -> new PackageKey(null, true));
    }

    @Test
    public void chooserTargetComparesLabelAndIntent() {
        Intent intent = new Intent();
        ChooserTarget a = new ChooserTarget(), b = new ChooserTarget();
        a.label = b.label = "Map";
        a.intent = b.intent = intent;
        // Equality and hashing use label and intent, so changing only the label breaks equality.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.label = "Nav";
        assertNotEquals(a, b);
    }

    @Test
    public void synchronizedHelperSwapsByIdentity() {
        SynchronizedHelper h = new SynchronizedHelper();
        Target t = new Target();
        // casValue compares by identity, so a separate String "v" does not match the stored value.
        assertTrue(h.casValue(t, null, "v"));
        assertFalse(h.casValue(t, new String("v"), "w"));
        Listener l = new Listener();
        assertTrue(h.casListeners(t, null, l));
        // A non-matching expected listener makes the swap fail and leaves l stored.
        assertFalse(h.casListeners(t, new Listener(), null));
        Waiter w = new Waiter();
        assertTrue(h.casWaiters(t, null, w));
        // Setting w as its own next makes t.waiter.next point back to w.
        h.setWaiter(w, w);
        h.setThread(w, Thread.currentThread());
        assertSame(w, t.waiter.next);
        assertSame(l, t.listener);
    }

    static SerialExecutor serial(int mode, Executor delegate) {
        SerialExecutor s = new SerialExecutor(mode);
        s.tasks = new ArrayDeque();
        s.lock = new Object();
        s.delegate = delegate;
        return s;
    }

    @Test
    public void serialExecutorMode0RunsNestedCommandAfterTheCurrent() {
        // With a direct delegate, a command queued from inside the running command waits until the
        // outer one finishes, and active is cleared once the deque is empty.
        SerialExecutor s = serial(0, SwitchingExecutor.DIRECT);
        List<String> log = new ArrayList<>();
        s.execute(() -> {
            s.execute(() -> log.add("inner"));
            log.add("outer");
        });
        assertEquals(List.of("outer", "inner"), log);
        assertNull(s.active);
    }

    @Test
    public void serialExecutorMode1NeverOverlapsOnAPool() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        SerialExecutor s = serial(1, pool);
        // running counts tasks executing at the same moment, and each time it goes above 1 is
        // counted as an overlap.
        AtomicInteger running = new AtomicInteger(), overlaps = new AtomicInteger();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            int n = i;
            s.execute(() -> {
                if (running.incrementAndGet() > 1) overlaps.incrementAndGet();
                order.add(n);
                running.decrementAndGet();
                done.countDown();
            });
        }
        // All 20 tasks finish on the four-thread pool without overlapping, and the first and last
        // run in submission order.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        pool.shutdown();
        assertEquals(0, overlaps.get());
        assertEquals(0, (int) order.get(0));
        assertEquals(19, (int) order.get(19));
    }

    @Test
    public void serialExecutorMode2HandsOnAfterAFailureAndRejectsNull() {
        Deque<Runnable> handed = new ArrayDeque<>();
        SerialExecutor s = serial(2, handed::add);
        List<String> log = new ArrayList<>();
        // Both commands share a single handoff to the delegate; once the first command throws, the
        // executor hands on again, and that second handoff runs the remaining command.
        s.execute(() -> { throw new IllegalStateException("boom"); });
        s.execute(() -> log.add("second"));
        assertEquals(1, handed.size());
        assertThrows(IllegalStateException.class, () -> handed.poll().run());
        handed.poll().run();
        assertEquals(List.of("second"), log);
        assertThrows(NullPointerException.class, () -> s.execute(null));
    }

    @Test
    public void switchingExecutorMode0UsesANewThread() throws Exception {
        BlockingQueue<Thread> ran = new LinkedBlockingQueue<>();
        // Mode 0 runs the task on another thread, while IMMEDIATE runs it on the caller's thread
        // before execute returns.
        new SwitchingExecutor(0).execute(() -> ran.add(Thread.currentThread()));
        assertNotSame(Thread.currentThread(), ran.poll(5, TimeUnit.SECONDS));
        SwitchingExecutor.IMMEDIATE.execute(() -> ran.add(Thread.currentThread()));
        assertSame(Thread.currentThread(), ran.poll());
    }
}
