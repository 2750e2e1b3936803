package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Ability definition. Animation strings hold one entry per attack in the queue, separated by ";".
 * Markers used: "_flip" (mirror), "_Offhand", "{Rn}" (random variant), "@" (weapon attack string),
 * and in end animations "[O]" (play on hit) and "[M]" (play on miss).
 */
public class Ability implements KryoSerializable
{
   public String animation, // animation to play (default is melee or spell
                            // cast animation)
         defenderAnimation, // animations to play on the defender
         endAnimation,
         triggeredSound, // sound that is played when the ability is
                         // triggered
         requires, // weapon required
         effect, // effect to show above the defender
         effectSound, // sound for the effect
         projectileSound, // projectile sound
         special,
         filePath;
   public int baseRange,
         areaOfEffect; // size for AoE damage
   /**
    * Only writable through setCooldown.
    */
   private int cooldown;
   public float basePoisonDmg; // the damage that will be taken from poison
   public float slowMod,
         weakMod,
         stunMod,
         blindMod,
         panicMod,
         sleepMod,
         charmMod,
         confuseMod,
         paralyzeMod,
         silentMod;
   /**
    * Boxed Booleans are unboxed by == and by if; a null field throws NullPointerException in those
    * checks.
    */
   public Boolean badForEnemies,
         defense,
         support,
         magic,
         immobilize,
         weaponDmg,
         staticInPlace,
         melee,
         ranged,
         moves,
         flask;
   /**
    * Package-private. It shares its name with canTargetDeepWater(int), which returns true first
    * when this flag is set.
    */
   Boolean canTargetDeepWater; // if this is set to true, the ability will be able
                               // to hit a target in deep water

   public void setCooldown(int cooldown)
   {
      this.cooldown = cooldown;
   }

   public float getBaseAccuracy(Boolean isEnemy, int abilityInQueue)
   {
      // Difficulty bonus from the setting. For the player side it is 0 up to setting 2, then 5 per
      // step, so setting 4 gives 10. For enemies it is 10 at setting 2, 10 per step below 2
      // (setting 0 gives 20), and 0 above 2.
      int difficultySetting = (Integer)ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
      float difficulty = 10f;
      if (isEnemy == false)
      {
         if (difficultySetting > 2)
            difficulty = (difficultySetting - 2) * 5f;
         else
            difficulty = 0;
      }
      else
      {
         if (difficultySetting <= 2)
         {
            if (difficultySetting < 2)
               difficulty = 10f * (2 - difficultySetting);
         }
         else
            difficulty = 0;
      }

      // status ailments use the strongest ailment modifier as their accuracy
      Boolean statusAilment = doesHealthDamage() == false &&
            !(basePoisonDmg > 0);
      if (statusAilment == false)
         return difficulty + 40f;

      // Each comparison uses the raw field, but the value kept comes from the queue-dependent
      // getter, so the result is the getter value of the largest raw modifier.
      float cslowMod = slowMod > 0? getSlowMod(abilityInQueue) : 0;
      if (weakMod > cslowMod)
         cslowMod = getWeakMod(abilityInQueue);
      if (stunMod > cslowMod)
         cslowMod = getStunMod(abilityInQueue);
      if (blindMod > cslowMod)
         cslowMod = getBlindMod(abilityInQueue);
      if (panicMod > cslowMod)
         cslowMod = getPanicMod(abilityInQueue);
      if (sleepMod > cslowMod)
         cslowMod = getSleepMod(abilityInQueue);
      if (confuseMod > cslowMod)
         cslowMod = getConfuseMod(abilityInQueue);
      if (charmMod > cslowMod)
         cslowMod = getCharmMod(abilityInQueue);
      if (silentMod > cslowMod)
         cslowMod = getSilentMod(abilityInQueue);
      // Paralyze does not count toward accuracy when the ability already immobilizes.
      if (paralyzeMod > cslowMod && immobilize == false)
         cslowMod = getParalyzeMod(abilityInQueue);

      // A modifier of 0.3 gives 30 plus the difficulty bonus. If no modifier applies, the fallback
      // is the same 40 plus difficulty used for damaging abilities.
      if (cslowMod != 0)
         return cslowMod * 100 + difficulty;
      return difficulty + 40f;
   }

