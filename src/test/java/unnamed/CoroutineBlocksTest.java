/*
 * Exercises coroutine start modes, delivery of results and failures, a suspend block continuation
 * that runs once, flow abort signalling, and two flow collectors. Probe stores whatever
 * AbstractCoroutine passes to onSuccess and onCancelled, so tests read outcomes from its fields
 * without suspending. The queued context is backed by an executor that only appends runnables to
 * queue, so each test decides when dispatched work runs, or whether it runs at all. Sink is a
 * completion continuation that keeps the last result it was resumed with, and the shared done
 * instance is passed wherever a continuation argument is required.
 */
package unnamed;

import static java.util.Arrays.asList;
import static kotlinx.coroutines.CoroutineStart.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoroutineBlocksTest {
    /**
     * Records outcomes without acting on them: the active flag chooses whether the coroutine
     * begins active, and the lazy test passes false.
     */
    static class Probe extends AbstractCoroutine {
        Object value;
        Throwable failure;
        Probe(CoroutineContext context, boolean active) { super(context, active); }
        @Override public void onSuccess(Object value) { this.value = value; }
        @Override public void onCancelled(Throwable cause, boolean shielded) { failure = cause; }
    }

    /**
     * Its empty context means resuming it involves no dispatcher or job.
     */
    static class Sink implements Continuation<Object> {
        Object result;
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        @Override public void resumeWith(Object result) { this.result = result; }
    }

    final Sink done = new Sink();
    final List<Runnable> queue = new ArrayList<>();
    /**
     * ExecutorsKt.from turns the executor into a dispatcher, and queue::add never runs anything,
     * so each dispatched block waits in queue until a test takes it out and runs it.
     */
    final CoroutineContext queued = ExecutorsKt.from(queue::add);

    @Test
    public void defaultStartDispatchesAndCompletesAfterChildren() {
        Probe probe = new Probe(queued, true);
        CompletableJob[] child = new CompletableJob[1];
        // With DEFAULT the block is dispatched rather than run, so child[0] stays null until the
        // queued runnable is run.
        probe.startCoroutine(DEFAULT, probe, (r, k) -> {
            // A Job whose parent is the coroutine becomes its child, so the coroutine cannot
            // complete with "done" until this child completes.
            child[0] = JobKt.Job((Job) r);
            return "done";
        });
        assertNull(child[0]);
        queue.remove(0).run();
        // The body has returned, but its value is held back while the child job is still active.
        assertNull(probe.value);
        child[0].complete();
        assertEquals("done", probe.value);
    }

    @Test
    public void lazyStartStaysUnstartedAndCancelUsesName() {
        Probe probe = new Probe(queued, false);
        // LAZY does not run the block, so the AssertionError in this body is never thrown.
        probe.startCoroutine(LAZY, probe, (r, k) -> { throw new AssertionError(); });
        assertFalse(probe.isActive());
        // A null cause makes the job create its own CancellationException, and the expected
        // message carries the subclass name Probe.
        probe.cancel((CancellationException) null);
        assertEquals("Probe was cancelled", probe.failure.getMessage());
    }

    @Test
    public void cancelBeforeDispatchSkipsDefaultButNotAtomic() {
        List<CoroutineStart> ran = new ArrayList<>();
        List<Probe> probes = new ArrayList<>();
        // Each mode gets its own probe, which is cancelled while its block is still waiting in
        // queue.
        for (CoroutineStart mode : asList(DEFAULT, ATOMIC)) {
            Probe probe = new Probe(queued, true);
            probe.startCoroutine(mode, probe, (r, k) -> ran.add(mode));
            probe.cancel((CancellationException) null);
            probes.add(probe);
        }
        // Once the queue is drained, DEFAULT has dropped its cancelled block while ATOMIC still
        // ran it, and both probes end with a CancellationException.
        queue.forEach(Runnable::run);
        assertEquals(asList(ATOMIC), ran);
        for (Probe probe : probes) assertTrue(probe.failure instanceof CancellationException);
    }

    @Test
    public void undispatchedStartRunsInPlaceAndKeepsErrorInCoroutine() {
        Probe ok = new Probe(queued, true);
        // UNDISPATCHED runs the body on the calling thread, so a body that returns at once
        // completes the probe before startCoroutine returns.
        ok.startCoroutine(UNDISPATCHED, ok, (r, k) -> "now");
        assertEquals("now", ok.value);
        RuntimeException boom = new RuntimeException();
        Probe failing = new Probe(queued, true);
        // The thrown exception does not escape startCoroutine and arrives in onCancelled as the
        // same instance; neither probe put anything in queue.
        failing.startCoroutine(UNDISPATCHED, failing, (r, k) -> { throw boom; });
        assertSame(boom, failing.failure);
        assertTrue(queue.isEmpty());
    }

    @Test
    public void completionHandlerFailureGoesToExceptionHandler() {
        var handled = new Throwable[1];
        // The context holds only an exception handler, and it receives the failure of the
        // completion handler below.
        Probe probe = new Probe(CoroutineExceptionHandlerKt.CoroutineExceptionHandler(
            (c, e) -> { handled[0] = e; return Unit.INSTANCE; }), true);
        // A completion handler that throws does not stop the value from being stored, and the
        // handler gets an exception whose cause is this IllegalStateException.
        probe.invokeOnCompletion(e -> { throw new IllegalStateException("handler"); });
        probe.resumeWith(1);
        assertEquals(1, probe.value);
        assertEquals("handler", handled[0].getCause().getMessage());
    }

    @Test
    public void suspendBlockRunsOnceThenReturnsResumedValue() {
        Sink completion = new Sink();
        Object[] seen = new Object[2];
        // The block receives done as its first argument and its own continuation k; returning
        // COROUTINE_SUSPENDED leaves completion unresumed until k is resumed.
        var c = new SuspendBlockContinuation(completion, queued, (r, k) -> {
            seen[0] = r;
            seen[1] = k;
            return CoroutineState.COROUTINE_SUSPENDED;
        }, done);
        c.resumeWith(Unit.INSTANCE);
        assertSame(done, seen[0]);
        assertNull(completion.result);
        ((Continuation<Object>) seen[1]).resumeWith(42);
        // Resuming k with 42 passes straight through to completion as the block's result.
        assertEquals(42, completion.result);
        // Once the continuation has completed, a second invokeSuspend is rejected, so the block
        // can run only once.
        Exception e = assertThrows(IllegalStateException.class, () -> c.invokeSuspend(Unit.INSTANCE));
        assertEquals("This coroutine had already completed", e.getMessage());
    }

    @Test
    public void abortFlowExceptionStopsFlowAndNamesOwner() {
        List<Object> seen = new ArrayList<>();
        FlowCollector<Object> owner = new FlowCollector<Object>() {
            @Override public Object emit(Object value, Continuation<? super Unit> k) {
                seen.add(value);
                // Throwing on the first value stops flowOf before it emits 2, and the exception
                // carries the collector so a catcher can tell which collector aborted.
                throw new AbortFlowException(this);
            }
        };
        var e = assertThrows(AbortFlowException.class,
            () -> FlowKt.flowOf(1, 2).collect(owner, done));
        assertSame(owner, e.owner);
        assertEquals(asList(1), seen);
        // The expected empty stack trace means this exception records none when created.
        assertEquals(0, e.getStackTrace().length);
    }

    @Test
    public void changedKeysCollectorEmitsChangedWatchedKeys() {
        List<Object> out = new ArrayList<>();
        // The two collectors are set up the same way except for the emitAll flag, which is on only
        // for c[0].
        ChangedKeysCollector[] c = {new ChangedKeysCollector(), new ChangedKeysCollector()};
        for (int i = 0; i < 2; i++) {
            c[i].setSnapshot(new Ref.ObjectRef<>());
            c[i].setEmitAll(i == 0);
            c[i].setCollector((v, k) -> out.add(v) ? Unit.INSTANCE : null);
            c[i].setKeys(new String[] {"a", "b"});
            c[i].setIndices(new int[] {0, 2});
        }
        // With keys a and b watching slots 0 and 2: the first array gives {a, b} because emitAll
        // is on, {1,5,1} changes only the unwatched slot 1 and emits nothing, and {1,5,2} changes
        // slot 2 and gives {b}.
        c[0].emit(new int[] {1, 1, 1}, done);
        c[0].emit(new int[] {1, 5, 1}, done);
        c[0].emit(new int[] {1, 5, 2}, done);
        // c[1] has emitAll off and emits nothing for its first array.
        c[1].emit(new int[] {0, 0, 0}, done);
        assertEquals(asList(new HashSet<>(asList("a", "b")), Collections.singleton("b")), out);
    }

    @Test
    public void firstNonDefaultEmitterPicksFirstUnmet() {
        List<Object> out = new ArrayList<>();
        FlowCollector<ConstraintState> collector = (v, k) -> out.add(v) ? Unit.INSTANCE : null;
        ConstraintState met = ConstraintsUnmetState.INSTANCE;
        ConstraintState notMet = new ConstraintsNotMetState(7);
        var emitter = new FirstNonDefaultEmitter();
        // From {met, notMet, NotMet(1)} only notMet is sent, the first entry other than
        // ConstraintsUnmetState; an empty array sends met instead.
        emitter.invoke(collector, new ConstraintState[] {met, notMet, new ConstraintsNotMetState(1)}, done);
        emitter.invoke(collector, new ConstraintState[0], done);
        assertEquals(asList(notMet, met), out);
    }
}
