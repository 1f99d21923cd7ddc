/*
 * Lists the signed-in account's groups from the local IM database in a pinned-header list, split
 * into created and joined sections. refreshData clears the adapter and reads the groups. It has
 * initSections sort them into SectionListItem entries for the adapter, or shows the empty layout
 * when there are none. The type chosen at creation decides what a tap does: TYPE_NONE opens a chat
 * screen for the group, while TYPE_SELECT_ONE hands the group back to the host activity.
 * refreshData needs the views from onCreateView, which calls it once itself.
 */
package com.selnorio.sell.ui.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.view.pinned.BaseSectionListAdapter;
import cn.rick.core.view.pinned.PinnedHeaderListView;
import cn.rick.core.view.pinned.SectionListItem;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.adapter.ExpandableGroupAdapter;
import com.selnorio.sell.ui.im.adapter.ExpandableUserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GroupFragment extends Fragment {
    private   FyApplication   mApp;

    private View nodata_layout;
    private PinnedHeaderListView pinnedlistView;
    private ExpandableGroupAdapter groupAdapter;
    /**
     * Rebuilt by initSections on each refresh and only filled when groupDatas is non-empty.
     */
    private List<SectionListItem> sections;
    private List<GroupinfoDto> groupDatas;
    public static final int TYPE_NONE=0;
    public static final int TYPE_SELECT_ONE=1;
    /**
     * Defaults to TYPE_NONE; any value other than the two constants leaves rows without a click
     * listener.
     */
    private int type=TYPE_NONE;
    public static final String KEY_CREATE="我创建的群";
    public static final String KEY_JOIN="我加入的群";
    public static GroupFragment newInstance(int type) {
        return new GroupFragment(type);
    }
    public GroupFragment(){
    }
    /**
     * Besides setting the field, the type is written to the arguments bundle so onCreate can read
     * it back when the framework recreates the fragment through the no-argument constructor.
     */
    public GroupFragment(int type){
        this.type=type;
        Bundle args=new Bundle();
        args.putInt("type",type);
        setArguments(args);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after the plain constructor, the type keeps its default TYPE_NONE.
        if(getArguments()!=null){
            type=getArguments().getInt("type");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp=(FyApplication) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.im_group_list, null);
        pinnedlistView = (PinnedHeaderListView) view.findViewById(R.id.pinned_listview);
        nodata_layout=view.findViewById(R.id.nodata_layout);
        groupAdapter = new ExpandableGroupAdapter(getActivity());
        pinnedlistView.setAdapter(groupAdapter);
        if (type==TYPE_NONE) {
            groupAdapter.setOnItemClickListener(new BaseSectionListAdapter.SectionListItemClickListener() {
                @Override
                public void onHeaderItemClick(View v, int section, int allposition) {
                }

                @Override
                public void onSubItemClick(AdapterView<?> parent, View view, int position, long id) {

                    GroupinfoDto groupinfo = (GroupinfoDto) groupAdapter.getItem(position).getItem();
                    Intent i = new Intent(getActivity(), IMActivity.class);
                    // The chat screen gets an IMInfoDto built from true, no user and this group,
                    // under the "INTENT_IM_INO" extra.
                    i.putExtra("INTENT_IM_INO",new IMInfoDto(true,null,groupinfo));
                    startActivity(i);
                }
            });
        }else if(type==TYPE_SELECT_ONE){
            groupAdapter.setOnItemClickListener(new BaseSectionListAdapter.SectionListItemClickListener() {
                @Override
                public void onHeaderItemClick(View v, int section, int allposition) {
                }

                @Override
                public void onSubItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The host activity must implement ExpandableUserAdapter.ClickDataListener;
                    // otherwise the cast below throws ClassCastException on the first tap.
                    GroupinfoDto groupinfo = (GroupinfoDto) groupAdapter.getItem(position).getItem();

                    ((ExpandableUserAdapter.ClickDataListener)getActivity()).onClickData(groupinfo);
                 }
            });
        }
        refreshData();
        return view;
    }
    public void refreshData(){
        groupAdapter.clear();
        // A fresh header view is inflated and pinned on each refresh, replacing the one set
        // before.
        View headerView = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.expandale_user_header,
                        pinnedlistView, false);
        pinnedlistView.setPinnedHeaderView(headerView);
        // The pulled account's username must parse as a long, or Long.parseLong throws
        // NumberFormatException before anything is shown.
        groupDatas= IMDBService.getDBService(getActivity()).queryGroup(Long.parseLong(IMManager.getIMManager().getPullAccount().getUsername()));
        // Null and an empty list both lead to the empty layout, whose image and text are set here
        // on each such refresh.
        if(groupDatas!=null&&groupDatas.size()>0){
            nodata_layout.setVisibility(View.GONE);
            initSections();
            groupAdapter.addAll(sections);
            groupAdapter.notifyDataSetChanged();
        }else{
            nodata_layout.setVisibility(View.VISIBLE);
            ((ImageView)nodata_layout.findViewById(R.id.iv_nodata)).setImageResource(R.drawable.img_no_data_group);
            ((TextView)nodata_layout.findViewById(R.id.tv_nodata)).setText("快创建/加入群组聊起来呀");
        }

    }
    private void initSections(){
        // Sorts groupDatas in place by type in descending order through subtraction; for types 0,
        // 1, 0 the result is 1, 0, 0, so groups of type 1 come before the others.
        Collections.sort(groupDatas, new Comparator<GroupinfoDto>() {
            @Override
            public int compare(GroupinfoDto o1, GroupinfoDto o2) {
                return o2.getType()-o1.getType();
            }
        });
        sections=new ArrayList<SectionListItem>();
        String title=null;
        for (GroupinfoDto d : groupDatas) {
            // Only type 1 is filed under KEY_CREATE; every other type, including values above 1,
            // goes under KEY_JOIN.
            if(d.getType()==1){//我创建的群
                title=KEY_CREATE;
            }else{
                title=KEY_JOIN;
            }
            // Each group becomes its own item carrying its section title, so the adapter receives
            // one entry per group.
            SectionListItem e = new SectionListItem(d, title);
            sections.add(e);
        }
    }
}
