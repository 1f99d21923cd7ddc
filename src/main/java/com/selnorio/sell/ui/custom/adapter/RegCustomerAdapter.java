/*
 * Lists clients with a checkbox on each row and keeps the checked ones in checkCustomer, a
 * selection that outlives the recycled row views. Each bind attaches a listener for that row's
 * client, then sets the checkbox from whether that client's c_id is already in the selection.
 * After every check change, the listener passed to the constructor receives the selection list
 * itself.
 */
package com.selnorio.sell.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Client;

import java.util.ArrayList;
import java.util.List;

public class RegCustomerAdapter extends BaseCacheListAdapter<Client> {
    private LayoutInflater inflater;
    private Context context;
    private CheckDataChangeListener listener;
    /**
     * Holds at most one entry per c_id, since each add first checks findCheckCustomer. Entries are
     * the Client objects that were checked, which need not be the same instances now in the list
     * data.
     */
    private List<Client> checkCustomer = new ArrayList<>();

    public RegCustomerAdapter(Context context, CheckDataChangeListener listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_reg_customer, null);
            holder.c_name = ((TextView) contentView.findViewById(R.id.c_name));
            holder.c_tel = ((TextView) contentView.findViewById(R.id.c_tel));
            holder.isFocusView = (ImageView) contentView.findViewById(R.id.is_focus);
            holder.checkbox_check = (CheckBox) contentView.findViewById(R.id.checkbox_check);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        final Client client = getItem(position);
        holder.c_name.setText(client.getC_name());
        holder.c_tel.setText(client.getC_phone());
        holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
        // The listener must be replaced before setChecked below, because setChecked fires the
        // current listener when the state changes. In the other order, a row reused from client A
        // for client B would run A's listener and add or remove A by mistake.
        holder.checkbox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    if (findCheckCustomer(client) == null) {
                        checkCustomer.add(client);
                    }
                } else {
                    // Removal uses the stored match rather than client, since the stored object
                    // may be a different instance with the same c_id. If no match is found,
                    // remove(null) leaves the list unchanged.
                    Client c = findCheckCustomer(client);
                    checkCustomer.remove(c);
                }
                // Runs on changes made by setChecked during binding as well as on taps. It hands
                // over the adapter's own list, so later checks change what the receiver holds.
                listener.onChange(checkCustomer);
            }
        });
        holder.checkbox_check.setChecked(findCheckCustomer(client) != null);
        return contentView;
    }

    /**
     * Searches linearly by c_id using equals and returns the stored instance, or null when none
     * matches. Its cost grows with the number of checked clients.
     */
    public Client findCheckCustomer(Client c) {
        for(Client t : checkCustomer) {
            if (t.getC_id().equals(c.getC_id())) {
                return t;
            }
        }
        return null;
    }


    class ViewHolder {
        TextView c_name;
        TextView c_tel;
        ImageView isFocusView;
        CheckBox checkbox_check;
    }

    /**
     * Receives the current selection after each checkbox change. The list is empty once the last
     * client is unchecked.
     */
    public interface CheckDataChangeListener {
        void onChange(List<Client> datas);
    }
}
