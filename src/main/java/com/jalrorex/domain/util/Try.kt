package com.jalrorex.domain.util

/**
 * The result of work that may fail: [Success] holds the value, [Fail] the throwable. The
 * operations below catch what their blocks throw and hand it on as a [Fail].
 */
sealed class Try<out T> {
    data class Success<out T>(val data: T) : Try<T>()

    data class Fail(val throwable: Throwable) : Try<Nothing>()

    /** Read as a property or called; both say whether this is a [Success]. */
    @get:JvmName("getIsSuccess")
    val isSuccess: Boolean
        get() = this is Success

    fun isSuccess(): Boolean = this is Success

    fun getOrNull(): T? = (this as? Success)?.data

    fun getOrDefault(default: @UnsafeVariance T): T = if (this is Success) data else default

    /** Gives the value, or throws the failure's throwable. */
    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Fail -> throw throwable
    }

    /** Maps a success; a throw inside [transform] becomes a [Fail]. A failure passes unchanged. */
    inline fun <R> map(transform: (T) -> R): Try<R> = when (this) {
        is Success -> try {
            Success(transform(data))
        } catch (e: Throwable) {
            Fail(e)
        }
        is Fail -> this
    }

    inline fun onSuccess(action: (T) -> Unit): Try<T> {
        if (this is Success) action(data)
        return this
    }

    inline fun onFailure(action: (Throwable) -> Unit): Try<T> {
        if (this is Fail) action(throwable)
        return this
    }

    inline fun onFail(action: (Throwable) -> Unit): Try<T> = onFailure(action)

    companion object {
        /** Runs [block] and wraps its value, or what it throws. */
        inline operator fun <T> invoke(block: () -> T): Try<T> = try {
            Success(block())
        } catch (e: Throwable) {
            Fail(e)
        }

        inline fun <T> of(block: () -> T): Try<T> = invoke(block)

        inline fun <T> catch(block: () -> T): Try<T> = invoke(block)
    }
}

/**
 * Runs [block], which gives a Try itself; a throw becomes a [Try.Fail].
 */
inline fun <T> asTry(block: () -> Try<T>): Try<T> = try {
    block()
} catch (e: Throwable) {
    e.asTry()
}

fun <T> Throwable.asTry(): Try<T> =
    Try.Fail(this)

/**
 * A Success holding null becomes a Fail carrying the NullPointerException.
 */
fun <T> Try<out T?>.filterNull(): Try<T> = try {
    when(this) {
        is Try.Success -> Try.Success(data!!)
        is Try.Fail -> this
    }
} catch(e: Throwable) {
    e.asTry()
}
