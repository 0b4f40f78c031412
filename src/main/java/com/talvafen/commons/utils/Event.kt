package com.talvafen.commons.utils

/** A LiveData value meant to be acted on once, even when LiveData delivers it again. */
class Event<out T>(private val content: T) {

    private var handled = false

    /** The content the first time; null after that. */
    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
