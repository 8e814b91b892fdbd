/*
 * Three states an operation's result can report: SUCCESS, PENDING, FAIL.
 */
package com.nortevio.original.status

enum class Status { SUCCESS, PENDING, FAIL }
