package com.elnofen;

import com.esotericsoftware.kryo.KryoSerializable;

public class Weapon extends Item implements KryoSerializable {
    public float baseFireDmg, baseIceDmg, basePoisonDmg, baseShockDmg;
    public float slowRate, weakRate, stunRate, knockdownRate, sleepRate, blindRate, panicRate, confuseRate;
    public float tempBaseFireDmg, tempBaseIceDmg, tempBasePoisonDmg, tempBaseShockDmg;   
    public float tempSlowRate, tempWeakRate, tempStunRate, tempKnockdownRate, tempSleepRate, tempBlindRate, tempPanicRate, tempConfuseRate;
    
    private int range;
    public int tempRange;
    
    public int fireStatus, iceStatus, shockStatus, poisonStatus;
    
    public float armorDamageMultiplier;
    public int armorDamageMultiplierStatus;
    
    public Boolean spirit; //spiritual weapon
    public int spiritStatus;
    private String overlayName;
    
    public enum storageArea{
        NONE, BACK, HIP;
    }
    
    public enum weaponTypes{
        NOTHING, ONE_HANDED_SWORD, TWO_HANDED_SWORD, ONE_HANDED_AXE, TWO_HANDED_AXE, DAGGER,
        MACE, TWO_HANDED_MACE, CLUB, ONE_HANDED_HAMMER, TWO_HANDED_HAMMER, POLEARM, 
        SPEAR, BOW, CROSSBOW, STAFF, WAND, SLINGSHOT, SLING, CLAW, SPIKE, 
        BITE, BLUNT, KICK, NECROTIC, SHIELD, TORCH, OTHER;
    } 
    
    public weaponTypes weaponType;
    public shieldTypes shieldType;
    public weaponMaterials weaponMaterial;    
    
    /**
     * Each base value is summed with its temp counterpart, so a negative temp value can cancel a
     * base value. spirit is a Boolean and is unboxed here, so it must not be null.
     */
    public Boolean doesNonPhysicalDamage(){
        if (spirit || spiritStatus > 0) return true;
        if (baseFireDmg + tempBaseFireDmg > 0) return true;
        if (baseIceDmg + tempBaseIceDmg > 0) return true;
        if (baseShockDmg + tempBaseShockDmg > 0) return true;
        if (basePoisonDmg + tempBasePoisonDmg > 0) return true;
        if (slowRate + tempSlowRate > 0) return true;
        if (weakRate + tempWeakRate > 0) return true;
        if (stunRate + tempStunRate > 0) return true;
        if (blindRate + tempBlindRate > 0) return true;
        if (panicRate + tempPanicRate > 0) return true;
        if (sleepRate + tempSleepRate > 0) return true;
        if (confuseRate + tempConfuseRate > 0) return true;
        if (knockdownRate + tempKnockdownRate > 0) return true;
        
        return false;
    }
    
    /**
     * Only spirit and the four elemental damages count here. Status rates such as stun or sleep do
     * not, unlike in doesNonPhysicalDamage.
     */
    public Boolean worksOnSpirits(){
        if (spirit || spiritStatus > 0) return true;
        if (baseFireDmg + tempBaseFireDmg > 0) return true;
        if (baseIceDmg + tempBaseIceDmg > 0) return true;
        if (baseShockDmg + tempBaseShockDmg > 0) return true;
        if (basePoisonDmg + tempBasePoisonDmg > 0) return true;
        return false;
    }

    /**
     * Only STAFF returns false. Every other type, including always-ranged ones, returns true.
     */
    public Boolean meleeDamageWhenRanged(){
        switch(weaponType){
            case STAFF: return false;
            default: return true;
        }
    }

    /**
     * STAFF is ranged here but not in alwaysRangedWeapon and is also melee in isMeleeWeapon, which
     * makes it the one dual-use type.
     */
    public Boolean isRangedWeapon(){
        switch(weaponType){
            case BOW: case SLING: case SLINGSHOT: case CROSSBOW: case STAFF: case WAND:
                return true;
            default:
                return false;
        }
    }

