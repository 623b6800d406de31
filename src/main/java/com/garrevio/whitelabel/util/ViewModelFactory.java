/*
 * Creates view models for ViewModelProvider from a map of class to provider, as an injection graph
 * supplies it.
 */
package com.garrevio.whitelabel.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

/** Builds each view model through the provider the object graph holds for its class. */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> providers;

    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> providers) {
        this.providers = providers;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The lookup is by exact class, so a subclass of a mapped class is not found and gets
        // IllegalArgumentException.
        Provider<? extends ViewModel> provider = providers.get(modelClass);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown view model " + modelClass);
        }
        // The unchecked cast holds as long as each map entry pairs a class with a provider of that
        // class.
        return (T) provider.get();
    }
}
