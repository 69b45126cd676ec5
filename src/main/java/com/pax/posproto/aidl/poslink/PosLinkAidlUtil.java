/*
 * Helpers for the POSLink AIDL link: choosing which installed app serves it, and wrapping or
 * unwrapping messages in the JSON envelope that the client sends and receives.
 */
package com.pax.posproto.aidl.poslink;

import android.content.Context;
import android.text.TextUtils;

import com.pax.poscomm.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PosLinkAidlUtil {
    public static final String TERMLINK_PACKAGE = "com.pax.us.pay.std.termlink";
    public static final String P2PE_PACKAGE = "com.pax.us.pay.std.broadpos.p2pe";

    static {
        new ArrayList<String>() {{
            add("com.pax.us.pay.std.broadpos.p2pe");
            add("com.pax.us.pay.std.termlink");
        }};
    }

    /**
     * When a package name is given, returns it if that app is installed; otherwise searches the
     * apps offering the POSLink AIDL action. An empty string means nothing was chosen, and the
     * exception means the choice is ambiguous.
     */
    public static String findPackage(Context context, String packageName, boolean allowMultiple) throws AppSelectionException {
        if (TextUtils.isEmpty(packageName)) {
            List<String> packages = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.poslink.aidl");
            String clientPackage = context.getPackageName();
            // A single match is returned only to non-PAX callers; a PAX caller gets "".
            if (packages.size() == 1) {
                if (!isPaxPackage(clientPackage)) {
                    return packages.get(0);
                }
            } else if (packages.size() > 1) {
                // With several matches, the P2PE app must be among them and TermLink must not be.
                // For example, [P2PE, X] gives X to an outside caller and P2PE to a PAX caller,
                // while [P2PE, TermLink] or three matches throw.
                if (packages.contains("com.pax.us.pay.std.broadpos.p2pe")) {
                    packages.remove("com.pax.us.pay.std.broadpos.p2pe");
                    if (!packages.contains(TERMLINK_PACKAGE) && packages.size() <= 1) {
                        if (packages.size() == 1) {
                            if (isPaxPackage(clientPackage)) {
                                return "com.pax.us.pay.std.broadpos.p2pe";
                            } else {
                                return packages.get(0);
                            }
                        }
                    } else {
                        throw new AppSelectionException();
                    }
                } else {
                    throw new AppSelectionException();
                }
            }
        } else {
            if (AndroidUtil.lookForApp(context, packageName)) {
                return packageName;
            }
        }
        return "";
    }

    private static boolean isPaxPackage(String clientPackage){
        return clientPackage.startsWith("com.pax.us.pay.std") || clientPackage.startsWith("com.pax.emea.pay.std");
    }

    public static String buildRequestJson(Context context, String src) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("msg", src);
        obj.put("version", "2");
        obj.put("app_unique", context.getPackageName());
        return obj.toString();
    }

    public static String parseMsg(String src) throws JSONException {
        JSONObject jsonObject = new JSONObject(src);
        // getString throws JSONException if "msg" is absent, and the client turns that into -16.
        return jsonObject.getString("msg");
    }
}
