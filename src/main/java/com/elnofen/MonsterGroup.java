package com.elnofen;

/**
 * An encounter made of numGroups subgroups, plus rules for where it may be placed.
 */
public class MonsterGroup {
	private static final String TAG = "MonsterGroup";
	public String UID;
	public String worlds;//specified which worlds this group placed in (randomly) (or "" for all)
	public String placeTypes="";//specifies in what tiles this Group placed

	/**
	 * All boolean placement flags start false, so the Boolean fields never unbox null. canBeRandom
	 * and the String fields other than placeTypes stay null until set.
	 */
	public MonsterGroup(int groupCount)
	{onlyCamp=false;hideEncounter=false;noClearing=false;nearWater=false;inWater=false;ignoreWater=false;
	noConvertGround=false;noDaylight=false;outsideOnly=false;insideOnly=false;
	numDeepRing=0;numSandRing=0;numGrassRing=0;placeDistance=-1;
	multiplier=6;

	numGroups=groupCount;
	// Parallel arrays: index n in each one describes subgroup n. They are sized once, so numGroups
	// must not change afterwards.
	group=new String[numGroups];
	minGroup=new int[numGroups];//lowest number of Monster units permitted
	maxGroup=new int[numGroups];//highest number of Monster units permitted
	minLevel=new int[numGroups];//minimum level for generated Monster
	aiSpecialGroup=new String[numGroups];//ai_specialGroup
	addPerDiff=new float[numGroups];

	aiAttackNearest=new float[numGroups];//ai_attack_nearest
	aiAttackStrongest=new float[numGroups];
	aiAttackWeakest=new float[numGroups];//ai_attack_weakest
	aiAttackRandom=new float[numGroups];
	aiHoldDefend=new float[numGroups];
	aiDefendAlly=new float[numGroups];
	aiSupportOthers=new float[numGroups];
	aiShiftOften=new float[numGroups];
	aiRunAway=new float[numGroups];
	aiAttackSpecial=new float[numGroups];
	}//CONSTRUCTOR

	public Boolean onlyCamp;
	public Boolean hideEncounter;
	public Boolean noClearing;
	public Boolean nearWater;
	public Boolean inWater;
	public Boolean ignoreWater;
	public Boolean noConvertGround;
	public Boolean noDaylight;
	public Boolean outsideOnly;
	public Boolean insideOnly;

	public int numDeepRing;
	public int numSandRing;
	public int numGrassRing;
	public int placeDistance;

	public int multiplier;
	public String appearAsTile;
	public String restrictAppearAsTile;
	public String roomTiles;
	public String settings;
	public String description;
	public String restrictRoomTypes;
	public Boolean canBeRandom;

	public int numGroups;//One or more monster groups defined for one overall Group specification
	public String[] group;//eg "544" or "3"
	public int[] minGroup;//lowest number of Monster units permitted
	public int[] maxGroup;//highest number of Monster units permitted
	public int[] minLevel;//minimum level for generated Monster
	public String[] aiSpecialGroup;//ai_specialGroup
	public float[] addPerDiff;//'bonus' for Difficulty Multiplier

	public float[] aiAttackNearest;//ai_attack_nearest;
	public float[] aiAttackStrongest;
	public float[] aiAttackWeakest;//ai_attack_weakest;
	public float[] aiAttackRandom;
	public float[] aiHoldDefend;
	public float[] aiDefendAlly;
	public float[] aiSupportOthers;
	public float[] aiShiftOften;
	public float[] aiRunAway;
	public float[] aiAttackSpecial;

	/**
	 * Total of the ten AI weights for subgroup n, e.g. a sum to divide each weight by. It is 0
	 * when no weights are set.
	 */
	public float sumAI(int n)
	{if (n>numGroups-1) {return 0;}
	return (
	           aiAttackNearest[n] +
	           aiAttackStrongest[n] +
	           aiAttackWeakest[n] +
	           aiAttackRandom[n] +
	           aiHoldDefend[n] +
	           aiDefendAlly[n] +
	           aiSupportOthers[n] +
	           aiShiftOften[n] +
	           aiRunAway[n] +
	           aiAttackSpecial[n]
		   );
	}
}
