/*
 * Builds the rows of a training map: five level rows and one final sixth row, each using an item's
 * userCourse value to show a level as passed, open or locked. getCount adds one row to the base
 * count for that final row. getView gives position 5 its own layout and uses a shared level layout
 * for the other rows. A level's state depends on its own userCourse and on the previous item's, so
 * a level opens only once the one before it is passed. Every call inflates a new view and reads
 * items straight from the inherited list.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 训练地图适配器
 *
 */
public class LearningMapAdapter extends ZKQAdapter {

    public LearningMapAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Every row reports the same id 1, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 1L;
    }

    /**
     * The extra row is the final row at position 5. It has no item of its own and reads the item
     * before it.
     */
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused, so every call inflates a fresh row. The ViewHolder below
        // only groups the view lookups and is not stored as a tag.
        View view = null;
        // The final row has a layout of its own with only an icon and a name. It has no arrow,
        // line or pass badge.
        if (position == 5) {
            view = inflater.inflate(R.layout.list_item_learning_map1, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.imageView2);
            holder.textName = (TextView) view.findViewById(R.id.textName);
            // This reads index 4, so the final row needs the list to hold at least five items.
            JSONObject preLevel = list.get(position - 1);

            // The final row shows a fixed label rather than a title from the data.
            holder.textName.setText("地推达人");
            int preLevelUserCourse = 0;
            try {
                preLevelUserCourse = preLevel.getInt("userCourse");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing or non-numeric userCourse is printed and leaves 0. The final row then
            // shows its _1 icon with grey text.
            if (preLevelUserCourse != 0) {
                holder.icon.setImageResource(R.drawable.class_leve6_2);
            } else {
                holder.icon.setImageResource(R.drawable.class_leve6_1);
                holder.textName.setTextColor(mContext.getResources().getColor(
                        R.color.text_grey));
            }
        } else {
            // Rows 0 to 4 share the level layout and are all bound inside one try block.
            view = inflater.inflate(R.layout.list_item_learning_map, null);
            ViewHolder holder = new ViewHolder();
            holder.arr = (ImageView) view.findViewById(R.id.imageView5);
            holder.icon = (ImageView) view.findViewById(R.id.imageView2);
            holder.line = (ImageView) view.findViewById(R.id.imageView3);
            holder.textName = (TextView) view.findViewById(R.id.textName);
            holder.imgispass = (ImageView) view.findViewById(R.id.imageView4);
            holder.textispass = (TextView) view.findViewById(R.id.textView1);

            try {
                // Row 0 hides the connecting line because no level comes before it.
                if (position == 0) {
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                int userCourse = 0;
                int preLevelUserCourse = 0;
                // A row past the end of the list reads no title and userCourse. userCourse then
                // stays 0 and the row shows as not passed.
                if (position < 5 && list.size() > position) {
                    JSONObject json = list.get(position);
                    holder.textName.setText(json.getString("title"));
                    userCourse = json.getInt("userCourse");
                }
                // From row 1 on, the previous item's userCourse decides whether a level that is
                // not yet passed is open or locked.
                if (position != 0) {
                    JSONObject preLevel = list.get(position - 1);
                    preLevelUserCourse = preLevel.getInt("userCourse");
                }
                // Each level case picks one of three states. Passed (userCourse non-zero) shows
                // the pass badge and label, the level's _2 icon and no arrow. Open (previous level
                // passed) hides the badge and shows the _1 icon and the arrow. Locked shows the
                // lock icon and grey text only. Example: with userCourse values 1, 1, 0, 0, 0,
                // rows 0 and 1 are passed, row 2 is open, rows 3 and 4 are locked, and the final
                // row shows the grey _1 icon.
                switch (position) {
                    // Row 0 has no previous level, so it is never locked: it is either passed or
                    // open, and its text is always black.
                    case 0:
                        holder.textName.setTextColor(mContext.getResources()
                                .getColor(R.color.text_black));
                        if (userCourse != 0) {
                            holder.imgispass.setVisibility(View.VISIBLE);
                            holder.textispass.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve1_2);
                            holder.arr.setVisibility(View.INVISIBLE);
                        } else {
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve1_1);
                            holder.arr.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Rows 1 to 4 follow the same three-state pattern and differ only in their
                    // level icons.
                    case 1:
                        if (userCourse != 0) {
                            holder.imgispass.setVisibility(View.VISIBLE);
                            holder.textispass.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve2_2);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.INVISIBLE);
                        } else if (preLevelUserCourse != 0) {
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve2_1);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.VISIBLE);
                        } else {
                            holder.icon.setImageResource(R.drawable.class_leve_lock);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_grey));
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.arr.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2:
                        if (userCourse != 0) {
                            holder.imgispass.setVisibility(View.VISIBLE);
                            holder.textispass.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve3_2);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.INVISIBLE);
                        } else if (preLevelUserCourse != 0) {
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve3_1);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.VISIBLE);
                        } else {
                            holder.icon.setImageResource(R.drawable.class_leve_lock);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_grey));
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.arr.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 3:
                        if (userCourse != 0) {
                            holder.imgispass.setVisibility(View.VISIBLE);
                            holder.textispass.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve4_2);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.INVISIBLE);
                        } else if (preLevelUserCourse != 0) {
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve4_1);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.VISIBLE);
                        } else {
                            holder.icon.setImageResource(R.drawable.class_leve_lock);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_grey));
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.arr.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 4:
                        if (userCourse != 0) {
                            holder.imgispass.setVisibility(View.VISIBLE);
                            holder.textispass.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve5_2);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.INVISIBLE);
                        } else if (preLevelUserCourse != 0) {
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve5_1);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_black));
                            holder.arr.setVisibility(View.VISIBLE);
                        } else {

                            holder.icon.setImageResource(R.drawable.class_leve_lock);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_grey));
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.arr.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 5:
                        holder.textName.setText("地推达人");
                        holder.arr.setVisibility(View.INVISIBLE);
                        if (preLevelUserCourse != 0) {
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                            holder.icon.setImageResource(R.drawable.class_leve6_2);
                        } else {

                            holder.icon.setImageResource(R.drawable.class_leve6_1);
                            holder.textName.setTextColor(mContext.getResources()
                                    .getColor(R.color.text_grey));
                            holder.imgispass.setVisibility(View.INVISIBLE);
                            holder.textispass.setVisibility(View.INVISIBLE);
                        }
                        break;
                }

            } catch (Exception e) {
                // Any exception, including a JSON error or a list read past the end, is only
                // printed. The partly bound view is still returned.
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * Holds the row's views found by id. arr is the arrow shown on an open level, and imgispass
     * with textispass form the pass badge.
     */
    private class ViewHolder {
        TextView textName;
        TextView textispass;
        ImageView icon;
        ImageView line;
        ImageView arr;
        ImageView imgispass;
    }
}
