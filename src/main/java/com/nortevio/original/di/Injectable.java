/*
 * Declares an empty abstract class that holds no fields or methods.
 */
package com.nortevio.original.di;

public abstract class Injectable {

}
