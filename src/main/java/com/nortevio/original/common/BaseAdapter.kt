/*
 * Generic RecyclerView adapter that holds rows in a mutable list and follows each change with an
 * adapter notification; subclasses provide view holders and binding, and setItem reports
 * replacements to an optional listener.
 */
package com.nortevio.original.common

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, VH : BaseViewHolder>(val ctx: Context) :
    RecyclerView.Adapter<VH>() {

    /**
     * Backs getItemCount and all accessors; changing it directly, as replaceItemSilently does,
     * leaves the view stale until a later notify call.
     */
    val items: MutableList<T> = mutableListOf()
    /**
     * Called with the item and its position when a row reports a change.
     */
    protected var adapterListener: ((T, Int?) -> Unit)? = null
        private set

    fun setAdapterListener(onAdapterInteractionListener: (T, Int?) -> Unit) {
        adapterListener = onAdapterInteractionListener
    }

    open fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH {
        @Suppress("UNCHECKED_CAST")
        return BaseViewHolder(parent) as VH
    }

    open fun addItems(items: List<T>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(item: T) {
        items.add(item)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position; notifyItemRemoved updates only that row
     * instead of redrawing the whole list.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    // Replaces the item without notifying the adapter
    fun replaceItemSilently(position: Int, item: T) {
        items[position] = item
    }

    /**
     * Notifies the view before calling adapterListener, so the listener sees the list already
     * updated.
     */
    fun setItem(position: Int, item: T) {
        items[position] = item
        notifyItemChanged(position)

        adapterListener?.invoke(item, position)
    }

    fun getItem(position: Int): T {
        return items[position]
    }

    /**
     * Throws on an empty list, where size - 1 is -1.
     */
    fun getLastItem(): T {
        return items[items.size - 1]
    }

    fun replaceItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {}

    override fun getItemCount(): Int {
        return items.size
    }
}
