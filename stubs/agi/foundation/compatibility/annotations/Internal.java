// Stand-in for the core library's marker of internal types, which is not here.
package agi.foundation.compatibility.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as internal: public only for the library's own use.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
