/*
 * Holds one monster template's data as public fields, with defaults set in the constructor, and
 * copyMonsterToStats turns that template into a CharacterStats for a chosen level. The method sets
 * attributes from the level and the focus letters, copies behaviour flags, and loads abilities
 * from three semicolon lists through the Library. It then rolls stamina, health and initiative
 * between each min/max pair, scales them by level and adjustStats, and passes them to
 * initializeStats. Resistances and granted experience are set last. Fields the constructor leaves
 * null, such as focus, the spell lists, spirit, sleeps and nocturnal, must be filled before the
 * copy runs.
 */
package com.elnofen;

import com.badlogic.gdx.math.MathUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Monster {
	private static final String TAG = "Monster";//Log Tag
	
	public enum monsterTypes {NONE,HUMAN,UNDEAD,BEAST,DRAGONOID,ELEMENTAL,HUMANOID,GOBLINOID,
		INSECT_ARACHNID,REPTILIAN,AMPHIBIAN,AUTOMATON,ABERRATION,PLANT,FIEND,MONSTROSITY,ANGELIC,
		OTHER};

	public String UID;
	public int spriterId;
	public int sightDistance;
	public int hearDistance;
	public int attackDistance;
	public String folder;
	public String name;
	public String pluralName;
	public String aAn;
	public String gender;
	public int experience;
	public String sets;
	public Boolean canSeeInvisible;
	public float nightVision;
	public float lightPenalty;
	public Boolean nocturnal;
	public Boolean sleeps;
	public Boolean noBlood;
	public Boolean waterOnly;
	public Boolean deepWater;
	public Boolean canAttackDeepWater;
	public Boolean landMovePenalty;
	public Boolean movePause;
	public Boolean mustMove;
	public Boolean winged;
	public Boolean wingedWalking;
	public Boolean downWhenStunned;
	public Boolean alwaysFlying;
	public Boolean noExhausted;
	public Boolean deathImmunity;
	public Boolean frozenKills;
	public String dieSound;
	public String voiceSound;
	public String missSound;
	public String imagesPath;
	public monsterTypes monsterType;
	public float healthRegen;
	public float staminaRegen;
	public float blindResist;
	public float bleedResist;
	public float charmResist;
	public float confuseResist;
	public float fireResist;
	public float holyResist;
	public float iceResist;
	public float knockdownResist;
	public float magicResist;
	public float panicResist;
	public float paralysisResist;
	public float physicalResist;
	public float poisonResist;
	public float psychicResist;
	public float shockResist;
	public float sleepResist;
	public float slowResist;
	public float stunResist;
	public float weakResist;
	
	//Stats
	public Boolean spirit;
	public float movePts;
	public float minStamina;
	public float maxStamina;
	public float minHealth;
	public float maxHealth;
	public float minInit;
	public float maxInit;
	public int overrideLevel;
	public int intelligence;
	public String focus;//letters from CDFRIS for Constitution, Dexterity, Fortitude, Charisma, Intelligence, Strength
	
	//Item lists:
	public String auto_spells;
	public String attack_spells;
	public String support_spells;
	public String shield;
	public String armor;
	public String primary_weapon;
	public String secondary_weapon;
	public String backup_weapon;
	public String bodyProp;
	public String armsProp;
	public String legsProp;
	public String headProp;
	public String torsoProp;
	public String dropLoot;
	
	public String alwaysAllied;
	public String altShadow;
	public String smashDoor;
	public String appearType;
	public String specialGrid;
	public String specialGridCondition;
	public String transformOnDeath;
	public String absorbs;
	public String worlds;
	public Boolean canDualWield;
	public Boolean hidden;
	public Boolean revealWhenAttack;
	public Boolean openDoor;//Monster can always open doors
	public Boolean flankImmunity;
	public Boolean groupFlankImmunity;
	public Boolean runWhenSmall;
	public Boolean runWhenHit;
	public Boolean shortSize;
	public Boolean alwaysAlly;
	public float opacity;
	public float lighting;
	public float xOffset;
	public float yOffset;
	public float statusBarYOffset;
	public float flankMod;
	public float waterVulnerable;
	public float portraitXOffset;
	public float portraitYOffset;
	public float portraitXOffset1;
	public float portraitYOffset1;
	public float portraitScale;
	public float fxYOffset;
	public float fxXOffset;
	public float bodyScale;
	public float frameSize;
	public float animationSpeed;
	public float xpScale;
	public float walkSoundRatio;
	public float aggression;
	
	public float xOffsetBig;
	public float yOffsetBig;
	public float statusBarYOffsetBig;
	public float fxYOffsetBig;
	public float fxXOffsetBig;
	public float bodyScaleBig;
	public String overrideWalkSound;
	public String overrideWalkSoundBig;
	public float healthRegenCutoff;
	public float healthRegenWait;
	public Boolean fireDegradesLoot;
	public Boolean shockDegradesLoot;
	public Boolean iceDegradesLoot;
	public float defenseMod;
    public float magicDefenseMod;
	public float accuracyMod;
    public float walkStaminaMod;
    public float defendNoAttackStaminaMod;
    public float waterWalkMod;
    public float sandWalkMod;
    public float attackStaminaMod;
    public int maxSummons;
    public int extraMeleeAttacks;//Number of extra melee attacks beyond the first 1
    public int extraAbilityUses;//Number of extra times monsters can use their abilities.

	public static final float BASE_EXPERIENCE=50;
	public static final float EXPERIENCE_PER_LEVEL=25;

	/**
	 * Sets defaults for optional template fields. focus, auto_spells, attack_spells,
	 * support_spells, spirit, sleeps and nocturnal are not set here and stay null, so
	 * copyMonsterToStats needs them assigned first: it calls focus.contains, splits each spell
	 * list, and unboxes spirit.
	 */
	public Monster()
	{	imagesPath="";
		nightVision=0;
		lightPenalty=0;
		canSeeInvisible=false;
		alwaysAlly=false;
		alwaysAllied="";
		altShadow="";
		smashDoor="";
		appearType="";
		specialGrid="";
		specialGridCondition="";
		transformOnDeath="";
		absorbs="";
		wingedWalking=false;
		downWhenStunned=false;
		alwaysFlying=false;
        noBlood=false;
        canDualWield=false;
        hidden=false;
        revealWhenAttack=false;
        openDoor=false;
        flankImmunity=false;
        groupFlankImmunity=false;
        runWhenSmall=false;
        runWhenHit=false;
        shortSize=false;
        mustMove=false;
        waterOnly=false;
        deepWater=false;
        canAttackDeepWater=false;
        landMovePenalty=false;
        movePause=false;
		deathImmunity=false;
        noExhausted=false;
        frozenKills=false;
        opacity=1;
        lighting=0;
        xOffset=0;
        yOffset=0;
        statusBarYOffset=0;
        flankMod=0;
        waterVulnerable=0;
        portraitXOffset=0;
        portraitYOffset=0;
        portraitXOffset1=0;
        portraitYOffset1=0;
        portraitScale=1;
        fxYOffset=0;
		fxXOffset=0;
        bodyScale=1.0f;
        frameSize=1.0f;
		animationSpeed=1.0f;
        xpScale=1.0f;
        walkSoundRatio=1.0f;
        aggression=1.0f;
        xOffsetBig=0;
        yOffsetBig=0;
        statusBarYOffsetBig=0;
        fxYOffsetBig=0;
        fxXOffsetBig=0;
        bodyScaleBig=1.0f;
        // -1 for the two regen fields tells copyMonsterToStats to leave the CharacterStats values
        // untouched.
        healthRegenCutoff=-1.0f;
        healthRegenWait=-1.0f;
        fireDegradesLoot=false;
        shockDegradesLoot=false;
        iceDegradesLoot=false;
        walkStaminaMod=0;
        waterWalkMod=1.0f;
        sandWalkMod=1.0f;
        attackStaminaMod=0.0f;
        maxSummons=-1;
		extraMeleeAttacks=0;
		extraAbilityUses=0;
	}
	
	/**
	 * Goes through Double.toString so HALF_UP applies to the printed decimal value, e.g.
	 * round(12.5f,0) gives 13 and round(-2.5f,0) gives -3, since HALF_UP rounds halves away from
	 * zero. A negative decimal count throws IllegalArgumentException.
	 */
	private static float round(float d, int decimal) 
    {
        if(decimal < 0)  
            throw new IllegalArgumentException(); 
          
        BigDecimal bd = new BigDecimal(Double.toString(d)); 
        bd = bd.setScale(decimal, RoundingMode.HALF_UP); 
        return (float) bd.doubleValue(); 
    } 
	
	public void copyMonsterToStats(Library library, CharacterStats stats, int lv, float adjustStats)
	{
		Log.i(TAG,"copyMonsterToStats("+stats.getCharacterName()+"): level="+lv+" adjStats="+adjustStats);
		// The level is stored first because every attribute formula below reads stats.level.
		stats.level=lv;

		// Extra growth factor for high levels: it stays 1 through level 15, then jumps, e.g. level
		// 16 gives 1+0.075*2 = 1.15 and level 20 gives 1.45.
		float lvMod=1;
		if (lv>15)
		{lvMod=1+0.075f*(lv-14);
		}
        Log.i(TAG,"lvMod="+lvMod+" focus="+focus);
		// Scales how much attributes add to stamina and health, so a high maxHealth template gains
		// less per point. maxHealth 60 gives 0.5. maxHealth 30 or less, including 0 (30/0f is
		// Infinity), is capped to 1.
		float minMod=30.0f/maxHealth;
		if (minMod>1){minMod=1.0f;}

		stats.classType = CharacterStats.classTypes.MONSTER;
		stats.nocturnal=nocturnal;
		stats.gender=gender;
		
		// Each attribute starts at 8 and gains a level share by integer division, /3 if its letter
		// is in focus and /4 otherwise. At level 10, strength is 8+11/3 = 11 with S and 8+11/4 =
		// 10 without. Intelligence starts from the template's intelligence value instead of 8 and
		// gains nothing from level without I.
		if (focus.contains("S")) {stats.strength=8+(stats.level+1)/3;}
		else {stats.strength=8+(stats.level+1)/4;}
		if (focus.contains("C")) {stats.constitution=8+(stats.level+2)/3;}
		else {stats.constitution=8+(stats.level+2)/4;}
		if (focus.contains("F")) {stats.fortitude=8+(stats.level+1)/3;}
		else {stats.fortitude=8+(stats.level+1)/4;}
		if (focus.contains("D")) {stats.dexterity=8+stats.level/3;}
		else {stats.dexterity=8+stats.level/4;}
		if (focus.contains("I")) {stats.intelligence=intelligence+(stats.level+2)/3;}
		else {stats.intelligence=intelligence;}
		if (focus.contains("R")) {stats.charisma=8+stats.level/3;}
		else {stats.charisma=8+stats.level/4;}

		//new features for monsters from CharacterStats:
		stats.sightDistance=sightDistance;
		stats.sleeps=sleeps;
		stats.spirit=spirit;
		stats.hearDistance=hearDistance;
		stats.attackDistance=attackDistance;
		stats.nightVision=nightVision;
		stats.canSeeInvisible=canSeeInvisible;
		stats.lightPenalty=lightPenalty;
		stats.noBlood=noBlood;
		stats.waterOnly=waterOnly;
		stats.deepWater=deepWater;
		stats.canAttackDeepWater=canAttackDeepWater;
		stats.landMovePenalty=landMovePenalty;
		stats.movePause=movePause;
		stats.mustMove=mustMove;
		stats.dropLoot=dropLoot;
		stats.canDualWield=canDualWield;
		stats.openDoor=openDoor;
		stats.smashDoor=smashDoor;
		stats.appearType=appearType;
		stats.flankImmunity=flankImmunity;
		stats.groupFlankImmunity=groupFlankImmunity;
		stats.flankMod=flankMod;
		stats.runWhenSmall=runWhenSmall;
		stats.runWhenHit=runWhenHit;
		stats.maxSummons=maxSummons;
		// The template counts only extra attacks, so one is added for the base melee attack.
		stats.numMeleeAttacks=1+extraMeleeAttacks;
		stats.extraAbilityUses=extraAbilityUses;
		stats.absorbs=absorbs;
		stats.deathImmunity=deathImmunity;
        stats.noExhausted=noExhausted;

        stats.clearAbilityList();
		// auto_spells abilities get the forced flag true; attack and support abilities use the
		// two-argument call. Names the library returns null for are skipped. An empty list string
		// splits into one empty name, so one lookup still runs.
		String[] spells=auto_spells.split(";");
		for(int i=0;i<spells.length;i++)
		{Ability ability=library.getAbilityFromLibrary(spells[i]);
			if (ability!=null)
			{stats.addAbility(spells[i],0,true);//auto spells are always forced
    	}}
		spells=attack_spells.split(";");
		for(int i=0;i<spells.length;i++)
		{Ability ability=library.getAbilityFromLibrary(spells[i]);
			if (ability!=null)
			{stats.addAbility(spells[i],0);
				if(ability.magic){}
		}}
		spells=support_spells.split(";");
		for(int i=0;i<spells.length;i++)
		{Ability ability=library.getAbilityFromLibrary(spells[i]);
			if (ability!=null)
			{stats.addAbility(spells[i],0);
				if(ability.magic){}
		}}
		
		// MathUtils.random(range) returns a value from 0 up to the range, so the roll lies between
		// minStamina and maxStamina. Example: roll 40, STR/CON/DEX 10, minMod 1 gives 40+10+6+4 =
		// 60. At level 10 with lvMod 1 and adjustStats 1, that becomes 60*1.45 = 87.
		float min=minStamina+MathUtils.random(maxStamina-minStamina);

		min+=(stats.strength-8)*5.0f*minMod;
		min+=(stats.constitution-8)*3.0f*minMod;
		min+=(stats.dexterity-8)*2.0f*minMod;

		min*=adjustStats;
		float stamina=min*(1+(lv-1)*0.05f*lvMod);
		stamina=round(stamina,0);
		// For a spirit, health keeps the raw unrounded roll: no attribute bonus, no adjustStats,
		// no level growth. Otherwise, with roll 50, STR 10, CON 10 and minMod 0.5, health is
		// 50+1+3 = 54. At level 5 that is 54*1.2 = 64.8, rounded to 65.
		min=minHealth+MathUtils.random(maxHealth-minHealth);
		Log.i(TAG,"base health="+min+" ("+minHealth+"-"+maxHealth+")");
		float health=min;
		if (!spirit)
		{min+=(stats.strength-8)*1.0f*minMod;
		Log.i(TAG,"STR=>"+(stats.strength-8)*1.0f*minMod);
		min+=(stats.constitution-8)*3.0f*minMod;
		Log.i(TAG,"CON=>"+(stats.constitution-8)*3.0f*minMod);Log.i(TAG,"health="+min);

		min*=adjustStats;Log.i(TAG,"health="+min+" (adjStats="+adjustStats+")");
		health=min*(1+(lv-1)*0.05f*lvMod);
		health=round(health,0);Log.i(TAG,"health="+health+" => ("+min+" * (1 + "+(lv-1)+"*"+0.05f+"*"+lvMod+"))");
		}
			// Initiative gains 0.5 per dexterity point above 8, with no penalty below 8. It is
			// scaled by adjustStats but not by level, and it is rounded to one decimal.
			min=minInit+MathUtils.random(maxInit-minInit);
		if (stats.dexterity >= 8) {
            min += (stats.dexterity - 8) * 0.5f;
        }
		float initiative=min;

		initiative*=adjustStats;
		initiative=round(initiative,1);
		Log.i(TAG,"stamina="+stamina+" health="+health+" init="+initiative);
		
		float health_regen=healthRegen;
		float stamina_regen=staminaRegen;
		Log.i(TAG,"base staminaRegen="+staminaRegen);
		// A template with zero stamina regen keeps zero whatever its fortitude. Otherwise, base 2
		// with FOR 10 at level 5 gives (2+1)*1.2 = 3.6, then times lvMod*adjustStats. Health regen
		// passes through unchanged.
		if (stamina_regen!=0)
			{stamina_regen+=(stats.fortitude-8)*0.5f;Log.i(TAG,"+"+(stats.fortitude-8)*0.5f+" for FOR, staminaRegen="+stamina_regen);
			stamina_regen*=(1+(lv-1)*0.05f);Log.i(TAG,"x"+(1+(lv-1)*0.05f)+" for level, staminaRegen="+stamina_regen);
			stamina_regen*=lvMod*adjustStats;Log.i(TAG,"x"+adjustStats+" for adjustStats, staminaRegen="+stamina_regen);
		}

		stamina_regen=round(stamina_regen,1);Log.i(TAG,"rounded, staminaRegen="+stamina_regen);
		
		// Move points truncate movePts first, then add 0.34 per dexterity point away from 8 and
		// truncate again. movePts 4.9 with DEX 14 gives 4+2.04 = 6; DEX 5 gives 4-1.02 = 2.98,
		// which becomes 2.
		stats.initializeStats(
				stamina,
				health,
				(int)((int)movePts+(stats.dexterity-8)*0.34f),
				100,
				initiative,
				stamina_regen,
				health_regen
				);
		if (healthRegenCutoff!=-1) {stats.healthRegenCutoff=healthRegenCutoff;}
		if (healthRegenWait!=-1) {stats.healthRegenWait=healthRegenWait;}
		// Template resistances are percentages and are turned into fractions here. The level term
		// always equals 1 because it is multiplied by 0, so level has no effect. A positive value
		// gains 1% of itself, scaled by attribute: fire 50 with FOR 12 gives 0.5+0.01*0.5*1.12 =
		// 0.5056. Zero or negative values pass through unchanged. Fire, ice, shock and poison
		// weigh fortitude at 3% per point.
		min=fireResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.03f);}
		stats.setFireResist(min);
		
		min=iceResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.03f);}
		stats.setIceResist(min);
		
		min=shockResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.03f);}
		stats.setShockResist(min);
		
		min=poisonResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.03f);}
		stats.setPoisonResist(min);

		// Bleed, slow, weak, stun and blind weigh fortitude at 5% per point instead of 3%.
		min=bleedResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.05f);}
		stats.setBleedResist(min);
		
		min=slowResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.05f);}
		stats.setSlowResist(min);
		
		min=weakResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.05f);}
		stats.setWeakResist(min);
		
		min=stunResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.05f);}
		stats.setStunResist(min);
		
		min=blindResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.fortitude-8)*0.05f);}
		stats.setBlindResist(min);
		
		// Panic, sleep and confuse scale with the final stats.intelligence rather than fortitude.
		min=panicResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.intelligence-8)*0.05f);}
		stats.setPanicResist(min);

		min=sleepResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.intelligence-8)*0.05f);}
		stats.setSleepResist(min);

		min=confuseResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min*(1.0f+(stats.intelligence-8)*0.05f);}
		stats.setConfuseResist(min);

		// Knockdown, physical, magic, psychic and holy get the flat 1% boost with no attribute
		// factor.
		min=knockdownResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min;}
		stats.setKnockdownResist(min);
        
		min=physicalResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min;}
		stats.setPhysicalResist(min);

		min=magicResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min;}
		stats.setMagicResist(min);

		min=psychicResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min;}
		stats.setPsychicResist(min);

		min=holyResist*0.01f;
		if (min>0) {min+=(1+(lv-1)*0.0f)/100.0f*min;}
		stats.setHolyResist(min);

		// Charm resist is stored as given, without the 0.01 conversion used for the other
		// resistances.
		stats.naturalCharmResist=charmResist;
        stats.defendNoAttackStaminaMod=defendNoAttackStaminaMod;
        stats.walkStaminaMod=walkStaminaMod;
        stats.attackStaminaMod=attackStaminaMod;
        stats.waterWalkMod=waterWalkMod;
        stats.sandWalkMod=sandWalkMod;

		// Uses BASE_EXPERIENCE and EXPERIENCE_PER_LEVEL, truncated to int. Level 5 with
		// adjustStats 1.2 and xpScale 1 gives 4*25*1.2+50 = 170. Level 1 always grants 50,
		// whatever the scaling.
		stats.experienceGranted=(int)((stats.level-1)*EXPERIENCE_PER_LEVEL*adjustStats*xpScale+BASE_EXPERIENCE);

		stats.specialGrid=specialGrid;
		stats.specialGridCondition=specialGridCondition;
		stats.transformOnDeath=transformOnDeath;
		stats.absorbs=absorbs;
        stats.defenseMod=defenseMod;
        stats.magicDefenseMod=magicDefenseMod;
        stats.accuracyMod=accuracyMod;
	}
}
