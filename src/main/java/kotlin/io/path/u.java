/*
 * a() has an empty body, so calling it does nothing.
 */
package kotlin.io.path;

public final class u {

    public static void a() {
    }
}
