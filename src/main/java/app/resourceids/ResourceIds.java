package app.resourceids;

import com.obrivio.math.soroban.R;

/**
 * The attributes each custom view reads, in the order of its TypedArray indices. An attribute may
 * sit in several groups: value is in both numberChooserViewAttrs and sorobanStepViewAttrs.
 */
public final class ResourceIds {
	public static final int[] maxHeightRecyclerViewAttrs = new int[]{
		R.attr.maxHeight
	};
	
	public static final int[] myGridLayoutAttrs = new int[]{
		R.attr.columnCount,
		R.attr.gridAlignment,
		R.attr.verticalGap,
		R.attr.itemHeight,
		R.attr.itemRatio,
		R.attr.horizontalGap,
		R.attr.gridPadding
	};
	
	public static final int[] numberChooserViewAttrs = new int[]{
		R.attr.header,
		R.attr.maxValue,
		R.attr.minValue,
		R.attr.value
	};
	
	public static final int[] sorobanStepViewAttrs = new int[]{
		R.attr.columns,
		R.attr.handsEnabled,
		R.attr.stepCount,
		R.attr.value
	};
	
	public static final int[] switchViewAttrs = new int[]{
		R.attr.buttons,
		R.attr.header
	};
}
