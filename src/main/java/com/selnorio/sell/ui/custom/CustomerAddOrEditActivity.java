/*
 * Screen for creating a customer or editing an existing one, with a name, phone, sex, a follow
 * flag, a price range, region and home-type choices and a remark. preparedCreate sets the layout
 * and reads the caller's origin, and initView wires the fixed views and builds a 0–1000 price seek
 * bar. initData then loads the region and home-type dictionaries in the background, builds a
 * checkbox grid for each, and only then calls fillData, because fillData ticks boxes that must
 * already exist. The shared onCheckedChanged keeps checkedRegion and checkedHometype in step with
 * the boxes. addCustomer validates the form and hands the joined values to AddCustomerTask, which
 * saves them and decides where the user goes next.
 */
package com.selnorio.sell.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RegexUtil;
import cn.rick.core.util.ResourceUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.ClientResultInfo;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.HouseSecondConditionDict;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.tools.InputUtil;
import com.selnorio.sell.ui.view.CustomProgressDialog;
import com.selnorio.sell.ui.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CustomerAddOrEditActivity extends BaseCommonActivity implements OnCheckedChangeListener{
    /**
     * Becomes true only in fillData, when the intent carries a Client; it then selects the edit
     * title, the prefill, and passing the client's id as editid when saving.
     */
    private boolean isEdit = false;

    /**
     * Intent extra keys read by this screen; INTENT_CLIENT switches to edit mode, while the house,
     * name and phone extras are read only when adding.
     */
    public static final String INTENT_CLIENT = "client";
    public static final String INTENT_HOUSE_ITEM = "add_house_item";
    public static final String INTENT_NAME = "c_name";
    public static final String INTENT_PHONE = "c_phone";
    public static final String INTENT_OPERATE_FROM_KEY = "operate_from";
    public static final String OPERATE_FROM_QUICK_REPORT = "quick_report";
    /**
     * Null when the caller gave no origin; it is compared with OPERATE_FROM_QUICK_REPORT after a
     * successful save to decide whether to open the new customer's detail screen.
     */
    private String operate_from;

    private Client client;
    private FyApplication mApp;
    private List<HouseSecondConditionDict> regionArrays ;
    private List<HouseSecondConditionDict> hometypeArrays ;

    private EditText nameEditText, phoneEditText, remarkEditText;
    private TextView houseView;
    private CheckBox focusCheckBox;
    private RadioButton radio_female,radio_male;
    /**
     * 1 is the value the female radio sets and 0 the male one; it starts at 1, so a save with
     * neither radio touched sends 1.
     */
    private int sex = 1;
    private House mHouse;
    private String contactName, contactNum;
    HeadNavigateView head_view;
    private LinearLayout layout_price, layout_region,layout_home_type;

    RangeSeekBar<Integer> seekBar;
    /**
     * Filled in dictionary order by createCellOfRow; index 0 of each list is treated by
     * onCheckedChanged as an exclusive option.
     */
    List<CheckBox> regionCheckboxArrays = new ArrayList<CheckBox>();
    List<CheckBox> hometypeCheckboxArrays = new ArrayList<CheckBox>();
    /**
     * Number of cells per grid row; createCellOfRow derives the row count from it.
     */
    int cellInRows = 3; // 每行显示3个

    /**
     * Dictionary ids of the ticked boxes, in the order they were ticked; addCustomer joins them
     * with commas.
     */
    private List<String> checkedRegion = new ArrayList<String>();
    private List<String> checkedHometype = new ArrayList<String>();

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_custom);
        mApp = (FyApplication)mApplication;

        // May be null; the later comparison calls equals on the constant, so a null value simply
        // means no quick-report handling.
        operate_from = getIntent().getStringExtra(INTENT_OPERATE_FROM_KEY);

    }

    @Override
    protected void initView() {
        head_view = (HeadNavigateView)findViewById(R.id.head_view);
        head_view.getBtn_left().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerAddOrEditActivity.this.finish();
            }
        });
        nameEditText = (EditText) findViewById(R.id.name);
        phoneEditText = (EditText) findViewById(R.id.phone);
        focusCheckBox = (CheckBox) findViewById(R.id.is_focus);
        remarkEditText = (EditText) findViewById(R.id.remark);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addCustomer();
            }
        });

        // Tapping the label text flips the checkbox, so the label acts as part of the control.
        findViewById(R.id.is_focus_text).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                focusCheckBox.setChecked(!focusCheckBox.isChecked());
            }
        });
        InputUtil.nameInputCheck(nameEditText, 6);
        radio_female = (RadioButton)findViewById(R.id.radio_female);
        radio_female.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    sex = 1;
                }
            }
        });
        radio_male = (RadioButton)findViewById(R.id.radio_male);
        radio_male.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    sex = 0;
                }
            }
        });
        layout_price =(LinearLayout)findViewById(R.id.layout_price);
        // Price range from 0 to 1000; its selected min and max are later saved as the "min,max"
        // string that fillData parses back.
        seekBar = new RangeSeekBar<Integer>(0, 1000, this, 
            ResourceUtil.getColor(this, R.color.title_select).getDefaultColor(), 
            ResourceUtil.getColor(this, R.color.line_gray_ligth).getDefaultColor(), 
            R.drawable.icon_price_seekbar, 
            R.drawable.icon_price_seekbar,
            "", "不限");
        layout_price.addView(seekBar);
        layout_region = (LinearLayout)findViewById(R.id.layout_region);
        layout_home_type = (LinearLayout)findViewById(R.id.layout_home_type);
    }

    /***
     * 创建行和单元格
     * */
    public void createCellOfRow(int type){
        // Builds one grid for a dictionary: type 1 fills layout_region from regionArrays, any
        // other value fills layout_home_type from hometypeArrays. Nothing is built when the list
        // is null.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        int topMargin = ViewUtil.dip2pix(mApplication.getMetrics(), 10);
        LinearLayout layout =  type== 1 ? layout_region: layout_home_type;
        List<HouseSecondConditionDict> arrays = type==1 ? regionArrays:hometypeArrays;
        if(arrays != null){
            // Rounds up: 7 entries with 3 per row give 7/3 = 2 plus 1 for the remainder, so 3
            // rows.
            int rows = arrays.size()/cellInRows + (arrays.size()%cellInRows==0 ? 0:1);
            int tempIdx = 0;
            for (int i = 0; i < rows; i++) {
                LinearLayout rowLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, topMargin, 0, 0);
                rowLayout.setLayoutParams(layoutParams);
                // Every row always gets cellInRows weighted cells, even past the end of the data,
                // so a short last row keeps its boxes aligned with the columns above.
                for (int j = 0; j < cellInRows; j++) {
                    LinearLayout cellLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams cellLayoutParams=new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    cellLayoutParams.weight = 1;
                    cellLayout.setLayoutParams(cellLayoutParams);
                    cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    // tempIdx still advances for empty cells, but once it passes the list size no
                    // more boxes are made, so the extra cells stay blank.
                    if(tempIdx < arrays.size()){
                        HouseSecondConditionDict dict = arrays.get(tempIdx);
                        CheckData checkData = new CheckData(type, dict);
                        CheckBox checkBox = (CheckBox)layoutInflater.inflate(R.layout.item_checkbox, null);
                        checkBox.setTextAppearance(this, R.style.checkbox_style);
                        checkBox.setText(dict.getDvalue());
                        // The tag carries the group type and the dictionary entry, which
                        // onCheckedChanged and fillData read back to find the id.
                        checkBox.setTag(checkData);
                        checkBox.setOnCheckedChangeListener(this);
                        cellLayout.addView(checkBox);
                        if(type== 1){
                            regionCheckboxArrays.add(checkBox);
                        }else{
                            hometypeCheckboxArrays.add(checkBox);
                        }
                    }
                    rowLayout.addView(cellLayout);
                    tempIdx ++;
                }
                layout.addView(rowLayout);
            }
        }
    }

    /***
     * 填充基本数据
     * */
    private void fillData(){
        // Decides between edit and add mode from the extras; it must run after createCellOfRow
        // because it ticks boxes from the checkbox lists.
        if (getIntent() != null) {
            client = (Client) getIntent().getSerializableExtra(INTENT_CLIENT);
            if (client != null) {
                isEdit = true;
            }
            if(!isEdit){
                mHouse = (House) getIntent().getSerializableExtra(
                        INTENT_HOUSE_ITEM);
                contactName = getIntent().getStringExtra(
                        INTENT_NAME);
                contactNum = getIntent().getStringExtra(
                        INTENT_PHONE);
            }
        }
        if(isEdit){
            head_view.setTvTitleText("编辑客户");
            nameEditText.setText(client.getC_name());
            phoneEditText.setText(client.getC_phone());
            // A focus value of 1 means followed; any other value leaves the box unchecked.
            focusCheckBox.setChecked(client.getC_isfocus()==1);
            // Sex 1 selects the female radio and anything else the male radio; the radio listeners
            // then copy the choice into the sex field.
            if(client.getSex() == 1){
                radio_female.setChecked(true);
                radio_male.setChecked(false);
            }else{
                radio_female.setChecked(false);
                radio_male.setChecked(true);
            }
            String[] zongjia=null;
            String[] quyu=null;
            String[] huxing=null;
            // Expects the "min,max" form that addCustomer writes, such as "100,500"; a value with
            // fewer than two parts or non-numeric parts throws here.
            zongjia = client.getZongjia().split(",");
            seekBar.setSelectedMinValue(Integer.parseInt(zongjia[0]));
            seekBar.setSelectedMaxValue(Integer.parseInt(zongjia[1]));
            if(!TextUtils.isEmpty(client.getQuyu())){
                quyu = client.getQuyu().split(",");
                // Each stored id ticks the first box whose dictionary id matches; ids with no
                // matching box are ignored. Ticking a box fires onCheckedChanged, which records
                // the id and applies the first-box exclusivity, so the saved lists are rebuilt
                // rather than copied.
                for(String regionId:quyu){
                    for (CheckBox checkBox : regionCheckboxArrays) {
                        CheckData checkData = (CheckData) checkBox.getTag();
                        if(checkData.dict.getDid().equals(regionId)){
                            checkBox.setChecked(true);
                            break;
                        }
                    }
                }
            }
            if(!TextUtils.isEmpty(client.getHuxing())){
                huxing = client.getHuxing().split(",");
                for(String hometypeId:huxing){
                    for (CheckBox checkBox : hometypeCheckboxArrays) {
                        CheckData checkData = (CheckData) checkBox.getTag();
                        if(checkData.dict.getDid().equals(hometypeId)){
                            checkBox.setChecked(true);
                            break;
                        }
                    }
                }
            }
            remarkEditText.setText(client.getC_desc());
        }else{
            // In add mode a name or phone passed by the caller prefills the form only when it is
            // non-empty.
            if (!TextUtils.isEmpty(contactName)) {
                nameEditText.setText(contactName);
            }
            if (!TextUtils.isEmpty(contactNum)) {
                phoneEditText.setText(contactNum);
            }
        }
    }

    @Override
    protected void initData() {
        new CommonAsyncTask<Integer>(this, R.string.loading) {
            @Override
            public void onAfterDoInBackgroup(Integer result) {
                // 1 means both dictionaries loaded; the grids are built before fillData so that
                // edit mode has boxes to tick. On failure the screen closes, since the form cannot
                // be filled without the dictionaries.
                if (result == 1) {
                    createCellOfRow(1);
                    createCellOfRow(2);
                    fillData();
                } else {
                    showToast("获取配置信息失败，请重试！");
                    finish();
                }
            }
            @Override
            public Integer onDoInBackgroup() throws NetworkUnavailableException,
                    HtppApiException, HttpParseException {
                int result = 1;
                try{
                    // Region entries come from the "house_region" array and home types from
                    // "home_type"; each JSON object is copied into a HouseSecondConditionDict by
                    // ReflectUtil.copy.
                    JSONObject allDictInfo = mApp.getApi().getHouseDictInfo();
                    JSONArray secondConditionArray = allDictInfo.getJSONArray("house_region");
                    regionArrays = new LinkedList<HouseSecondConditionDict>();
                    //填充区域数据
                    for (int i = 0; i < secondConditionArray.length(); i++) {
                        regionArrays.add((HouseSecondConditionDict) ReflectUtil
                            .copy(HouseSecondConditionDict.class,
                                secondConditionArray.getJSONObject(i)));
                    }
                    secondConditionArray = allDictInfo.getJSONArray("home_type");
                    hometypeArrays = new LinkedList<HouseSecondConditionDict>();
                    //填充户型数据
                    for (int i = 0; i < secondConditionArray.length(); i++) {
                        hometypeArrays.add((HouseSecondConditionDict) ReflectUtil
                            .copy(HouseSecondConditionDict.class,
                                secondConditionArray.getJSONObject(i)));
                    }

                } catch (Exception e) {
                    // Any failure, including a missing key, resets both lists to null, so no
                    // partly filled dictionary reaches createCellOfRow.
                    result = 0;
                    regionArrays = null;
                    hometypeArrays = null;
                    CorePreferences.ERROR("", e);
                }
                return result;
            }
        }.execute();
    }

    /**
     * 添加或编辑客户
     */
    private void addCustomer() {
        // Checks run in order: empty name, empty phone, then phone format; only the first failing
        // check shows a message, and nothing is sent until all pass.
        String name = nameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        int isFocus = focusCheckBox.isChecked() ? 1:0;
        String remark = remarkEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ActivityUtil.showToast(this, "请输入客户姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ActivityUtil.showToast(this, "请输入客户手机号码");
        } else if (!RegexUtil.isMobileNumber(phone)) {
            showToast("请输入正确的11位手机号码");
        } else {
            String zongjia = String.valueOf(seekBar.getSelectedMinValue())+
                    ","+String.valueOf(seekBar.getSelectedMaxValue());
            // Joins the ids with commas and no trailing comma: ["3","5"] becomes "3,5", and no
            // selection gives an empty string.
            StringBuffer quyu = new StringBuffer();
            if(checkedRegion.size() > 0){
                for (int i=0;i<checkedRegion.size();i++) {
                    quyu.append(checkedRegion.get(i));
                    if(i < checkedRegion.size()-1){
                        quyu.append(",");
                    }
                }
            }
            StringBuffer huxing = new StringBuffer();
            if(checkedHometype.size() > 0){
                for (int i=0;i<checkedHometype.size();i++) {
                    huxing.append(checkedHometype.get(i));
                    if(i < checkedHometype.size()-1){
                        huxing.append(",");
                    }
                }
            }
            // The client id is sent only when editing and is otherwise null; the house id is an
            // empty string when no house came in the intent, which is what the success handler
            // checks.
            new AddCustomerTask(this, isEdit ? client.getC_id():null, name, phone, 
                    (mHouse == null ? "":mHouse.getPid()), isFocus, remark,
                        zongjia, quyu.toString(), huxing.toString(), sex).execute();
        }
    }

    /**
     * Background save of the form values; the constructor copies them, and onAfterDoInBackgroup
     * routes the user by the result and by whether a house id was sent.
     */
    class AddCustomerTask extends CommonAsyncTask<ClientResultInfo>{
        private String editid,name, phone,hid, remark,zongjia,quyu,huxing;
        private int focus,sex;
        /**
         * Field initializers run after the superclass constructor, so the context passed to super
         * is already in place when this dialog is built.
         */
        CustomProgressDialog progressDialog = new CustomProgressDialog(context,
            R.style.dialog);
        public AddCustomerTask(Context context,String editid, String name, String phone,
                String hid, int focus, String remark,String zongjia,String quyu,String huxing,int sex) {
            super(context);
            this.editid = editid;
            this.name = name;
            this.phone = phone;
            this.hid = hid;
            this.focus = focus;
            this.remark = remark;
            this.zongjia = zongjia;
            this.quyu = quyu;
            this.huxing = huxing;
            this.sex = sex;
            this.loadingresid = R.string.text_loading_save_client;
            initLoadDialog(loadingresid);
        }

        /**
         * When the owning activity is already finishing, the resource id is zeroed so no dialog is
         * attached to a closing window.
         */
        private void initLoadDialog(int resid) {
            if (context instanceof Activity&&((Activity)context).isFinishing()) {
               loadingresid = 0;
            }
            // The progress dialog is only attached when the kept resource id is nonzero.
            if (loadingresid != 0) {
                progressDialog.setResId(resid);
                setLoadingDialog(progressDialog);
            }

        }
        @Override
        public void onAfterDoInBackgroup(ClientResultInfo result) {
            // A null result is treated as a request failure and only shows the generic HTTP error
            // text.
            if(result != null){
                if(1==result.getResult()){
                    // Two refresh broadcasts are sent so that customer list and detail screens
                    // listening for them can reload after the change.
                    Intent intent = new Intent("com.selnorio.action.refresh_customer.sell");
                    context.sendBroadcast(intent);
                    Intent i = new Intent("com.selnorio.action.refresh_customer_DETAIL.sell");
                    context.sendBroadcast(i);
                    //房源报备成功时提醒预约到访时间
                    if(!TextUtils.isEmpty(hid)){
                        CustomDialogUtil.showCustomDialog(
                        context,
                        "提醒",
                        "已成功报备，请及时预约到访时间。如过期请按规则重新报备客户!",
                        "我知道了", "", new ConfirmDialogListener() {

                            @Override
                            public void onPositive(DialogInterface dialog) {
                                finish();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                            }
                        });
                    }else{
                        ActivityUtil.showToast(context, result.getMsg());
                        // After a quick report, the new customer's id is read from the result's
                        // data JSON and that customer's detail screen is opened; a missing id or
                        // unparsable JSON only shows a hint.
                        if(OPERATE_FROM_QUICK_REPORT.equals(operate_from)){
                            try {
                                JSONObject obj = new JSONObject(result.getData());
                                if(obj!=null && !StringUtils.isEmpty(obj.getString("c_id"))){
                                    Intent data = new Intent(context,CustomerDetailActivity.class);
                                    data.putExtra("client_id", obj.getString("c_id"));
                                    startActivity(data);
                                }else{
                                    ActivityUtil.showToast(context, "获取新客户ID失败了，请至客户管理继续操作吧");
                                }
                            } catch (JSONException e) {
                                CorePreferences.ERROR(e);
                                ActivityUtil.showToast(context, "获取新客户ID失败了，请至客户管理继续操作吧");
                            }
                        }
                        // Runs whether or not the detail screen was opened, so this form always
                        // closes after a save without a house.
                        finish();
                    }
                }else{
                // Any result code other than 1 keeps the form open and shows the server's message
                // so the user can correct it.
                ActivityUtil.showToast(context, result.getMsg());
                }
            }else{
                ActivityUtil.showToast(context, R.string.text_http_request_error);
            }
        }

        @Override
        public ClientResultInfo onDoInBackgroup()
                throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            // Runs off the main thread; a null editid asks for a new customer, and a set one
            // updates that customer.
            return mApp.getApi().addCustomer(editid,name,
                    phone, hid, focus, remark, zongjia,quyu,huxing,sex);
        }
    }

    /**
     * Shared listener for every dictionary checkbox; the tag's type picks the region or home-type
     * group. Within a group the first box is exclusive: ticking it unticks all others, and ticking
     * any other unticks it. Example: with boxes A (index 0), B and C, ticking B gives [B]; ticking
     * A then unticks B and C, B's own callback removes B, and A's id is added, leaving [A].
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckData checkData = (CheckData) buttonView.getTag();
        CorePreferences.ERROR(checkData.dict.getDvalue());
        if(checkData.type == 1){
            if(isChecked){
                if(buttonView == regionCheckboxArrays.get(0)){
                    for(int i=1;i<regionCheckboxArrays.size();i++){
                        regionCheckboxArrays.get(i).setChecked(false);
                    }
                }else{
                    regionCheckboxArrays.get(0).setChecked(false);
                }
                // No duplicate check is needed in normal use, because CompoundButton only notifies
                // listeners when the checked state actually changes.
                checkedRegion.add(checkData.dict.getDid());
            }else{
                // Removes the first matching id string, which undoes the single add made when the
                // box was ticked.
                checkedRegion.remove(checkData.dict.getDid());
            }
        }else{
            if(isChecked){
                if(buttonView == hometypeCheckboxArrays.get(0)){
                    for(int i=1;i<hometypeCheckboxArrays.size();i++){
                        hometypeCheckboxArrays.get(i).setChecked(false);
                    }
                }else{
                    hometypeCheckboxArrays.get(0).setChecked(false);
                }
                checkedHometype.add(checkData.dict.getDid());
            }else{
                checkedHometype.remove(checkData.dict.getDid());
            }
        }
    }

    /**
     * Tag stored on each dictionary checkbox: type 1 marks the region group and any other value
     * the home-type group, and dict supplies the id and label.
     */
    class CheckData{
        int type;
        HouseSecondConditionDict dict;
        public CheckData(int type, HouseSecondConditionDict dict) {
            super();
            this.type = type;
            this.dict = dict;
        }

    }
}