   /**
    * abilityInQueue is 1 to 3 for a single attack, or -1 for all three joined by ";". Weapon
    * animations are used only when no explicit animation is set and the ability deals weapon
    * damage. A missing weapon animation falls back to "Spell_Forward" if the character has it,
    * else "Cast_Spell".
    */
   public String getAnimationName(int abilityInQueue, CharacterRenderer activeCharacter, Boolean secondaryWeapon)
   {
      String singleAnimation = "Cast_Spell";

      Weapon gwfps = activeCharacter.getWeaponForPrimarySlot();
      if (gwfps == null)
         gwfps = activeCharacter.getWeaponForSecondarySlot();
      AttackString animations = new AttackString();
      if (gwfps != null)
         animations = gwfps.getAttackAnimation(activeCharacter.stats.canDualWield(), secondaryWeapon);

      if (animation.equals("") && gwfps != null && weaponDmg)
      {
         if (abilityInQueue == -1)
         {
            // all animations
            if (!animations.firstAttack.equals(""))
               singleAnimation = animations.firstAttack;
            else if (activeCharacter.animations.animationExists("Spell_Forward"))
               singleAnimation = "Spell_Forward";

            if (!animations.secondAttack.equals(""))
               singleAnimation += ";" + animations.secondAttack;
            else if (activeCharacter.animations.animationExists("Spell_Forward"))
               singleAnimation += ";Spell_Forward";
            else
               singleAnimation += ";" + "Cast_Spell";

            if (!animations.thirdAttack.equals(""))
               singleAnimation += ";" + animations.thirdAttack;
            else if (activeCharacter.animations.animationExists("Spell_Forward"))
               singleAnimation += ";Spell_Forward";
            else
               singleAnimation += ";" + "Cast_Spell";
         }
         else
         {
            switch (abilityInQueue)
            {
            case 1:
               if (animations.firstAttack.equals("") == false)
                  return animations.firstAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            case 2:
               if (animations.secondAttack.equals("") == false)
                  return animations.secondAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            case 3:
               if (animations.thirdAttack.equals("") == false)
                  return animations.thirdAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            // Any other index uses the first attack.
            default:
               if (animations.firstAttack.equals("") == false)
                  return animations.firstAttack;
               else if (activeCharacter.animations.animationExists("Spell_Forward"))
                  singleAnimation = "Spell_Forward";
               break;
            }
         }
      }
      else if (animation.equals("") == false)
      {
         // animation (based on attack index)
         Boolean weaponSwap = animation.contains("_Offhand");
         Log.i("Ability", "wpnswap => " + String.valueOf(weaponSwap)  + " (animation=" + animation +
                  ", gwfp is null=" + (activeCharacter.getWeaponForPrimarySlot() == null) + ")");

         // "_flip" markers are stripped here; getAnimationFlip reads them from the unstripped
         // string.
         String[] animationSet = animation.replace("_flip", "").split(";");

         // If there is no entry for this attack, the result is empty, with no fallback.
         if (animationSet.length > abilityInQueue - 1)
         {
            // Attack 3 and later plays every entry from the third one onward, joined by ";".
            if (abilityInQueue >= 3)
            {
               singleAnimation = "";
               for (int n = 2; n < animationSet.length; n++)
               {
                  if (!singleAnimation.equals(""))
                     singleAnimation += ";";
                  singleAnimation += replaceRandomizer(animationSet[n]);
                  // The offhand variant is kept only when a primary weapon is held without dual
                  // wielding (a secondary weapon and no shield).
                  if (weaponSwap)
                  {
                     if (activeCharacter.getWeaponForPrimarySlot() == null)
                        singleAnimation = singleAnimation.replace("_Offhand", "");
                     else
                     {
                        if (activeCharacter.getWeaponForSecondarySlot() != null && activeCharacter.getShield() == null)
                        {
                           // they are dual wielding, remove "_offhand"
                           singleAnimation = singleAnimation.replace("_Offhand", "");
                        }
                     }
                     // "_flip" is inserted before each separator.
                     if (activeCharacter.isFlipped())
                        singleAnimation = singleAnimation.replace(";", "_flip;");
                  }
               }
            }
            else
            {
               singleAnimation = replaceRandomizer(animationSet[abilityInQueue - 1]);
               if (weaponSwap)
               {
                  if (activeCharacter.getWeaponForPrimarySlot() == null)
                     singleAnimation = singleAnimation.replace("_Offhand", "");
                  else
                  {
                     if (activeCharacter.getWeaponForSecondarySlot() != null && activeCharacter.getShield() == null)
                     {
                        // they are dual wielding, remove "_offhand"
                        singleAnimation = singleAnimation.replace("_Offhand", "");
                     }
                  }
                  if (activeCharacter.isFlipped())
                     singleAnimation = singleAnimation.replace(";", "_flip;");
               }
            }
         }
         else
            return "";
      }
      else if (activeCharacter.animations.animationExists("Spell_Forward"))
         singleAnimation = "Spell_Forward";

      // "@" is resolved after the randomizer and offhand handling, so it may appear inside any
      // entry.
      if (gwfps != null)
         singleAnimation = singleAnimation.replace("@", gwfps.getAttackString(activeCharacter.isDualWielding()));
      else
         singleAnimation = singleAnimation.replace("@", "Attack");

      if (gwfps != null)
      {
         // Two-handed weapons keep only the first animation and prefer a "_2H_Grip" variant when
         // the character has one.
         if (gwfps.usesTwoHandedGrip() == true)
         {
            // only the first animation is kept for two-handed weapons
            String[] animationSet = singleAnimation.split(";");
            if (animationSet.length > 0)
            {
               String animationTemp = animationSet[0];
               if (animationTemp.contains("2H_Grip") == false)
               {
                  String animationAlt2 = animationTemp + "_2H_Grip";
                  if (activeCharacter.animations.animationExists(animationAlt2))
                  {
                     return "" + animationAlt2;
                  }
               }
               return "" + animationTemp;
            }
         }
         else if (gwfps.usesTwoHandedAnimations() == true)
         {
            String[] animationSet = singleAnimation.split(";");
            if (animationSet.length > 0)
            {
               String animationTemp = animationSet[0];
               if (animationTemp.contains("2H") == false)
               {
                  String animationAlt2 = animationTemp + "_2H";
                  if (activeCharacter.animations.animationExists(animationAlt2))
                     singleAnimation = "" + animationAlt2;
                  else
                     singleAnimation = "" + animationTemp;
               }
               else
                  singleAnimation = "" + animationTemp;
            }
         }

      }

      return singleAnimation;
   }

