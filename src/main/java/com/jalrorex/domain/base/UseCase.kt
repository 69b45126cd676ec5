package com.jalrorex.domain.base

/**
 * Marks a synchronous use case that takes [P] and gives [R]; each one declares its own `run`.
 */
interface UseCase<in P, out R>
