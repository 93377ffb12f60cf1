/*
 * Wraps a DistinctApi as a ChatApi and forwards each call to a delegate picked per method. Both
 * stored ChatApi fields are filled from distinctApi.getDelegate() when the router is built, and
 * most methods forward straight to distinctCalls. Only getMessage, queryMembers and queryChannels
 * go through getPlainOrDistinctApi. That method reads the distinctCallsEnabled flag on every call
 * and sends the request either to the DistinctApi itself or to plainCalls. Each method returns the
 * callee's AsyncCall unchanged; most reference arguments are first handed to ow2.i with their
 * parameter name, and the rest are forwarded as given.
 */
package unnamed;

import io.getstream.chat.android.models.Device;
import io.getstream.chat.android.models.FilterObject;
import io.getstream.chat.android.models.Message;
import io.getstream.chat.android.models.Reaction;
import io.getstream.chat.android.models.querysort.QuerySorter;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class DistinctCallRouter implements ChatApi {
    /**
     * The wrapped API. It receives the three flag-dependent calls while the flag is on, and it
     * supplies both delegate fields.
     */
    public final DistinctApi distinctApi;
    /**
     * Read through invoke() on every flag-dependent call, so a change in what it returns switches
     * routing without rebuilding the router.
     */
    public final b52 distinctCallsEnabled;
    /**
     * Target of every method that does not consult the flag.
     */
    public final ChatApi distinctCalls;
    /**
     * Used by getPlainOrDistinctApi when the flag is off.
     */
    public final ChatApi plainCalls;

    public DistinctCallRouter(DistinctApi distinctApi, b52 distinctCallsEnabled) {
        ow2.i(distinctApi, "distinctApi");
        ow2.i(distinctCallsEnabled, "distinctCallsEnabled");
        this.distinctApi = distinctApi;
        this.distinctCallsEnabled = distinctCallsEnabled;
        // Both delegates are taken once, here; if getDelegate later returns a different object,
        // this router keeps the one it stored.
        this.distinctCalls = distinctApi.getDelegate();
        this.plainCalls = distinctApi.getDelegate();
    }

    @Override
    public AsyncCall getDistinctCallsApi() {
        return this.distinctCalls.getDistinctCallsApi();
    }

    @Override
    public AsyncCall pinMessage(String messageId, boolean pinned) {
        ow2.i(messageId, "messageId");
        return this.distinctCalls.pinMessage(messageId, pinned);
    }

    @Override
    public AsyncCall uploadFile(String channelType, String channelId, File file, ProgressCallback callback) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(file, "file");
        return this.distinctCalls.uploadFile(channelType, channelId, file, callback);
    }

    @Override
    public AsyncCall sendEvent(String eventType, String channelType, String channelId, Map extraData) {
        ow2.i(eventType, "eventType");
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(extraData, "extraData");
        return this.distinctCalls.sendEvent(eventType, channelType, channelId, extraData);
    }

    @Override
    public AsyncCall deleteReaction(String messageId, String reactionType) {
        ow2.i(messageId, "messageId");
        ow2.i(reactionType, "reactionType");
        return this.distinctCalls.deleteReaction(messageId, reactionType);
    }

    @Override
    public AsyncCall markMessageRead(String channelType, String channelId, String messageId) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(messageId, "messageId");
        return this.distinctCalls.markMessageRead(channelType, channelId, messageId);
    }

    @Override
    public AsyncCall partialUpdateUser(String id, Map set, List unset) {
        ow2.i(id, "id");
        ow2.i(set, "set");
        ow2.i(unset, "unset");
        return this.distinctCalls.partialUpdateUser(id, set, unset);
    }

    @Override
    public void setConnectionId(String userId, String connectionId) {
        ow2.i(userId, "userId");
        ow2.i(connectionId, "connectionId");
        this.distinctCalls.setConnectionId(userId, connectionId);
    }

    /**
     * Routed by the flag: with it on the request goes to distinctApi, with it off to plainCalls.
     */
    @Override
    public AsyncCall getMessage(String messageId) {
        ow2.i(messageId, "messageId");
        return getPlainOrDistinctApi().getMessage(messageId);
    }

    /**
     * Same flag-based routing as getMessage; channelType, channelId and query each go through
     * ow2.i before the call is routed.
     */
    @Override
    public AsyncCall queryMembers(String channelType, String channelId, MembersQuery query) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(query, "query");
        return getPlainOrDistinctApi().queryMembers(channelType, channelId, query);
    }

    @Override
    public AsyncCall syncChannels(List channelIds, String lastSyncAt) {
        ow2.i(channelIds, "channelIds");
        ow2.i(lastSyncAt, "lastSyncAt");
        return this.distinctCalls.syncChannels(channelIds, lastSyncAt);
    }

    @Override
    public AsyncCall translateMessage(String messageId, String language) {
        ow2.i(messageId, "messageId");
        ow2.i(language, "language");
        return this.distinctCalls.translateMessage(messageId, language);
    }

    /**
     * num never goes through ow2.i, so it is forwarded as given, null included.
     */
    @Override
    public AsyncCall truncateChannel(String channelType, String channelId, Integer num) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        return this.distinctCalls.truncateChannel(channelType, channelId, num);
    }

    /**
     * Flag-routed like getMessage; only the request object goes through ow2.i.
     */
    @Override
    public AsyncCall queryChannels(QueryChannelsRequest query) {
        ow2.i(query, "query");
        return getPlainOrDistinctApi().queryChannels(query);
    }

    /**
     * value is not passed to ow2.i, so a null value reaches the delegate as is.
     */
    @Override
    public AsyncCall partialUpdateMessage(String messageId, String value, Map customData) {
        ow2.i(messageId, "messageId");
        ow2.i(customData, "customData");
        return this.distinctCalls.partialUpdateMessage(messageId, value, customData);
    }

    /**
     * The void methods, this one, setConnectionId and warmUp, return nothing and only forward.
     */
    @Override
    public void flush() {
        this.distinctCalls.flush();
    }

    @Override
    public AsyncCall getUnreadCounts() {
        return this.distinctCalls.getUnreadCounts();
    }

    @Override
    public AsyncCall muteChannel(String channelType, String channelId, boolean mute) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        return this.distinctCalls.muteChannel(channelType, channelId, mute);
    }

    @Override
    public AsyncCall addDevice(Device device) {
        ow2.i(device, "device");
        return this.distinctCalls.addDevice(device);
    }

    @Override
    public AsyncCall sendMessage(Message message) {
        ow2.i(message, "message");
        return this.distinctCalls.sendMessage(message);
    }

    @Override
    public AsyncCall uploadImage(String channelType, String channelId, File file, ProgressCallback callback) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(file, "file");
        return this.distinctCalls.uploadImage(channelType, channelId, file, callback);
    }

    @Override
    public AsyncCall deleteDevice(Device device) {
        ow2.i(device, "device");
        return this.distinctCalls.deleteDevice(device);
    }

    @Override
    public AsyncCall sendMessageInChannel(String channelType, String channelId, Message message) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(message, "message");
        return this.distinctCalls.sendMessageInChannel(channelType, channelId, message);
    }

    @Override
    public AsyncCall stopWatching(String channelType, String channelId) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        return this.distinctCalls.stopWatching(channelType, channelId);
    }

    @Override
    public AsyncCall sendReaction(Reaction reaction, boolean unique) {
        ow2.i(reaction, "reaction");
        return this.distinctCalls.sendReaction(reaction, unique);
    }

    @Override
    public void warmUp() {
        this.distinctCalls.warmUp();
    }

    @Override
    public AsyncCall partialUpdateChannel(String channelType, String channelId, Map set, List unset) {
        ow2.i(channelType, "channelType");
        ow2.i(channelId, "channelId");
        ow2.i(set, "set");
        ow2.i(unset, "unset");
        return this.distinctCalls.partialUpdateChannel(channelType, channelId, set, unset);
    }

    /**
     * offset, limit, next and sort skip ow2.i and reach the delegate unchanged, null included.
     */
    @Override
    public AsyncCall searchMessages(FilterObject channelFilter, FilterObject messageFilter, Integer offset, Integer limit, String next, QuerySorter sort) {
        ow2.i(channelFilter, "channelFilter");
        ow2.i(messageFilter, "messageFilter");
        return this.distinctCalls.searchMessages(channelFilter, messageFilter, offset, limit, next, sort);
    }

    /**
     * Picks the target for the flag-dependent calls. Example: if distinctCallsEnabled.invoke()
     * returns Boolean.TRUE, getMessage("m1") runs distinctApi.getMessage("m1"); if it returns
     * FALSE, plainCalls.getMessage("m1") runs instead.
     */
    public final ChatApi getPlainOrDistinctApi() {
        // The result is cast to Boolean and unboxed, so a null result throws NullPointerException
        // and a non-Boolean result throws ClassCastException.
        return ((Boolean) this.distinctCallsEnabled.invoke()).booleanValue() ? this.distinctApi : this.plainCalls;
    }
}
