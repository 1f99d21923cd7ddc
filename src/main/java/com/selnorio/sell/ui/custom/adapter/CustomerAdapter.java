/*
 * Fills each row of a client list from a Client: name, phone, a marker shown only when the focus
 * flag is 1, and then either a registration button or the project name with a status text. getView
 * reuses a recycled row by reading the ViewHolder stored in its tag, so the findViewById lookups
 * run only when a row is first inflated. For a client whose status is STATUS_UN_REG, the button
 * starts CustomerRegHouseActivity with that client's c_id. Every other status shows the project
 * name and the text Status.getStatusDesc gives for that status.
 */
package com.selnorio.sell.ui.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.http.MD5Util;

import com.selnorio.sell.R;
import com.selnorio.sell.constant.Status;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.ui.custom.CustomerRegHouseActivity;
import com.selnorio.sell.ui.util.QrcodeUtil;

public class CustomerAdapter extends BaseCacheListAdapter<Client> {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ImageView iv_qrcode;
    private TextView tv_title;
    /**
     * Kept so the button's click handler can build the Intent and start the activity long after
     * the constructor has returned.
     */
    private Context context;

    public CustomerAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null contentView means there is no row to recycle, so a new one is inflated and its
        // child views are cached in a ViewHolder set as the tag. Otherwise the tag from an earlier
        // call is read back, which relies on every recycled row having been built by this branch.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_customer, null);
            holder.c_name = ((TextView)contentView.findViewById(R.id.c_name));
            holder.c_tel = ((TextView)contentView.findViewById(R.id.c_tel));
            holder.c_status = ((TextView)contentView.findViewById(R.id.status));
            holder.isFocusView = (ImageView)contentView.findViewById(R.id.is_focus);
            holder.houseView = (TextView)contentView.findViewById(R.id.house_name);
            holder.bt_reg = (Button)contentView.findViewById(R.id.bt_reg);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder)contentView.getTag();
        }

        // Declared final so the anonymous click listener below can capture the client drawn in
        // this row.
        final Client client = getItem(position);
        holder.c_name.setText(client.getC_name());
        holder.c_tel.setText(client.getC_phone());
        // Any focus value other than 1, such as 0 or 2, hides the marker.
        holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
        // Rows are recycled, so each branch sets the visibility of houseView, c_status and bt_reg
        // itself. Without that, a row first drawn for an unregistered client and then reused for a
        // registered one would keep the button and leave the project and status hidden.
        if (client.getC_status() == Status.STATUS_UN_REG) {
            holder.houseView.setVisibility(View.GONE);
            holder.c_status.setVisibility(View.GONE);
            holder.bt_reg.setVisibility(View.VISIBLE);
            holder.bt_reg.setText(R.string.text_reg);
            // A new listener replaces the one left by the row's previous client on every bind, so
            // a click always carries the client now shown. The other branch leaves the old
            // listener attached, but its button is hidden there.
            holder.bt_reg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(context, CustomerRegHouseActivity.class);
                    // The id goes under the key client_ids, and whatever reads this Intent has to
                    // use the same key.
                    intent.putExtra("client_ids", client.getC_id());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.houseView.setText(client.getC_prjname());
            // getStatusDesc maps the status value to the text shown. STATUS_UN_REG never reaches
            // this line because the branch above handles it.
            holder.c_status.setText(Status.getStatusDesc(client.getC_status()));
            holder.bt_reg.setVisibility(View.GONE);
            holder.houseView.setVisibility(View.VISIBLE);
            holder.c_status.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    private void showQrCode(final Client client) {
        if(popupWindow == null) {
            popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_customer_qrcode, null);
            popupWindow.setContentView(contentView);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);
            tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            iv_qrcode = (ImageView) contentView.findViewById(R.id.iv_qrcode);
            contentView.findViewById(R.id.black_alpha_view).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        tv_title.setText(context.getResources().getString(R.string.text_customer_qrcode_tilte, client.getC_name()));
        try {
            String key = "c_id=" + client.getC_id();
            String keyMD5 = MD5Util.GetMD5Code(key);
            Bitmap bitmap = mAil.getCachedBitMap(keyMD5);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = QrcodeUtil.create2DCode(key, 300, 300);
                mAil.putCacheBitmap(keyMD5, bitmap);
            }
            iv_qrcode.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
        popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, -100);
    }


    /**
     * Holds a row's child views so a recycled row can skip findViewById. One instance lives in
     * each row's tag for as long as that row exists.
     */
    class ViewHolder {
        TextView c_name;
        TextView c_tel;
        TextView c_status;
        ImageView isFocusView;
        TextView houseView;
        Button bt_reg;
    }
}
