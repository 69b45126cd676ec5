/*
 * Fills in omitted trailing lines for ISecondScreenService.showDialog, setting each line chosen by
 * the mask to null and forwarding everything else, including the continuation, unchanged.
 */
package com.jalrorex.reader.interfaces;

import com.jalrorex.domain.util.Try;

import kotlin.coroutines.Continuation;

// Java helper that provides defaulting behavior for showDialog:
// the trailing lines selected by the mask are passed as null.
public final class SecondScreenDialogDefaults {

     public static Object showDialogDefaults(
             ISecondScreenService service,
             String line1,
             String line2,
             String line3,
             String line4,
             String line5,
             String line6,
             int timeoutSeconds,
             Continuation<? super Try<Integer>> continuation,
            int mask, Object defaultsMasker) {
         // A non-null defaultsMasker throws before showDialog runs.
         if (defaultsMasker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showDialog");
         } else {

             // Bit 8 selects line4, 16 line5, 32 line6; other bits are ignored. For mask 40, that
             // is 8 plus 32, line4 and line6 become null while line5 is kept.
             if ((mask & 8) != 0) {
                 line4 = null;
             }

             if ((mask & 16) != 0) {
                 line5 = null;
             }

             if ((mask & 32) != 0) {
                 line6 = null;
             }

             return service.showDialog(
                     line1,
                     line2,
                     line3,
                     line4,
                     line5,
                     line6,
                     timeoutSeconds,
                     continuation
             );
         }
    }
}
