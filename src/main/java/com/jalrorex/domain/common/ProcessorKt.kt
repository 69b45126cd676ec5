/*
 * Maps a processor name to its Processor constant by exact, case-sensitive comparison with each
 * checked constant's processorName.
 */
@file:JvmName("ProcessorKt")

package com.jalrorex.domain.common

/**
 * Null and any name matching none of the six checked constants fall through to NOT_SET.
 */
fun String?.toProcessor(): Processor {
    return when {
        this == Processor.GLB.processorName -> Processor.GLB
        this == Processor.FD.processorName -> Processor.FD
        this == Processor.VEL_EPX.processorName -> Processor.VEL_EPX
        this == Processor.VEL_GLB.processorName -> Processor.VEL_GLB
        this == Processor.EPX.processorName -> Processor.EPX
        this == Processor.TESTDRIVE.processorName -> Processor.TESTDRIVE
        else -> Processor.NOT_SET
    }
}
