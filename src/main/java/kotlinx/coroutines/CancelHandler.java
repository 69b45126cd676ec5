/*
 * Defines a callback that runs with the cancellation cause, which may be null. UserSupplied adapts
 * a Function1 block by forwarding each invoke call, cause included, straight to it. Its toString
 * shows the block's simple class name and this handler's hex address.
 */
package kotlinx.coroutines;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CancelHandler extends NotCompleted {
    void invoke(@Nullable Throwable cause);

    final class UserSupplied implements CancelHandler {
        @NotNull
        private final Function1<Throwable, Unit> a;

        public UserSupplied(@NotNull Function1<? super Throwable, Unit> block) {
            // The unchecked cast only changes the declared generic type; because of erasure the
            // same block object is stored.
            this.a = (Function1<Throwable, Unit>) block;
        }

        @Override
        public void invoke(@Nullable Throwable cause) {
            this.a.invoke(cause);
        }

        @Override
        @NotNull
        public String toString() {
            return "CancelHandler.UserSupplied[" + DebugStringsKt.getClassSimpleName(this.a) + "@" + DebugStringsKt.getHexAddress(this) + "]";
        }
    }
}
