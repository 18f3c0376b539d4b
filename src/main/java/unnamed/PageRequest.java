package unnamed;

public final class PageRequest {

    String url;

    String method;

	byte[] body;

    boolean clearHistory = false;

    boolean silent;

    boolean rawMode;

	/**
	 * id is the url and _url the method; _pack sets clearHistory, _share sets silent, and _log
	 * sets rawMode.
	 */
	public PageRequest(String id, String _url, byte[] _data, boolean _pack, boolean _share, boolean _log) {
		rawMode = _log;
		silent = _share;
		clearHistory = _pack;
		url = id;
		method = _url;
		body = _data;
	}
}
