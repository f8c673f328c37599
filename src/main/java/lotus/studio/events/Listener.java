/*
 * Callback that gets each delivered event with the posting dispatcher's source.
 */
package lotus.studio.events;

public interface Listener {
	void onEvent(Object source, Event event);
}