   public String getDefenderAnimation(int abilityIndex, CharacterRenderer activeCharacterRenderer, CharacterRenderer target)
   {
      // A hostile-type support or defense ability cast on an ally plays the target's own attack
      // animation instead of defender animations.
      if (this.badForEnemies == true &&
            target.isMyAlly(activeCharacterRenderer) &&
            (support || defense)) // is a good thing for the group
         return getAnimationName(abilityIndex, target, false);
      String defenderAnims = "";
      if (defenderAnimation.equals("") == false)
      {
         Log.i("Ability", "ability.defenderAnimaion=" + defenderAnimation);
         // Only entries the target can play are kept; missing ones are logged and skipped. If none
         // exist, the result is empty.
         String[] allDefenderAnims = defenderAnimation.split(";");
         for (String s : allDefenderAnims)
         {
            if (target.animations.animationExists(s))
            {
               if (!defenderAnims.equals(""))
                  defenderAnims += ";";
               defenderAnims += s;
               // "_flip" is added only when the flipped variant exists for the target.
               if (target.isFlipped() && target.animations.animationExists(s + "_flip"))
                  defenderAnims += "_flip";
            }
            else
               Log.i("Ability", "   animation " + s + " doesn't exist!");
         }
         Log.i("Ability", "Adding defender animations to " + target.stats.getCharacterName() + ": " + defenderAnims);
      }
      return defenderAnims;
   }

