package unnamed;

public final class PageRequest {

    String name;

    String url;

	byte[] data;

    boolean compressed = false;

    boolean cached;

    boolean persistent;

	/**
	 * _pack sets compressed, _share sets cached, and _log sets persistent.
	 */
	public PageRequest(String id, String _url, byte[] _data, boolean _pack, boolean _share, boolean _log) {
		persistent = _log;
		cached = _share;
		compressed = _pack;
		name = id;
		url = _url;
		data = _data;
	}
}
