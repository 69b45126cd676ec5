/*
 * Chooses the communication strategy for a configuration: a PJ protocol gets a JSON strategy
 * picked by communication type, and any other protocol gets a new ClassicCommStrategy.
 */
package com.pax.posproto.strategy;

import com.pax.posproto.cable.CableJsonStrategy;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.http.HttpUploadStrategy;
import com.pax.posproto.strategy.generate.JsonStrategy;
import com.pax.posproto.utils.ProtoUtils;

public class StrategyFactory {
    /**
     * The result is an unchecked cast to T, so asking for a type the chosen strategy does not
     * implement fails with ClassCastException at the caller.
     */
    public static <T extends ICommStrategy> T createStrategy(ProtoCfg protoCfg) {
        if (ProtoCfg.ProtocolType.PJ == protoCfg.protocolType()) {
            String commProtoType = protoCfg.commCfg().getType();
            String protoType = ProtoUtils.convertProtoType(commProtoType);
            return (T) createStrategyByType(protoType);
        }
        return (T) new ClassicCommStrategy();
    }

    public static <T extends ICommStrategy> T createStrategy(ProtoCfg.ProtocolType pType, String cType) {
        if (ProtoCfg.ProtocolType.PJ == pType) {
            return (T) createStrategyByType(cType);
        }
        return (T) new ClassicCommStrategy();
    }

    private static IJsonStrategy createStrategyByType(String commType) {
        if ("cable".equals(commType)) return new CableJsonStrategy();
        if ("http".equals(commType)) return new HttpUploadStrategy();
        // Cable and HTTP each get a fresh instance, which keeps HttpUploadStrategy's upload state
        // per instance; any other type uses JsonStrategy.getIJsonStrategy().
        return JsonStrategy.getIJsonStrategy();
    }
}