   public String replaceRandomizer(String inputAnimName)
   {
      String newAnimName = inputAnimName;
      if (newAnimName.contains("{R"))
      {
         // A "{Rn}" token is replaced by a random number from 0 to n inclusive, and 0 removes the
         // token. For example, "Hit{R2}" gives "Hit", "Hit1" or "Hit2". The closing brace is the
         // first "}" in the name. A non-numeric n throws NumberFormatException.
         int i = newAnimName.indexOf("{R");
         int i1 = newAnimName.indexOf("}");
         // A token at index 0 is left untouched because i must be greater than 0.
         if (i > 0 && i1 > 0)
         {
            String s = newAnimName.substring(i + 2, i1);
            Log.i("Ability", "i=" + i + " i1=" + i1 + " s=" + s);
            int randomId = MathUtils.random(Integer.valueOf(s));
            if (randomId == 0)
            {
               newAnimName = newAnimName.replace("{R" + s + "}", "");
            }
            else
            {
               newAnimName = newAnimName.replace("{R" + s + "}", randomId + "");
            }
            Log.i("Ability", "newAnimName=" + newAnimName);
         }
      }
      return newAnimName;
   }

   public Boolean getAnimationFlip(int attackIndex, CharacterRenderer activeRenderer, Boolean offhandAttack)
   {
      Weapon gwfps = activeRenderer.getWeaponForPrimarySlot();
      if (gwfps == null)
         gwfps = activeRenderer.getWeaponForSecondarySlot();

      // Weapon animations carry their own "_flip" marker. The index falls back to the first attack
      // in the same way as getAnimationName.
      if (animation.equals("") && gwfps != null && weaponDmg)
      {
         AttackString animations = gwfps.getAttackAnimation(activeRenderer.stats.canDualWield(), offhandAttack);
         switch (attackIndex)
         {
         case 1:
            return animations.firstAttack.contains("_flip");
         case 2:
            return animations.secondAttack.contains("_flip");
         case 3:
            return animations.thirdAttack.contains("_flip");
         }
         return animations.firstAttack.contains("_flip");
      }
      else
      {
         if (animation.equals(""))
            return false;
         // animation

         String[] animationSet = animation.split(";");
         if (animationSet.length > attackIndex - 1)
         {
            return (animationSet[attackIndex - 1]).contains("_flip");
         }
         else
            return false;
      }
   }

   /**
    * Entries prefixed "[O]" play only on a hit or critical, and "[M]" only on a miss. Unprefixed
    * entries always play. The prefix stays in the returned name. Any other result drops prefixed
    * entries.
    */
   public String getEndAnimationName(int abilityIndex, CharacterRenderer activeRenderer, CharacterRenderer.meleeResults result)
   {
      if (endAnimation.equals(""))
         return "";

      Weapon rhand = activeRenderer.getWeaponForPrimarySlot();
      if (rhand == null)
         rhand = activeRenderer.getWeaponForSecondarySlot();

      Boolean success = result == CharacterRenderer.meleeResults.HIT || result == CharacterRenderer.meleeResults.CRITICAL;
      Boolean fail    = result == CharacterRenderer.meleeResults.MISS;

      String animation = endAnimation.replace("_flip", "");
      String response = "";
      String[] animationSet = animation.split(";");
      if (animationSet.length > abilityIndex - 1)
      {
         // As with the start animation, attack 3 and later joins all entries from the third one
         // onward.
         if (abilityIndex >= 3)
         {
            response = "";
            for (int n = 2; n < animationSet.length; n++)
            {
               // need to determine if this is correct animation
               if (animationSet[n].startsWith("[O]"))
               {
                  if (success)
                  {
                     if (!response.equals(""))
                        response += ";";
                     response += animationSet[n];
                  }
               }
               else if (animationSet[n].startsWith("[M]"))
               {
                  if (fail)
                  {
                     if (!response.equals(""))
                        response += ";";
                     response += animationSet[n];
                  }
               }
               else
               {
                  if (!response.equals(""))
                     response += ";";
                  response += animationSet[n];
               }
            }
         }
         else
         {
            if ((animationSet[abilityIndex - 1]).startsWith("[O]"))
            {
               if (success)
                  response = animationSet[abilityIndex - 1];
            }
            else if ((animationSet[abilityIndex - 1]).startsWith("[M]"))
            {
               if (fail)
                  response = animationSet[abilityIndex - 1];
            }
            else
               response = animationSet[abilityIndex - 1];
         }
      }

      // The two-handed suffix is appended to the whole response, which can be several joined
      // entries, and only if that exact name exists.
      if (rhand != null)
      {
         if (rhand.usesTwoHandedGrip() == true)
         {
            if (response.contains("2H_Grip") == false)
            {
               String responseAlt = response + "_2H_Grip";
               if (activeRenderer.animations.animationExists(responseAlt))
                  response = responseAlt;
            }
         }
         else if (rhand.usesTwoHandedAnimations() == true)
         {
            if (response.contains("2H") == false)
            {
               String responseAlt = response + "_2H";
               if (activeRenderer.animations.animationExists(responseAlt))
                  response = responseAlt;
            }
         }
      }
      return response;
   }

