package com.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class MBaseActivity extends FragmentActivity {

	/**
	 * Marks a field to be filled with findViewById(value) by setContentView.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Iview {
		int value();
	}

	// Every live activity, so that finishALL can close the whole app.
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * Sets the layout, fills every @Iview field declared from the subclass up to this class, then
	 * calls setListener(), all before returning.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> clazz = getClass(); clazz != MBaseActivity.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				Iview iview = field.getAnnotation(Iview.class);
				if (iview != null) {
					field.setAccessible(true);
					try {
						field.set(this, findViewById(iview.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		setListener();
	}

	public void setListener() {
	}

	public void finishALL() {
		// A copy, since finishing may remove entries while the loop runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
