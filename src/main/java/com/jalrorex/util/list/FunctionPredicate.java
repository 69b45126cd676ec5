package com.jalrorex.util.list;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/* Wraps a function as a Predicate */
public final class FunctionPredicate implements Predicate {
    /**
     * Kotlin function from item to Boolean.
     */
    public final Function1 predicate;

    public FunctionPredicate(Function1 predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean test(Object item) {
        return (Boolean) predicate.invoke(item);
    }
}
