/*
 * Adapter that shows EqualizerGraphContainer.InfoEntry label and value pairs as rows in
 * alternating colours, backed by the list passed in.
 */
package com.zalnedex.flextune.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.view.graph.EqualizerGraphContainer;

import java.util.List;

public class ProductInfoAdapter extends BaseAdapter {
    private final Context context;
    private final List<EqualizerGraphContainer.InfoEntry> products;

    public ProductInfoAdapter(Context context, List<EqualizerGraphContainer.InfoEntry> products){
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount(){
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on every call, even when a recycled row means it goes unused.
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView == null){
            convertView = inflater.inflate(R.layout.modal_product_info_item, parent, false);
        }

        // Alternate row colours
        if(position%2 == 0) {
            // Position parity picks the colour. For example, positions 0 and 2 get oess41_blue and
            // position 1 gets blue_btn. Both branches set a colour because a recycled row still
            // carries the background from its last position.
            convertView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.oess41_blue));
        } else {
            convertView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.blue_btn));
        }

        TextView label = convertView.findViewById(R.id.modal_product_info_textview1);
        label.setText(products.get(position).label);

        TextView value = convertView.findViewById(R.id.modal_product_info_textview2);
        value.setText(products.get(position).value);

        return convertView;
    }
}
