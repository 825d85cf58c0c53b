package app.list;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Pool factory that hands out a fresh, empty raw ArrayList on every call, never a shared instance.
 */
public class ListFactory implements ObjectPools.ObjectFactory {

    @NonNull
    @Override
    public Object create() {
        return new ArrayList();
    }
}
