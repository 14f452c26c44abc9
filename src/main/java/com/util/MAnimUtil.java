/*
 * Builds view animations that scale, fade and move a view, singly or combined in AnimationSets
 * whose children share one duration so they run together. Callers pass each result to
 * View.startAnimation.
 */
package com.util;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MAnimUtil {
	
	public static MAnimUtil animUtil;
	
	/**
	 * Lazily creates one shared instance; later calls return it.
	 */
	public static MAnimUtil getInstant(Context mContext){
		if(animUtil==null){
			animUtil=new MAnimUtil();
		}
		return animUtil;
	}
	/**
	 *  缩放动画
	 * @param fx x轴开始比例
	 * @param tx  x轴结束比例
	 * @param fy  y轴开始比例
	 * @param ty  y轴结束比例
	 * @param xp  中心点x比例
	 * @param yp  中心点y比例
	 * @param time  动画时间
	 * @param isFill   是否停留在动画结束位置
	 * @return 返回动画
	 */
	public Animation getScaleAnim(float fx,float tx,float fy,float ty,float xp,float yp,long time,boolean isFill){
		
		// RELATIVE_TO_SELF makes xp and yp fractions of the view's size: 0.5f, 0.5f scales about
		// the centre, 0f, 0f about the top-left corner.
		ScaleAnimation scaleAnim=new ScaleAnimation(fx, tx, fy, ty, Animation.RELATIVE_TO_SELF,xp,Animation.RELATIVE_TO_SELF, yp);
		scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleAnim.setDuration(time);//时间
		scaleAnim.setFillAfter(isFill);	//是否停留在动画结束的位置
		// View.startAnimation resets this start time to the first drawn frame.
		scaleAnim.startNow();
		return scaleAnim;
	}
	/**
	 *  缩放加透明动画
	 * @param fx x轴开始比例
	 * @param tx  x轴结束比例
	 * @param fy  y轴开始比例
	 * @param ty  y轴结束比例
	 * @param xp  中心点x比例
	 * @param yp  中心点y比例
	 * @param time  动画时间
	 * @param isFill   是否停留在动画结束位置
	 * @return 返回动画
	 */
	public Animation getScaleApaleAnim(float fx,float tx,float fy,float ty,float xp,float yp,float apaleF,float apaleTo,long time,boolean isFill){
		
		// false keeps each child's own interpolator rather than one shared by the set.
		AnimationSet set=new AnimationSet(false);	//混合动画
		set.addAnimation(getScaleAnim(fx, tx, fy, ty, xp, yp, time, isFill));	//缩放动画
		set.addAnimation(getApaleAnim(apaleF, apaleTo, time));
		set.setFillAfter(isFill);	//true 停留在接结束位置
		set.startNow();
		
		return set;
	}
	
	/**
	 * Alpha 0 is transparent and 1 opaque; with no fill set, the view returns to its own alpha
	 * afterwards.
	 */
	public Animation getApaleAnim(float fromA, float toA,long time){
		Animation baseAnim=new AlphaAnimation(fromA, toA);
		baseAnim.setDuration(time);
		return baseAnim;
	}
	
	public Animation getTranAnim(float fx,float tx,float fy,float ty,int time){
		// Values are fractions of the view's own width or height: fx 0 to tx 1 slides it right by
		// one full width.
		Animation baseAnim=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fx, TranslateAnimation.RELATIVE_TO_SELF, tx, TranslateAnimation.RELATIVE_TO_SELF, fy, TranslateAnimation.RELATIVE_TO_SELF, ty);
		baseAnim.setDuration(time);
		baseAnim.startNow();
		return baseAnim;
	}
	public Animation getTranApaleAnim(float fx,float tx,float fy,float ty,float fa,float ta,int time){
		AnimationSet set=new AnimationSet(false);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addAnimation(getApaleAnim(fa, ta, time));
		set.addAnimation(getTranAnim(fx, tx, fy, ty, time));
		// With fill off, the view snaps back to its laid-out place when the set ends.
		set.setFillAfter(false);	//true 停留在接结束位置
		set.startNow();
		
		return set;
	}
	
	/**
	 * Same self-relative translation as getTranAnim.
	 */
	public Animation getTranAnimForTheme(float fx,float tx,float fy,float ty,int time){
		Animation baseAnim=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fx, TranslateAnimation.RELATIVE_TO_SELF, tx, TranslateAnimation.RELATIVE_TO_SELF, fy, TranslateAnimation.RELATIVE_TO_SELF, ty);
		baseAnim.setDuration(time);
		baseAnim.startNow();
		return baseAnim;
	}
	
	
	public Animation getTranAnimTwo(int tx,int ty, long time){
		// ABSOLUTE ends are pixel offsets from the start: tx 100, ty -50 ends 100 px right and 50
		// px up.
		Animation baseAnim=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.ABSOLUTE,tx, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, ty);
		baseAnim.setDuration(time);
		baseAnim.startNow();
		return baseAnim;
	}
	
	public Animation getTranScaleAnim(float sfx,float stx,float sfy,float sty,final int tx,int ty,long time,boolean fillAfter){
		AnimationSet set=new AnimationSet(false);
		// Scales about the centre with the child's own fill off; holding the end state is left to
		// the set's fillAfter.
		set.addAnimation(getScaleAnim(sfx, stx, sfy, sty, 0.5f, 0.5f, time, false));
		set.addAnimation(getTranAnimTwo(tx, ty, time));
		set.setFillAfter(fillAfter);
		
		set.startNow();
		
		return set;
		
	}
	
	
	public Animation getTranScaleApaleAnim(float sfx,float stx,float sfy,float sty,int tx,int ty,float apaleF,float apaleT,long time,boolean fillAfter){
		
		AnimationSet set=new AnimationSet(false);
		set.addAnimation(getScaleAnim(sfx, stx, sfy, sty, 0.5f, 0.5f, time, false));
		set.addAnimation(getTranAnimTwo(tx, ty, time));
		// The fade runs alongside the scale and the move for the same time.
		set.addAnimation(getApaleAnim(apaleF, apaleT, time));
		set.setFillAfter(fillAfter);
		
		set.startNow();
		
		return set;
		
	}
}
