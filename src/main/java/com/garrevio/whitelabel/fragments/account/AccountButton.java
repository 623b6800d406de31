package com.garrevio.whitelabel.fragments.account;

import androidx.annotation.ColorInt;

import rx.functions.Action0;

/** One row of the account screen: its text, what a tap does, and, when given, its colour and weight. */
public final class AccountButton {
    private final String text;
    private final Action0 onClickListener;
    @ColorInt private final Integer color;
    private final boolean bold;

    public AccountButton(String text, Action0 onClickListener) {
        this.text = text;
        this.onClickListener = onClickListener;
        this.color = null;
        this.bold = false;
    }

    public AccountButton(String text, Action0 onClickListener, @ColorInt int color, boolean bold) {
        this.text = text;
        this.onClickListener = onClickListener;
        this.color = color;
        this.bold = bold;
    }

    public String getText() {
        return text;
    }

    public Action0 getOnClickListener() {
        return onClickListener;
    }

    /** Null for the default text colour. */
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }
}
