/*
 * Declares an interface with no methods of its own.
 */
package com.jalrorex.data.network.retrofit;

public interface RetrofitService {
}
