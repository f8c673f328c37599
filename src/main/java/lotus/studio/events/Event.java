/*
 * Empty base type for the events that dispatchers queue and hand to listeners.
 */
package lotus.studio.events;

public class Event {
}
