package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugins.GameCoreStandIn;
import com.alibaba.cloudgame.plugins.GamePadServerStandIn;
import com.alibaba.cloudgame.plugins.KeyboardMouseServerStandIn;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.model.CGHid;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Input and commands of the controller and interact managers, with the bizId's game-core services
 * registered the way the game-core plugin's init registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class ACGGamePaaSServiceInputTest {
    private static final String BIZ_ID = "input-biz";
    private static final int KEYBOARD_DEVICE = 41;
    private static final int GAMEPAD_DEVICE = 42;

    private final List<String> routed = new ArrayList<>();
    private ACGGamePaaSService.ACGControllerManager controller;

    /**
     * Only one test sets the player index: it stays set on the bizId's service for the process.
     */
    @Before
    public void setUp() {
        ZennoRioService.registerMultipInstanceService(BIZ_ID, CGGameCoreProtocol.class, new GameCoreStandIn(BIZ_ID) {
            @Override
            public void resetGamePadInfo(int playerIndex) {
                routed.add("reset " + playerIndex);
            }
        });
        ZennoRioService.registerMultipInstanceService(BIZ_ID, CGGamePadServerProtocol.class, new GamePadServerStandIn(BIZ_ID) {
            @Override
            public void dispatchKeyEventGP(KeyEvent event, int playerIndex, String hid) {
                routed.add("gamepad " + event.getKeyCode() + "@" + playerIndex);
            }

            @Override
            public void dispatchGenericMotionEventGP(MotionEvent event, int playerIndex, String hid) {
                routed.add("gamepad motion@" + playerIndex);
            }
        });
        ZennoRioService.registerMultipInstanceService(BIZ_ID, CGKeyboardMouseServerProtocol.class, new KeyboardMouseServerStandIn(BIZ_ID) {
            @Override
            public void dispatchKeyEventKeyboard(KeyEvent event) {
                routed.add("keyboard " + event.getKeyCode());
            }

            @Override
            public void dispatchGenericMotionEventMouse(MotionEvent event) {
                routed.add("mouse motion");
            }
        });
        InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(KEYBOARD_DEVICE).setName("USB Keyboard").build());
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(GAMEPAD_DEVICE).setName("Wireless Controller").build());
        controller = ACGGamePaaSService.instanceWithBizId(BIZ_ID).getACGControllerManager();
    }

    /**
     * requestGameState before init queues this bizId's plugin callback on the process-wide CGPluginManager, where it
     * stays. When a later test's init loads the plugins, this callback runs before that test's own and starts the
     * shared JS init for a bizId that never ran init: the JS runtime never loads, and that test's init never ends.
     */
    @After
    public void forgetQueuedPluginLoads() throws Exception {
        Field loadModels = CGPluginManager.class.getDeclaredField("loadModels");
        loadModels.setAccessible(true);
        ((List<?>) loadModels.get(CGPluginManager.getInstance())).clear();
    }

    private void press(int keyCode, int deviceId) {
        controller.defaultKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, 0));
    }

    private static MotionEvent motionFrom(int source) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1, 2, 0);
        event.setSource(source);
        return event;
    }

    @Test
    public void inputIsRoutedByCodeDeviceNameSourceAndHidOnlyOnceAPlayerIndexIsSet() {
        controller.setHidConfig(CGHid.HID_PHYSICAL.getDesc(), true);
        assertTrue(controller.setHidConfig(CGHid.HID_KEYBOARD.getDesc(), true));
        press(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_DEVICE);
        controller.setDefaultGamepadIndex(-1);
        press(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_DEVICE);
        assertEquals(new ArrayList<String>(), routed);

        controller.setDefaultGamepadIndex(3);
        press(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_DEVICE);
        press(KeyEvent.KEYCODE_DPAD_UP, GAMEPAD_DEVICE);
        press(KeyEvent.KEYCODE_DPAD_UP_LEFT, GAMEPAD_DEVICE);
        // A D-pad key from a device named like a keyboard is a keyboard key.
        press(KeyEvent.KEYCODE_DPAD_UP, KEYBOARD_DEVICE);
        press(KeyEvent.KEYCODE_A, GAMEPAD_DEVICE);
        // A gamepad button from a keyboard is neither, until mouse HID sends every key to the keyboard/mouse server.
        press(KeyEvent.KEYCODE_BUTTON_B, KEYBOARD_DEVICE);
        controller.setHidConfig(CGHid.HID_KEYBOARD.getDesc(), false);
        press(KeyEvent.KEYCODE_A, GAMEPAD_DEVICE);
        controller.setHidConfig(CGHid.HID_MOUSE.getDesc(), true);
        press(KeyEvent.KEYCODE_BUTTON_B, KEYBOARD_DEVICE);
        controller.setHidConfig(CGHid.HID_PHYSICAL.getDesc(), false);
        press(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_DEVICE);
        assertEquals(Arrays.asList("gamepad 96@3", "gamepad 19@3", "gamepad 268@3", "keyboard 19", "keyboard 29",
                "keyboard 97", "keyboard 96"), routed);

        // Motion from a mouse goes to the mouse server before the gamepad, once mouse HID is on.
        routed.clear();
        controller.setHidConfig(CGHid.HID_PHYSICAL.getDesc(), true);
        controller.setHidConfig(CGHid.HID_MOUSE.getDesc(), false);
        controller.defaultGenericMotionEvent(motionFrom(InputDevice.SOURCE_MOUSE));
        controller.setHidConfig(CGHid.HID_MOUSE.getDesc(), true);
        controller.defaultGenericMotionEvent(motionFrom(InputDevice.SOURCE_MOUSE));
        controller.defaultGenericMotionEvent(motionFrom(InputDevice.SOURCE_JOYSTICK));
        assertEquals(Arrays.asList("gamepad motion@3", "mouse motion", "gamepad motion@3"), routed);
    }

    @Test
    public void mouseSensitivityIsRoundedToOneDecimalAndClampedToTheIsvRange() {
        List<Float> sensitivities = new ArrayList<>();
        ZennoRioService.registerMultipInstanceService(BIZ_ID, CGISVProtocol.class, (CGISVProtocol) sensitivities::add);
        controller.setMouseSensitivity(0.04F);
        controller.setMouseSensitivity(1.26F);
        controller.setMouseSensitivity(2.5F);
        // A default locale with a decimal comma rounds the same way.
        Locale defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            controller.setMouseSensitivity(1.26F);
        } finally {
            Locale.setDefault(defaultLocale);
        }
        assertEquals(Arrays.asList(0.1F, 1.3F, 2.0F, 1.3F), sensitivities);
    }

    @Test
    public void sendCmdResetsOnlyTheGamepadItsParamsNameAsAnIntWhileRequestsWaitForInit() {
        ACGGamePaaSService.ACGInteractManager interact = ACGGamePaaSService.instanceWithBizId(BIZ_ID).getACGInteractManager();
        assertEquals("0", interact.requestGameState("getState", "{}"));
        interact.sendCmd("resetGamePadStatus", "2");
        interact.sendCmd("resetGamePadStatus", "two");
        interact.sendCmd("otherCmd", "4");
        interact.sendCmd(null, "5");
        assertEquals(Arrays.asList("reset 2"), routed);
    }
}
