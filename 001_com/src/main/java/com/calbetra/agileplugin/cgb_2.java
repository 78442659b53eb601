package com.calbetra.agileplugin;

import com.calbetra.agileplugin.entity.cga_2;

/**
 * Hears how one install of a plugin ends, on the main thread.
 */
public interface cgb_2 {
    void onInitSuccess(cga_2 pluginInfo);

    void onInitFailure(cga_2 pluginError);

    void onInitSuspend(cga_2 pluginInfo);
}
