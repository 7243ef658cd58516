/*
 * Dagger factory that yields the package name of the Context from the wrapped provider and rejects
 * a null result.
 */
package app.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PackageNameProvider implements Factory {
    public final Object contextProvider;

    public PackageNameProvider(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // The provider is queried on every get, so each call reads the Context the provider
        // currently supplies.
        String packageName = ((Context)((Provider)contextProvider).get()).getPackageName();
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }
}
