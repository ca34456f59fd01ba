/*
 * Kept at runtime so reflection can read it: the configuration reader keys its action factories by
 * actionStringToken, and StandardizerAction.getDescriptor uses name, or the simple class name when
 * the annotation is absent.
 */
package beldetia.standardizer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a standardizer action; {@link #actionStringToken()} names it in action strings.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardizerActionInfo {
    String name();

    String description();

    String iconPath();

    String editorClassName();

    /**
     * Matched case-sensitively against the trimmed text before an action's first colon, so a token
     * containing a colon or ".." can never be matched.
     */
    String actionStringToken();

    String xmlToken();

    String tags();

    String helpText();
}
