/*
 * Static entry point for flow operators. Each method passes its arguments unchanged to a topic
 * class and returns that class's result without logic of its own: FlowReduce for first-value
 * searches, FlowMerge for flattening and merging, FlowShare for shared and state flows,
 * FlowContext for buffering and context, FlowZip for combining, and so on. Methods whose last
 * parameter is a Continuation follow the Kotlin suspend calling convention, returning either the
 * result or a suspension marker. The rest return a Flow, SharedFlow, StateFlow or Job directly.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class FlowKt {
    /**
     * Suspend-style call: the caller's Continuation goes last and reaches FlowReduce unchanged,
     * together with the predicate.
     */
    public static final Object first(Flow flow, Function2 predicate, Continuation continuation) {
        return FlowReduce.first(flow, predicate, continuation);
    }

    /**
     * The firstOrNull overloads differ only in the predicate; both leave the empty-flow outcome to
     * FlowReduce.
     */
    public static final Object firstOrNull(Flow flow, Continuation continuation) {
        return FlowReduce.firstOrNull(flow, continuation);
    }

    public static final Object firstOrNull(Flow flow, Function2 predicate, Continuation continuation) {
        return FlowReduce.firstOrNull(flow, predicate, continuation);
    }

    public static final Flow flatMapConcat(Flow flow, Function2 transform) {
        return FlowMerge.flatMapConcat(flow, transform);
    }

    /**
     * The concurrency count goes through unchecked here; any range rule belongs to FlowMerge.
     */
    public static final Flow flatMapMerge(Flow flow, int concurrency, Function2 transform) {
        return FlowMerge.flatMapMerge(flow, concurrency, transform);
    }

    /**
     * Kotlin default-argument bridge: bits in mask mark the parameters the caller omitted, and
     * handler is the convention's extra marker parameter; all of them pass through untouched.
     */
    public static Flow flatMapMerge$default(Flow flow, int concurrency, Function2 transform, int mask, Object handler) {
        return FlowMerge.flatMapMerge$default(flow, concurrency, transform, mask, handler);
    }

    public static final Flow flattenConcat(Flow flow) {
        return FlowMerge.flattenConcat(flow);
    }

    public static final Flow flattenMerge(Flow flow, int concurrency) {
        return FlowMerge.flattenMerge(flow, concurrency);
    }

    /**
     * flow and callbackFlow both take a Function2 builder block.
     */
    public static final Flow flow(Function2 block) {
        return FlowBuilders.flow(block);
    }

    /**
     * The two flowCombine overloads differ in their second argument, either a Function2 or another
     * Flow.
     */
    public static final Flow flowCombine(Flow flow, Function2 other, Function3 transform) {
        return FlowZip.flowCombine(flow, other, transform);
    }

    public static final Flow flowCombine(Flow flow, Flow other, Function3 transform) {
        return FlowZip.flowCombine(flow, other, transform);
    }

    /**
     * This single-value overload is chosen for one non-array argument, so that value is not
     * wrapped in a varargs array.
     */
    public static final Flow flowOf(Object value) {
        return FlowBuilders.flowOf(value);
    }

    public static final Flow flowOf(Object... values) {
        return FlowBuilders.flowOf(values);
    }

    public static final Flow flowOn(Flow flow, CoroutineContext context) {
        return FlowContext.flowOn(flow, context);
    }

    /**
     * Takes no Continuation and returns a Job, so it is not a suspend-style call.
     */
    public static final Job launchIn(Flow flow, CoroutineScope scope) {
        return FlowCollect.launchIn(flow, scope);
    }

    public static final Flow mapLatest(Flow flow, Function2 transform) {
        return FlowMerge.mapLatest(flow, transform);
    }

    /**
     * merge is overloaded to accept either an Iterable of flows or varargs.
     */
    public static final Flow merge(Iterable flows) {
        return FlowMerge.merge(flows);
    }

    public static final Flow merge(Flow... flows) {
        return FlowMerge.merge(flows);
    }

    public static final Flow onCompletion(Flow flow, Function3 action) {
        return FlowEmitters.onCompletion(flow, action);
    }

    public static final Flow onEach(Flow flow, Function2 action) {
        return FlowTransform.onEach(flow, action);
    }

    public static final Flow onStart(Flow flow, Function2 action) {
        return FlowEmitters.onStart(flow, action);
    }

    public static final SharedFlow onSubscription(SharedFlow flow, Function2 action) {
        return FlowShare.onSubscription(flow, action);
    }

    public static final Flow retryWhen(Flow flow, Function4 predicate) {
        return FlowErrors.retryWhen(flow, predicate);
    }

    public static final SharedFlow shareIn(Flow flow, CoroutineScope scope, SharingStarted started, int replay) {
        return FlowShare.shareIn(flow, scope, started, replay);
    }

    /**
     * This stateIn overload returns a StateFlow at once. The scope-only overload below takes a
     * Continuation, so its StateFlow comes back through the suspend convention.
     */
    public static final StateFlow stateIn(Flow flow, CoroutineScope scope, SharingStarted started, Object initialValue) {
        return FlowShare.stateIn(flow, scope, started, initialValue);
    }

    public static final Object stateIn(Flow flow, CoroutineScope scope, Continuation continuation) {
        return FlowShare.stateIn(flow, scope, continuation);
    }

    /**
     * The count goes through unchecked here, as it does for drop.
     */
    public static final Flow take(Flow flow, int count) {
        return FlowLimit.take(flow, count);
    }

    public static final SharedFlow asSharedFlow(MutableSharedFlow flow) {
        return FlowShare.asSharedFlow(flow);
    }

    public static final Flow takeWhile(Flow flow, Function2 predicate) {
        return FlowLimit.takeWhile(flow, predicate);
    }

    public static final StateFlow asStateFlow(MutableStateFlow flow) {
        return FlowShare.asStateFlow(flow);
    }

    public static final Flow transformLatest(Flow flow, Function3 transform) {
        return FlowMerge.transformLatest(flow, transform);
    }

    public static final Flow buffer(Flow flow, int capacity, BufferOverflow onBufferOverflow) {
        return FlowContext.buffer(flow, capacity, onBufferOverflow);
    }

    public static final Flow withIndex(Flow flow) {
        return FlowTransform.withIndex(flow);
    }

    /**
     * Same default-argument bridge convention as flatMapMerge$default.
     */
    public static Flow buffer$default(Flow flow, int capacity, BufferOverflow onBufferOverflow, int mask, Object handler) {
        return FlowContext.buffer$default(flow, capacity, onBufferOverflow, mask, handler);
    }

    public static final Flow callbackFlow(Function2 block) {
        return FlowBuilders.callbackFlow(block);
    }

    public static final Flow catchErrors(Flow flow, Function3 action) {
        return FlowErrors.catchErrors(flow, action);
    }

    /**
     * Unlike catchErrors, which takes an action, catchImpl takes a collector and is suspend-style.
     */
    public static final Object catchImpl(Flow flow, FlowCollector collector, Continuation continuation) {
        return FlowErrors.catchImpl(flow, collector, continuation);
    }

    public static final Object collect(Flow flow, Continuation continuation) {
        return FlowCollect.collect(flow, continuation);
    }

    /**
     * Takes an action as well as the Continuation, whereas the collect overload above takes only
     * the flow.
     */
    public static final Object collectLatest(Flow flow, Function2 action, Continuation continuation) {
        return FlowCollect.collectLatest(flow, action, continuation);
    }

    /**
     * The combine overloads take two, three or four flows, with Function3, Function4 or Function5
     * transforms, always one arity above the flow count.
     */
    public static final Flow combine(Flow flow, Flow flow2, Flow flow3, Flow flow4, Function5 transform) {
        return FlowZip.combine(flow, flow2, flow3, flow4, transform);
    }

    public static final Flow combine(Flow flow, Flow flow2, Flow flow3, Function4 transform) {
        return FlowZip.combine(flow, flow2, flow3, transform);
    }

    public static final Flow combine(Flow flow, Flow flow2, Function3 transform) {
        return FlowZip.combine(flow, flow2, transform);
    }

    public static final Flow conflate(Flow flow) {
        return FlowContext.conflate(flow);
    }

    public static final Flow consumeAsFlow(ReceiveChannel channel) {
        return FlowChannels.consumeAsFlow(channel);
    }

    /**
     * The debounce overloads take either a fixed timeout in milliseconds or a Function1 that
     * supplies it.
     */
    public static final Flow debounce(Flow flow, long timeoutMillis) {
        return FlowDelay.debounce(flow, timeoutMillis);
    }

    public static final Flow debounce(Flow flow, Function1 timeoutMillis) {
        return FlowDelay.debounce(flow, timeoutMillis);
    }

    public static final Flow distinctUntilChanged(Flow flow) {
        return FlowDistinct.distinctUntilChanged(flow);
    }

    /**
     * The overload without a comparator leaves equivalence to FlowDistinct; this one passes a
     * Function2.
     */
    public static final Flow distinctUntilChanged(Flow flow, Function2 areEquivalent) {
        return FlowDistinct.distinctUntilChanged(flow, areEquivalent);
    }

    public static final Flow drop(Flow flow, int count) {
        return FlowLimit.drop(flow, count);
    }

    public static final Flow dropWhile(Flow flow, Function2 predicate) {
        return FlowLimit.dropWhile(flow, predicate);
    }

    /**
     * emitAll is overloaded on its source: a Flow goes to FlowCollect, a ReceiveChannel to
     * FlowChannels.
     */
    public static final Object emitAll(FlowCollector collector, Flow flow, Continuation continuation) {
        return FlowCollect.emitAll(collector, flow, continuation);
    }

    public static final Object emitAll(FlowCollector collector, ReceiveChannel channel, Continuation continuation) {
        return FlowChannels.emitAll(collector, channel, continuation);
    }

    public static final Flow emptyFlow() {
        return FlowBuilders.emptyFlow();
    }

    public static final void ensureActive(FlowCollector collector) {
        FlowEmitters.ensureActive(collector);
    }

    public static final Flow filterNotNull(Flow flow) {
        return FlowTransform.filterNotNull(flow);
    }

    /**
     * The predicate-free first overload goes to the same FlowReduce class as the predicate
     * version.
     */
    public static final Object first(Flow flow, Continuation continuation) {
        return FlowReduce.first(flow, continuation);
    }
}
