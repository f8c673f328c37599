/*
 * Queues events and delivers them later through an Android Handler. post adds the posting
 * dispatcher and its event to one static queue shared by all dispatchers, holding the shared lock,
 * then sends message 0. When the handler runs that message, it takes the same lock and delivers
 * the oldest queued event to each listener of the dispatcher that posted it. post calls handler
 * directly, so ensureHandler must run before the first post on a dispatcher that has listeners.
 */
package lotus.studio.events;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Vector;

public class EventDispatcher {
	public static Handler handler;
	static ArrayList pending = new ArrayList();
	static Object lock = new Object();
	private Object source;
	/**
	 * Dispatcher with a null source, used to post a null event after an OutOfMemoryError.
	 */
	static EventDispatcher instance = new EventDispatcher(null);
	public Vector<Listener> listeners;
	static boolean running = false;

	public EventDispatcher(Object source) {
		this.source = source;
		this.listeners = new Vector<Listener>();
	}

	public static Object getLock() {
		return lock;
	}

	public static void ensureHandler() {
		if (handler == null)
			handler = new DispatchHandler();
	}

	// Delivers the oldest queued event to every listener of its dispatcher.
	public static void deliverPending() {
		try {
			if (pending.size() < 1)
				return;
			PendingEvent pendingEvent = (PendingEvent) pending.get(0);
			pending.remove(0);
			EventDispatcher target = pendingEvent.owner;
			for (int j = 0; j < pendingEvent.owner.listeners.size(); j++) {
				target.listeners.elementAt(j).onEvent(target.source,
						pendingEvent.event);
			}
		} catch (Throwable t) {
			if (t instanceof OutOfMemoryError) {
				instance.post(null);
			}
		}
	}

	public void post(Event event) {
		// With no listeners, nothing is queued and no message is sent.
		if (listeners.size() == 0)
			return;
		synchronized (lock) {
			pending.add(new PendingEvent(this, event));
			handler.sendEmptyMessage(0);
		}
	}

	public void addListener(Listener listener) {
		// Null and already-registered listeners are ignored, so each listener is called once per
		// event.
		if (listener == null || listeners.contains(listener))
			return;
		listeners.addElement(listener);
	}

	static class DispatchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				synchronized (getLock()) {
					deliverPending();
				}
			}
			}
		}
	}

	class PendingEvent {
		public EventDispatcher owner;
		public Event event;

		public PendingEvent(EventDispatcher owner, Event event) {
			this.owner = owner;
			this.event = event;
		}
	}
}
