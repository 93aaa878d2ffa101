/*
 * Runs many small two-argument suspending lambdas through one class, with [caseIndex] choosing the
 * body, [state] holding the resume label, and [receiver] and [argument] carrying the bound values.
 * A call to invoke goes through create, which builds a fresh instance tied to the completion
 * continuation. For some cases create also stores the first call argument as receiver. invoke then
 * runs invokeSuspend with Unit. Each body treats state 0 as first entry and 1 or 2 as resumption,
 * and sets state before a suspending call so that a COROUTINE_SUSPENDED return resumes at the
 * right step. The bodies cover constraint tracking, flow and channel forwarding, preference edits,
 * database reads and activity refreshes.
 */
@file:Suppress("ACCIDENTAL_OVERRIDE")
package unnamed

import android.content.Intent
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import java.util.concurrent.atomic.AtomicInteger

/** Shared coroutine body for several suspend lambdas; [caseIndex] selects which body runs. */
class SuspendLambdaTask : BaseSuspendLambda, TwoArgFunction {
    /**
     * Resume label: 0 before the body first runs. A body sets it to 1 or 2 just before a call that
     * may suspend, and on re-entry invokeSuspend reads it to pick the continuation point.
     */
    @JvmField
    var state = 0

    /**
     * Fixed at construction. It decides which fields create carries into the new instance and
     * which branch invokeSuspend runs; create maps any value outside 0..15 to 16, which takes the
     * else branch.
     */
    @JvmField
    val caseIndex: Int

    /**
     * Mutable slot. Depending on the case it holds a captured value, the first call argument set
     * by create, or, in cases 8, 9 and 14, a value kept across a suspension or cleared to null.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Captured value that create copies into each new instance unchanged.
     */
    @JvmField
    val argument: Any?

    constructor(receiver: Any?, argument: Any?, completion: TaskContinuation?, caseIndex: Int) : super(2, completion) {
        // Both constructors pass arity 2 and the completion to the base class. This one keeps a
        // captured receiver, which create uses for the cases that ignore the call argument.
        this.caseIndex = caseIndex
        this.receiver = receiver
        this.argument = argument
    }

    /**
     * Leaves receiver null. create fills it afterwards for the cases whose receiver is the first
     * call argument.
     */
    constructor(argument: Any?, completion: TaskContinuation?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.argument = argument
    }

    /**
     * p1 is the lambda's first parameter and p2 its continuation. The work runs on a freshly
     * created copy, so this instance acts as a template and its own state stays 0; Unit is the
     * initial successful result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p2 as TaskContinuation?, p1) as SuspendLambdaTask).invokeSuspend(UnitValue.INSTANCE)
    }

    /**
     * Chooses what the new instance binds. For example, caseIndex 3 called with a scope gives a
     * task whose receiver is that scope and whose argument is the captured list.
     */
    override fun create(completion: TaskContinuation?, value: Any?): TaskContinuation {
        when (caseIndex) {
            0, 1, 2, 3, 5, 9, 13 -> {
                val task = SuspendLambdaTask(argument, completion, caseIndex)
                task.receiver = value
                return task
            }
            // These cases keep the captured receiver and ignore the call argument.
            4, 6, 7, 10, 11, 12, 15 -> return SuspendLambdaTask(receiver, argument, completion, caseIndex)
            // These cases ignore the call argument; receiver stays null until the body uses it as
            // a slot.
            8, 14 -> return SuspendLambdaTask(argument, completion, caseIndex)
            else -> {
                // Unknown indices are normalized to 16, and the call argument becomes the value to
                // emit.
                val task = SuspendLambdaTask(argument, completion, 16)
                task.receiver = value
                return task
            }
        }
    }

