/*
 * Thin wrapper over an untyped ArrayList. Each method passes straight through, so an index out of
 * range throws as ArrayList does, and indexOf returns -1 when the item is absent.
 */
package lotus.studio.events;

import java.util.ArrayList;

public class ObjectList {
	ArrayList items = new ArrayList();

	public Object get(int index) {
		return this.items.get(index);
	}

	public void clear() {
		this.items.clear();
	}

	public void set(int index, Object item) {
		this.items.set(index, item);
	}

	public void add(Object item) {
		this.items.add(item);
	}

	public int size() {
		return this.items.size();
	}

	public int indexOf(Object item) {
		return this.items.indexOf(item);
	}
}
