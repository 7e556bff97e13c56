/*
 * Renders a list of ContactBean rows in a RecyclerView. Each row shows a name, a department, a
 * Glide-loaded avatar and a checkbox ticked when the contact is in the adapter's own selection
 * copy. Checkbox changes go to the OnItemCheckListener, which keeps the real selection and pushes
 * it back through setMSelectContacts. The contact list is held by reference, so its owner edits it
 * and then notifies.
 */
package com.hikvision.mylibrary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hikvision.ymlibrary.R;

import java.util.ArrayList;

public class IMContactsAdapter extends RecyclerView.Adapter<IMContactsViewHolder> {

    private final Context mContext;
    private final ArrayList<ContactBean> mContacts;
    private OnItemCheckListener listener;
    private ArrayList<ContactBean> mSelectContacts = new ArrayList<>();

    public IMContactsAdapter(Context context , ArrayList<ContactBean> contacts){
        mContext = context;
        this.mContacts = contacts;
    }

    public void setOnItemClickListener(OnItemCheckListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public IMContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_metting_contacts, parent, false);
        return new IMContactsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull IMContactsViewHolder holder, final int position) {
        final ContactBean contact = this.mContacts.get(position);
        holder.tvName.setText(contact.getName());
        holder.tvLocation.setText(contact.getDept());

        Glide.with(mContext).load(contact.getIcon())
                .placeholder(R.drawable.im_contact_icon)
                .error(R.drawable.im_contact_icon)
                .into(holder.ivIcon);
        // The listener is detached before the checkbox state is restored, so a recycled holder
        // does not report the previous row's contact as checked or unchecked.
        holder.ckCheck.setOnCheckedChangeListener(null);
        if (this.mSelectContacts.contains(contact)){
            holder.ckCheck.setChecked(true);
        }else {
            holder.ckCheck.setChecked(false);
        }
        holder.ckCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (null != listener){
                    listener.onItemCheck(contact,b);
                }
            }
        });

        // Tapping anywhere on the row toggles the checkbox, which in turn fires the listener set
        // above.
        holder.itemView.setOnClickListener(view -> {
            boolean ckCheck = holder.ckCheck.isChecked();
            holder.ckCheck.setChecked(!ckCheck);
        });
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Copies the caller's list into the adapter's own list, so later edits by the caller stay
     * unseen until the next call. Membership uses contains, which relies on ContactBean.equals.
     * Nothing is notified here; rows update on their next bind.
     */
    public void setMSelectContacts(ArrayList<ContactBean> selectContacts){
        this.mSelectContacts.clear();
        this.mSelectContacts.addAll(selectContacts);
    }
}
