/*
 * Abstract RecyclerView holder whose subclasses each report their own item view type through
 * getType().
 */
package com.aldavex.liveengine.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getType();
}
