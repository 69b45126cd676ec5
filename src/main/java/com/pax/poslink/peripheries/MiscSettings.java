/*
 * Exposes device settings as static methods that reach the terminal's API classes only through
 * reflection: APNs, system bars and keys, screen timeout and saver, mobile data, Ethernet, Wi-Fi
 * static IP and SIM switching. Each call loads a class by name through the loader that
 * NeptuneBase.loadDex returns for the context. It then looks up a method by name and parameter
 * types and invokes it statically, or on an instance obtained from getInstance. Values are
 * converted by hand at the boundary: enum keys are mapped by constant name, APN objects are copied
 * field by field into ApnInfo, and enable or visible flags are inverted into the device's disable
 * or invisible flags. No state is kept between calls. Each public method catches and logs its
 * exceptions and returns a fallback value instead of throwing.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.entity.ApnInfo;
import com.pax.poslink.entity.LanParam;
import com.pax.poslink.entity.POSMenu;
import com.pax.poslink.entity.WifiParam;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MiscSettings {


    /**
     * Passes the raw APN payload unchanged to the device's addApns and returns its boolean. A
     * missing class or method, a thrown call, or a null result (which fails on unboxing) all yield
     * false.
     */
    public static boolean addApns(Context context, byte[] content) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("addApns", byte[].class);
            result = (boolean) method.invoke(null, content);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Rebuilds the caller's map with the device's PosMenu constants as keys, keeping each Boolean,
     * and hands it to the device's disablePosMenu. It reports true once that call returns, without
     * reading any result. An empty input map is passed through as an empty map.
     */
    public static boolean disablePosMenu(Context context, Map<POSMenu, Boolean> menuList) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Class<?> posMenuClass = NeptuneBase.loadDex(context).loadClass("com.pax.api.model.PosMenu");
            Method method = classDefinition.getMethod("disablePosMenu", Map.class);
            Method pmethod = posMenuClass.getMethod("valueOf", String.class);
            Object[] posMenuValues = posMenuClass.getEnumConstants();

            Iterator<Entry<POSMenu, Boolean>> iterator = menuList.entrySet().iterator();
            Map<Object, Boolean> tmpMenuList = new HashMap<>();
            while (iterator.hasNext()) {
                Entry<POSMenu, Boolean> item = iterator.next();
                // valueOf is static, so reflection ignores the receiver argument and only the name
                // matters. Each key becomes the device constant whose name equals the local
                // constant's name(); a name with no match makes valueOf throw, and the method
                // returns false.
                Object key = pmethod.invoke(posMenuValues, item.getKey().name());
                tmpMenuList.put(key, item.getValue());
            }
            // The device call runs only after every key has been converted, so a single unknown
            // name leaves all menus unchanged.
            method.invoke(null, tmpMenuList);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Forwards the flag to setScreenSaverEnabled; true means only that the reflective call did not
     * throw.
     */
    public static boolean enabledScreenSaver(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setScreenSaverEnabled", boolean.class);
            method.invoke(null, enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Returns null when the device returns null or any step throws, and an empty list for an empty
     * device list. Each entry is copied by parseApnInfo, which yields null for an entry it cannot
     * read, so the returned list may hold null elements.
     */
    public static List<ApnInfo> getApnList(Context context) {
        List<ApnInfo> apnInfoList = null;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("getApnList");
            @SuppressWarnings("unchecked")
            List<Object> apnList = (List<Object>) method.invoke(null);
            if (apnList != null) {
                apnInfoList = new ArrayList<>();
                for (Object o : apnList) {
                    ApnInfo apnInfo = parseApnInfo(o);
                    apnInfoList.add(apnInfo);
                }
            }
        } catch (Exception e) {
            logException(e);
        }

        return apnInfoList;
    }

    /**
     * Screen timeout choices in milliseconds, passed as they are to the device's setScreenOffTime.
     * The longer values are written as multiples of five minutes, e.g. TEN_MINUTES = 2 * 5 * 60 *
     * 1000 = 600000 and TWENTY_FOUR_HOUR = 288 * 300000 = 86400000, which still fits in an int.
     * NEVER uses Integer.MAX_VALUE.
     */
    public enum ScreenOffTime {
        FIFTEEN_SECONDS(15 * 1000),
        THIRTY_SECONDS(30 * 1000),
        ONE_MINUTES(60 * 1000),
        TWO_MINUTES(2 * 60 * 1000),
        FIVE_MINUTES(5 * 60 * 1000),
        TEN_MINUTES(2 * 5 * 60 * 1000),
        THIRTY_MINUTES(6 * 5 * 60 * 1000),
        ONE_HOUR(12 * 5 * 60 * 1000),
        TWO_HOUR(24 * 5 * 60 * 1000),
        FOUR_HOUR(48 * 5 * 60 * 1000),
        EIGHT_HOUR(96 * 5 * 60 * 1000),
        TWELVE_HOUR(144 * 5 * 60 * 1000),
        SIXTEEN_HOUR(192 * 5 * 60 * 1000),
        TWENTY_FOUR_HOUR(288 * 5 * 60 * 1000),
        NEVER(Integer.MAX_VALUE);

        private int milliseconds;

        ScreenOffTime(int milliseconds) {
            this.milliseconds = milliseconds;
        }

        public int getValue() {
            return milliseconds;
        }

        /**
         * Reverse lookup by exact millisecond value. getName(600000) gives "TEN_MINUTES", while a
         * value with no constant, such as 45000 or the -1 from getScreenOffTime's failure path,
         * gives null.
         */
        public static String getName(int value) {
            String name = null;
            for (ScreenOffTime time : ScreenOffTime.values()) {
                if (time.getValue() == value) {
                    name = time.name();
                    break;
                }
            }
            return name;
        }
    }

    ;

    /**
     * Returns the timeout the device reports, which can be mapped to a ScreenOffTime name with
     * getName, or -1 when the call fails.
     */
    public static int getScreenOffTime(Context context) {
        int result = -1;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("getScreenOffTime");
            result = (int) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Returns the device's screen saver package name, or an empty string on failure; a null from
     * the device is returned as null.
     */
    public static String getScreenSaver(Context context) {
        String result = "";
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("getScreenSaverPackageName");
            result = (String) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * The device reports a disabled flag, so the answer is its negation. When the call fails the
     * default true stands, which makes a failure indistinguishable from an enabled key. The other
     * is...Enable checks below follow the same pattern.
     */
    public static boolean isHomeKeyEnable(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isHomeKeyDisabled");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean isNavigationBarEnable(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isNavigationBarDisabled");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Visibility is the negation of the device's invisible flag: isNavigationBarInvisible
     * returning false yields true. A failed call also yields true, as does the matching status bar
     * check.
     */
    public static boolean isNavigationBarVisible(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isNavigationBarInvisible");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean isPowerKeyEnable(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isPowerKeyDisabled");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean isRecentKeyEnable(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isRecentKeyDisabled");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean isStatusBarEnable(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isStatusBarDisabled");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean isStatusBarVisible(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isStatusBarInvisible");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * The device method looked up here is isWifiHotspotDisable, a different form from the other
     * is...Disabled names. If the lookup fails, the result is the default true.
     */
    public static boolean isWifiHotspotSettingsEnable(Context context) {
        boolean result = true;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("isWifiHotspotDisable");
            result = !((boolean) method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Removes the APN with the given name through the device's removeApn and returns its boolean,
     * or false on any failure.
     */
    public static boolean removeApn(Context context, String name) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("removeApn", String.class);
            result = (boolean) method.invoke(null, name);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Inverts enable into the device's disable argument: enable true sends
     * setHomeKeyDisable(false). Success means only that the call did not throw. The other
     * set...Enable and set...Visible methods that pass a boolean use the same shape.
     */
    public static boolean setHomeKeyEnable(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setHomeKeyDisable", boolean.class);
            method.invoke(null, !enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * A null parameter returns false before any reflection. The EthernetManager instance comes
     * from getInstance(context), and ethOpen runs first, followed by either openDhcp or a static
     * configuration through ethSet. An exception after ethOpen still returns false even though
     * ethOpen has already run.
     */
    public static boolean setLanParam(Context context, LanParam lanParam) {
        if (lanParam == null) {
            return false;
        }

        try {
            Class<?> classDefinition = getEthernetManagerClass(context);
            Object object = classDefinition.getMethod("getInstance", Context.class).invoke(null, context);
            Method ethOpenMethod = object.getClass().getMethod("ethOpen");
            ethOpenMethod.invoke(object);

            if (lanParam.isDhcp()) {
                Method openDhcp = object.getClass().getMethod("openDhcp");
                openDhcp.invoke(object);
            } else {
                // The static branch fills a fresh ETHERNET_PARA through its public fields.
                // newInstance needs an accessible no-argument constructor, and each field name
                // must exist exactly as spelled, or getField throws and the method returns false.
                Class<?> ethernetParaClass = getEthernetParaClass(context);
                Object ethernetParaObject = ethernetParaClass.newInstance();
                Field hostIpField = ethernetParaClass.getField("host_ip");
                hostIpField.set(ethernetParaObject, lanParam.getLocalIp());
                Field hostMaskField = ethernetParaClass.getField("host_mask");
                hostMaskField.set(ethernetParaObject, lanParam.getSubnetMask());
                Field gatewayField = ethernetParaClass.getField("gw_ip");
                gatewayField.set(ethernetParaObject, lanParam.getGateway());
                Field dns1Field = ethernetParaClass.getField("dns_ip1");
                dns1Field.set(ethernetParaObject, lanParam.getDns1());
                Field dns2Field = ethernetParaClass.getField("dns_ip2");
                dns2Field.set(ethernetParaObject, lanParam.getDns2());
                // ethSet is looked up with the loaded ETHERNET_PARA class as its parameter type,
                // which matches the object built above.
                Method ethSet = object.getClass().getMethod("ethSet", ethernetParaClass);
                ethSet.invoke(object, ethernetParaObject);
            }

            return true;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * Enabling and disabling are separate no-argument device methods, chosen by name. The device's
     * boolean is returned, or false on failure. setPhysicalKeyEnable works the same way with
     * enableKeyEvent and disableKeyEvent.
     */
    public static boolean setMobileDataEnable(Context context, boolean enable) {
        String methodName = enable ? "enableMobileData" : "disableMobileData";
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod(methodName);
            result = (boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean setNavigationBarEnable(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setNavigationBarDisable", boolean.class);
            method.invoke(null, !enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean setNavigationBarVisible(Context context, boolean visible) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setNavigationBarInvisible", boolean.class);
            method.invoke(null, !visible);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean setPhysicalKeyEnable(Context context, boolean enable) {
        String methodName = enable ? "enableKeyEvent" : "disableKeyEvent";
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod(methodName);
            result = (boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean setPowerKeyEnable(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setPowerKeyDisable", boolean.class);
            method.invoke(null, !enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean setRecentKeyEnable(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setRecentKeyDisable", boolean.class);
            method.invoke(null, !enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Sends the enum's millisecond value, e.g. FIVE_MINUTES sends 300000. A null time throws
     * inside the try, so the method returns false.
     */
    public static boolean setScreenOffTime(Context context, ScreenOffTime time) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setScreenOffTime", int.class);
            method.invoke(null, time.getValue());
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Passes the context together with the package and class names to the device's three-argument
     * setScreenSaver; true means the call did not throw.
     */
    public static boolean setScreenSaver(Context context, String packageName, String className) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setScreenSaver", Context.class, String.class, String.class);
            method.invoke(null, context, packageName, className);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * The int type is forwarded unchecked; its meaning is defined by the device method.
     */
    public static boolean setScreenSaverActivateType(Context context, int type) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setScreenSaverActivateType", int.class);
            method.invoke(null, type);
            result = true;
        } catch (Exception e) {
            logException(e);
        }


        return result;
    }

    public static boolean setStatusBarEnable(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setStatusBarDisable", boolean.class);
            method.invoke(null, !enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    public static boolean setStatusBarVisible(Context context, boolean visible) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setStatusBarInvisible", boolean.class);
            method.invoke(null, !visible);
            result = true;
        } catch (Exception e) {
            logException(e);
        }


        return result;
    }

    /**
     * Uses disableWifiHotspot with the inverted flag, so enable true sends false.
     */
    public static boolean setWifiHotspotSettingsEnable(Context context, boolean enable) {
        boolean result = false;
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("disableWifiHotspot", boolean.class);
            method.invoke(null, !enable);
            result = true;
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Reads every WifiParam value before any reflection, so a null wifiParam throws inside the try
     * and the method returns false. Otherwise the boolean from the device's setWifiStaticIPConfig
     * is returned.
     */
    public static boolean setWifiStaticIp(Context context, WifiParam wifiParam) {
        boolean result = false;

        try {
            String ip = wifiParam.getLocalIp();
            String gateway = wifiParam.getGateway();
            int prefixLength = wifiParam.getNetworkPrefixLength();
            String dns1 = wifiParam.getDns1();
            String dns2 = wifiParam.getDns2();
            boolean reconnect = wifiParam.isReconnect();

            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("setWifiStaticIPConfig", String.class,
                    String.class, int.class, String.class, String.class, boolean.class);
            result = (boolean) method.invoke(null, ip, gateway, prefixLength, dns1, dns2, reconnect);
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * The device returns an int status. Only 1 counts as success, so 0, a negative value or any
     * other code gives false, as does a failed lookup.
     */
    public static boolean switchAPN(Context context, String name, String apn, String password) {
        boolean result = false;

        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("switchAPN", String.class, String.class, String.class);
            int status = (int) method.invoke(null, name, apn, password);

            if (status == 1) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * Applies the same status rule as the three-argument overload, with the username and int type
     * forwarded unchanged to the five-argument device switchAPN.
     */
    public static boolean switchAPN(Context context, String name, String apn, String username, String password, int type) {
        boolean result = false;

        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("switchAPN", String.class, String.class, String.class, String.class, int.class);
            int status = (int) method.invoke(null, name, apn, username, password, type);

            if (status == 1) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * First tries the device's switchSimCard(slotId) and returns its boolean. Only an exception (a
     * missing class or method, a failed call, or a null result) triggers the PaxPhoneManager
     * fallback, so a false from the first path is final.
     */
    public static boolean switchSimCard(Context context, int slotId) {
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("switchSimCard", int.class);
            return (boolean) method.invoke(null, slotId);
        } catch (Exception e) {
            // Fall back to the phone manager when MiscSettings cannot switch the SIM
            LogStaticWrapper.getLog().d("PhoneManager switch sim");

            try {
                Class<?> classDefinition = getPaxPhoneManagerClass(context);
                Object object = classDefinition.getMethod("getInstance").invoke(null);
                // The phone manager receives slotId - 1, so slotId 1 becomes 0, while
                // switchSimCard above receives slotId unchanged.
                int[] subIds = (int[]) classDefinition.getMethod("getSubId", int.class).invoke(object, slotId - 1);
                // Only a single subscription id for the slot is accepted. Null, empty or multiple
                // ids fall through to false without changing the default data subscription.
                if (subIds != null && subIds.length == 1) {
                    int subId = subIds[0];
                    classDefinition.getMethod("setDefaultDataSubId", int.class).invoke(object, subId);
                    return true;
                }
            } catch (Exception ex) {
                // Both the first-path and fallback exceptions are logged, so the original failure
                // is kept.
                logException(e);
                logException(ex);
            }

            return false;
        }
    }

    /**
     * These helpers resolve a device class by fully qualified name on every call through
     * NeptuneBase.loadDex. A missing class throws, and every caller catches that inside its try
     * block.
     */
    private static Class<?> getEthernetManagerClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.EthernetManager");
    }

    private static Class<?> getEthernetParaClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.model.ETHERNET_PARA");
    }

    private static Class<?> getMiscSettingsClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.MiscSettings");
    }

    private static Class<?> getPaxPhoneManagerClass(Context context) throws Exception {
        final String classDefinitionName = "com.pax.api.network.PaxPhoneManager";
        return NeptuneBase.loadDex(context).loadClass(classDefinitionName);
    }

    /**
     * Prints the stack trace and records the exception through LogStaticWrapper; the public
     * methods' catch blocks use it.
     */
    private static void logException(Exception e) {
        e.printStackTrace();
        LogStaticWrapper.getLog().exceptionLog(e);
    }

    /**
     * Copies a device APN object into ApnInfo by reading its public fields by name, and the
     * constructor arguments must stay in this order. A null input returns null. A missing field or
     * a value of an unexpected type is logged and also gives null. Field.get boxes primitive int
     * and boolean fields, so the Integer and Boolean casts accept them.
     */
    private static ApnInfo parseApnInfo(Object apnObject) {
        if (apnObject == null) {
            return null;
        }

        try {
            // Prepare field list
            Field fieldApn = apnObject.getClass().getField("apn");
            Field fieldAuthType = apnObject.getClass().getField("authtype");
            Field fieldBearer = apnObject.getClass().getField("bearer");
            Field fieldCarrierEnabled = apnObject.getClass().getField("carrier_enabled");
            Field fieldCurrent = apnObject.getClass().getField("current");
            Field fieldId = apnObject.getClass().getField("id");
            Field fieldMcc = apnObject.getClass().getField("mcc");
            Field fieldMmsc = apnObject.getClass().getField("mmsc");
            Field fieldMmsPort = apnObject.getClass().getField("mmsport");
            Field fieldMmsProxy = apnObject.getClass().getField("mmsproxy");
            Field fieldMnc = apnObject.getClass().getField("mnc");
            Field fieldMvnoMatchData = apnObject.getClass().getField("mvno_match_data");
            Field fieldMvnoType = apnObject.getClass().getField("mvno_type");
            Field fieldName = apnObject.getClass().getField("name");
            Field fieldNumeric = apnObject.getClass().getField("numeric");
            Field fieldPassword = apnObject.getClass().getField("password");
            Field fieldPort = apnObject.getClass().getField("port");
            Field fieldProtocol = apnObject.getClass().getField("protocol");
            Field fieldProxy = apnObject.getClass().getField("proxy");
            Field fieldRoamProtocol = apnObject.getClass().getField("roaming_protocol");
            Field fieldServer = apnObject.getClass().getField("server");
            Field fieldType = apnObject.getClass().getField("type");
            Field fieldUser = apnObject.getClass().getField("user");

            // Fill item
            ApnInfo apnInfo = new ApnInfo(
                    (String) fieldApn.get(apnObject),                                   // apn
                    (Integer) fieldAuthType.get(apnObject),                             // authtype
                    (Integer) fieldBearer.get(apnObject),                               // bearer
                    (Boolean) fieldCarrierEnabled.get(apnObject),                       // carrier_enabled
                    (Integer) fieldCurrent.get(apnObject),                              // current
                    (Integer) fieldId.get(apnObject),                                   // id
                    (String) fieldMcc.get(apnObject),                                   // mcc
                    (String) fieldMmsc.get(apnObject),                                  // mmsc
                    (String) fieldMmsPort.get(apnObject),                               // mmsport
                    (String) fieldMmsProxy.get(apnObject),                              // mmsproxy
                    (String) fieldMnc.get(apnObject),                                   // mnc
                    (String) fieldMvnoMatchData.get(apnObject),                         // mvno_match_data
                    (String) fieldMvnoType.get(apnObject),                              // mvno_type
                    (String) fieldName.get(apnObject),                                  // name
                    (String) fieldNumeric.get(apnObject),                               // numeric
                    (String) fieldPassword.get(apnObject),                              // password
                    (String) fieldPort.get(apnObject),                                  // port
                    (String) fieldProtocol.get(apnObject),                              // protocol
                    (String) fieldProxy.get(apnObject),                                 // proxy
                    (String) fieldRoamProtocol.get(apnObject),                          // roaming_protocol
                    (String) fieldServer.get(apnObject),                                // server
                    (String) fieldType.get(apnObject),                                  // type
                    (String) fieldUser.get(apnObject)                                   // user
            );

            return apnInfo;
        } catch (Exception ex) {
            LogStaticWrapper.getLog().exceptionLog(ex);
        }

        return null;
    }

    /**
     * Fetches the active APN and converts it with parseApnInfo. Null means the device returned
     * none, the conversion failed, or the call threw.
     */
    public static ApnInfo getCurrentApn(Context context) {
        try {
            Class<?> classDefinition = getMiscSettingsClass(context);
            Method method = classDefinition.getMethod("getCurrentApn");
            Object mApnObj = method.invoke(null);
            ApnInfo result = parseApnInfo(mApnObj);
            return result;
        } catch (Exception e) {
            logException(e);
        }

        return null;
    }
}
