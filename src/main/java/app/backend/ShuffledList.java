/*
 * An ArrayList that can return a shuffled or truncated copy of itself; both methods build a new
 * list and leave this one unchanged.
 */
package app.backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShuffledList<T> extends ArrayList<T> {
    public ShuffledList() {
    }

    public ShuffledList(int initialCapacity) {
        super(initialCapacity);
    }

    public ShuffledList(Collection<? extends T> collection) {
        super(collection);
    }

    public ShuffledList(T... items) {
        for (T item : items) {
            add(item);
        }
    }

    public ShuffledList<T> shuffled() {
        int size = size();
        // Each element of the new list comes from the index at the same position in the index
        // list, so the result is as long as this list.
        List<Integer> pickRandomIndices = AppUtils.pickRandomIndices(size, size);
        ShuffledList<T> shuffledList = new ShuffledList<>();
        for (int i = 0; i < size(); i++) {
            shuffledList.add(get(pickRandomIndices.get(i).intValue()));
        }
        return shuffledList;
    }

    public ShuffledList<T> take(int count) {
        ShuffledList<T> shuffledList = new ShuffledList<>();
        // Stops at whichever limit comes first: take(5) on three items returns all three, and a
        // zero or negative count returns an empty list.
        for (int i = 0; i < count && i < size(); i++) {
            shuffledList.add(get(i));
        }
        return shuffledList;
    }
}
