package com.alibaba.cloudgame.service.model;

/**
 * The host's result of an action that the game asked for, handed to the game core.
 */
public class CGNotifyActionResultParams {
}
