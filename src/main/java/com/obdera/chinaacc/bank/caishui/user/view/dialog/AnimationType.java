/*
 * Maps each dialog effect to a factory for its animation; SlideBottom builds a SlideUpAnimation,
 * and MessageDialog asks for one at each show when that effect is chosen.
 */
package com.obdera.chinaacc.bank.caishui.user.view.dialog;

import com.obdera.chinaacc.bank.caishui.animation.BaseAnimation;
import com.obdera.chinaacc.bank.caishui.animation.SlideUpAnimation;

/**
 * 对话框出现时的动画效果
 */
public enum AnimationType {
	/** 从底部滑入 */
	SlideBottom {
		@Override
		public BaseAnimation getAnimation() {
			return new SlideUpAnimation();
		}
	};

	/**
	 * 每次返回一个新的动画对象（动画对象只播放一次）
	 */
	public abstract BaseAnimation getAnimation();
}
