/*
 * Shows a contact list by placing a ContacterFragment in R.id.container, with the header's left
 * button closing the screen. The list content comes entirely from that fragment.
 */
package com.selnorio.sell.ui.im;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.fragment.ContacterFragment;

import java.util.List;

public class ContactListActivity extends BaseCommonActivity {
	private HeadNavigateView headView;
	private List<UserDto> checkDatas;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_list);
	}

	@Override
	protected void initView() {
		headView = (HeadNavigateView) findViewById(R.id.head_view);
		// The header's left button acts as a back button by finishing the activity.
		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// The fragment is added to R.id.container unless a restored one is already attached.
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.container) != null) {
			return;
		}
		// Each call that passes the check above adds one new fragment instance, so only one ends
		// up in the container.
		FragmentTransaction ft = fm.beginTransaction();
		ContacterFragment fg = ContacterFragment.newInstance();
		ft.add(R.id.container, fg);
		ft.commit();
	}
}
