package lotus.studio.events;

import java.util.ArrayList;

/**
 * Thin wrapper over an untyped list; indexes follow ArrayList rules and throw when out of range.
 */
public class ObjectList {
	ArrayList items = new ArrayList();

	public Object get(int paramInt) {
		return this.items.get(paramInt);
	}

	public void clear() {
		this.items.clear();
	}

	public void set(int paramInt, Object paramObject) {
		this.items.set(paramInt, paramObject);
	}

	public void add(Object paramObject) {
		this.items.add(paramObject);
	}

	public int size() {
		return this.items.size();
	}

	public int indexOf(Object paramObject) {
		return this.items.indexOf(paramObject);
	}
}
