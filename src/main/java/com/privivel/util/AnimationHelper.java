/*
 * Builds enter and exit animations for view transitions. Horizontal slides move a whole parent
 * width, vertical ones the view's own height, and fades run between transparent and opaque. All
 * share the Dur duration and an accelerating interpolator. RandomAnimation and RandomAnimation2
 * return an [enter, exit] pair from these factories, chosen at random or by parity.
 */
package com.privivel.util;

import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper
{
	/**
	 * Static and not final, so a change applies to every animation created afterwards but not to
	 * ones already built.
	 */
	private static int Dur = 700; // animation duration in ms
	
	/*
	 * type - Specifies whether absoluteValue, fromSelfValue, or fromParentValue is used.
	 */
	public static Animation inFromRightAnimation()
	{
		// Arguments are fromX, toX, fromY, toY; x goes from +1.0 parent width, fully off the right
		// edge, to its place, with y fixed.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(Dur);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
	public static Animation outToLeftAnimation()
	{
		// x moves from its place to one parent width left, ending fully off the left edge.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(Dur);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	public static Animation inFromLeftAnimation()
	{
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(Dur);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	public static Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(Dur);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	public static Animation inPushTopAnimation()
	{
		// Vertical moves are measured in the view's own height: y starts one height above its
		// place and moves down into it.
		Animation inPushTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		inPushTop.setDuration(Dur);
		inPushTop.setInterpolator(new AccelerateInterpolator());
		return inPushTop;
	}
	
	public static Animation outPushTopAnimation()
	{
		// y moves from 0 down by one own height.
		Animation outPushTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		outPushTop.setDuration(Dur);
		outPushTop.setInterpolator(new AccelerateInterpolator());
		return outPushTop;
	}
	
	public static Animation inPushBottomAnimation()
	{
		// Starts one height below its place and rises into it.
		Animation inPushBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		inPushBottom.setDuration(Dur);
		inPushBottom.setInterpolator(new AccelerateInterpolator());
		return inPushBottom;
	}
	
	public static Animation outPushBottomAnimation()
	{
		// y moves up by one own height.
		Animation outPushBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		outPushBottom.setDuration(Dur);
		outPushBottom.setInterpolator(new AccelerateInterpolator());
		return outPushBottom;
	}
	
	public static Animation inFadeAnimation()
	{
		// Alpha 0.0 is invisible and 1.0 opaque; outFadeAnimation runs the reverse.
		Animation infade = new AlphaAnimation(0.0f, 1.0f);
		infade.setDuration(Dur);
		infade.setInterpolator(new AccelerateInterpolator());
		return infade;
	}
	
	public static Animation outFadeAnimation()
	{
		Animation outfade = new AlphaAnimation(1.0f, 0.0f);
		outfade.setDuration(Dur);
		outfade.setInterpolator(new AccelerateInterpolator());
		return outfade;
	}
	
	/*
	 * 初始化随机进入退出动画
	 */
	public static Animation[] RandomAnimation()
	{
		// Index 0 holds the enter animation and index 1 the exit. Results 0 to 4 pick fade,
		// from-right, from-left, top push and bottom push; any other result leaves both entries
		// null.
		Animation[] animations = new Animation[2];
		int RandomNum = getRandom(0, 5);
		Log.d("1111", RandomNum + " =  ");
		switch (RandomNum)
		{
			case 0:
				animations[0] = AnimationHelper.inFadeAnimation();
				animations[1] = AnimationHelper.outFadeAnimation();
				break;
			case 1:
				animations[0] = AnimationHelper.inFromRightAnimation();
				animations[1] = AnimationHelper.outToLeftAnimation();
				break;
			case 2:
				animations[0] = AnimationHelper.inFromLeftAnimation();
				animations[1] = AnimationHelper.outToRightAnimation();
				break;
			case 3:
				animations[0] = AnimationHelper.inPushTopAnimation();
				animations[1] = AnimationHelper.outPushTopAnimation();
				break;
			case 4:
				animations[0] = AnimationHelper.inPushBottomAnimation();
				animations[1] = AnimationHelper.outPushBottomAnimation();
				break;
			default:
				break;
		}
		return animations;
	}
	
	/*
	 * 动画
	 */
	public static Animation[] RandomAnimation2(int inRandomNum)
	{
		// Only even input (0, 2, -4) gives the from-left pair; odd input, including negative odd
		// where % gives -1, leaves both entries null.
		Animation[] animations = new Animation[2];
		Log.d("1111", (inRandomNum % 2) + " =  ");
		switch (inRandomNum%2)
		{
			case 0:
				animations[0] = AnimationHelper.inFromLeftAnimation();
				animations[1] = AnimationHelper.outToRightAnimation();
				break;
			default:
				break;
		}
		return animations;
	}
	
	// 产生随机数
	public static int getRandom(int start, int end)
	{
		// Returns -1 for a reversed or negative range. Otherwise seed counts the values, e.g.
		// getRandom(0, 5): seed 6, Math.random()*6 lies in [0, 6), and truncation gives 0 to 5,
		// both ends included.
		if (start > end || start < 0 || end < 0)
			return -1;
		int seed = end - start + 1;
		return (int) (Math.random() * seed) + start; // 包括 start 和 end
	}
}
