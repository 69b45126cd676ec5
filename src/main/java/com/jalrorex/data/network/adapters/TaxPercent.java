/*
 * Moshi qualifier annotation: tagging a field or parameter with it makes Moshi look for an adapter
 * carrying the same qualifier.
 */
package com.jalrorex.data.network.adapters;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Runtime retention is needed so Moshi can see the qualifier by reflection.
 */
@kotlin.annotation.Retention(
   value = AnnotationRetention.RUNTIME
)
@JsonQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface TaxPercent {
}
