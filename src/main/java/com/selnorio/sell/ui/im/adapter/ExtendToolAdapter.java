/*
 * Grid adapter for the chat extension tool bar. Each cell shows a Toolmodel's icon and name, and
 * cells are reused through a ViewHolder kept in the view's tag.
 */
package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.model.Toolmodel;

/**
 * 拓展工具条
 */
public class ExtendToolAdapter extends BaseCacheListAdapter<Toolmodel> {

	/**
	 * Created once from the constructor's context and used for every cell inflation.
	 */
	private LayoutInflater inflater;

    public ExtendToolAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_im_extend_tool, null);
            holder = new ViewHolder();
            holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
            holder.tvTool=(TextView) convertView.findViewById(R.id.tvTool);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Toolmodel model=getItem(position);
        // getImage must return a drawable resource id, since it goes straight to setImageResource.
        holder.iv_face.setImageResource(model.getImage());
        holder.tvTool.setText(model.getName());
      
        return convertView;
    }

    /**
     * Kept as the cell's tag, so recycled cells skip the findViewById calls.
     */
    class ViewHolder {

        private ImageView iv_face;
        private TextView tvTool;
    }
}
