package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Image loader that the host hands in for the control library's pictures.
 */
public interface CGImageLoaderProtocol {
}
