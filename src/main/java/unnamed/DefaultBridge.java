/*
 * RequestError subtype adding nothing, built with or without response data.
 */
package unnamed;

public final class DefaultBridge extends RequestError {
	public DefaultBridge(NetworkResponseData response) {
		super(response);
	}

	public DefaultBridge() {
	}
}
