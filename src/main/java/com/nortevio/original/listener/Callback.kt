/*
 * Generic single-method hook through which a result of type T is delivered.
 */
package com.nortevio.original.listener

interface Callback<T> {
    fun onResult(value: T)
}
