package com.IxreTix.JDMCars;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing Item Decoration Class
 * Gives each cell of a list or grid the same spacing, given in dp
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;

	public SpacingItemDecoration(Context context, float dp)
	{
		// Converted to px once; for example, 4dp at density 1.5 rounds to 6 px.
		this.spacing = Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// Every side gets the full spacing, so neighbouring cells sit twice the spacing apart.
		outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
	}
}
