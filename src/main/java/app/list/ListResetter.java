/*
 * Empties each list handed back to the pool so it is reused without old items.
 */
package app.list;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.pool.FactoryPools;

import java.util.List;

public class ListResetter<T> implements FactoryPools.Resetter<List<T>> {

    @Override
    public void reset(@NonNull List<T> list) {
        list.clear();
    }
}
