package com.garrevio.whitelabel.contextstack;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The contexts that are showing, newest last. Activities push themselves when resumed and leave
 * when paused; what was queued while none showed runs on the next one pushed.
 */
public final class ContextStack<T extends Context> {
	private final ArrayList<T> contexts = new ArrayList<>(4);
	private final ActionQueue<T> actionQueue = new ActionQueue<>(this);

	public synchronized T getTopContext() {
		return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
	}

	public void push(@NonNull T context) {
		synchronized (this) {
			contexts.remove(context);
			contexts.add(context);
		}
		actionQueue.executePendingActions(context);
	}

	public synchronized void remove(@NonNull T context) {
		contexts.remove(context);
	}

	public void submitDialog(DialogAction dialogAction) {
		actionQueue.submit(dialogAction);
	}

	public ActionQueue<T> queue() {
		return actionQueue;
	}
}
