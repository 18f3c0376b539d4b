package unnamed;

import java.util.Hashtable;

/**
 * Holds named string values for a request code; state starts at 1 and becomes 2 only after a
 * successful submit.
 */
final public class FieldStore {
	public int code;
	public int state;
	private Hashtable values = new Hashtable();

	public FieldStore(int taskReq) {
		this.code = taskReq;
		this.state = 1;
	}

	/**
	 * A failed submit leaves state unchanged rather than resetting it.
	 */
	public final void markSubmitted(boolean success) {
		if (success) {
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
