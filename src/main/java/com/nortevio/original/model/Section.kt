/*
 * Groups a mutable list of tasks under a title, both starting empty; unlike the parcelled models,
 * it has no Gson annotations or Parcelable support.
 */
package com.nortevio.original.model

class Section {
    var title = ""
    var tasks: MutableList<Task> = ArrayList()
}
