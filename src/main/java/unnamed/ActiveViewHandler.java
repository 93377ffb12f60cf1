/*
 * Routes the "/updateActiveView" and "/untrackActiveViewUnit" messages to two handler objects
 * built from this instance. attach and detach register them on the shared messenger, and subscribe
 * and unsubscribe register them on one web view. Each removal passes the same listener instances
 * that were added, so registrations must be undone with the matching method. attach also stores
 * the unit that getActiveViewUnit returns. The static accessors expose the executor and unit, and
 * matchesHash filters message maps by the hash given at construction.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.Executor;

public final class ActiveViewHandler {
	public final MessageHandler updateListener = new UpdateActiveViewHandler(this);

	public final MessageHandler untrackListener = new UntrackActiveViewHandler(this);

	public final String expectedHash;

	public final ActiveViewBridge messenger;
	public final Executor executor;

	/**
	 * Stays null until attach is called; detach leaves it set.
	 */
	public ActiveViewUnit activeViewUnit;

	public ActiveViewHandler(String expectedHash, ActiveViewBridge messenger, Executor executor) {
		this.expectedHash = expectedHash;
		this.messenger = messenger;
		this.executor = executor;
	}

	public final void attach(ActiveViewUnit activeViewUnit) {
		this.messenger.addListener("/updateActiveView", this.updateListener);
		this.messenger.addListener("/untrackActiveViewUnit", this.untrackListener);
		this.activeViewUnit = activeViewUnit;
	}

	public final void subscribe(AdWebView target) {
		target.addMessageHandler("/updateActiveView", this.updateListener);
		target.addMessageHandler("/untrackActiveViewUnit", this.untrackListener);
	}

	public final void detach() {
		this.messenger.removeListener("/updateActiveView", this.updateListener);
		this.messenger.removeListener("/untrackActiveViewUnit", this.untrackListener);
	}

	public final void unsubscribe(AdWebView target) {
		target.removeMessageHandler("/updateActiveView", this.updateListener);
		target.removeMessageHandler("/untrackActiveViewUnit", this.untrackListener);
	}

	public static Executor getExecutor(ActiveViewHandler handler) {
		return handler.executor;
	}

	/**
	 * Returns false for a null map or a missing or empty "hashCode" entry, e.g. {"hashCode":"abc"}
	 * matches only when expectedHash is "abc"; a non-String value fails the cast with
	 * ClassCastException.
	 */
	public static boolean matchesHash(ActiveViewHandler handler, Map map) {
		if (map != null) {
			String hash = (String) map.get("hashCode");

			if (!TextUtils.isEmpty(hash)) {
				return hash.equals(handler.expectedHash);
			}
		}

		return false;
	}

	public static ActiveViewUnit getActiveViewUnit(ActiveViewHandler handler) {
		return handler.activeViewUnit;
	}
}
