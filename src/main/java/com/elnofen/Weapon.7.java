package com.elnofen;

import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Weapon whose price, damage and accuracy are derived from weaponType, weaponMaterial and quality,
 * with per-item mods added on top.
 */
public class Weapon extends Item implements KryoSerializable {

	// Constants
	public enum weaponSlots {
		PRIMARY, SECONDARY, AVAILABLE, BOTH, SHIELD, 
	}
	public enum weaponTypes {

		NOTHING, ONE_HANDED_SWORD, TWO_HANDED_SWORD, ONE_HANDED_AXE, TWO_HANDED_AXE, 
		DAGGER,  MACE, TWO_HANDED_MACE, CLUB, ONE_HANDED_HAMMER, TWO_HANDED_HAMMER, POLEARM, 
		SPEAR, BOW, CROSSBOW, STAFF, WAND, SLINGSHOT, SLING, CLAW, SPIKE, BITE, BLUNT, 
		KICK, NECROTIC, SHIELD, TORCH, OTHER

	}

	/*
	 * Attributes
	 */
	
	// Mods
	private float accuracyMod = 0f;
	private float baseMeleeDmg;
	private float maxMeleeDmg;
	private float rawBonus;
	private float holyAccMod;
	private float holyDmgMod;
	// Elemental effects
	public float baseFireDmg;
	public float maxFireDmg;
	public float fireResist;
	public float baseIceDmg;
	public float maxIceDmg;
	public float iceResist;
	public float basePoisonDmg;
	public float maxPoisonDmg;
	public float poisonResist;
	public float baseShockDmg;
	public float maxShockDmg;
	public float shockResist;
	// Effects
	public float bleedRate;
	public float slowRate;
	public float weakRate;
	public float stunRate;
	public float blindRate;
	public float panicRate;
	public float sleepRate;
	public float confuseRate;
	public float knockdownRate;
	private float lighting;
	public float magicResist;
	public Boolean spirit;
	// Temporary modifiers added to the main properties
	public float tempBaseFireDmg;
	public float tempBaseIceDmg;
	public float tempBaseShockDmg;
	public float tempAccuracyMod;
	public float tempBaseMeleeDmgMod;
	public float tempMaxMeleeDmgMod;
	public float tempRawBonus;
	// Timers for temporary effects
	public int accuracyStatus;
	public int meleeDmgStatus;
	// Types
	public weaponTypes weaponType;
	public shieldTypes shieldType;
	public weaponMaterials weaponMaterial;
	// Further accuracy and damage bonuses
	public float MTAccuracyMod;
	public float MTDmgBonus;
	
	
	
