package com.jalrorex.domain.base

import kotlinx.coroutines.flow.Flow

/**
 * A use case whose result arrives as a stream of values.
 */
interface FlowUseCase<in P, out R> {
    /**
     * With in P and out R, a FlowUseCase<Any, String> can serve where FlowUseCase<String, Any> is
     * expected.
     */
    fun run(params: P): Flow<R>
}
