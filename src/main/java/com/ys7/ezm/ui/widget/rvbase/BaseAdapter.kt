/*
 * Drives a RecyclerView from one list of BaseDto items and picks each row's layout and holder
 * class from the styles list. getItemViewType gives a style index, onCreateViewHolder uses that
 * index to inflate the layout and build the holder by reflection, and binding hands the item to
 * the holder's setData. The add, change and delete methods edit the list and then send the
 * matching change notification.
 */
package com.ys7.ezm.ui.widget.rvbase

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.Logger

/**
 * @Description: 基类Rv
 * @suppress
 * 设计：
 * 1、使用BaseHolder的子类约束绑定;
 * 2、使用BaseDto的子类约束数据源；
 * 3、数据源会关联BaseHolder；
 * 4、新增子class，可自定义绑定数据，最佳的方式，建议数据层添加唯一id等方式
 */
open class BaseAdapter(val context: Context, val styles: List<DtoStyle>):RecyclerView.Adapter<BaseHolder<out BaseDto<*>>>(){

    private var mData  = mutableListOf<BaseDto<*>>()
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * This returns the live backing list, so edits made through it send no notification.
     */
    val data : MutableList<BaseDto<*>> get() {
        return mData
    }

    fun update(data: List<BaseDto<*>>?) {
        mData.clear()
        if (null != data) {
            mData.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun onItemAdd(dto: BaseDto<*>){
        mData.add(dto)
        // A full refresh is sent when the list grows from empty to exactly one item.
        if(mData.size == 1){
            notifyDataSetChanged()
        }else{
            notifyItemInserted(mData.size -1)
        }
    }

    fun onItemAdd(dtos: MutableList<BaseDto<*>>){
        val startIndex = mData.size
        mData.addAll(dtos)
        // Only a result of one item triggers a full refresh; adding three items to an empty list
        // still sends a range insert at 0.
        if(mData.size == 1){
            notifyDataSetChanged()
        }else{
            notifyItemRangeInserted(startIndex,dtos.size)
        }
    }

    fun onItemAdd(index: Int,dto: BaseDto<*>){
        mData.add(index,dto)
        if(mData.size == 1){
            notifyDataSetChanged()
        }else{
            notifyItemInserted(index)
        }
    }

    fun onItemChange(dto: BaseDto<*>){
        mData.forEachIndexed { index, baseDto ->
            if(baseDto == dto){
                mData[index] = dto
                notifyItemChanged(index)
                return
            }
        }
    }

    fun onItemChange(dto: BaseDto<*>,payload: Any){
        mData.forEachIndexed { index, baseDto ->
            if(baseDto == dto){
                mData[index] = dto
                notifyItemChanged(index,payload)
                return
            }
        }
    }

    fun onItemDelete(dto: BaseDto<*>){
        mData.forEachIndexed { index, baseDto ->
            if(baseDto == dto){
                mData.removeAt(index)
                notifyItemRemoved(index)
                return
            }
        }
    }

    fun onItemDelete(index: Int){
        mData.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<out BaseDto<*>>{
        // viewType is the style index returned by getItemViewType.
        val style = styles[viewType]
        val clazz = style.holderClazz
        val layoutView = layoutInflater.inflate(style.layoutId,parent, false)
        // Instantiate the holder through its (itemView, adapter) constructor
        for (con in clazz.constructors) {
            // The first constructor with two parameters is called with the inflated view and this
            // adapter.
            if (con.parameters.size == 2) {
                return con.call(layoutView, this) as BaseHolder<out BaseDto<*>>
            }
        }
        // If no such constructor exists, the row gets a holder whose setData does nothing.
        return object :BaseHolder<BaseDto<*>>(layoutView,this){
            override fun setData(data: BaseDto<*>) {
            }
        }
    }

    override fun onBindViewHolder(holder: BaseHolder<out BaseDto<*>>, position: Int) {
        holder.setData(mData[position])
    }

    override fun onBindViewHolder(
        holder: BaseHolder<out BaseDto<*>>, position: Int, payloads: MutableList<Any>
    ) {
        // Empty payloads mean a full rebind; otherwise the holder's payload overload handles a
        // partial update.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.setData(mData[position],payloads)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        try {
            for (i in styles.indices) {
                // Only the exact runtime class matches, so a subclass of a registered dto class
                // falls through to view type 0.
                if (styles[i].dtoClazz == mData[position]::class) {
                    return i
                }
            }
        }catch (e:Exception){
            // An out-of-range position is caught here, logged, and also yields type 0.
            Logger.d("BaseAdapter[ERROR]===getItemViewType:position:${position} size:${mData.size} msg:${e.message}")
        }
        return 0
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position.toLong()
    }
}
