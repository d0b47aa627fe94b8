/*
 * Caches view animations loaded from the app's anim resources, one field per animation. It uses
 * the same set-then-get pattern as AnimationController but covers only the push, slide, music-play
 * and refresh animations. Each set method inflates its resource with AnimationUtils.loadAnimation
 * into its field, and the get method returns that field, which stays null until the setter has
 * run.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.fenvilin.smart.activity.R;

public class AnimationEffect {
	/**
	 * This Context is passed to every loadAnimation call.
	 */
	Context context;

	Animation push_up_in;

	Animation push_down_out;

	Animation push_down_in;

	Animation push_up_out;

	Animation slide_left_in;

	Animation slide_right_in;

	Animation slide_left_out;

	Animation slide_right_out;

	Animation push_music_play_up_in;

	Animation push_music_play_down_out;

	Animation refresh_rotate;

	/**
	 * No animation is loaded here, so each setter must run before its getter returns anything.
	 */
	public AnimationEffect(Context context) {
		this.context = context;
	}

	public Animation getPush_up_in() {
		return push_up_in;
	}

	public void setPush_up_in() {
		this.push_up_in = AnimationUtils.loadAnimation(this.context,
				R.anim.push_up_in);
	}

	public Animation getPush_down_out() {
		return push_down_out;
	}

	public void setPush_down_out() {
		this.push_down_out = AnimationUtils.loadAnimation(this.context,
				R.anim.push_down_out);
	}

	public Animation getPush_down_in() {
		return push_down_in;
	}

	public void setPush_down_in() {
		this.push_down_in = AnimationUtils.loadAnimation(this.context,
				R.anim.push_down_in);
	}

	public Animation getPush_up_out() {
		return push_up_out;
	}

	public void setPush_up_out() {
		this.push_up_out = AnimationUtils.loadAnimation(this.context,
				R.anim.push_up_out);
	}

	public Animation getSlide_left_in() {
		return slide_left_in;
	}

	/**
	 * The slide_* animations come from the push_left_* and push_right_* resources.
	 */
	public void setSlide_left_in() {
		this.slide_left_in = AnimationUtils.loadAnimation(this.context,
				R.anim.push_left_in);
	}

	public Animation getSlide_right_in() {
		return slide_right_in;
	}

	public void setSlide_right_in() {
		this.slide_right_in = AnimationUtils.loadAnimation(this.context,
				R.anim.push_right_in);
	}

	public Animation getSlide_left_out() {
		return slide_left_out;
	}

	public void setSlide_left_out() {
		this.slide_left_out = AnimationUtils.loadAnimation(this.context,
				R.anim.push_left_out);
	}

	public Animation getSlide_right_out() {
		return slide_right_out;
	}

	public void setSlide_right_out() {
		this.slide_right_out = AnimationUtils.loadAnimation(this.context,
				R.anim.push_right_out);
	}

	public Animation getPush_music_play_up_in() {
		return push_music_play_up_in;
	}

	public void setPush_music_play_up_in() {
		this.push_music_play_up_in = AnimationUtils.loadAnimation(this.context,
				R.anim.push_music_play_up_in);
	}

	public Animation getPush_music_play_down_out() {
		return push_music_play_down_out;
	}

	public void setPush_music_play_down_out() {
		this.push_music_play_down_out = AnimationUtils.loadAnimation(this.context,
				R.anim.push_music_play_down_out);
	}

	public Animation getRefresh_rotate() {
		return refresh_rotate;
	}

	/**
	 * Sets a LinearInterpolator after loading, so the refresh rotation spins at an even speed.
	 */
	public void setRefresh_rotate() {
		this.refresh_rotate = AnimationUtils.loadAnimation(this.context,
				R.anim.refresh_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		this.refresh_rotate.setInterpolator(lir);
	}

}
