package com.zentetro.netsafe.common.ui.animation;

import android.util.Property;

/**
 * A type-specific variant/simplification of {@link Property} for float type.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {
    /**
     * Sets the value on the given object as a primitive {@code float}.
     */
    public abstract void applyValue(T object, float value);

    /**
     * Only the name varies per subclass; the value type is fixed to Float.
     */
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * Forwards to {@link #applyValue(Object, float)}.
     * {@inheritDoc}
     */
    @Override
    final public void set(T object, Float value) {
        // Unboxes value, so a null Float throws NullPointerException.
        applyValue(object, value);
    }
}
