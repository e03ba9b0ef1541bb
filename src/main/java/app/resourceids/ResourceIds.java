package app.resourceids;

/**
 * Groups of raw resource ids. An id may sit in several groups: 2130903516 is in both lessonIds and
 * practiceIds.
 */
public final class ResourceIds {
	public static final int[] tabIds = new int[]{
		2130903350
	};
	
	public static final int[] numberIds = new int[]{
		2130903140,
		2130903149,
		2130903253,
		2130903262,
		2130903264,
		2130903438,
		2130903517
	};
	
	public static final int[] lessonIds = new int[]{
		2130903248,
		2130903353,
		2130903358,
		2130903516
	};
	
	public static final int[] practiceIds = new int[]{
		2130903141,
		2130903247,
		2130903449,
		2130903516
	};
	
	public static final int[] settingIds = new int[]{
		2130903119,
		2130903248
	};
}
