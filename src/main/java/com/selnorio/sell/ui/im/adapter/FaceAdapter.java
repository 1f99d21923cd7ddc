/*
 * Grid adapter for the emoticon picker. Each cell loads a FaceDto's image from the app's assets by
 * path and stretches it over the cell. Cells are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.ResourceUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.model.FaceDto;

public class FaceAdapter extends BaseCacheListAdapter<FaceDto> {

    /**
     * Kept as the cell's tag, so recycled cells reuse their ImageView lookup.
     */
    class ViewHolder {

        private ImageView iv_face;
    }

    private LayoutInflater inflater;

    public FaceAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_im_face, null);
            holder = new ViewHolder();
            holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
            holder.iv_face.setAdjustViewBounds(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Scaling is set on every bind, so recycled cells always get the same sizing.
        holder.iv_face.setAdjustViewBounds(true);
        // FIT_XY stretches the drawable to the cell's exact bounds and ignores its aspect ratio.
        holder.iv_face.setScaleType(ImageView.ScaleType.FIT_XY);

        // getFacePath is an asset path that ResourceUtil turns into a drawable each time the cell
        // is bound.
        holder.iv_face.setImageDrawable(ResourceUtil.getDrawalbeFromAsset(context, getItem(position).getFacePath()));
        return convertView;
    }
}
