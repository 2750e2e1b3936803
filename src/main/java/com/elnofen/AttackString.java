/*
 * A plain holder with no logic: three strike animation names and two sounds, all starting empty,
 * so a slot nobody sets reads as unused.
 */
package com.elnofen;

/**
 * The animation names of up to three strikes of one attack, and the sounds that go with the first
 * two. An empty name means that strike or sound is not used.
 */
public class AttackString {
    public String firstAttack = "";
    public String secondAttack = "";
    public String thirdAttack = "";
    public String firstSound = "";
    public String secondSound = "";
}
