/*
 * Iterates a CompactArrayMap by slot index and fails fast on concurrent changes. Subclasses choose
 * what each slot yields through elementAt; next follows map.nextEntryIndex until it returns a
 * negative index, and remove deletes the last returned key while keeping its own mod count in
 * step.
 */
package viet.dev.apps.sexygirlhd;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class MapIterator<T> implements Iterator<T> {
  public final CompactArrayMap map;
  public int expectedModCount;
  public int nextIndex;
  public int lastIndex;

  public MapIterator(CompactArrayMap map) {
    this.map = map;
    this.expectedModCount = CompactArrayMap.modCount(map);
    this.nextIndex = map.firstEntryIndex();
    this.lastIndex = -1;
  }

  public abstract T elementAt(int index);

  public final void checkForComodification() {
    if (CompactArrayMap.modCount(map) != expectedModCount) {
      throw new ConcurrentModificationException();
    }
  }

  @Override
  public final boolean hasNext() {
    // A negative index marks the end.
    return nextIndex >= 0;
  }

  @Override
  public final T next() {
    checkForComodification();
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    lastIndex = nextIndex;
    T result = elementAt(nextIndex);
    nextIndex = map.nextEntryIndex(nextIndex);
    return result;
  }

  @Override
  public final void remove() {
    checkForComodification();
    StateChecks.checkState(lastIndex >= 0, "no calls to next() since the last call to remove()");
    // Raised by 32 before map.remove so the next check passes, which relies on remove advancing
    // the map's count by that same step.
    expectedModCount += 32;
    map.remove(CompactArrayMap.keyAt(map, lastIndex));
    nextIndex--;
    // Cleared so a second remove without a next call fails the check above.
    lastIndex = -1;
  }
}
