/*
 * Tracks a load's status, a loading flag and an optional payload of type T, starting as PENDING
 * with no data.
 */
package com.nortevio.original.model

import com.nortevio.original.status.Status

class Resource<T> {
    var status = Status.PENDING
    var isLoading = false
    var data: T? = null
}
