/*
 * Fills an activity's FindView fields by reflection with the views whose ids the annotations name;
 * call it after the layout is set, as findViewById gives null before that.
 */
package laugh.annotation;

import android.app.Activity;

import java.lang.reflect.Field;

public class AnnotateUtil
{
	/**
	 * Sets each field of the activity that carries FindView to the view found by its id.
	 */
	public static void initBindView(Activity activity)
	{
		// getDeclaredFields covers only the activity's own class, so annotated fields of a
		// superclass stay unset.
		for(Field field : activity.getClass().getDeclaredFields())
		{
			FindView findView = field.getAnnotation(FindView.class);
			if(findView != null)
			{
				field.setAccessible(true);
				try
				{
					field.set(activity, activity.findViewById(findView.value()));
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}
}
