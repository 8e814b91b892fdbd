/*
 * Plain mutable key, value and hint strings, all empty by default.
 */
package com.nortevio.original.model

class Label {
    var key: String = ""
    var value: String = ""
    var hint: String = ""
}
