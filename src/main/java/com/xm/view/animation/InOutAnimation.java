/*
 * Abstract animation set that builds its child animations for either entering or leaving views,
 * chosen by direction, and then gives the set one duration.
 */
package com.xm.view.animation;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * 进出动画基类
 *
 */
public abstract class InOutAnimation extends AnimationSet {

	public enum Direction {
		IN,
		OUT
	}
	
	public Direction direction;
	
	public InOutAnimation(Direction direction, long durationMillis, View[] views) {
		super(true);
		
		this.direction = direction;
		
		switch (this.direction) {
			case IN:
				// These run inside the superclass constructor, before any subclass fields are
				// initialized.
				addInAnimation(views);
				break;
				
			case OUT:
				addOutAnimation(views);
				break;
				
			default:
				break;
		}
		
		setDuration(durationMillis);
	}
	
	// 增加进入效果
	protected abstract void addInAnimation(View[] views);
	
	// 增加退出效果
	protected abstract void addOutAnimation(View[] views);
}
