package app.list;

import androidx.annotation.NonNull;

import java.util.List;

public class ListResetter implements ObjectPools.ObjectResetter {

    @Override
    public void reset(@NonNull Object object) {
        // The pooled object must be a List; anything else throws ClassCastException here.
        List list = (List) object;
        list.clear();
    }
}
