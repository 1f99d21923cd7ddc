/*
 * Builds one page of a grid for the chat input area, holding either a list of faces or a fixed set
 * of three tool buttons. Taps go to an OnFaceClickListener with the type, page, position, item
 * count and, for faces, the tapped FaceDto. newInstance sets the fields directly.
 * onSaveInstanceState and onCreate carry them across recreation, and at that point the listener is
 * taken from the host activity.
 */
package com.selnorio.sell.ui.im.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.adapter.ExtendToolAdapter;
import com.selnorio.sell.ui.im.adapter.FaceAdapter;
import com.selnorio.sell.ui.im.model.FaceDto;
import com.selnorio.sell.ui.im.model.Toolmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMFaceFragment extends Fragment {
    private ExtendToolAdapter extendToolAdapter;
    private FaceAdapter faceAdapter;
    List<FaceDto> showFace;
    public interface OnFaceClickListener {

        /**
         * index is the tapped grid position and all the number of items on this page.
         */
        void onItemClick(int type,int page, int index,int all,FaceDto faceDto);

    }
    private OnFaceClickListener onFaceClickListener;
    private int perSize;
    /**
     * all is not saved; onCreateView recomputes it from the adapter or tool list each time.
     */
    private int type,page,all;
    private FyApplication mApp;
    public static IMFaceFragment newInstance(int type,int page,int perSize,List<FaceDto> showFace, OnFaceClickListener onFaceClickListener) {
        IMFaceFragment fragment = new IMFaceFragment();
        fragment.page=page;
        fragment.type=type;
        fragment.perSize=perSize;
        fragment.showFace=showFace;
        fragment.onFaceClickListener=onFaceClickListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only after recreation: the fields set by newInstance are gone then, so they come from
        // the saved bundle, and the host activity must implement OnFaceClickListener for the cast
        // to succeed.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            page = savedInstanceState.getInt("page");
            perSize = savedInstanceState.getInt("perSize");
            showFace = (List<FaceDto>) savedInstanceState.getSerializable("showFace");
            onFaceClickListener = (OnFaceClickListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putInt("page", page);
        outState.putInt("perSize", perSize);
        // The list is cast to Serializable, so the list passed to newInstance must be serializable
        // at runtime or this throws ClassCastException.
        outState.putSerializable("showFace", (Serializable) showFace);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mApp = (FyApplication) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_im_grid, null);
        faceGrid = (GridView) view.findViewById(R.id.faceGrid);
        // type 1 shows faces, any other type shows the extra tools
        if(type==1){
            faceAdapter = new FaceAdapter(getActivity());
            faceAdapter.addAll(showFace);
            all=faceAdapter.getCount();
            // perSize is used as the column count for both kinds of grid.
            faceGrid.setNumColumns(perSize);
            faceGrid.setAdapter(faceAdapter);
            faceAdapter.notifyDataSetChanged();
        }else{
            extendToolAdapter=new ExtendToolAdapter(getActivity());
            List<Toolmodel> toolmodels=new ArrayList<Toolmodel>();
            // The order of these three entries fixes the positions 0, 1 and 2 that the listener
            // receives for tools.
            toolmodels.add(new Toolmodel("图片",R.drawable.bt_im_picture_d));
            toolmodels.add(new Toolmodel("拍摄",R.drawable.bt_im_camera_d));
            toolmodels.add(new Toolmodel("呀呀名片",R.drawable.bt_im_vcard_d));
            all=toolmodels.size();
            extendToolAdapter.addAll(toolmodels);
            faceGrid.setNumColumns(perSize);
            faceGrid.setAdapter(extendToolAdapter);
        }
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The face is looked up only when type is 1; for tools faceAdapter was never
                // created and the listener gets null instead.
                onFaceClickListener.onItemClick(type,page,position,all,type==1?faceAdapter.getItem(position):null);
            }
        });
        return view;

    }
    private GridView faceGrid;
}
