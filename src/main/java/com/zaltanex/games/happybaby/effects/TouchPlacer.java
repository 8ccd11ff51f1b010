/*
 * Moves a view by rewriting its FrameLayout margins so that a 171 by 215 dp box sits offset from a
 * touch point; place delegates straight to applyOffset.
 */
package com.zaltanex.games.happybaby.effects;

import android.view.View;
import android.widget.FrameLayout;

import com.zaltanex.games.happybaby.dialogs.DensityUtil;

public class TouchPlacer {

	public void place(View babyView, int xc, int yc, boolean direction) {
		applyOffset(babyView, xc, yc, direction);
	}

	private void applyOffset(View babyView, int xc, int yc, boolean direction) {
		int offsetX = DensityUtil.dpToPx(babyView.getContext(), 75);
		int offsetY = DensityUtil.dpToPx(babyView.getContext(), 70);
		// True keeps the offset positive and puts the box 75 dp left of the touch; false moves it
		// right. Example at density 1, x 300, true: left margin 300 - 85 - 75 = 140.
		if(!direction) {
			offsetX = - offsetX;
		}
		// The cast requires the view's layout params to already be FrameLayout params.
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) babyView.getLayoutParams();
		int w = DensityUtil.dpToPx(babyView.getContext(), 171);
		int h = DensityUtil.dpToPx(babyView.getContext(), 215);
		fl.setMargins(xc - w / 2 - offsetX, yc - h / 2 - offsetY, xc + w / 2 - offsetX, yc + h / 2 - offsetY);
		babyView.setLayoutParams(fl);
	}
}
