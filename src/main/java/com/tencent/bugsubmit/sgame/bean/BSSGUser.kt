/*
 * Represents a person by name and user id, with a display label built once at construction.
 * fromJson rebuilds a user from the name and user keys only, so displayName is recomputed.
 */
package com.tencent.bugsubmit.sgame.bean

import java.io.Serializable

import org.json.JSONObject

data class BSSGUser(val name: String, val user: String) : Serializable {
    /**
     * This is a var and takes part in equals and hashCode, so changing it changes equality and
     * hash code.
     */
    var displayName: String

    init {
        // For example, name "Li" and user "li01" give "@li01(Li)".
        displayName = "@$user($name)"
    }

    override fun equals(other: Any?): Boolean {
        return if (other is BSSGUser) {
            other.name == name && other.user == user && other.displayName == displayName
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + displayName.hashCode()
        return result
    }


    companion object {
        fun fromJson(json: JSONObject): BSSGUser {
            // optString does not throw on missing keys; it returns its default instead.
            val name = json.optString("name")
            val user = json.optString("user")
            return BSSGUser(name, user)
        }
    }
}
