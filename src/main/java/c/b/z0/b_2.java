/*
 * Observable that also carries a fixed, possibly null key, which P() returns unchanged.
 */
package c.b.z0;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

public abstract class b_2<K, T> extends Observable<T> {
    final K key;

    protected b_2(@Nullable K key) {
        this.key = key;
    }

    @Nullable
    public K P() {
        return key;
    }
}
