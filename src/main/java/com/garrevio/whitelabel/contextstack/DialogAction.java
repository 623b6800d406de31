/*
 * Describes a dialog to show later: a title and message given either as literal strings or as
 * string resource ids, an optional action for the positive button, an optional tag and a
 * network-error flag. ActionQueue uses the tag to avoid showing or queueing duplicates and uses
 * the flag to find dialogs to dismiss in bulk. getDialog resolves the text against an activity
 * only when the dialog is built.
 */
package com.garrevio.whitelabel.contextstack;

import android.app.Dialog;

import androidx.annotation.StringRes;

import com.garrevio.whitelabel.activities.ActivityBase;

import rx.functions.Action0;

public class DialogAction {
	
	/**
	 * Boxed Integer so that null can mean "no resource given". The string constructor leaves both
	 * ids null.
	 */
	@StringRes private final Integer titleRes;
	@StringRes private final Integer messageRes;
	
	private final String title;
	private final String message;
	private final boolean isNetworkError;
	private final String tagName;
	private final Action0 onButtonPositive;
	
	public DialogAction(){
		this.title = null;
		this.message = null;
		this.tagName = null;
		this.isNetworkError = false;
		this.onButtonPositive = null;
		this.titleRes = null;
		this.messageRes = null;
	}
	
	/**
	 * Literal-text form. Both resource ids stay null, so getDialog always uses these strings, or
	 * an empty string where one is null.
	 */
	private DialogAction(String title, String message, Action0 onButtonPositive, String tagName, boolean isNetworkError){
		this.title = title;
		this.message = message;
		this.isNetworkError = isNetworkError;
		this.tagName = tagName;
		this.onButtonPositive = onButtonPositive;
		this.titleRes = null;
		this.messageRes = null;
	}
	
	private DialogAction(@StringRes Integer titleRes, @StringRes Integer messageRes, Action0 onButtonPositive, String tagName, boolean isNetworkError){
		this.title = null;
		this.message = null;
		this.isNetworkError = isNetworkError;
		this.tagName = tagName;
		this.onButtonPositive = onButtonPositive;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
	}
	
	public String getTagName(){
		return this.tagName;
	}
	
	public boolean isNetworkError(){
		return isNetworkError;
	}
	
	public Dialog getDialog(ActivityBase activity, ExecutableAction action){
		// Literal text wins over a resource id. For example, if title is "Hi", the result is "Hi"
		// and titleRes is never looked up. If both are null, the title is "".
		String text = title != null ? title : (titleRes != null ? activity.getResources().getString(titleRes) : "");
		String message = this.message != null ? this.message : (messageRes != null ? activity.getResources().getString(messageRes) : "");
		// The positive callback is optional. A null onButtonPositive makes the click a no-op.
		return activity.showInfoDialog(text, message, action, (d) -> {
			if (onButtonPositive != null)
				onButtonPositive.call();
		});
	}
	
	public static DialogAction getInstance(String title, String message){
		return getInstance(title, message, null);
	}
	
	/**
	 * This form and the other shorter overloads set no tag and no network flag. tagsEqual is false
	 * for a null tag, so such dialogs are never deduplicated by ActionQueue.
	 */
	public static DialogAction getInstance(String title, String message, Action0 onPositive){
		return new DialogAction(title, message, onPositive, null, false);
	}
	
	public static DialogAction getInstance(@StringRes Integer title, @StringRes Integer message){
		return getInstance(title, message, null);
	}
	
	public static DialogAction getInstance(@StringRes Integer title, @StringRes Integer message, Action0 onPositive){
		return new DialogAction(title, message, onPositive, null, false);
	}
	
	/**
	 * The only factory that sets a tag and the network flag, which makes the dialog eligible for
	 * deduplication and for clearAllNetworkErrorDialogs.
	 */
	public static DialogAction getInstance(@StringRes Integer title, @StringRes Integer message, Action0 onPositive, String tagName, boolean isNetworkError){
		return new DialogAction(title, message, onPositive, tagName, isNetworkError);
	}
	
}
