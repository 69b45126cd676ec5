package j$.util;

/**
 * Stand-in for the desugared-JDK name j$.util.Objects (the D8/L8 library desugarer's rename of
 * java.util.Objects, which no served jar holds under this name): each member is java.util.Objects'.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return java.util.Objects.hash(values);
    }

    public static int hashCode(Object o) {
        return java.util.Objects.hashCode(o);
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }

    public static String toString(Object o) {
        return java.util.Objects.toString(o);
    }
}