    public Boolean alwaysRangedWeapon(){
        switch(weaponType){
            case BOW: case SLING: case SLINGSHOT: case CROSSBOW: case WAND:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * This is an exclusion list, so every type not named here is melee, including BITE, CLAW,
     * NECROTIC, TORCH and OTHER.
     */
    public Boolean isMeleeWeapon(){
        switch(weaponType){
            case NOTHING: case BOW: case SLING: case SLINGSHOT: case CROSSBOW: case WAND: case SHIELD:
                return false;
            default:
                return true;
        }
    }
    
    /**
     * isBreaker returns the same result as isMeleeWeapon.
     */
    public Boolean isBreaker(){
        return isMeleeWeapon();
    }

    
    /**
     * This set differs from closeOffHand and the two-handed animation sets. For example, BOW and
     * SLINGSHOT are two-handed but do not close the off hand.
     */
    public Boolean isTwoHanded(){
        switch(weaponType){
            case TWO_HANDED_AXE: case TWO_HANDED_HAMMER: case TWO_HANDED_MACE: case TWO_HANDED_SWORD: case BOW: case SLINGSHOT: case STAFF: case POLEARM: case CROSSBOW:
                return true;
            default:
                return false;
        }
    }
    
    public Boolean isMetal(){
        switch(weaponMaterial){
            case STEEL: case IRON: case BRONZE: case LAVA_FORGED:
                return true;
            default:
                return false;
        }
    }    
    

    
    
    public Boolean isBladedWeapon(){
        switch(weaponType){
            case ONE_HANDED_SWORD: case ONE_HANDED_AXE: case TWO_HANDED_SWORD: case TWO_HANDED_AXE: case POLEARM: case DAGGER: 
                return true;
            default:
                return false;
        }
    }
    
    public Boolean isBluntWeapon(){
        switch(weaponType){
            case TWO_HANDED_HAMMER: case ONE_HANDED_HAMMER: case CLUB: case MACE: case TWO_HANDED_MACE: case STAFF: case CROSSBOW: case BLUNT: case KICK: case TORCH: 
                return true;
            default:
                return false;
        }
    }
    
    public Boolean isSharpWeapon(){
        switch(weaponType){
            case ONE_HANDED_AXE: case TWO_HANDED_AXE: case ONE_HANDED_SWORD: case TWO_HANDED_SWORD: case BITE: case SPIKE: case CLAW: case DAGGER: case POLEARM: case SPEAR: case BOW: case CROSSBOW: 
                return true;
            default:
                return false;
        }
    }
    
    /**
     * The default branch returns HIP, which also covers NOTHING, WAND, SLING, SLINGSHOT, BITE and
     * OTHER.
     */
    public Weapon.storageArea getStorageArea(){
        switch(weaponType){
            case TWO_HANDED_SWORD: case TWO_HANDED_AXE: case POLEARM: case BOW: case TWO_HANDED_HAMMER: case STAFF: case TWO_HANDED_MACE: case CROSSBOW: case SPEAR: case SHIELD: 
                return Weapon.storageArea.BACK;
            case KICK: case CLAW: case SPIKE: case BLUNT: case NECROTIC: case TORCH:
                return Weapon.storageArea.NONE;
            default:
                return Weapon.storageArea.HIP;
        }        
    }
    
    public Boolean closeOffHand(){
        switch(weaponType){
            case TWO_HANDED_AXE: case POLEARM: case TWO_HANDED_HAMMER: case STAFF: case TWO_HANDED_MACE: case CROSSBOW: 
                return true;
            default:
                return false;
        }
    }
    
    public Boolean usesTwoHandedAnimations(){
        switch(weaponType){
            case TWO_HANDED_AXE: case TWO_HANDED_HAMMER: case STAFF: case TWO_HANDED_MACE: case POLEARM: case TWO_HANDED_SWORD:
                return true;
            default:
                return false;
        }
    }  


    public Boolean usesTwoHandedIdleAnimation(){
        switch(weaponType){
            case TWO_HANDED_AXE: case TWO_HANDED_MACE: case STAFF: case TWO_HANDED_HAMMER: case POLEARM:
                return true;
            default:
                return false;
        }
    }      
    
    public Boolean usesCBIdleAnimation(){
        switch(weaponType){
            case CROSSBOW:
                return true;
            default:
                return false;
        }
    }
    
    public Boolean usesTwoHandedGrip(){
        switch(weaponType){
            case TWO_HANDED_SWORD:
                return true;
            default:
                return false;
        }
    }
    
    public Boolean isDualUse(){
        if (weaponType == weaponTypes.STAFF) return true;
        return false;
    }
    
    public Boolean isDualWield(){
        if (weaponType == weaponTypes.DAGGER) return true;
        return false;
    }
    
    public Boolean isOneHandedMelee(){
        switch(weaponType){            
            case ONE_HANDED_AXE: case ONE_HANDED_HAMMER: case ONE_HANDED_SWORD: case MACE: case CLUB: case DAGGER: case SPEAR: case TORCH:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * This is the same set as isOneHandedMelee except SPEAR, which is one-handed but cannot be
     * dual-wielded.
     */
    public Boolean permitsDualWield(){
        switch(weaponType){            
            case ONE_HANDED_AXE: case ONE_HANDED_HAMMER: case ONE_HANDED_SWORD: case MACE: case CLUB: case DAGGER: case TORCH://dual wield
                return true;
            default:
                return false;
        }
    }    
    
    /**
     * Two-handed hammers and maces are the only types shifted by a positive amount; the other
     * listed types are shifted by a negative amount or by 0.
     */
    public int getOverlayYOffset(){
        switch(weaponType){            
            case DAGGER:
                return -60;
            case ONE_HANDED_HAMMER:
                return -15;
            case CLUB:
                return -45;
            case MACE: case WAND:
                return -30;
            case POLEARM:
                return -40;
            case TWO_HANDED_AXE:
                return -150;
            case TWO_HANDED_HAMMER: case TWO_HANDED_MACE:
                return 220;
            case SPEAR:
                return 0;
            default:
                return 0;
        }
    }
    
    public int getOverlayYOffsetThumbnail(){
        switch(weaponType){            
            case ONE_HANDED_AXE:
                return -20;
            case CLUB:
                return 30;
            case SPIKE:
                return 0;
            case MACE:
            case WAND:
                return -30;
            case TWO_HANDED_SWORD: case STAFF: case POLEARM:
                return -80;
            case TWO_HANDED_HAMMER: case TWO_HANDED_MACE:
                return -290;
            case SPEAR:
                return -110;
            case DAGGER:
                return 60;
            default:
                return 0;
        }
    }    
    
    public int getOverlayXOffset(){
        switch(weaponType){            
            case DAGGER:
                return 20;
            case ONE_HANDED_AXE: case TWO_HANDED_AXE: case POLEARM:
                return 80;
            case ONE_HANDED_HAMMER: case TWO_HANDED_HAMMER:
                // Hammers are shifted only when fire damage, including the temp bonus, is above 0.
                if (baseFireDmg + tempBaseFireDmg > 0) return 50;
                return 0;
            default:
                return 0;
        }
    }

    public void setOverlayName(String name){
        overlayName = name;
    }
    
    /**
     * An empty overlayName means the name is derived from the weapon's elements; any other value
     * is returned as set. overlayName must be set before this is called, since equals is called on
     * it.
     */
    public String getOverlayName(){
        if(!overlayName.equals("")) return overlayName;
        
        String toReturn;
        
        // Checks run in a fixed order, so a weapon with both shock and fire shows LIGHTNING. Only
        // base values and the status counters are read here; temp damage bonuses are ignored.
        if (baseShockDmg > 0 || shockStatus > 0){
            toReturn = "LIGHTNING";
        }else if(baseFireDmg > 0 || fireStatus > 0){
            toReturn = "FIRE";
        }else if(baseIceDmg > 0 || iceStatus > 0){
            toReturn = "ICE";
        }else if(basePoisonDmg > 0 || poisonStatus > 0){
            toReturn = "POISON";
        }else if(armorDamageMultiplier > 0 || armorDamageMultiplierStatus > 0){
            toReturn = "ACID";
        }else{
            toReturn = "";
        }


        // For example, a MACE with fire damage yields "FIRE_1H", and a ONE_HANDED_SWORD yields the
        // bare "FIRE". Types not listed discard the element and return "".
        if(!toReturn.equals("")){
            switch(weaponType){            
                case CLUB:case MACE:case DAGGER: case ONE_HANDED_AXE:
                    toReturn += "_1H";
                    break;
                case TWO_HANDED_AXE: case TWO_HANDED_MACE: case STAFF: case SPEAR: case POLEARM:
                    toReturn += "_STAFF";
                    break;
                case TWO_HANDED_SWORD:
                    toReturn += "_2H";
                    break;
                case ONE_HANDED_SWORD:
                    toReturn += "";
                    break;
                case TWO_HANDED_HAMMER: case ONE_HANDED_HAMMER:
                    toReturn += "_SIDE";
                    break;
                default:
                    toReturn = "";
                    break;
            }
        }
        
        return toReturn;
    }
    
    /**
     * Only the private range is added here, not tempRange. Every other type reaches exactly 1
     * tile.
     */
    public int getMeleeRange(){
        switch(weaponType){            
            case SPEAR: case POLEARM:
                return 2 + range;
            default:
                return 1;
        }
    }
    
    /**
     * SPEAR and POLEARM always return 2, and types not listed return 1; neither result uses
     * material, quality, range or tempRange. This differs from getMeleeRange, which adds range for
     * the same two types.
     */
    public int getRange(){
        float baseRange = 4;
        
        switch(weaponType){            
            case SPEAR: case POLEARM: 
                return 2;
            case CROSSBOW:
                baseRange = 3;
                break;
            case BOW: case WAND:
                baseRange = 5;            
                break;
            case SLINGSHOT: case STAFF:
                break;
            case SLING:
                baseRange = 0;        
                break;
            default:
                return 1;
        }
        
        float materialFactor = 1.0f;
        float qualityFactor = 1.0f;

        switch(weaponMaterial){
            case MULBERRY: case MAHOGANY:
                materialFactor = 1.5f;
                break;
            case ROSEWOOD:
                materialFactor = 1.75f;
                break;
            case IRONWOOD:
                materialFactor = 2.0f;
                break;
            case ASH: case HICKORY:
                materialFactor = 1.25f;
                break;

        }
        
        // A quality not listed keeps factor 1.0. A null quality makes this switch throw
        // NullPointerException, like a null weaponType in every switch of this class.
        switch (quality){
            case FINE:
                qualityFactor = 1.4f;
                break;            
            case AVERAGE:
                qualityFactor = 1.2f;
                break;
            case INFERIOR:
                qualityFactor = 1.1f;
                break;
            case SUPERIOR:
                qualityFactor = 1.3f;
                break;
            case EXQUISITE:
                qualityFactor = 1.5f;
                break;                
        }  
        
        // The cast truncates after range and tempRange are added. For example, CROSSBOW (3) of ASH
        // (1.25) at AVERAGE (1.2) gives 3 * 1.2 * 1.25 = 4.5, plus range 0 and tempRange 0, so 4.
        // SLING starts at 0, so only range + tempRange count.
        return (int)((float)(baseRange) * qualityFactor * materialFactor + range + tempRange);
    }    
    

    public float getBlocking(){
        float baseFactor = 1.0f;
        float materialFactor = 1.0f;
        float qualityFactor = 1.0f;

        switch (weaponType){
            case SHIELD:
                switch (shieldType){
                    case BUCKLER:
                        baseFactor = 0.7f;
                        break;
                    case SMALL:
                        baseFactor = 0.8f;
                        break;
                    case MEDIUM:
                        baseFactor = 1.0f;
                        break;
                    case LARGE:
                        baseFactor = 1.3f;
                        break;
                    case TOWER:
                        baseFactor = 1.5f;
                        break;
                    case ASPIS:
                        baseFactor = 1.2f;
                        break;
                    default:
                        baseFactor = 0.0f;
                        break;
                }
                
                // shield material factor, keyed by the material's ordinal
                switch (weaponMaterial.ordinal()){
                    case 0: case 10:
                        materialFactor = 1.6f;
                        break;
                    case 1:
                        materialFactor = 1.8f;
                        break;
                    case 2: case 11:
                        materialFactor = 2.0f;
                        break;
                    case 3:
                        materialFactor = 2.5f;
                        break;
                    case 8:
                        materialFactor = 1.2f;
                        break;
                    case 9:
                        materialFactor = 1.4f;
                        break;
                }
                break;                
            case STAFF:
                baseFactor = 1.1f;
                materialFactor = 1.0f;
                break;
            case DAGGER:
                baseFactor = 1.0f;
                materialFactor = 0.3f;
                break;                
            case CROSSBOW:
                baseFactor = 1.0f;
                materialFactor = 0.3f;
                break;                
            case SPEAR: case TORCH:
                baseFactor = 1.0f;
                materialFactor = 0.2f;
                break;
            case POLEARM:
                baseFactor = 1.0f;
                materialFactor = 0.6f;
                break;
            case CLUB: case MACE:
                baseFactor = 1.0f;
                materialFactor = 0.6f;
                break;
            case TWO_HANDED_SWORD:
                baseFactor = 1.0f;
                materialFactor = 0.8f;
                break;                
            case TWO_HANDED_HAMMER: case TWO_HANDED_MACE: case TWO_HANDED_AXE: case ONE_HANDED_SWORD:
                baseFactor = 1.0f;
                materialFactor = 0.7f;
                break;
            case ONE_HANDED_AXE: case ONE_HANDED_HAMMER:
                baseFactor = 1.0f;
                materialFactor = 0.5f;
                break;
            default:
                baseFactor = 0.0f;
        }
        
        
        
        switch (quality){
            case INFERIOR:
                qualityFactor = 1.2f;
                break;
            case AVERAGE:
                qualityFactor = 1.4f;
                break;
            case SUPERIOR:
                qualityFactor = 1.6f;
                break;
            case FINE:
                qualityFactor = 1.8f;
                break;                
            case EXQUISITE:
                qualityFactor = 2.0f;
                break;                
        }
        
        // The product is truncated to a whole number before being returned as a float. For
        // example, MEDIUM (1.0) with ordinal 3 (2.5) at FINE (1.8) gives 1.0 * 2.5 * 1.8 * 6 =
        // 27.0, so 27. BUCKLER (0.7) with ordinal 0 (1.6) at INFERIOR (1.2) gives 8.064, so 8.
        // Types that reach the default branch have baseFactor 0 and always block 0.
        return (int)(baseFactor * materialFactor * qualityFactor * 6.0f);
    }    
    
    
    @Override
    public float getWeight(CharacterRenderer arenaClients, Library library){
        float toReturn = 3.0f;
        // 0.9 is kept only for ASH, YEW and LAVA_FORGED, which break out without changing it.
        // Every other unlisted material is reset to 1.0 by the default branch.
        float materialFactor = 0.9f;

        // A torch returns before the material step, so its 0.1 is final.
        if (weaponType == Weapon.weaponTypes.TORCH)return 0.1f;

        switch (weaponType){
            // NOTHING shares the default branch, so OTHER, BITE, CLAW and other unlisted types
            // also weigh 0.
            case NOTHING: default: toReturn = 0.0f; break;
            case DAGGER: case SLINGSHOT: case SLING: case WAND:
                toReturn = 0.3f;
                break;
            case ONE_HANDED_HAMMER: case ONE_HANDED_SWORD: case MACE:
                toReturn = 1.0f;
                break;
            case STAFF: case ONE_HANDED_AXE: case CROSSBOW:
                toReturn = 1.1f;
                break;
            case CLUB:
                toReturn = 0.7f;
                break;            
            case TWO_HANDED_AXE:
                toReturn = 1.6f;
                break;
            case TWO_HANDED_MACE:
                toReturn = 1.7f;
                break;
            case TWO_HANDED_HAMMER: case TWO_HANDED_SWORD:
                toReturn = 1.5f;
                break;
            case POLEARM:
                toReturn = 1.8f;
                break;
            case BOW:
                toReturn = 0.6f;
                break;
            case SPEAR:
                toReturn = 0.9f;
                break;
            case SHIELD:
                // A shieldType outside the listed sizes weighs 0.
                switch(shieldType){
                    case BUCKLER: toReturn = 1.5f; break;
                    case SMALL: toReturn = 2.5f; break;
                    case MEDIUM: case ASPIS: toReturn = 3.0f; break;
                    case LARGE: toReturn = 3.5f; break;
                    case TOWER: toReturn = 4.0f; break;
                    default: toReturn = 0.0f; break;
                }
        }
        
        switch (weaponMaterial){
            case IRON:
                materialFactor = 1.5f;
                break;
            case BRONZE: case IRONWOOD:
                materialFactor = 1.2f;
                break;
            case ASH: case YEW: case LAVA_FORGED:
                break;
            case MAHOGANY: case ROSEWOOD:
                materialFactor = 1.1f;
                break;
            default:
                materialFactor = 1.0f;
                break;
        }     
        
        
        // For example, ONE_HANDED_SWORD (1.0) of IRON (1.5) gives 1.0 * 1.5 * 4 = 6.0 before
        // round.
        return round(toReturn*materialFactor*4.0f, 1) ;
    }    
}
