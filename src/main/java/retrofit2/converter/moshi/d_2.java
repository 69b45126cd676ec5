/*
 * Empty interface carrying the EverythingIsNonNull annotation; it declares no members.
 */
package retrofit2.converter.moshi;

import retrofit2.internal.EverythingIsNonNull;

@EverythingIsNonNull
interface d_2 {
}
