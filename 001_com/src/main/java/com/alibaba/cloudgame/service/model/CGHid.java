package com.alibaba.cloudgame.service.model;

/**
 * Input devices whose HID config the game core keeps; getDesc is the config key.
 */
public enum CGHid {
    HID_PHYSICAL("hid_physical"),
    HID_KEYBOARD("hid_keyboard"),
    HID_MOUSE("hid_mouse"),
    HID_TOUCH("hid_touch");

    private final String desc;

    CGHid(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