	@Override
	public int getPrice() {
		// Torches have a fixed price and skip every factor below.
		if (weaponType == weaponTypes.TORCH)
			return 1;
		
		float basePrice = 1f;
		switch (rarity) {
			case UNIQUE:
				basePrice = 2f;
				break;
			case EXTREMELY_RARE:
				basePrice = 1.75f;
				break;
			case VERY_RARE:
				basePrice = 1.5f;
				break;
			case RARE:
				basePrice = 1.35f;
				break;
			case HARD_TO_FIND:
				basePrice = 1.2f;
				break;
			default:
				basePrice = 1f;
		}
		float typePrice = 1.5f;
		// staves and wands gain less from elemental damage
		float elementWeight = 1f;
		switch (weaponType) {
			case ONE_HANDED_SWORD:
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER:
			case MACE: 
			case BOW:
			case SLING:
			case SLINGSHOT: typePrice = 1f; 
						break;
			case CLUB: typePrice = 0.5f; break;
			case TWO_HANDED_SWORD: 
			case TWO_HANDED_AXE: typePrice = 1.3f;
									break;
			case TWO_HANDED_MACE:			
			case TWO_HANDED_HAMMER:
			case POLEARM: typePrice = 1.5f; break;
			case STAFF:
			case WAND: typePrice = 0.52f;
						elementWeight = 0.2f;
						break;
			case DAGGER:
			case SPEAR: typePrice = 0.8f; break;
			case CROSSBOW: typePrice = 2f; break;
			case SHIELD:
				switch (shieldType) {
					case BUCKLER: typePrice = 0.5f; break;
					case SMALL: typePrice = 0.8f; break;
					case MEDIUM: typePrice = 1f; break;
					case ASPIS: typePrice = 1.6f; break;
					case LARGE: typePrice = 1.5f; break;
					case TOWER: typePrice = 2f; break;
					default: typePrice = 0f; break;
				}
				break;
			default: typePrice = 0f; break;
		}
		
		float materialPrice = 10f;
		// This switch must run after the type switch, because IRON, YEW and OAK cap the typePrice
		// already chosen for POOR items. BRONZE, STEEL, LAVA_FORGED and IRON cost twice as much on
		// a shield.
		switch (weaponMaterial) {
			case MAHOGANY: materialPrice = 20f; break;
			case HICKORY: materialPrice = 15f; break;
			case ASH: materialPrice = 20f; break;
			case ROSEWOOD: materialPrice = 25f; break;
			case BRONZE: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 32f;
				else
					materialPrice = 16f;
				break;
			case STEEL: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 46f;
				else
					materialPrice = 23f; 
				break;
			case LAVA_FORGED: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 60f;
				else
					materialPrice = 30f; 
				break;
			case IRON: 
				if (weaponType == weaponTypes.SHIELD)
					materialPrice = 20f;
				else
					materialPrice = 10f; 
				// POOR iron caps typePrice at 1, which only lowers two-handed, polearm, crossbow
				// and large-shield prices.
				if (quality == itemQualities.POOR && typePrice > 1f)
					typePrice = 1f;
				break;
			case YEW:
			case OAK:
				if (quality == itemQualities.POOR && typePrice > 1f) {
					typePrice = 1f;
					materialPrice = 10f;
				} else
					materialPrice = 10f;
				break;
			case MULBERRY:
			case IRONWOOD:
				materialPrice = 30f;
				break;
			default:
				materialPrice = 10f;
				break;
		}
		float qualityPrice = 10f;
		switch (quality) {
			case INFERIOR: qualityPrice = 5f; break;
			// POOR and any unlisted quality both count as 1.
			case POOR: default: qualityPrice = 1f; break;
			case FINE: qualityPrice = 20f; break;
			case EXQUISITE: qualityPrice = 25f; break;
			case SUPERIOR: qualityPrice = 15f; break;
			case AVERAGE: qualityPrice = 10f; break;
		}
		
		float effectsPrice = 1f;
		
		if (baseFireDmg > 0f) {
			// Each element is valued on base*3 + max, split at a cap of 6. Only the part up to the
			// cap is scaled by elementWeight; the excess is never damped. Example: base 1 and max
			// 5 give 8, so adjMax is 6 and excess is 2. The factor is then (1+3)*(1+1) = 8, or
			// (1+0.6)*2 = 3.2 for a staff or wand.
			float adjMax = 6f > baseFireDmg*3f + maxFireDmg ? baseFireDmg*3f + maxFireDmg : 6f; // get max up to cap
			float excess = (baseFireDmg*3f + maxFireDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		if (baseIceDmg > 0f) {
			float adjMax = 6f > baseIceDmg*3f + maxIceDmg ? baseIceDmg*3f + maxIceDmg : 6f; // get max up to cap
			float excess = (baseIceDmg*3f + maxIceDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		if (baseShockDmg > 0f) {
			float adjMax = 6f > baseShockDmg*3f + maxShockDmg ? baseShockDmg*3f + maxShockDmg : 6f; // get max up to cap
			float excess = (baseShockDmg*3f + maxShockDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		if (basePoisonDmg > 0f) {
			float adjMax = 6f > basePoisonDmg*3f + maxPoisonDmg ? basePoisonDmg*3f + maxPoisonDmg : 6f; // get max up to cap
			float excess = (basePoisonDmg*3f + maxPoisonDmg) - adjMax; // get max over cap
			effectsPrice = effectsPrice * (1f + adjMax*0.5f*elementWeight) * (1f + (excess < 0f ? 0f : excess)*0.5f);
		}
		// Resists are tested with != 0, so negative values lower the price instead of being
		// ignored.
		if (fireResist != 0f)
			effectsPrice *= 1f + 25f * fireResist;
		if (iceResist != 0f)
			effectsPrice *= 1f + 25f * iceResist;
		if (shockResist != 0f)
			effectsPrice *= 1f + 25f * shockResist;
		if (poisonResist != 0f)
			effectsPrice *= 1f + 25f * poisonResist;
		if (magicResist != 0f)
			effectsPrice *= 1f + 25f * magicResist;
		if (bleedRate > 0f)
			effectsPrice *= 1f + 35f * bleedRate;
		if (slowRate > 0f)
			effectsPrice *= 1f + 35f * slowRate;
		if (weakRate > 0f)
			effectsPrice *= 1f + 35f * weakRate;
		if (stunRate > 0f)
			effectsPrice *= 1f + 35f * stunRate;
		if (blindRate > 0f)
			effectsPrice *= 1f + 35f * blindRate;
		if (panicRate > 0f)
			effectsPrice *= 1f + 35f * panicRate;
		if (sleepRate > 0f)
			effectsPrice *= 1f + 35f * sleepRate;
		if (confuseRate > 0f)
			effectsPrice *= 1f + 35f * confuseRate;
		if (knockdownRate > 0f)
			effectsPrice *= 1f + 35f * knockdownRate;
		if (MTAccuracyMod > 0)
			effectsPrice *= 1f + MTAccuracyMod * 0.125f;
		if (MTDmgBonus > 0)
			effectsPrice *= 1f + MTDmgBonus * 0.25f;
		if (accuracyMod > 0)
			effectsPrice *= 1f + accuracyMod * 1f;
		if (baseMeleeDmg > 0 || maxMeleeDmg > 0)
			effectsPrice *= 1f + (baseMeleeDmg + maxMeleeDmg)* 1f;
		// The holy mods are scaled by 100 first, so holyAccMod 0.08 doubles the factor.
		if (holyAccMod > 0)
			effectsPrice *= 1f + holyAccMod * 100 * 0.125f;
		if (holyDmgMod > 0)
			effectsPrice *= 1f + holyDmgMod * 100 * 0.25f;
		// spirit must not be null here, since unboxing a null Boolean throws a
		// NullPointerException. When true, the whole effects factor is multiplied by 35.5.
		if (spirit)
			effectsPrice *= 35.5f;
		// Lighting adds no value to wands or staves.
		float litEffectsPrice = effectsPrice;
		if (lighting > 0f && weaponType != weaponTypes.WAND &&
			weaponType != weaponTypes.STAFF)
			litEffectsPrice = effectsPrice * (1f + lighting * 2f);
		// The price is a product of factors, so any zero factor makes it 0. That happens for every
		// type the switch does not list, and for shields of an unlisted shieldType. The cast
		// truncates. Example: an AVERAGE STEEL one-handed sword of an unlisted rarity with no
		// effects gives 1*1*23*10*3*1 = 690.
		return (int)(typePrice * basePrice * materialPrice * qualityPrice * 3f * litEffectsPrice); 
	}

	@Override
	public String getItemType() {
		return weaponType.toString();
	}

	/**
	 * Builds a lower-case icon name. Example: TWO_HANDED_SWORD becomes weapon_2h_sword_icon and
	 * ONE_HANDED_AXE becomes weapon_axe_icon. Types not listed, such as SLING, TORCH and SHIELD,
	 * get an empty string.
	 */
	public String getIconName() {
		switch (weaponType) {
			case DAGGER: 
			case MACE: case CLUB: case ONE_HANDED_AXE: case ONE_HANDED_SWORD: 
			case ONE_HANDED_HAMMER: case TWO_HANDED_SWORD: case TWO_HANDED_AXE: 
			case TWO_HANDED_HAMMER: case TWO_HANDED_MACE: case BOW: case CROSSBOW:
			case POLEARM: case SPEAR: case SLINGSHOT: case STAFF: 
			case WAND:	return ("weapon_" + weaponType.toString()
									.replace("TWO_HANDED_", "2H_")
									.replace("ONE_HANDED_", "")
									.replace(" ", "_") + "_icon").toLowerCase();
			default: return "";
		}
	}
	
	public int getBaseDmg() {
		float materialMod = 1f;
		switch (weaponMaterial) {
			case MAHOGANY: materialMod = 1.5f; break;
			case HICKORY: materialMod = 1.25f; break;
			case ASH: materialMod = 1.5f; break;
			case ROSEWOOD: materialMod = 1.75f; break;
			case IRONWOOD: materialMod = 2f; break;
			case MULBERRY: materialMod = 2f; break;
			case BRONZE: materialMod = 1.35f; break;
			case STEEL: materialMod = 1.6f; break;
			case LAVA_FORGED: materialMod = 2f; break;
			case IRON: 
			default: materialMod = 1f; break;
		}
		float qualityMod = 2f;
		switch (quality) {
			case INFERIOR: qualityMod = 1.25f; break;
			case POOR: qualityMod = 1f; break;
			case SUPERIOR: qualityMod = 1.75f; break;
			case FINE: qualityMod = 2f; break;
			case EXQUISITE: qualityMod = 2.25f; break;
			case AVERAGE: qualityMod = 1.5f; break;
			default: qualityMod = 1f; break;
		}
		// This works out to qualityMod*materialMod. Example: FINE STEEL gives 2*1.6 = 3.2, so a
		// one-handed sword gets (int)(3*3.2) = 9 before baseMeleeDmg.
		float adjQualityMod = 1f + (qualityMod*materialMod - 1f)*1f;
		float base = 0f;
		switch (weaponType) {
			case ONE_HANDED_SWORD:
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER:
			case SPEAR:
			case CROSSBOW: base = 3f; break;
			case MACE:
			case CLUB: base = 2f; break;
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:
			case TWO_HANDED_HAMMER:
			case TWO_HANDED_MACE:
			case POLEARM: base = 5f; break;
			case DAGGER:
			case BOW:
			case SLINGSHOT:
			case SLING:
			case STAFF:
			case TORCH: base = 1f; break;
			case WAND:
				// A wand with fire, ice or shock base damage, permanent or temporary, deals no
				// physical damage. Poison is not checked.
				if (tempBaseFireDmg + baseFireDmg > 0 || tempBaseIceDmg + baseIceDmg > 0
						|| tempBaseShockDmg + baseShockDmg > 0) {
					base = 0f; // damage comes from the elemental effect
					break;
				}
				base = 1f;
				break;
			default: base = 0f; break;
		}
		// The temporary mod applies only while the timer runs, and it scales only the type base,
		// not baseMeleeDmg.
		if (meleeDmgStatus > 0)
			base *= 1f + tempBaseMeleeDmgMod;
		return (int) (base*adjQualityMod + baseMeleeDmg);
	} 

	public int getMaxDmg() {
		float base = 0f;
		switch (weaponType) {
			case ONE_HANDED_SWORD: base = 7f; break;
			case TWO_HANDED_SWORD: base = 10f; break;
			case ONE_HANDED_AXE: base = 6f; break;
			case TWO_HANDED_AXE: base = 10f; break;
			case DAGGER: base = 4f; break;	
			case MACE: base = 8f; break;
			case CLUB: base = 5f; break;
			case ONE_HANDED_HAMMER: base = 6f; break;
			case TWO_HANDED_HAMMER: base = 10f; break;
			case TWO_HANDED_MACE: base = 10f; break;
			case BOW: base = 4f; break;
			case CROSSBOW: base = 8f; break;			
			case POLEARM: base = 9f; break;
			case SPEAR: base = 6f; break;	
			case SLINGSHOT:
			case SLING:
			case STAFF: base = 3f; break;
			case TORCH: base = 2f; break;
			case WAND:
				if (tempBaseFireDmg + baseFireDmg > 0 || tempBaseIceDmg + baseIceDmg > 0
						|| tempBaseShockDmg + baseShockDmg > 0) {
					base = 0f; // damage comes from the elemental effect
					break;
				}
				base = 2f;
				break;
			default: base = 0f; break;
		}
		float materialMod = 1f;
		switch (weaponMaterial) {
			case MAHOGANY: materialMod = 1.5f; break;
			case HICKORY: materialMod = 1.25f; break;
			case ASH: materialMod = 1.5f; break;
			case ROSEWOOD: materialMod = 1.75f; break;
			case IRONWOOD: materialMod = 2f; break;
			case MULBERRY: materialMod = 2f; break;
			case BRONZE: materialMod = 1.35f; break;
			case STEEL: materialMod = 1.65f; break;
			case LAVA_FORGED: materialMod = 2f; break;
			case IRON: 
			default: materialMod = 1f; break;
		}
		float qualityMod = 2f;
		switch (quality) {
			case INFERIOR: qualityMod = 1.25f; break;
			case POOR: qualityMod = 1f; break;
			case SUPERIOR: qualityMod = 1.75f; break;
			case FINE: qualityMod = 2f; break;
			case EXQUISITE: qualityMod = 2.25f; break;
			case AVERAGE: qualityMod = 1.5f; break;
			default: qualityMod = 1f; break;
		}
		// Example: FINE STEEL one-handed sword gives 7*2*1.65 = 23.1, truncated to 23.
		float adjQualityMod = 1f + (qualityMod*materialMod - 1f)*1f;
		// This has the same timer rule as getBaseDmg, using tempMaxMeleeDmgMod.
		if (meleeDmgStatus > 0)
			base *= 1f + tempMaxMeleeDmgMod;
		return (int) (base*adjQualityMod + maxMeleeDmg); 
	} 
	
	/**
	 * The player flag must not be null, because it is unboxed in the comparison.
	 */
	public int getAccuracy(Boolean player) {
		float base = 0f;
		float dexBonus = 0f;
		switch (weaponType) {
			case ONE_HANDED_SWORD:
			case SLINGSHOT:
			case SLING: base = 5f;
						dexBonus = 5f;
						break;
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER: base = 5f;
									dexBonus = 7f;
									break;
			case CLUB:
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:
			case TWO_HANDED_HAMMER:
			case TWO_HANDED_MACE:
			case BOW:
			case SPEAR:
			case POLEARM: base = 5f;
						dexBonus = 0f;
						break;
			case MACE:
			case STAFF: base = 4f;
						dexBonus = 4f;
						break;
			case CROSSBOW: base = 5f;
							dexBonus = 10f;
							break;
			case WAND: base = 5f; 
						dexBonus = 25f;
						break;
			case DAGGER: base = 5f;
						dexBonus = 15f;
						break;
			case TORCH: base = 0f;
						dexBonus = 0f;
						break;
			default: base = 0f;
					dexBonus = 5f;
					break;
		}
		float materialMod = 1f;
		switch (weaponMaterial) {
			case MAHOGANY: materialMod = 1.5f; break;
			case HICKORY: materialMod = 1.25f; break;
			case ASH: materialMod = 1.25f; break;
			case ROSEWOOD: materialMod = 1.65f; break;
			case IRONWOOD: materialMod = 1.85f; break;
			case MULBERRY: materialMod = 1.5f; break;
			case BRONZE: materialMod = 1.25f; break;
			case STEEL: materialMod = 1.5f; break;
			case LAVA_FORGED: materialMod = 1.65f; break;
			case IRON: 
			default: materialMod = 1f; break;
		}
		// This switch has no default, so an unlisted quality keeps 1.
		float qualityMod = 1f;
		switch (quality) {
			case INFERIOR: qualityMod = 1.25f; break;
			case POOR: qualityMod = 1f; break;
			case SUPERIOR: qualityMod = 1.75f; break;
			case FINE: qualityMod = 2f; break;
			case EXQUISITE: qualityMod = 2.25f; break;
			case AVERAGE: qualityMod = 1.5f; break;
		}
		// The material and quality gain is tripled here, unlike the damage methods. Example: FINE
		// STEEL gives 1 + (2*1.5 - 1)*3 = 7, so a one-handed sword gets base 35.
		float adjQualityMod = 1f + (qualityMod*materialMod - 1f)*3f;
		base = base*adjQualityMod;
		// The setting must hold an Integer; any other type fails the cast.
		int difficulty = (Integer) ScreenManager.getInstance().
					getSetting(GameSettings.settingNames.DIFFICULTY);
		float enemyDexBonus = 0f;
		// The player gets 20 at difficulty 0, 10 at 2 and 0 at 4. Enemies gain 5 per level above 2
		// only. Example: the FINE STEEL sword above, held by the player at difficulty 2 with no
		// mods, gives 5+20+10+35 = 70.
		if (player == true) {
			// the player's bonus shrinks as the difficulty rises
			enemyDexBonus = (2 - difficulty)*5f + 10f;
		} else {
			// on higher difficulties enemies get a bonus
			if (difficulty > 2)
				enemyDexBonus = (difficulty - 2)*5f;	
		}
		return (int) (dexBonus + 20f + enemyDexBonus + (base + 
				(((accuracyStatus > 0 ? 
						// add the status mod to base acc if timer is on
						accuracyMod + tempAccuracyMod : 
							accuracyMod)))));
	}

	public int getRawBonus() {
		int base = 0;
		switch (weaponType) {
			case TWO_HANDED_MACE:
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:
			case TWO_HANDED_HAMMER: base = 25; break;
			case MACE:
			case ONE_HANDED_SWORD: 
			case POLEARM: base = 15; break;
			case CROSSBOW: base = 20; break;
			case ONE_HANDED_AXE:
			case ONE_HANDED_HAMMER: base = 10; break;
			default: base = 0; break;
		}
		// tempRawBonus is added with no timer check, and the float sum is truncated.
		return (int) (base + rawBonus + tempRawBonus);
	}
	
	/**
	 * Only spears can share the back with a shield.
	 */
	public Boolean canShareBackWithShield(){
		switch (weaponType) {
			case SPEAR:	return true;
			default: return false;			
		}
	}
	
	/**
	 * One- and two-handed weapons alike return PRIMARY; BOTH is never returned here. Daggers and
	 * torches are AVAILABLE, and unlisted types fall back to PRIMARY.
	 */
	public weaponSlots getWeaponSlot() {
		switch (weaponType) {
			case ONE_HANDED_HAMMER:
			case ONE_HANDED_AXE:
			case ONE_HANDED_SWORD: 
			case MACE: 
			case CLUB:	return weaponSlots.PRIMARY;
			case WAND:
			case CROSSBOW: return weaponSlots.PRIMARY;
			case BOW:
			case SLINGSHOT:
			case SLING: return weaponSlots.SECONDARY;
			case SHIELD: return weaponSlots.SHIELD;
			case STAFF: 
			case TWO_HANDED_HAMMER:		
			case TWO_HANDED_MACE:			
			case TWO_HANDED_SWORD:
			case TWO_HANDED_AXE:		
			case SPEAR:	
			case POLEARM: return weaponSlots.PRIMARY;			
			case DAGGER:
			case TORCH: return weaponSlots.AVAILABLE;
			default: return weaponSlots.PRIMARY;
		}
	}	
}
