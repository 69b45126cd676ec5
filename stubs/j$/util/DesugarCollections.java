package j$.util;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the desugared-JDK helper j$.util.DesugarCollections (the library desugarer's home
 * for java.util.Collections members; no served jar holds it under this name).
 */
public final class DesugarCollections {

    private DesugarCollections() {
    }

    public static <T> List<T> synchronizedList(List<T> list) {
        return Collections.synchronizedList(list);
    }
}
