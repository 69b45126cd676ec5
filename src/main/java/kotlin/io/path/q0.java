/*
 * Captures a list, two Function3 callbacks and three paths at construction. When invoked with a
 * FileVisitorBuilder, it passes all six captured values plus that builder to
 * PathsKt__PathRecursiveFunctionsKt.D and returns that call's result.
 */
package kotlin.io.path;

import java.nio.file.Path;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class q0 implements Function1 {
    public final ArrayList a;
    public final Function3 b;
    public final Path c;
    public final Path d;
    public final Path e;
    public final Function3 f;

    public q0(ArrayList collected, Function3 onEntry, Path source, Path target, Path linkTarget, Function3 onError) {
        this.a = collected;
        this.b = onEntry;
        this.c = source;
        this.d = target;
        this.e = linkTarget;
        this.f = onError;
    }

    @Override
    public final Object invoke(Object builder) {
        // The argument is cast to FileVisitorBuilder, so any other type throws ClassCastException.
        return PathsKt__PathRecursiveFunctionsKt.D(this.a, this.b, this.c, this.d, this.e, this.f, (FileVisitorBuilder) builder);
    }
}
