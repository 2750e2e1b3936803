/*
 * Plain data holder for a character's name and gender strings.
 */
package com.elnofen;

public class CharacterName {
	
	String name;
	String gender;
	
	public CharacterName() {
	}
}
