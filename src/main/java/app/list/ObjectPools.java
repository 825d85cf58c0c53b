package app.list;

import androidx.annotation.NonNull;

/**
 * The parts an object pool is made of: a factory for new objects and a resetter that clears a
 * returned one before it is handed out again.
 */
public final class ObjectPools {
    private ObjectPools() {
    }

    public interface ObjectFactory {
        @NonNull
        Object create();
    }

    public interface ObjectResetter {
        void reset(@NonNull Object object);
    }
}
