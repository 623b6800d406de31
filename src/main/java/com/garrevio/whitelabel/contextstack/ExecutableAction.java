/*
 * Pairs a DialogAction with its ActionQueue and keeps the Dialog that call() obtains. finish()
 * removes the action from the queue's active list and cancels that dialog if one was created.
 */
package com.garrevio.whitelabel.contextstack;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.garrevio.whitelabel.activities.ActivityBase;

public final class ExecutableAction {
	
	public final ActionQueue actionQueue;
	public final DialogAction dialogAction;
	private Dialog dialog;
	
	public ExecutableAction(@NonNull ActionQueue actionQueue, @NonNull DialogAction dialogAction){
		this.actionQueue = actionQueue;
		this.dialogAction = dialogAction;
	}
	
	public void call(ActivityBase activity){
		dialog = dialogAction.getDialog(activity, this);
	}
	
	public String getTagName(){
		return this.dialogAction.getTagName();
	}
	
	public boolean isNetworkError(){
		return dialogAction.isNetworkError();
	}
	
	public void finish(){
		actionQueue.finishAction(this);
		//kill the dialog if it's currently showing
		if (dialog != null)
			dialog.cancel();
	}
	
	/**
	 * Returns false if either tag is null, so untagged actions never match.
	 */
	public boolean tagsEqual(String otherTag){
		return otherTag != null && getTagName() != null && getTagName().equals(otherTag);
	}
	
}
