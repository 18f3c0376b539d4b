/*
 * Carries one page fetch: URL, HTTP method, optional body bytes and three flags, all set straight
 * from the constructor arguments.
 */
package unnamed;

public final class PageRequest {

    String url;

    String method;

	byte[] body;

    boolean clearHistory = false;

    boolean silent;

    boolean rawMode;

	public PageRequest(String url, String method, byte[] body, boolean clearHistory, boolean silent, boolean rawMode) {
		this.rawMode = rawMode;
		this.silent = silent;
		this.clearHistory = clearHistory;
		this.url = url;
		this.method = method;
		this.body = body;
	}
}
