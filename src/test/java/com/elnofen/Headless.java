/*
 * Starts a libGDX headless application with an empty listener and sets Gdx.gl and Gdx.gl20 to a
 * dynamic proxy of GL20, so code that makes textures or fonts can run without a display.
 */
package com.elnofen;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;

/** Test helper: libGDX without a window, for the tests that need the game's classes but no screen. */
class Headless {

    /** A headless application; it has no GL, so a GL that does nothing lets textures and fonts be made. */
    static HeadlessApplication start() {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    // Every GL call does nothing and returns a default for its return type: 0,
                    // false, an empty string, or null for objects and void.
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == long.class) return 0L;
                    if (type == String.class) return "";
                    return null;
                });
        return app;
    }
}
