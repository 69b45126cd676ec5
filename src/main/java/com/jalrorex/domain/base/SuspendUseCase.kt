package com.jalrorex.domain.base

/**
 * A use case that runs once in a coroutine: [run] does the work, and the use case can be called
 * like a function.
 */
interface SuspendUseCase<in P, out R> {
    suspend fun run(params: P): R

    /**
     * Only forwards to run, so implement run; callers may write useCase(params).
     */
    suspend operator fun invoke(params: P): R = run(params)
}
