/*
 * Dagger scope: each component carrying it keeps one instance of every binding annotated with it.
 */
package app.common.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
