package app.list;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.pool.FactoryPools;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool factory that hands out a fresh, empty ArrayList on every call, never a shared instance.
 */
public class ListFactory<T> implements FactoryPools.Factory<List<T>> {

    @NonNull
    @Override
    public List<T> create() {
        return new ArrayList<>();
    }
}
