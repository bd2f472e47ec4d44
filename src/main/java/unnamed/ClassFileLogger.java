package unnamed;

import java.util.Vector;

/**
 * Reports progress to its listeners: logPrefix marks a change, then log tells every listener of it.
 * log(null) ends a run.
 */
public class ClassFileLogger {

	private final Vector listeners = new Vector();

	private boolean changed = false;

	public final void addListener(UpdateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	/**
	 * Marks a change, so that the next log reaches the listeners
	 */
	public final void logPrefix() {
		changed = true;
	}

	/**
	 * Tells every listener of the change that logPrefix marked; without one, nothing is told
	 */
	public final void log(Object data) {
		if (!changed) {
			return;
		}
		changed = false;
		for (int i = 0; i < listeners.size(); i++) {
			((UpdateListener) listeners.elementAt(i)).update(this, data);
		}
	}
}
