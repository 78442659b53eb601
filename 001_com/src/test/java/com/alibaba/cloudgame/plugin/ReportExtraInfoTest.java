/*
 * Registers a PaasUTProtocolImpl and a ReportExtraInfo under one bizId in ZennoRioService, then
 * drives CGGameEventUtil to show how report params are scoped. A param put for chain "10" before
 * any chain id is set is dropped. Once putChainId starts chain "10", init info and chain params
 * collect under it, and a global param overrides a chain param with the same key. Chain "0" sees
 * only global params. Calling putChainId again with the same id starts a new chain and clears the
 * chain params, while the global ones remain.
 */
package com.alibaba.cloudgame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.cloudgame.base.analytics.PaasUTProtocolImpl;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportExtraInfoTest {

    @Test
    public void chainParamsBelongToTheCurrentChainAndGlobalParamsWin() {
        String bizId = "ana-extra";
        ContextUtil.setContext(RuntimeEnvironment.getApplication());
        CGPaasUTProtocol utProtocol = new PaasUTProtocolImpl(bizId, "2.14.0");
        ZennoRioService.registerMultipInstanceService(bizId, CGPaasUTProtocol.class, utProtocol);
        ZennoRioService.registerMultipInstanceService(bizId, CGReportExtraInfoProtocol.class, new ReportExtraInfo(bizId));

        // No game chain has started yet: the param has no chain to go to.
        CGGameEventUtil.putCGReportExtraInfo("10", "userId", "early", bizId);
        assertTrue(CGGameEventUtil.getReportExtraInfo("10", bizId).isEmpty());

        utProtocol.putChainId("10");
        // The assertions below read the third argument back as regionId and the fourth as gameIsv,
        // kept as the integer 2.
        CGGameEventUtil.putGameInitReportExtraInfo("area-1", "isp-1", "region-1", 2, "instance-1", bizId);
        CGGameEventUtil.putCGReportExtraInfo("10", "userId", "chain-user", bizId);
        // The two-argument form takes a JSON object string; its game_stage key is read back as the
        // integer 1.
        CGGameEventUtil.putCGReportExtraInfo("10", "{\"game_stage\":1}", bizId);
        CGGameEventUtil.putCGGlobalInfo("userId", "global-user", bizId);
        Map<String, Object> gameParams = CGGameEventUtil.getReportExtraInfo("10", bizId);
        assertEquals("region-1", gameParams.get("regionId"));
        assertEquals(2, gameParams.get("gameIsv"));
        assertEquals(1, gameParams.get("game_stage"));
        // Both the chain and the global map set userId, and the global value "global-user" is the
        // one returned.
        assertEquals("global-user", gameParams.get("userId"));
        // Chain "0" was never started, so only the global userId is reported for it.
        assertEquals("{userId=global-user}", CGGameEventUtil.getReportExtraInfo("0", bizId).toString());

        // A new game chain starts without the params of the last one.
        utProtocol.putChainId("10");
        // Same chain id as before, yet regionId, gameIsv, game_stage and the chain userId are all
        // gone.
        assertEquals("{userId=global-user}", CGGameEventUtil.getReportExtraInfo("10", bizId).toString());
    }
}
