package c.b.z0;

import c.b.b0;
import c.b.t0.g_2;

public abstract class b_2<K, T> extends b0<T> {
    final K P5;

    /**
     * Keeps the key passed in here, and P returns that same key.
     */
    protected b_2(@g_2 K key) {
        this.P5 = key;
    }

    @g_2
    public K P() {
        return P5;
    }
}
