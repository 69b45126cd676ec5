/*
 * Unchecked exception whose message records ICC length, chunk count and network.
 */
package com.jalrorex.data.common

class ExtraIccDataException(
    length: Int,
    chunkCount: Int,
    ccNetwork: String
) : RuntimeException("Extra ICC Data. Length=$length Chunk count=$chunkCount Network=$ccNetwork")
