package com.elnofen;

/**
 * Holder for backported helper methods; intentionally empty.
 */
public final class CharacterRendererBackport { }
