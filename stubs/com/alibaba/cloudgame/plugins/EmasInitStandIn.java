// Stand-in for the remote emas-plugin's CGEmasInitProtocol (the plugin can't be had): keeps the bizIds it was
// initialised for.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.protocol.CGEmasInitProtocol;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EmasInitStandIn implements CGEmasInitProtocol {
    final Set<String> mInitBizIds = new CopyOnWriteArraySet<>();

    @Override
    public void init(String bizId) {
        mInitBizIds.add(bizId);
    }
}
