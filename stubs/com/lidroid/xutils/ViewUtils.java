/*
 * Stand-in for xUtils 2 (not served): ViewUtils, which sets an activity's layout from @ContentView,
 * fills @ViewInject fields and binds @OnClick / @OnItemClick methods, by reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	/** Looks a view up by id; null when there is none. */
	private interface Finder {
		View find(int id);
	}

	private ViewUtils() {
	}

	/**
	 * Sets the layout named by the class's @ContentView (if any), then injects the activity
	 * against its own views.
	 */
	public static void inject(final Activity activity) {
		for (Class<?> c = activity.getClass(); isOwnClass(c); c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		injectObject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/** Injects a fragment, holder or dialog against the views under root (no layout is set). */
	public static void inject(Object handler, final View root) {
		injectObject(handler, new Finder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	/** Classes of the app (and stand-ins) are walked; framework and JDK classes are not. */
	private static boolean isOwnClass(Class<?> c) {
		if (c == null) {
			return false;
		}
		String name = c.getName();
		return !name.startsWith("android.") && !name.startsWith("java.") && !name.startsWith("javax.");
	}

	/**
	 * Superclasses first, so a subclass's binding of an id replaces its superclass's. A missing
	 * view id is skipped quietly; a view of the wrong type fails loudly.
	 */
	private static void injectObject(final Object handler, Finder finder) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); isOwnClass(c); c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = finder.find(viewInject.value());
				if (view == null) {
					continue;
				}
				if (!field.getType().isInstance(view)) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName()
							+ " is " + field.getType().getName() + " but the view is " + view.getClass().getName());
				}
				field.setAccessible(true);
				try {
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = finder.find(id);
						if (view == null) {
							continue;
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								invoke(method, handler, v);
							}
						});
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					method.setAccessible(true);
					for (int id : onItemClick.value()) {
						View view = finder.find(id);
						if (view == null) {
							continue;
						}
						if (!(view instanceof AdapterView)) {
							throw new IllegalStateException("@OnItemClick " + c.getName() + "." + method.getName()
									+ ": view is " + view.getClass().getName() + ", not an AdapterView");
						}
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								invoke(method, handler, parent, v, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	/** Calls the bound method; what it throws is thrown on unchanged. */
	private static void invoke(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
