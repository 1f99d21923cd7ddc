/*
 * Supplies grid cells for a list of IMGroupInfo items, each showing a group picture and the group
 * name. A cell is inflated only when no recycled view is passed in, and its child views are kept
 * in a ViewHolder tag, so later binds only reset the image and text. The mode and permission
 * setters only store values on the adapter.
 */
package com.selnorio.sell.ui.im.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;

public class GroupGridViewAdapter extends BaseCacheListAdapter<IMGroupInfo> {

	private LayoutInflater mInflater;
	public static final int OPERATE_MODE_NULL = 0;//正常显示模式
	public static final int OPERATE_MODE_ADD = 1;//新增模式
	public static final int OPERATE_MODE_DELETE = 2;//删除模式
	
	private int operate_mode;
	private int operator_permission;//拥有删除权限
	
	public GroupGridViewAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}
	
	public void setOperate_mode(int mode){
		this.operate_mode = mode;
	}
	
	public void setOperator_permission(int permission){
		this.operator_permission = permission;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_im_group_gridview, parent, false);
			holder = new ViewHolder();
			holder.imgv_face = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IMGroupInfo bean = getItem(position);
		// An item whose faceResId equals the icon_more_group drawable shows that local resource;
		// every other item loads its face address through the cache, with header_group_default as
		// the fallback.
		if (bean.getFaceResId() == R.drawable.icon_more_group) {
			holder.imgv_face.setImageResource(bean.getFaceResId());
		}else {
			setCacheImage(holder.imgv_face, bean.getFace(), R.drawable.header_group_default,4);
		}
		holder.tv_name.setText(bean.getGroupname());
		return convertView;
	}
	
	/**
	 * Stores the cell's child views so findViewById runs only once per inflated cell.
	 */
	private static class ViewHolder {
		ImageView imgv_face;
		TextView tv_name;
	}
}
