/*
 * Holds one Task in a read-only property and adds nothing else.
 */
package com.nortevio.original.tasks

import com.nortevio.original.model.Task

class TaskWrapper(val task: Task) {
}
