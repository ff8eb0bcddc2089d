package com.zentetro.netsafe.common.ui.animation;

import android.util.Property;

/**
 * A type-specific variant/simplification of {@link Property} for int.
 */
public abstract class IntProperty<T> extends Property<T, Integer> {
        /**
         * Sets the value on the given object as a primitive {@code int}.
         */
        public abstract void applyValue(T object, int value);

        /**
         * Only the name varies per subclass; the value type is fixed to Integer.
         */
        public IntProperty(String name) {
                super(Integer.class, name);
        }

        /**
         * Forwards to {@link #applyValue(Object, int)}.
         * {@inheritDoc}
         */
        @Override
        final public void set(T object, Integer value) {
                // Unboxes value, so a null Integer throws NullPointerException. set is final, so
                // subclasses implement applyValue instead.
                applyValue(object, value);
        }
}
