/*
 * Lists registration types from a list of strings, one label per row. A row's extra image is shown
 * only for five fixed labels.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;

import java.util.List;

/**
 * 登记表选择登记类型适配器
 *
 */
public class MessionTypeAdapter extends ZKQAdapter {
    /**
     * Hides the inherited field of the same name. getCount and getView read only this list of
     * labels.
     */
    private List<String> list;

    public MessionTypeAdapter(Context mContext, List<String> list) {
        super(mContext);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.list_item_collect, null);
        TextView text = (TextView) view.findViewById(R.id.labType);
        String labType = list.get(position);
        text.setText(labType);
        ImageView image = (ImageView) view.findViewById(R.id.imageView2);
        // Only exact, case-sensitive matches count. Any other label keeps its row space but with
        // an invisible image.
        if (labType.equals("APP装机") || labType.equals("关注公众号")
                || labType.equals("客户留电") || labType.equals("案场拉访")
                || labType.equals("现场照片")) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
