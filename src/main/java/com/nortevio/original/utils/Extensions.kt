/*
 * Small Kotlin extensions for localized strings, hiding the soft keyboard, short toasts and MD5
 * hex digests.
 */
package com.nortevio.original.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import java.security.MessageDigest

fun Context.getLocalizedString(@StringRes res: Int): String {
    val local = LocaleHelper.onAttach(this)
    return local.getString(res)
}

/**
 * The fragment must be attached, because a null context throws here.
 */
fun Fragment.getLocalizedString(@StringRes res: Int): String {
    val local = LocaleHelper.onAttach(context!!)
    return local.getString(res)
}

fun Fragment.hideKeyboard(view: View?) {
    val imm: InputMethodManager =
        context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view?.windowToken, 0)
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun String.md5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 always gives 32
    // characters; for example, byte 0x0a gives "0a".
    return bytes.joinToString("") {
        "%02x".format(it)
    }
}
