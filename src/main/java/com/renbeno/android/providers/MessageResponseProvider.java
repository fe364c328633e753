/*
 * Keeps one shared list of listeners and hands each published message response to every registered
 * listener, in registration order.
 */
package com.renbeno.android.providers;

import com.renbeno.android.api.model.MessageResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageResponseProvider - passes published message responses on to registered listeners
 */
public class MessageResponseProvider {

	private List<MessageResponseListener> listeners;

	private static MessageResponseProvider instance = null;

	public static MessageResponseProvider getInstance() {
		if (instance == null) {
			instance = new MessageResponseProvider();
			// The list is created here rather than in a constructor, so use the provider only
			// through getInstance.
			instance.listeners = new ArrayList<MessageResponseListener>();
		}
		return instance;
	}

	public void registerListener(MessageResponseListener listener) {
		// Duplicates are found by equals, so a listener registered twice is still called once per
		// message.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void unregisterListener(MessageResponseListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	public void messagePublished(MessageResponse message) {
		for (MessageResponseListener listener : this.listeners) {
			// Runs on the caller's thread, one listener after another.
			listener.onMessageResponseReceived(message);
		}
	}

	public interface MessageResponseListener {
		public void onMessageResponseReceived(MessageResponse message);
	}
}
