/*
 * Declares the annotation AnnotateUtil reads; runtime retention is what lets getAnnotation see it
 * while the app runs.
 */
package laugh.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field to be set by AnnotateUtil.initBindView to the view with this id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindView
{
	int value();
}