   public Boolean getEndAnimationFlip(int abilityIndex, CharacterRenderer activeRenderer, CharacterRenderer.meleeResults result)
   {
      if (endAnimation.equals(""))
         return false;

      if (activeRenderer.getWeaponForPrimarySlot() == null)
         activeRenderer.getWeaponForSecondarySlot();

      Boolean success = result == CharacterRenderer.meleeResults.HIT || result == CharacterRenderer.meleeResults.CRITICAL;
      Boolean fail    = result == CharacterRenderer.meleeResults.MISS;

      String[] animationSet = endAnimation.split(";");
      // This checks only the entry at abilityIndex - 1, even for attack 3 and later.
      if (animationSet.length > abilityIndex - 1)
      {
         // need to determine if this is correct animation
         if (animationSet[abilityIndex - 1].startsWith("[O]"))
         {
            if (success)
            {
               return animationSet[abilityIndex - 1].contains("_flip");
            }
         }
         else if (animationSet[abilityIndex - 1].startsWith("[M]"))
         {
            if (fail)
            {
               return animationSet[abilityIndex - 1].contains("_flip");
            }
         }
         else
            return animationSet[abilityIndex - 1].contains("_flip");
      }
      return false;
   }

   private String formatSound(String sound)
   {
      // Sound names are resolved under this ability's filePath plus "sounds/spell/".
      return ScreenManager.getInstance().getLibrary().formatSound(sound, filePath + "sounds/spell/");
   }

   /**
    * True when the projectile sound is voiced or gendered.
    */
   public Boolean projectileAdjustPitch()
   {
      return this.projectileSound.contains("$") || this.projectileSound.contains("[G]");
   }

   /**
    * "$" and "&" are expanded first because their player defaults contain "[G]", which is resolved
    * last. Non-player owners get a random voice sound instead. Without an owner, isFemale picks
    * the gender.
    */
   public String getProjectileSound(CharacterRenderer ownerCharacter, Boolean isFemale)
   {
      String effect = projectileSound;

      if (effect.contains("$"))
      {
         if (ownerCharacter == null)
            effect = effect.replace("$", "[G]_grunt");
         else
         {
            if (ownerCharacter.isPlayerControlled())
               effect = effect.replace("$", "[G]_grunt");
            else
            {
               String replacement = ownerCharacter.getRandomVoiceSound();

               effect = effect.replace("$", replacement);
            }
         }
      }

      if (effect.contains("&"))
      {
         if (ownerCharacter == null)
            effect = effect.replace("&", "[G]_shove");
         else
         {
            if (ownerCharacter.isPlayerControlled())
               effect = effect.replace("&", "[G]_shove");
            else
            {
               String replacement = ownerCharacter.getRandomVoiceSound();

               effect = effect.replace("&", replacement);
            }
         }
      }

      String sound;

      if (ownerCharacter == null)
      {
         if (isFemale)
            sound = formatSound(effect.replace("[G]", "female"));
         else 
            sound = formatSound(effect.replace("[G]", "male"));
      }
      else
         sound = formatSound(effect.replace("[G]", ownerCharacter.stats.gender.toLowerCase()));
      Log.i("Ability", "getProjectileSound()=" + sound + " (raw=" + projectileSound + ")");
      return sound;
   }

   public String getProjectileSound(CharacterRenderer ownerCharacter)
   {
      return getProjectileSound(ownerCharacter, false);
   }

