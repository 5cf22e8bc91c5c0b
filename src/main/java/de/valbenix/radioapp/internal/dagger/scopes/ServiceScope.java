/*
 * Runtime-retained javax.inject scope annotation; bindings marked with it share one instance
 * within the component carrying it.
 */
package de.valbenix.radioapp.internal.dagger.scopes;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ServiceScope {
}