    /**
     * Each branch returns COROUTINE_SUSPENDED when a callee suspends. On resumption the same
     * branch re-enters with the callee's result, which throwOnFailure rethrows if it carries a
     * failure.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // Registers a listener on the tracker and keeps it until the producer is closed.
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                // A nonzero state means awaitClose has resumed; only label 1 is valid here.
                if (label != 0) {
                    if (label != 1) {
                        // Any label the branch never sets means the instance was resumed without
                        // being started, so it is rejected.
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    // The producer comes from create's call argument, and the controller is the
                    // captured value.
                    val producer = receiver as BroadcastSender
                    val controller = argument as ConstraintController
                    val listener = ConstraintListener()
                    listener.controller = controller
                    listener.producer = producer
                    val tracker = controller.tracker
                    // Holding the tracker lock makes the add, the first-listener setup and the
                    // receiver registration one step with respect to other listeners.
                    synchronized(tracker.lock) {
                        // A listener already in the set makes add return false, so nothing is
                        // registered or sent for it.
                        if (tracker.listeners.add(listener)) {
                            // Only the first listener reads the initial state and registers the
                            // broadcast receiver; later listeners reuse currentState.
                            if (tracker.listeners.size == 1) {
                                tracker.currentState = tracker.readState()
                                LogManager.get().debug(
                                    StateLogTag.TAG,
                                    tracker.javaClass.simpleName + ": initial state = " + tracker.currentState
                                )
                                LogManager.get().debug(
                                    ReceiverLogTag.TAG,
                                    tracker.javaClass.simpleName + ": registering receiver"
                                )
                                tracker.appContext.registerReceiver(tracker.broadcastReceiver, tracker.intentFilter())
                            }
                            // The current state is pushed at once: a constrained state sends
                            // NotMet with the controller's stop reason, otherwise Met is sent.
                            val constraintsState: ConstraintsState =
                                if (controller.isConstrained(tracker.currentState)) {
                                    ConstraintsNotMetState(controller.stopReason())
                                } else {
                                    ConstraintsMetState.INSTANCE
                                }
                            // trySend does not suspend, which matters because the tracker lock is
                            // held here.
                            producer.trySend(constraintsState)
                        }
                    }
                    // The removal action gets the same controller and listener, so closing the
                    // producer can take this exact listener back out of the tracker.
                    val removal = ListenerRemoval(0)
                    removal.controller = argument as ConstraintController
                    removal.listener = listener
                    state = 1
                    // awaitClose suspends until the producer is closed. The resumption then
                    // arrives at label 1 and returns Unit.
                    if (KotlinHelpers.awaitClose(producer, removal, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            1 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val producer = receiver as BroadcastSender
                    val source = argument as ProducerSource
                    state = 1
                    // The whole production is handed to the source, and this lambda finishes when
                    // produceInto returns.
                    if (source.produceInto(producer, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            2 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val collector = receiver as ValueCollector
                    val flow = argument as ForwardingFlow
                    state = 1
                    // Forwards every upstream value to the collector; this branch adds no
                    // transformation.
                    if (flow.upstream.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            3 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val scope = receiver as ListTaskScope
                    val items = argument as List<*>
                    state = 1
                    // Runs the list items within the given scope and completes when runAll
                    // returns.
                    if (CoroutineHelpers.runAll(items, scope, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            4 -> {
                val label = state
                if (label != 0) {
                    if (label == 1) {
                        CoroutineHelpers.throwOnFailure(result)
                        // The resumed value is returned as this lambda's result, so it yields
                        // whatever the inner function produced.
                        return result
                    }
                    ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineHelpers.throwOnFailure(result)
                val function = receiver as TwoArgFunction
                val value = (argument as ValueHolder).value
                state = 1
                // The inner function's return value is passed straight up, including
                // COROUTINE_SUSPENDED. That is why state is set to 1 first.
                return function.invoke(value, this)
            }
            5 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val producer = receiver as ProducerScopeHandle
                    val source = argument as ChannelFlowSource
                    state = 1
                    if (ChannelFlowSource.collectToProducer(source, producer, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            6 -> {
                // The thread-local flag guards against nested edit() calls and is cleared once the update ends.
                val wrapper = receiver as PreferenceStoreWrapper
                // The flag is read from the wrapper before the label check, so the first entry and
                // the resumption both use the same flag object.
                val editInProgress = wrapper.editInProgress
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                var updated: Any?
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A failure delivered on resumption clears the flag before rethrowing.
                    // Otherwise later edits would be rejected as nested.
                    try {
                        CoroutineHelpers.throwOnFailure(result)
                    } catch (e: Throwable) {
                        editInProgress.set(false)
                        throw e
                    }
                    updated = result
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    // areEqual treats a flag that was never set, i.e. null, as not equal to true,
                    // so a first edit passes.
                    if (KotlinHelpers.areEqual(editInProgress.get(), true)) {
                        ErrorHelper.throwIllegalState(
                            "Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. "
                        )
                        return null
                    }
                    // From here the flag must be cleared on every exit: the thrown-error path
                    // below, the resumed-failure path above, and the normal end.
                    editInProgress.set(true)
                    try {
                        val delegate = wrapper.delegate
                        val transform = EditTransform(argument as SuspendBlock, null)
                        state = 1
                        // The argument block is wrapped twice before reaching the delegate's
                        // update. The updated value becomes this lambda's result.
                        updated = delegate.update(TransformBlock(transform, null, 1), this)
                    } catch (e: Throwable) {
                        editInProgress.set(false)
                        throw e
                    }
                    // When the update suspends, the flag stays true until the resumption clears
                    // it.
                    if (updated === suspended) {
                        return suspended
                    }
                }
                editInProgress.set(false)
                return updated
            }
            7 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val activity = receiver as MainActivity
                    val query = argument as String
                    state = 1
                    // Passes the query with a null second argument. The label-1 resumption just
                    // returns Unit.
                    if (activity.refreshDeviceSignal(query, null, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            8 -> {
                // The activity is captured in argument, and receiver is used only to keep it
                // across the suspension.
                val activity = argument as MainActivity
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                val incidents: Any?
                val target: MainActivity
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    target = receiver as MainActivity
                    CoroutineHelpers.throwOnFailure(result)
                    incidents = result
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val database: AppDatabase? = activity.database
                    // An uninitialized database is reported by name before any query is made.
                    if (database == null) {
                        KotlinHelpers.throwUninitialized("database")
                        throw NullPointerException()
                    }
                    val stream = database.incidentDao().observeAll()
                    // Storing the activity in receiver lets the label-1 path read it back after
                    // resuming.
                    receiver = activity
                    state = 1
                    // firstValue takes the first emission of the observeAll stream and may suspend
                    // until it arrives.
                    incidents = CoroutineHelpers.firstValue(stream, this)
                    if (incidents === suspended) {
                        return suspended
                    }
                    target = activity
                }
                // The list is stored, possibly null, and the screen is redrawn for the current
                // region with an empty second argument.
                target.incidents = incidents as List<*>?
                activity.renderIncidents(activity.currentRegion(), "")
                return UnitValue.INSTANCE
            }
            9 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                // Label 2 means syncSubscriptionState has finished, so control skips straight to
                // the session check.
                if (label == 2) {
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    if (label != 0 && label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On first entry the initial result is checked here. At label 1 it is checked
                    // inside the try below, so a fetch failure is captured rather than thrown.
                    if (label == 0) {
                        CoroutineHelpers.throwOnFailure(result)
                    }
                    // A failed status fetch is kept as a failure result instead of being thrown.
                    val outcome: Any? = try {
                        val fetched: Any?
                        if (label == 1) {
                            CoroutineHelpers.throwOnFailure(result)
                            fetched = result
                        } else {
                            val client = (argument as MainActivity).statusClient
                            receiver = null
                            state = 1
                            // The status fetch runs on the IO dispatcher; a suspension resumes at
                            // label 1 with the fetched value.
                            fetched = CoroutineUtils.withContext(DispatcherProvider.IO, StatusFetchBlock(client, null), this)
                            if (fetched === suspended) {
                                return suspended
                            }
                        }
                        fetched
                    } catch (e: Throwable) {
                        CoroutineHelpers.failureOf(e)
                    }
                    val activity = argument as MainActivity
                    // Only a successful fetch updates latestStatus and posts a UI refresh. A
                    // failure skips both, but the subscription sync still runs.
                    if (outcome !is FailureResult) {
                        val snapshot = outcome as StatusSnapshot
                        CoroutineUtils.latestStatus = snapshot
                        val refresh = ActivityRunnable(1)
                        refresh.activity = activity
                        activity.runOnUiThread(refresh)
                    }
                    receiver = null
                    // State 2 marks the second suspension point, so a resumption goes straight to
                    // the token check.
                    state = 2
                    if (activity.syncSubscriptionState(this) === suspended) {
                        return suspended
                    }
                }
                // The session store must be initialized; a missing one is reported by name.
                val sessionStore = (argument as MainActivity).sessionStore
                if (sessionStore == null) {
                    KotlinHelpers.throwUninitialized("sessionStore")
                    throw NullPointerException()
                }
                val deviceToken = sessionStore.load().deviceToken
                // A null or blank device token shows a status message instead of loading
                // incidents.
                if (deviceToken != null && !TextChecks.isBlank(deviceToken)) {
                    MainActivity.loadIncidentsWithDefaults(argument as MainActivity, true, 1)
                } else {
                    MainActivity.showStatus(argument as MainActivity, "기기 등록 후 UTIC 사건을 불러옵니다.")
                }
                return UnitValue.INSTANCE
            }
            10 -> {
                val activity = receiver as MainActivity
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    state = 1
                    if (activity.syncSubscriptionState(this) === suspended) {
                        return suspended
                    }
                }
                // After the sync, the pending-refresh flag is cleared in private mode 0; apply
                // writes it asynchronously.
                activity.getSharedPreferences("jroad_subscription_push", 0).edit().putBoolean("refresh_pending", false)
                    .apply()
                // An intent extra "kind" equal to "SubscriptionCancelled" selects the first
                // message. Any other value, including a missing extra, selects the second.
                activity.showMessage(
                    if (KotlinHelpers.areEqual((argument as Intent).getStringExtra("kind"), "SubscriptionCancelled"))
                        "구독이 취소되었습니다."
                    else
                        "승인되었습니다. 감사합니다."
                )
                return UnitValue.INSTANCE
            }
            11 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    state = 1
                    // Waits 1000 ms; cancelling the coroutine during the delay prevents the
                    // fallback send below.
                    if (KotlinHelpers.delay(1000L, this) === suspended) {
                        return suspended
                    }
                }
                LogManager.get().debug(
                    NetworkCallbackTag.TAG,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                )
                (argument as BroadcastSender).trySend(ConstraintsNotMetState(7))
                return UnitValue.INSTANCE
            }
            // Same shape as case 4, except the captured argument is passed to the function as is
            // rather than unwrapped from a holder.
            12 -> {
                val label = state
                if (label != 0) {
                    if (label == 1) {
                        CoroutineHelpers.throwOnFailure(result)
                        return result
                    }
                    ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineHelpers.throwOnFailure(result)
                val function = receiver as TwoArgFunction
                state = 1
                return function.invoke(argument, this)
            }
            13 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label == 1) {
                        CoroutineHelpers.throwOnFailure(result)
                        return result
                    }
                    ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    // The block runs only if the scope's context holds a
                    // TransactionContextElement; otherwise the error below is raised.
                    if ((receiver as CoroutineScopeHandle).currentContext().get(TransactionContextElement.KEY) != null) {
                        val block = argument as SuspendBlock
                        state = 1
                        val outcome = block.execute(this)
                        // The block's result, or its suspension, becomes this lambda's result. A
                        // later resumption returns it at label 1.
                        return if (outcome === suspended) suspended else outcome
                    }
                    ErrorHelper.throwIllegalState("Expected a TransactionElement in the CoroutineContext but none was found.")
                }
                return null
            }
            14 -> {
                // The consumer supplies the counter, scope, collector and channel that the receive
                // loop below uses.
                val consumer = argument as ChannelConsumer
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Label 2 means the collector has finished with the previous element.
                        CoroutineHelpers.throwOnFailure(result)
                    } else {
                        // Label 1 means a receive suspended. The resumed result is the element,
                        // and receiver holds the collector saved before suspending.
                        val collector: TwoArgFunction = receiver as SuspendLambdaTask
                        CoroutineHelpers.throwOnFailure(result)
                        receiver = null
                        state = 2
                        if (collector.invoke(result, this) === suspended) {
                            return suspended
                        }
                    }
                    // Each delivered element decrements the counter, and reaching 0 ends the loop.
                    // With a counter of 2, the first element leaves 1 and continues, and the
                    // second leaves 0 and returns Unit.
                    if (((consumer.activeCounter as CounterHolder).counter as AtomicInteger).decrementAndGet() == 0) {
                        return UnitValue.INSTANCE
                    }
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    // On first entry the counter must be positive, or the check fails.
                    if (((consumer.activeCounter as CounterHolder).counter as AtomicInteger).get() <= 0) {
                        ErrorHelper.throwIllegalState("Check failed.")
                        return null
                    }
                }
                while (true) {
                    // Throws if the consumer's scope has been cancelled, once per loop iteration.
                    KotlinHelpers.ensureActive((consumer.scope as CoroutineScopeHandle).currentContext())
                    val collector: TwoArgFunction = consumer.collector as SuspendLambdaTask
                    val channel = consumer.channel as ChannelBuffer
                    // The collector is saved and state set to 1 before the receive, so a suspended
                    // receive resumes at label 1 with the element.
                    receiver = collector
                    state = 1
                    // Receives the next element: claims a cell and suspends on a waiter when the cell is still empty.
                    val receivers = ChannelBuffer.RECEIVERS
                    val segmentRef = ChannelBuffer.RECEIVE_SEGMENT
                    var segment = segmentRef.get(channel) as ChannelSegment
                    var element: Any? = null
                    var received = false
                    while (!channel.isClosedForReceive()) {
                        // Claims a global receive index and splits it into a segment id and a
                        // cell. With a segment size of 32, index 70 gives segment 2, cell 6.
                        val index = receivers.getAndIncrement(channel)
                        val segmentSize = ChannelConstants.SEGMENT_SIZE
                        val segmentId = index / segmentSize
                        val cell = (index % segmentSize).toInt()
                        if (segment.id != segmentId) {
                            // When no segment is found, a new index is claimed on the next pass.
                            segment = channel.findReceiveSegment(segmentId, segment) ?: continue
                        }
                        // The first attempt passes no waiter, to take an element that is already
                        // present.
                        var cellResult = channel.updateCellReceive(segment, cell, index, null)
                        val suspendMarker = ChannelConstants.SUSPEND
                        // Without a waiter, the cell update cannot report SUSPEND.
                        if (cellResult === suspendMarker) {
                            ErrorHelper.throwIllegalState("unexpected")
                            return null
                        }
                        val failedMarker = ChannelConstants.FAILED
                        // FAILED means the cell cannot be used; control falls to the cleanup below
                        // and claims a new index.
                        if (cellResult !== failedMarker) {
                            // An empty cell gets a cancellable waiter bound to the intercepted
                            // continuation, and the same cell is retried with it.
                            if (cellResult === ChannelConstants.SUSPEND_NO_WAITER) {
                                val waiter = ContinuationFactory.cancellableOf(IntrinsicsHelper.intercepted(this))
                                try {
                                    var waiterResult = channel.updateCellReceive(segment, cell, index, waiter)
                                    // The waiter is parked in the cell. The cancellation hook lets
                                    // the cell be cleaned if the coroutine is cancelled.
                                    if (waiterResult === suspendMarker) {
                                        waiter.invokeOnSegmentCancel(segment, cell)
                                    } else {
                                        var resumeWaiter = true
                                        // The cell failed even with the waiter, so new indices are
                                        // claimed until one parks the waiter, yields an element,
                                        // or the channel closes.
                                        if (waiterResult === failedMarker) {
                                            if (index < channel.sendersCount()) {
                                                segment.cleanPrev()
                                            }
                                            var retrySegment = segmentRef.get(channel) as ChannelSegment
                                            while (true) {
                                                if (channel.isClosedForReceive()) {
                                                    // A closed channel resumes the waiter with the close
                                                    // cause as a failure.
                                                    waiter.resumeWith(CoroutineHelpers.failureOf(channel.closeCause()))
                                                    resumeWaiter = false
                                                    break
                                                }
                                                val retryIndex = receivers.getAndIncrement(channel)
                                                val retrySegmentSize = ChannelConstants.SEGMENT_SIZE
                                                val retrySegmentId = retryIndex / retrySegmentSize
                                                val retryCell = (retryIndex % retrySegmentSize).toInt()
                                                if (retrySegment.id != retrySegmentId) {
                                                    retrySegment = channel.findReceiveSegment(retrySegmentId, retrySegment) ?: continue
                                                }
                                                waiterResult = channel.updateCellReceive(retrySegment, retryCell, retryIndex, waiter)
                                                if (waiterResult === ChannelConstants.SUSPEND) {
                                                    waiter.invokeOnSegmentCancel(retrySegment, retryCell)
                                                    resumeWaiter = false
                                                    break
                                                }
                                                if (waiterResult === ChannelConstants.FAILED) {
                                                    if (retryIndex < channel.sendersCount()) {
                                                        retrySegment.cleanPrev()
                                                    }
                                                    continue
                                                }
                                                if (waiterResult === ChannelConstants.SUSPEND_NO_WAITER) {
                                                    throw IllegalStateException("unexpected")
                                                }
                                                // An element arrived directly. Earlier segment
                                                // references are cleaned and the waiter is resumed
                                                // with the element.
                                                retrySegment.cleanPrev()
                                                break
                                            }
                                        } else {
                                            segment.cleanPrev()
                                        }
                                        if (resumeWaiter) {
                                            // Hands the element to the waiter, so awaitResult
                                            // returns it without suspending.
                                            waiter.resumeValue(waiterResult, null)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    // On an exception the waiter's claim is released before
                                    // rethrowing.
                                    waiter.releaseClaimed()
                                    throw e
                                }
                                // Returns either the element or COROUTINE_SUSPENDED when the
                                // waiter is still parked.
                                cellResult = waiter.awaitResult()
                            } else {
                                // The cell already held an element, so no waiter is needed.
                                segment.cleanPrev()
                            }
                            element = cellResult
                            received = true
                            break
                        }
                        // A failed cell is cleaned up only when its index is below the senders
                        // count.
                        if (index < channel.sendersCount()) {
                            segment.cleanPrev()
                        }
                    }
                    // The loop ended because the channel closed without delivering, so the close
                    // cause is thrown.
                    if (!received) {
                        throw channel.closeCause()
                    }
                    // A parked receive suspends here, and the element arrives later through the
                    // label-1 path.
                    if (element === suspended) {
                        return suspended
                    }
                    receiver = null
                    // State 2 before the collector call makes its resumption continue at the
                    // counter decrement.
                    state = 2
                    if (collector.invoke(element, this) === suspended) {
                        return suspended
                    }
                    if (((consumer.activeCounter as CounterHolder).counter as AtomicInteger).decrementAndGet() == 0) {
                        return UnitValue.INSTANCE
                    }
                }
            }
            15 -> {
                // The release runs on every exit except a suspension: on resumed failure, on a
                // thrown load, and after success.
                val release = argument as ResourceRelease
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        CoroutineHelpers.throwOnFailure(result)
                    } catch (e: Throwable) {
                        release.release()
                        throw e
                    }
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    val loaded: Any?
                    try {
                        val loader = receiver as PreferenceLoader
                        state = 1
                        // State 1 is set before the load, so a suspended load resumes at the check
                        // above and then releases.
                        loaded = PreferenceLoader.load(loader, this)
                    } catch (e: Throwable) {
                        release.release()
                        throw e
                    }
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                release.release()
                return UnitValue.INSTANCE
            }
            else -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorHelper.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineHelpers.throwOnFailure(result)
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                    // The receiver is the first call argument that create stored, and it is
                    // emitted once into the captured collector.
                    val value = receiver
                    val collector = argument as ValueCollector
                    state = 1
                    if (collector.emit(value, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
        }
    }
}
