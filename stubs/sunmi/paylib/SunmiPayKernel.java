// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the pay kernel; with no device it never connects.
package sunmi.paylib;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

/** Entry point of the pay kernel. No kernel service exists here: binding never connects. */
public class SunmiPayKernel {
    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    public EMVOptV2 mEMVOptV2 = new EMVOptV2();
    public ReadCardOptV2 mReadCardOptV2 = new ReadCardOptV2();
    public BasicOptV2 mBasicOptV2 = new BasicOptV2();
    public PinPadOptV2 mPinPadOptV2 = new PinPadOptV2();
    public SecurityOptV2 mSecurityOptV2 = new SecurityOptV2();

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    /** Binds the kernel service; none is installed, so {@code callback} is never told of a connection. */
    public void initPaySDK(Context context, ConnectCallback callback) {
    }

    /** Unbinds the kernel service. */
    public void destroyPaySDK() {
    }

    /** Told when the kernel service connects or goes away. */
    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }
}
