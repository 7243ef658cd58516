package app.util;

import android.content.Context;

import factory.ValueFactory;

import providers.InstanceProvider;

public final class PackageNameProvider implements ValueFactory {
    public final Object contextProvider;

    public PackageNameProvider(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // Throws rather than returning null, keeping the value non-null. The provider must yield a
        // Context.
        String packageName = ((Context)((InstanceProvider)contextProvider).get()).getPackageName();
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }
}
