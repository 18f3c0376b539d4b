package unnamed;

import java.util.Hashtable;

/**
 * A tag read by HtmlParser: code is its TagTable id, and state is 1 for a start tag, 2 for an end
 * tag and 3 for a self-closing one.
 */
final public class FieldStore {
	public int code;
	public int state;
	private Hashtable values = new Hashtable();

	public FieldStore(int code) {
		this.code = code;
		this.state = 1;
	}

	/**
	 * false leaves state unchanged rather than resetting it.
	 */
	public final void markEndTag(boolean endTag) {
		if (endTag) {
			this.state = 2;
		}
	}

	public final void putValue(String name, String value) {
		this.values.put(name, value);
	}

	public final String getValue(String name) {
		return (String) this.values.get(name);
	}

}
