/*
 * Adapts a java.util.function.Consumer callback so that each delivered Location is passed to k2.a,
 * together with the q instance and CancellationSignal captured at construction. Composition
 * through andThen goes through the j$ Consumer$_CC default helper.
 */
package fingerprint.location;

import android.location.Location;
import android.os.CancellationSignal;

import com.zalmeza.android.fpjs_pro_internal.k2;
import com.zalmeza.android.fpjs_pro_internal.q;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final q collector;
    public final CancellationSignal cancelSignal;

    public LocationConsumer(q collector, CancellationSignal cancelSignal) {
        this.collector = collector;
        this.cancelSignal = cancelSignal;
    }

    @Override
    public void accept(Object location) {
        // The cast throws ClassCastException if the callback delivers anything other than a
        // Location.
        k2.a(this.collector, this.cancelSignal, (Location) location);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
