/*
 * Declares the one platform hook, rateGame, that platform-specific code supplies.
 */
package com.elnofen;

public interface PlatformResolver {
    void rateGame();
}
