/*
 * Wraps Resources behind an interface so callers read strings, booleans and integers by id; an
 * unknown id throws Resources.NotFoundException.
 */
package app.configuration.repository.resources

import android.content.res.Resources

interface ResourcesRepository {
    fun getString(id: Int): String
    fun getBoolean(id: Int): Boolean
    fun getInt(id: Int): Int
}

class ResourcesRepositoryImpl(private val resources: Resources) : ResourcesRepository {
    override fun getString(id: Int): String = resources.getString(id)
    override fun getBoolean(id: Int) = resources.getBoolean(id)
    override fun getInt(id: Int) = resources.getInteger(id)
}
