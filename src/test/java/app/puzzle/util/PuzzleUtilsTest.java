/*
 * Checks three small helpers under Robolectric: the exception label built from a RecyclerView, the
 * list pool's create and reset pair, and the lifecycle lookup for a registry owner. Each test
 * builds its own objects, so no state carries from one test to another.
 */
package app.puzzle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.lifecycle.LifecycleOwnerDefaults;
import app.list.ListFactory;
import app.list.ListResetter;

@RunWith(RobolectricTestRunner.class)
public class PuzzleUtilsTest {

    @Test
    public void exceptionLabelNamesTheListsPartsAndKeepsTheBuilder() {
        // A real RecyclerView needs a Context, and the Robolectric application supplies one
        // without starting an activity.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layout = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layout);
        StringBuilder builder = new StringBuilder("at");
        String label = PuzzleUtils.appendExceptionLabel(list, builder);
        // The label is appended to the builder that was passed in, and the builder's contents are
        // returned, so the two must match. The adapter:null part holds because no adapter was ever
        // set on the list.
        assertEquals(builder.toString(), label);
        assertTrue(label.startsWith("at "));
        assertTrue(label.contains(", adapter:null, layout:" + layout + ", context:"));
    }

    @Test
    public void poolPartsMakeFreshListsAndClearReturnedOnes() {
        ListFactory<Object> factory = new ListFactory<>();
        List<Object> first = factory.create();
        // create must return a new list on every call, so two calls never give the same instance.
        assertNotSame(first, factory.create());
        first.add("x");
        // reset empties the list in place rather than handing back another one, which is why first
        // itself is checked afterwards.
        new ListResetter<Object>().reset(first);
        assertTrue(first.isEmpty());
    }

    @Test
    public void lifecycleComesFromTheRegistryOwner() {
        LifecycleRegistryOwner owner = new LifecycleRegistryOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public LifecycleRegistry getLifecycle() {
                return registry;
            }
        };
        // assertSame checks identity, so the helper must return the owner's own registry and not
        // one it builds.
        assertSame(owner.getLifecycle(), LifecycleOwnerDefaults.getLifecycle(owner));
    }
}
