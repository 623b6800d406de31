package com.garrevio.whitelabel.contextstack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.garrevio.whitelabel.activities.ActivityBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

/**
 * Dialogs and plain actions are delivered to the top context of the stack. With no context present
 * they wait until executePendingActions replays them.
 */
public final class ActionQueue<T extends Context>{
	
	/**
	 * Static, so one main-thread handler serves every queue and posted actions always run on the
	 * UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private final ContextStack<T> contextStack;
	private final ArrayList<ExecutableAction> queue; //cached calls to be executed when a context is added to the stack
	private final ArrayList<ExecutableAction>activeActions;
	private final ArrayList<Action1<T>> simpleQueue;
	
	ActionQueue(ContextStack<T> contextStack){
		super();
		this.queue = new ArrayList<>(4);
		this.activeActions = new ArrayList<>(4);
		this.simpleQueue = new ArrayList<>(4);
		this.contextStack = contextStack;
	}
	
	public void submit(DialogAction dialogAction) {
		T context = contextStack.getTopContext();
		
		if (context != null) {
			//before adding the proposed new item, find if there's already one with the same name. If there is, ignore it.
			synchronized (activeActions) {
				Iterator<ExecutableAction> iterator = activeActions.iterator();
				while (iterator.hasNext()){
					ExecutableAction item = iterator.next();
					if (item.tagsEqual(dialogAction.getTagName()))
						return;
				}
				// If the top context is not an ActivityBase, the dialog is neither shown nor
				// queued.
				if (context instanceof ActivityBase){
					ActivityBase activity = (ActivityBase)context;
					ExecutableAction action = new ExecutableAction(this, dialogAction);
					// The action counts as active only after its dialog has been created on the
					// main thread.
					mainHandler.post(() -> {
						action.call(activity);
						synchronized (activeActions) {
							activeActions.add(action);
						}
					});
				}
			}
		} else {
			synchronized (queue){
				//For the queued items, we check for a tag and remove the pre-existing item if found.
				{
					ExecutableAction action = new ExecutableAction(this, dialogAction);
					Iterator<ExecutableAction> iterator = queue.iterator();
					while (iterator.hasNext()){
						ExecutableAction item = iterator.next();
						if (item.tagsEqual(action.getTagName()))
							iterator.remove();
					}
					queue.add(action);
				}
			}
		}
	}
	
	/**
	 * Runs on the caller's thread, not via mainHandler. A context that is not an ActivityBase
	 * leaves both queues intact.
	 */
	void executePendingActions(@NonNull T context){
		if (context instanceof ActivityBase) {
			ActivityBase activityBase = (ActivityBase)context;
			synchronized (queue){
				synchronized (activeActions){
					for (ExecutableAction action : queue){
						action.call(activityBase);
						activeActions.add(action);
					}
					queue.clear();
				}
			}
			
			//simple actions run after the dialog actions
			synchronized (simpleQueue){
				for (Action1<T> actionCall : simpleQueue)
					actionCall.call(context);
				simpleQueue.clear();
			}
		}
	}
	
	void finishAction(@NonNull ExecutableAction action){ //called by the executable action
		synchronized (activeActions){
			activeActions.remove(action);
		}
	}
	
	public synchronized void clear(){
		synchronized (queue) {
			queue.clear();
		}
		synchronized (activeActions) {
			activeActions.clear();
		}
		synchronized (simpleQueue) {
			simpleQueue.clear();
		}
	}
	
	public synchronized void clearAllNetworkErrorDialogs(){
		synchronized (activeActions){
			List<ExecutableAction> actionsToDispose = new ArrayList<>();
			for (ExecutableAction action : activeActions){
				if (action.isNetworkError())
					actionsToDispose.add(action);
			}
			for (ExecutableAction action : actionsToDispose)
				action.finish(); //removes it from the active list and cancels its dialog
		}
	}
	
	/**
	 * Plain actions have no tag and are never deduplicated. They run against the context captured
	 * at submit time.
	 */
	public void submit(@NonNull final Action1<T> action){
		T context = contextStack.getTopContext();
		if (context != null)
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					action.call(context);
				}
			});
		else
			synchronized (simpleQueue){
				simpleQueue.add(action);
			}
	}
	
}