   /**
    * The argument is lowercased and substituted for "[G]".
    */
   public String getEffectSound(String ownerCharacter)
   {
      return formatSound(effectSound.replace("[G]", ownerCharacter.toLowerCase()));
   }

   public Boolean effectAdjustPitch()
   {
      return this.effectSound.contains("$") || this.effectSound.contains("[G]");
   }

   public String getEffectSound()
   {
      return formatSound(effectSound);
   }

   public String getEffect(Boolean disableBlood)
   {
      if (disableBlood == true)
      {
         // Longer names are replaced before their prefix "BLOOD_SPLATTER"; otherwise
         // "BLOOD_SPLATTER2" would become "RED_BURST2".
         return effect.replace("BLOOD_SPLATTER2", "RED_BURST").replace("BLOOD_SPLATTER1", "RED_BURST")
               .replace("BLOOD_SPLATTER", "RED_BURST").replace("BLOOD_EXPLODE", "RED_BURST");
      }
      else
         return effect;
   }

   /**
    * Non-magic abilities can never be dispelled. "water_walk" also cannot be dispelled while its
    * character stands on deep water.
    */
   public Boolean cannotDispell( GridSelectionStack gameState, CharacterRenderer cr)
   {
      if (this.magic == false)
         return true;
      else if (special.equals("water_walk") &&  gameState.isCellDeepWater( (int) cr.getGridX(), (int) cr.getGridY()) )
         return true;
      return false;
   }

   public Boolean meleeOrientedAbility()
   {
      if (this.melee == true)
         return true;

      // "crossbow", "bow" and the other ranged requirements are not melee. requires must not be
      // null.
      if (requires.equals("shield") || requires.equals("2H-melee") || requires.equals("1H-melee") ||
            requires.equals("2H-hammer") || requires.equals("1H-hammer") || requires.equals("blunt melee")
            || requires.equals("melee") || requires.equals("axe") || requires.equals("blade") || requires.equals("dagger"))
         return true;
      return false;
   }

   public Boolean oneHandedMeleeOrientedAbility()
   {
      if (requires.equals("shield") || requires.equals("1H-melee") || requires.equals("1H-hammer") || requires.equals("dagger"))
         return true;
      return false;
   }

   public Boolean shieldOrientedAbility()
   {
      if (requires.equals("shield"))
         return true;
      return false;
   }

   public Boolean bladeOrientedAbility()
   {
      if (requires.equals("blade"))
         return true;
      return false;
   }

   public Boolean crossbowOrientedAbility()
   {
      if (requires.equals("crossbow"))
         return true;
      return false;
   }

   public Boolean twoHandedMeleeOrientedAbility()
   {
      if (requires.equals("2H-melee") || requires.equals("2H-hammer"))
         return true;
      return false;
   }

   public Boolean rangedOrientedAbility()
   {
      if (this.ranged == true)
         return true;

      if (requires.equals("slingshot") || requires.equals("ranged") || requires.equals("crossbow") ||
            requires.equals("bow"))
         return true;
      return false;
   }

   /**
    * Checks run in this order: the explicit flag wins, then flasks, static and moving abilities
    * are excluded, and then anything ranged or with range or area can reach deep water.
    */
   public Boolean canTargetDeepWater(int range)
   {
      if (this.canTargetDeepWater == true)
         return true;
      if (this.flask == true)
         return false;
      if (this.staticInPlace == true)
         return false;
      if (this.moves == true)
         return false;
      if (this.ranged == true || baseRange > 0 || areaOfEffect > 0)
         return true;
      return false;
   }

   public String getTriggeredSound()
   {
      return formatSound(triggeredSound);
   }

   public Boolean checkCondition(CharacterRenderer caster, CharacterRenderer target, GridSelectionStack gameState, ActiveEffectsList ael, ObjectList obl)
   {
      return checkCondition(caster, target, gameState, ael, obl, false);
   }

   /**
    * Same check as checkCondition, but with the priority flag set.
    */
   public Boolean checkPriorityCondition(CharacterRenderer caster, CharacterRenderer target, GridSelectionStack gameState, ActiveEffectsList ael, ObjectList obl)
   {
      return checkCondition(caster, target, gameState, ael, obl, true);
   }
}
