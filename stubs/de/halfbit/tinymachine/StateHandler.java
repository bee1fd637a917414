// Stand-in for TinyMachine's @StateHandler (de.halfbit:tinymachine, not served).
package de.halfbit.tinymachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StateHandler {

    int STATE_ANY = Integer.MIN_VALUE;

    enum Type {
        OnEntry, OnExit, OnEvent
    }

    int state();

    Type type() default Type.OnEvent;
}
