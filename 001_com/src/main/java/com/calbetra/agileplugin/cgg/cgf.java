package com.calbetra.agileplugin.cgg;

import com.calbetra.agileplugin.entity.cgc;

/**
 * Hears, on the main thread, that a plugin file was installed (cga) or could not be (cgb).
 */
public interface cgf {
    void cga(cgc pluginUpdateInfo);

    void cgb(cgc pluginUpdateInfo);
}
