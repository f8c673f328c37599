package lotus.studio.events;

public abstract interface Listener {
	/**
	 * Called on the handler's thread with the dispatcher's source and the posted event, which may
	 * be null.
	 */
	public abstract void onEvent(Object source, Event event);
}
