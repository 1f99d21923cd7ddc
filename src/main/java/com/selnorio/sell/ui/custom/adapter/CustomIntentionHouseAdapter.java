/*
 * Binds each House in a client's intended list to a row with a five-step progress track, one
 * action button, protection tips and an operation log. getView maps the house status through
 * Status.getStep to a step from 1 to 5 and marks the icons up to that step as reached. It puts the
 * status description on that step's label and picks the button's text and click action: booking a
 * visit, filing an appeal through toApply, or running UpdateCustomerHouseStatusTask to request the
 * next status. The button reads the customer field when clicked, so setCustomer must be called
 * before any button is pressed. fillOplistView, setOneData and setMoreData switch the log between
 * its first entry and all entries, and setListView rebuilds the log's LinearLayout each time.
 */
package com.selnorio.sell.ui.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TextUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.Status;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.House;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.custom.ApplyActivity;
import com.selnorio.sell.ui.custom.CustomerDateActivity;
import com.selnorio.sell.ui.custom.CustomerDetailActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 客户意向楼盘
 */
public class CustomIntentionHouseAdapter extends BaseCacheListAdapter<House> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Client sent as the "customer" extra by every screen opened from a row, and whose id goes
	 * into status updates; it is read at click time, so a later setCustomer also affects rows
	 * already on screen.
	 */
	private Client customer;

	public CustomIntentionHouseAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public Client getCustomer() {
		return customer;
	}

	public void setCustomer(Client customer) {
		this.customer = customer;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.intention_house_item, null);
			holder.h_name = (TextView) contentView.findViewById(R.id.h_name);
			holder.icon_status_1 = (ImageView) contentView
					.findViewById(R.id.icon_status_1);
			holder.icon_status_2 = (ImageView) contentView
					.findViewById(R.id.icon_status_2);
			holder.icon_status_3 = (ImageView) contentView
					.findViewById(R.id.icon_status_3);
			holder.icon_status_4 = (ImageView) contentView
					.findViewById(R.id.icon_status_4);
			holder.icon_status_5 = (ImageView) contentView
					.findViewById(R.id.icon_status_5);
			holder.tv_status_1 = (TextView) contentView
					.findViewById(R.id.tv_status_1);
			holder.tv_status_2 = (TextView) contentView
					.findViewById(R.id.tv_status_2);
			holder.tv_status_3 = (TextView) contentView
					.findViewById(R.id.tv_status_3);
			holder.tv_status_4 = (TextView) contentView
					.findViewById(R.id.tv_status_4);
			holder.tv_status_5 = (TextView) contentView
					.findViewById(R.id.tv_status_5);
			holder.tv_protecttips = (TextView) contentView
					.findViewById(R.id.tv_protecttips);
			holder.layout_status_3_container = contentView
					.findViewById(R.id.layout_status_3_container);
			holder.bt_op = (Button) contentView.findViewById(R.id.bt_op);
			holder.op_list = (LinearLayout) contentView
					.findViewById(R.id.op_list);
			// One log adapter per inflated row view, kept in the holder; fillOplistView clears and
			// refills it on each bind, so entries from a recycled row do not leak in.
			holder.opListAdapter = new OpListAdapter(context);
			holder.layout_getmore = contentView
					.findViewById(R.id.layout_getmore);
			holder.iv_more = (ImageView) contentView.findViewById(R.id.iv_more);
			holder.bt_upload = (Button) contentView.findViewById(R.id.bt_upload);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final House house = getItem(position);
		// The tips view is set to GONE when empty rather than left alone, since a recycled view
		// may still show another house's tips.
		if (!StringUtils.isEmpty(house.getProtecttips())) {
			holder.tv_protecttips.setVisibility(View.VISIBLE);
			holder.tv_protecttips.setText(house.getProtecttips());
		} else {
			holder.tv_protecttips.setVisibility(View.GONE);
		}
		TextUtil.setNullText(house.getName(), holder.h_name);
		int status = house.getStatus();

		// The step decides how many icons count as reached; for example step 3 marks icons 1–3
		// reached and 4–5 unreached, and puts the status description on tv_status_3.
		int step = Status.getStep(status);

		if (step == 1) {
			holder.icon_status_1.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);

			// All five labels are reset to their default strings first because a recycled view may
			// carry a description or the appeal-in-progress text in any slot; only then is the
			// current step's label overwritten.
			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);

			holder.tv_status_1.setText(Status.getStatusDesc(status));
			// In step 1 a checked registration books a visit, an unchecked one offers an appeal,
			// and any other step-1 status also books a visit, opening CustomerDateActivity with
			// the customer and this house.
			if (status == Status.STATUS_REG_CHECKED) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("预约到访");
				holder.bt_op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 预约到访
						Intent it = new Intent(context,
								CustomerDateActivity.class);
						it.putExtra("customer", customer);
						it.putExtra("house", house);
						context.startActivity(it);
					}
				});
			}

			else if (status == Status.STATUS_REG_UN_CHECKED) {
				// An applystatus of zero shows the appeal button; any other value hides the button
				// and puts the in-progress appeal text on the step label instead.
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_1.setText("申诉处理中");
				}
			}

			else {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("预约到访");
				holder.bt_op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 预约到访
						Intent it = new Intent(context,
								CustomerDateActivity.class);
						it.putExtra("customer", customer);
						it.putExtra("house", house);
						context.startActivity(it);
					}
				});
			}

		}

		else if (step == 2) {
			holder.icon_status_1.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);

			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);

			holder.tv_status_2.setText(Status.getStatusDesc(status));
			// A validated visit lets the user request the next status, STATUS_PRE_BUY, sent with
			// applyvisittime 1 and applyvisittype 0.
			if (status == Status.STATUS_DATE_VALIDATE) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("申请认购");
				holder.bt_op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 申请认购
						new UpdateCustomerHouseStatusTask(context,
								R.string.text_loading_apply, house.getPid(),
								customer.getC_id(), Status.STATUS_PRE_BUY, 1,
								0).execute();

					}
				});
			} else if (status == Status.STATUS_DATE_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_2.setText("申诉处理中");
				}

			} else {
				// For other step-2 statuses the second icon set above as reached is replaced: a
				// positive visittime shows it half filled with the registered label, otherwise it
				// is shown a quarter filled.
				if (house.getVisittime() > 0) {
					holder.icon_status_2
							.setImageResource(R.drawable.icon_status_reach_half);
					holder.tv_status_2.setText("已登记");
				} else {
					holder.icon_status_2
							.setImageResource(R.drawable.icon_status_reach_quarter);
				}
				holder.bt_op.setVisibility(View.GONE);
			}
		}

		else if (step == 3) {
			holder.icon_status_1.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);

			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);

			holder.tv_status_3.setText(Status.getStatusDesc(status));
			// A validated pre-buy requests STATUS_BUY with the same fixed visit arguments as the
			// step-2 request.
			if (status == Status.STATUS_PRE_BUY_VALIDATE) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("申请签约");
				holder.bt_op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new UpdateCustomerHouseStatusTask(context,
								R.string.text_loading_apply, house.getPid(),
								customer.getC_id(), Status.STATUS_BUY, 1,
								0).execute();
					}
				});
				// 申请签约
			} else if (status == Status.STATUS_PRE_BUY_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_3.setText("申诉处理中");
				}
			} else {
				holder.bt_op.setVisibility(View.GONE);
			}

		}

		else if (step == 4) {
			holder.icon_status_1.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_4.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);

			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);

			holder.tv_status_4.setText(Status.getStatusDesc(status));
			// A validated buy requests STATUS_DONE; an invalidated one follows the same appeal
			// rule as the other steps.
			if (status == Status.STATUS_BUY_VALIDATE) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("申请结佣");
				holder.bt_op.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new UpdateCustomerHouseStatusTask(context,
								R.string.text_loading_apply, house.getPid(),
								customer.getC_id(), Status.STATUS_DONE, 1,
								0).execute();

					}
				});
				// 申请结佣
			} else if (status == Status.STATUS_BUY_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_4.setText("申诉处理中");
				}

			} else {
				holder.bt_op.setVisibility(View.GONE);
			}

		}

		else if (step == 5) {
			holder.icon_status_1.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_4.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_5.setImageResource(R.drawable.icon_status_reach);

			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);

			holder.tv_status_5.setText(Status.getStatusDesc(status));
			// The invalidated case is tested first so it is handled wherever its value falls; the
			// remaining tests rely on the order of the Status constants. A status below
			// STATUS_DONE_MANAGER_APPLY shows the fifth icon unreached, below
			// STATUS_DONE_OPERATION_CHECK_VALIDATE a quarter filled, below STATUS_DONE_VALIDATE
			// half filled, and anything higher keeps the full icon set above.
			if (status == Status.STATUS_DONE_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_5.setText("申诉处理中");
				}

			} else if (status < Status.STATUS_DONE_MANAGER_APPLY) {
				holder.icon_status_5
						.setImageResource(R.drawable.icon_status_unreach);
				holder.bt_op.setVisibility(View.GONE);
			} else if (status < Status.STATUS_DONE_OPERATION_CHECK_VALIDATE) {
				holder.icon_status_5
						.setImageResource(R.drawable.icon_status_reach_quarter);
				holder.bt_op.setVisibility(View.GONE);
			} else if (status < Status.STATUS_DONE_VALIDATE) {
				holder.icon_status_5
						.setImageResource(R.drawable.icon_status_reach_half);
				holder.bt_op.setVisibility(View.GONE);
			} else {
				holder.bt_op.setVisibility(View.GONE);
			}

		}

		// Log and upload wiring run after the status branch whatever the step, so they reflect the
		// house being bound.
		fillOplistView(house, holder);
		setUpload(house,holder);

		return contentView;
	}

	/**
	 * Holds the views looked up once per inflated row together with that row's log adapter;
	 * getView fills only the fields it looks up.
	 */
	class ViewHolder {
		TextView h_name;
		TextView h_date;
		TextView h_person_name;
		TextView h_state;
		ImageView h_del;
		Button h_set_state;
		TextView h_365_person_name;
		Button h_set_yanqi;

		TextView tv_status_1;
		TextView tv_status_2;
		TextView tv_status_3;
		TextView tv_status_4;
		TextView tv_status_5;

		ImageView icon_status_1;
		ImageView icon_status_2;
		ImageView icon_status_3;
		ImageView icon_status_4;
		ImageView icon_status_5;

		TextView tv_protecttips;

		View layout_status_3_container;

		Button bt_op;
		LinearLayout op_list;
		View layout_getmore;

		ImageView iv_more;

		OpListAdapter opListAdapter;
		
		Button bt_upload;
	}

	/**
	 * Opens ApplyActivity with the current customer and the given house as extras, the shared
	 * action for every appeal button.
	 */
	private void toApply(House house) {
		Intent intent = new Intent(context, ApplyActivity.class);
		intent.putExtra("customer", customer);
		intent.putExtra("house", house);
		context.startActivity(intent);
	}
	/**
	 * The click casts context to CustomerDetailActivity, so the adapter must be built with that
	 * activity as its context or the upload button throws ClassCastException when pressed.
	 */
	private void setUpload(final House house,final ViewHolder holder){
		holder.bt_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CustomerDetailActivity)context).uploadDateList(house.getPid());
			}
		});
	}

	/**
	 * Zero or one log entries are all shown and the expander is hidden; more entries start
	 * collapsed to the first one through setOneData. getOplog must not return null.
	 */
	private void fillOplistView(House house, ViewHolder viewHolder) {

		if (house.getOplog().size() <= 1) {
			viewHolder.opListAdapter.clear();
			viewHolder.opListAdapter.addAll(house.getOplog());
			viewHolder.layout_getmore.setVisibility(View.GONE);
			setListView(viewHolder.op_list, viewHolder.opListAdapter);
		} else {
			setOneData(house, viewHolder);
		}

	}

	/**
	 * Called after expanding; it rebinds the expander so the next click collapses back to one
	 * entry.
	 */
	private void setMoreData(final House house, final ViewHolder viewHolder) {
		viewHolder.layout_getmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOneData(house, viewHolder);
			}
		});

	}

	/**
	 * Puts the log into its collapsed state: down arrow, only the first entry, expander visible.
	 * Its click expands to every entry with an up arrow and hands the click to setMoreData, so
	 * clicks alternate; with three entries the row shows one, then three, then one again.
	 */
	private void setOneData(final House house, final ViewHolder viewHolder) {

		viewHolder.iv_more.setImageResource(R.drawable.ic_arrow_down);

		viewHolder.opListAdapter.clear();
		viewHolder.opListAdapter.addItem(house.getOplog().get(0));
		viewHolder.layout_getmore.setVisibility(View.VISIBLE);

		viewHolder.layout_getmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHolder.opListAdapter.clear();
				viewHolder.opListAdapter.addAll(house.getOplog());
				viewHolder.iv_more.setImageResource(R.drawable.ic_arrow_up);
				setListView(viewHolder.op_list, viewHolder.opListAdapter);
				setMoreData(house, viewHolder);
			}
		});

		setListView(viewHolder.op_list, viewHolder.opListAdapter);

	}

	/**
	 * Clears the LinearLayout and adds one child per adapter item, built with getView(i, null,
	 * null), so no child views are reused and every call creates them anew at full width and
	 * wrapped height.
	 */
	private void setListView(LinearLayout list, BaseCacheListAdapter adapter) {

		list.removeAllViews();
		for (int i = 0; i < adapter.getList().size(); i++) {
			View view = adapter.getView(i, null, null);
			list.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Sends a requested status for one house and customer to the application's API off the main
	 * thread, then reports the result to the user.
	 */
	class UpdateCustomerHouseStatusTask extends
			FYAsyncTask<CommonResultInfo> {

		String hid;
		String cid;
		int status;
		long applyvisittime;
		int applyvisittype;

		/**
		 * hid receives the house pid and cid the customer id; resId and the context go unchanged
		 * to FYAsyncTask.
		 */
		public UpdateCustomerHouseStatusTask(Context context, int resId,
				String hid, String cid, int status, long applyvisittime,
				int applyvisittype) {
			super(context, resId);
			this.hid = hid;
			this.cid = cid;
			this.status = status;
			this.applyvisittime = applyvisittime;
			this.applyvisittype = applyvisittype;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				if (1 == r.getResult()) {
					Intent it = new Intent("com.selnorio.action.refresh_customer.sell");
					context.sendBroadcast(it);

					Intent detailIntent = new Intent(
							"com.selnorio.action.refresh_customer_DETAIL.sell");
					context.sendBroadcast(detailIntent);
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context,
						R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// mApplication comes from FYAsyncTask and is cast to FyApplication to reach its API;
			// network, API and parse exceptions are declared here and propagate to the base task.
			return ((FyApplication) mApplication).getApi()
					.updateCustomerHouseStatus(hid, cid, status,
							applyvisittime, applyvisittype);
		}

	}
}
