package com.garrevio.whitelabel.contextstack;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.StringRes;

import com.garrevio.whitelabel.activities.ActivityBase;

import java.util.LinkedHashMap;

/**
 * Progress messages by tag. While any remain, the top activity shows the newest one; a tag added
 * again replaces its message.
 */
public final class ProgressStack {
	private final LinkedHashMap<String, String> entries = new LinkedHashMap<>();
	private final Resources resources;
	private final ContextStack<ActivityBase> contextStack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ProgressStack(Resources resources, ContextStack<ActivityBase> contextStack) {
		this.resources = resources;
		this.contextStack = contextStack;
	}

	public void add(String message, String tag) {
		synchronized (entries) {
			entries.remove(tag);
			entries.put(tag, message);
		}
		refresh();
	}

	public void add(@StringRes int message, String tag) {
		add(resources.getString(message), tag);
	}

	public void remove(String tag) {
		synchronized (entries) {
			entries.remove(tag);
		}
		refresh();
	}

	/** The newest message, or null when nothing is in progress. */
	public String getMessage() {
		synchronized (entries) {
			String message = null;
			for (String value : entries.values()) message = value;
			return message;
		}
	}

	/** Shows the newest message on the top activity; ActivityBase also calls this when it resumes. */
	public void refresh() {
		mainHandler.post(() -> {
			ActivityBase activity = contextStack.getTopContext();
			if (activity != null) activity.showProgress(getMessage());
		});
	}
}
