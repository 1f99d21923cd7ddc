/*
 * Binds a chat's MessageDto list to list rows, choosing per message among a multi-article card, a
 * system notice, an outgoing bubble or an incoming bubble. Inside the bubbles it chooses among
 * text, image, voice, contact-card and link-preview forms. getView inflates one shared row layout,
 * caches its child views in a ViewHolder, and on every bind sets the visibility of each view group
 * it touches, so a reused row drops the previous message's form. The adapter itself is the click
 * and long-click listener for the bubbles: each bind stores the row position as the view tag, and
 * onClick and onLongClick read it back to find the message. Failed sends go back through the
 * Handler passed to the constructor, and sender profiles are read from the local IM database once
 * and then kept in memory.
 */
package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TextUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.util.store.IOUtil;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.util.MediaUtil;
import cn.rick.im.client.util.SmileyParser;
import cn.rick.updown.download.DFile;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.IMCreateChatActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.ImageFullScreenActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One instance listens for every row, so listeners are attached once when a row is inflated and
 * never capture a message; the message is resolved from the view's tag when the event fires.
 */
public class MessageAdapter extends BaseCacheListAdapter<MessageDto> implements View.OnLongClickListener, View.OnClickListener {

	/** 组装List时用 */
	private LayoutInflater inflater;
	private Random random;
	/**
	 * Target size for image thumbnails: a quarter of the screen width at a 4:3 ratio. On a
	 * 1080-px-wide screen imgW is 270 and imgH is 270/4*3 = 202.5, truncated to 202.
	 */
	private int imgW;
	private int imgH;
	/**
	 * Height of the lead article image in a multi-article card is the screen width less 60dp,
	 * halved. If 60dp is 180 px on a 1080-px screen, wapImgW is 900 and wapImgH is 450.
	 */
	private int wapImgW;
	private int wapImgH;
	/**
	 * Receives a Message whose obj is the outgoing MessageDto whose failure marker was tapped.
	 */
	private Handler sendHandler;
	/**
	 * Sender profiles already fetched from the database, scanned in order by getUserInfo; it gains
	 * one entry per distinct sender found and is never cleared.
	 */
	private List<UserDto> users;
	/**
	 * The sender's display name is shown above incoming bubbles only in group chats.
	 */
	private boolean isGroup=false;
	private FyApplication mApp;
	/**
	 * Current account's username, kept as a number for the database lookup and as text (me) for
	 * comparing against each message's sender.
	 */
	private long meLong;
	private String me;
	public MessageAdapter(Context context,Handler sendHandler,boolean isGroup) {
		super(context);
		inflater=LayoutInflater.from(context);
		random=new Random();
		imgW=(application.getScreenWidth()/4);
		imgH=(int)(imgW/4.0f*3.0f);
		wapImgW=application.getScreenWidth()-ViewUtil.dip2pix(application.getMetrics(), 60);
		wapImgH=wapImgW/2;
		this.sendHandler=sendHandler;
		this.isGroup=isGroup;
		users=new ArrayList<UserDto>();
		this.mApp=(FyApplication) application;
		// The IM account must be available here, and its username must parse as a long, or
		// construction throws.
		me=IMManager.getIMManager().getPullAccount().getUsername();
		meLong=Long.valueOf(me);
	}
	/**
	 * Opens the given address in CommonWebActivity on tap. An empty or null address removes any
	 * listener, so a reused article slot does not keep the previous card's link.
	 */
	private void setWapClick(View view,final String url){
		if(TextUtils.isEmpty(url)){
			view.setOnClickListener(null);
		}else{
			view.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context, CommonWebActivity.class);
					i.putExtra(CommonWebActivity.INTENT_URL, url);
					context.startActivity(i);
				}
			});
		}
		
	}
	/**
	 * Fills article slot 2 from array index 1; setWap3 and setWap4 do the same with indices 2 and
	 * 3. Each element is read with getJSONObject and getString, so the array must be long enough
	 * and the element must carry pic, title and url, or a JSONException reaches the catch in
	 * getView.
	 */
	private void setWap2(ViewHolder holder,JSONArray jsonArray) throws JSONException{
		holder.layout_wap2.setVisibility(View.VISIBLE);
		setCacheImage(holder.iv_wap2, jsonArray.getJSONObject(1).getString("pic"), R.drawable.im_head_bg, -1);
		holder.tv_wap2.setText(jsonArray.getJSONObject(1).getString("title"));
		setWapClick(holder.layout_wap2, jsonArray.getJSONObject(1).getString("url"));
	}
	/**
	 * getView calls this only together with setWap2, for arrays of length 3 or 4.
	 */
	private void setWap3(ViewHolder holder,JSONArray jsonArray) throws JSONException{
		holder.layout_wap3.setVisibility(View.VISIBLE);
		setCacheImage(holder.iv_wap3, jsonArray.getJSONObject(2).getString("pic"), R.drawable.im_head_bg, -1);
		holder.tv_wap3.setText(jsonArray.getJSONObject(2).getString("title"));
		setWapClick(holder.layout_wap3, jsonArray.getJSONObject(2).getString("url"));
	}
	private void setWap4(ViewHolder holder,JSONArray jsonArray) throws JSONException{
		holder.layout_wap4.setVisibility(View.VISIBLE);
		setCacheImage(holder.iv_wap4, jsonArray.getJSONObject(3).getString("pic"), R.drawable.im_head_bg, -1);
		holder.tv_wap4.setText(jsonArray.getJSONObject(3).getString("title"));
		setWapClick(holder.layout_wap4, jsonArray.getJSONObject(3).getString("url"));
	}
	
	
	/**
	 * Branch order decides the form: the article-card type is checked first, then the
	 * system-notice subject "1", then whether the sender is the current account. A card whose
	 * subject is "1" is therefore still drawn as a card.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; a reused row brings its
		// ViewHolder back as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_im_message, null, false);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.sysmsg = (TextView)convertView.findViewById(R.id.sysmsg);
			holder.from_layout = convertView.findViewById(R.id.from_layout);
			holder.tv_fromnickname=(TextView)convertView.findViewById(R.id.tv_fromnickname);
			holder.message_from = (TextView) convertView.findViewById(R.id.message_from);
			holder.img_from = (ImageView) convertView.findViewById(R.id.img_from);
			holder.head_from = (ImageView) convertView.findViewById(R.id.head_from);
			holder.layout_msg_from = convertView.findViewById(R.id.layout_msg_from);
			holder.layout_vcard_from = convertView.findViewById(R.id.layout_vcard_from);
			holder.iv_vcard_pic_from = (ImageView) convertView.findViewById(R.id.iv_vcard_pic_from);
			holder.tv_vcard_name_from = (TextView) convertView.findViewById(R.id.tv_vcard_name_from);
			holder.tv_vcard_position_from = (TextView) convertView.findViewById(R.id.tv_vcard_position_from);
			holder.tv_vcard_desc_from = (TextView) convertView.findViewById(R.id.tv_vcard_desc_from);
			holder.layout_h5_from= convertView.findViewById(R.id.layout_h5_from);
			holder.iv_wap_from=(ImageView) convertView.findViewById(R.id.iv_wap_from);
			holder.tv_title_from=(TextView) convertView.findViewById(R.id.tv_title_from);
			holder.tv_desc_from=(TextView) convertView.findViewById(R.id.tv_desc_from);
			
			holder.to_layout = convertView.findViewById(R.id.to_layout);
			holder.message_to = (TextView) convertView.findViewById(R.id.message_to);
			holder.img_to = (ImageView) convertView.findViewById(R.id.img_to);
			holder.head_to = (ImageView) convertView.findViewById(R.id.head_to);
			holder.layout_msg_to= convertView.findViewById(R.id.layout_msg_to);
			holder.layout_vcard_to = convertView.findViewById(R.id.layout_vcard_to);
			holder.iv_vcard_pic_to = (ImageView) convertView.findViewById(R.id.iv_vcard_pic_to);
			holder.tv_vcard_name_to = (TextView) convertView.findViewById(R.id.tv_vcard_name_to);
			holder.tv_vcard_position_to = (TextView) convertView.findViewById(R.id.tv_vcard_position_to);
			holder.tv_vcard_desc_to = (TextView) convertView.findViewById(R.id.tv_vcard_desc_to);
			
			holder.sendProgress= (ProgressBar)convertView.findViewById(R.id.sendProgress);
			holder.sendStatus =convertView.findViewById(R.id.sendStatus);
			holder.layout_h5_to= convertView.findViewById(R.id.layout_h5_to);
			holder.iv_wap_to=(ImageView) convertView.findViewById(R.id.iv_wap_to);
			holder.tv_title_to=(TextView) convertView.findViewById(R.id.tv_title_to);
			holder.tv_desc_to=(TextView) convertView.findViewById(R.id.tv_desc_to);
			
			holder.layout_wap = convertView.findViewById(R.id.layout_wap);
			holder.layout_wap1 = convertView.findViewById(R.id.layout_wap1);
			// The lead article's height is fixed once per inflated row from wapImgH; rebinding
			// does not change it.
			holder.layout_wap1.getLayoutParams().height=wapImgH;
			holder.layout_wap2 = convertView.findViewById(R.id.layout_wap2);
			holder.layout_wap3 = convertView.findViewById(R.id.layout_wap3);
			holder.layout_wap4 = convertView.findViewById(R.id.layout_wap4);
			holder.iv_wap1=(ImageView) convertView.findViewById(R.id.iv_wap1);
			holder.iv_wap2=(ImageView) convertView.findViewById(R.id.iv_wap2);
			holder.iv_wap3=(ImageView) convertView.findViewById(R.id.iv_wap3);
			holder.iv_wap4=(ImageView) convertView.findViewById(R.id.iv_wap4);
			holder.tv_wap1=(TextView) convertView.findViewById(R.id.tv_wap1);
			holder.tv_wap2=(TextView) convertView.findViewById(R.id.tv_wap2);
			holder.tv_wap3=(TextView) convertView.findViewById(R.id.tv_wap3);
			holder.tv_wap4=(TextView) convertView.findViewById(R.id.tv_wap4);
			
			
			
			// The listeners are the adapter itself and are set only once per row. They still act
			// on the right message later because the position tags below are refreshed on every
			// bind.
			holder.layout_msg_to.setOnLongClickListener(this);
			holder.layout_msg_to.setOnClickListener(this);
			holder.layout_msg_from.setOnClickListener(this);
			holder.layout_msg_from.setOnLongClickListener(this);
			holder.layout_vcard_to.setOnClickListener(this);
			holder.layout_vcard_from.setOnClickListener(this);
			holder.sendStatus.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageDto message = getItem(position);
		// The system notice is hidden by default and shown again only in its own branch, since
		// this row may have shown one before.
		holder.sysmsg.setVisibility(View.GONE);
		// Stores the current position on every clickable part; onClick and onLongClick cast this
		// tag back to an Integer to fetch the message.
		holder.layout_msg_to.setTag(position);
		holder.layout_msg_from.setTag(position);
		holder.layout_vcard_to .setTag(position);
		holder.layout_vcard_from .setTag(position);
		holder.sendStatus.setTag(position);
		if(message.getType()==MessageDto.TYPE_WAP){//图文
			holder.layout_wap.setVisibility(View.VISIBLE);
			holder.to_layout.setVisibility(View.GONE);
			holder.from_layout.setVisibility(View.GONE);
			try {
				
				// The card body is a JSON array of article objects with pic, title and url keys.
				// Element 0 is always read, so an empty array or bad JSON throws into the catch
				// below.
				JSONArray jsonArray =new JSONArray(message.getMessage());
				setCacheImage(holder.iv_wap1, jsonArray.getJSONObject(0).getString("pic"), R.drawable.im_head_bg, -1);
				holder.tv_wap1.setText(jsonArray.getJSONObject(0).getString("title"));
				setWapClick(holder.layout_wap1, jsonArray.getJSONObject(0).getString("url"));
				
				// Slots 2 to 4 are hidden and lose their click handlers before only the ones this
				// card needs are shown again. For a length of 3, setWap2 and setWap3 run and slot
				// 4 stays hidden with no handler.
				holder.layout_wap2.setVisibility(View.GONE);
				holder.layout_wap3.setVisibility(View.GONE);
				holder.layout_wap4.setVisibility(View.GONE);
				setWapClick(holder.layout_wap2, null);
				setWapClick(holder.layout_wap3, null);
				setWapClick(holder.layout_wap4, null);
				
				if(jsonArray.length()==2){//2
					this.setWap2(holder, jsonArray);
				}
				if(jsonArray.length()==3){//3
					this.setWap2(holder, jsonArray);
					this.setWap3(holder, jsonArray);
				}
				if(jsonArray.length()==4){//4
					this.setWap2(holder, jsonArray);
					this.setWap3(holder, jsonArray);
					this.setWap4(holder, jsonArray);
				}
			} catch (final Exception e) {
				// A parse or lookup failure is only printed; the card stays visible and the
				// remaining slots are not filled.
				e.printStackTrace();
			}
			
		}else if("1".equals(message.getSubject())){//系统消息
			// Subject "1" marks a system notice, shown as plain text with both bubble layouts and
			// the card hidden.
			holder.sysmsg.setText(message.getMessage());
			holder.sysmsg.setVisibility(View.VISIBLE);
			holder.to_layout.setVisibility(View.GONE);
			holder.layout_wap.setVisibility(View.GONE);
			holder.from_layout.setVisibility(View.GONE);
		}else if (message.getFromuser().equals(me)) {//to
			// Outgoing avatars come from the logged-in user's profile, with the default header
			// image when the profile has none.
			if(!TextUtils.isEmpty(mApp.getLoginUser().getU_avater())){
				setCacheImageWithoutDef(holder.head_to,mApp.getLoginUser().getU_avater() , 4);
			}else{
				holder.head_to.setImageResource(R.drawable.header_user_default);
			}
			// A fresh listener is set on every bind; for outgoing rows it opens the logged-in
			// user's profile, read at tap time.
			holder.head_to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context, IMUserInfoActivity.class);
					i.putExtra("intent_fopenid", mApp.getLoginUser().getU_openId());
					context.startActivity(i);
				}
			});
			holder.to_layout.setVisibility(View.VISIBLE);
			holder.from_layout.setVisibility(View.GONE);
			holder.layout_wap.setVisibility(View.GONE);
			if (message.getType() == MessageDto.TYPE_TEXT) {
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.message_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				holder.layout_h5_to.setVisibility(View.GONE);
				// Clears any voice icon that a reused row left on the text view.
				holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// Smiley parsing runs only on non-empty text; null or empty text is set unchanged.
				holder.message_to.setText(TextUtils.isEmpty(message.getMessage())?message.getMessage():SmileyParser.getInstance(context).strToSmiley(message.getMessage(), 1));
			} else if (message.getType() == MessageDto.TYPE_IMAGE) {
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.VISIBLE);
				holder.message_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				holder.layout_h5_to.setVisibility(View.GONE);
				// Outgoing images are decoded from the local path held in the message body.
				setImageMessage( holder.img_to, message.getMessage());
			} else if (message.getType() == MessageDto.TYPE_VOICE) {
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.message_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				holder.layout_h5_to.setVisibility(View.GONE);
				holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatting_voice_playing_f3, 0);
				String path=message.getMessage();
				// The body is a local file path. The duration from MediaUtil is divided by 1000
				// and rounded, so 2600 gives 3 and is shown as 3" followed by two spaces.
				int duration=Math.round(MediaUtil.getInstance().getDuration(message.getMessage())/1000f);
				CorePreferences.ERROR("paht:"+path+",duration:"+duration);
				holder.message_to.setText(duration+"\"  ");
			} else if (message.getType() == MessageDto.TYPE_VCARD) {
				// Contact cards hide the bubble. A missing key falls back to the header
				// placeholder or to empty text, so no values from a reused row remain.
				holder.layout_msg_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.VISIBLE);
				try {
					// The body is a JSON object with optional pic, name, position and desc keys;
					// invalid JSON is logged and leaves the card views as they were.
					JSONObject jsonObject=new JSONObject(message.getMessage());
					if(jsonObject.has("pic")) {
						setCacheImage(holder.iv_vcard_pic_to, jsonObject.getString("pic"), R.drawable.im_head_bg, -1);
					}else{
						holder.iv_vcard_pic_to.setImageResource(R.drawable.im_head_bg);
					}
					if(jsonObject.has("name")) {
						holder.tv_vcard_name_to.setText(jsonObject.getString("name"));
					}else{
						holder.tv_vcard_name_to.setText("");
					}
					if(jsonObject.has("position")) {
						holder.tv_vcard_position_to.setText(jsonObject.getString("position"));
					}else{
						holder.tv_vcard_position_to.setText("");
					}
					if(jsonObject.has("desc")) {
						holder.tv_vcard_desc_to.setText(jsonObject.getString("desc"));
					}else{
						holder.tv_vcard_desc_to.setText("");
					}
				} catch (Exception e) {
					CorePreferences.ERROR("",e);
				}
			}else if(message.getType()==MessageDto.TYPE_H5){
				// Link previews reuse the bubble with only the h5 block shown. Image, title and
				// desc are optional keys, and ic_share is used when there is no image.
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.GONE);
				holder.message_to.setVisibility(View.GONE);
				holder.layout_h5_to.setVisibility(View.VISIBLE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				try {
					JSONObject jsonObject=new JSONObject(message.getMessage());
					if(jsonObject.has("image")) {
						setCacheImage(holder.iv_wap_to, jsonObject.getString("image"), R.drawable.img_default_small, -1);
					}else{
						holder.iv_wap_to.setImageResource(R.drawable.ic_share);
					}
					if(jsonObject.has("title")) {
						holder.tv_title_to.setText(jsonObject.getString("title"));
					}else{
						holder.tv_title_to.setText("");
					}
					if(jsonObject.has("desc")) {
						holder.tv_desc_to.setText(jsonObject.getString("desc"));
					}else{
						holder.tv_desc_to.setText("");
					}
				} catch (Exception e) {
					CorePreferences.ERROR("",e);
				}
			}

			// Only outgoing rows show send state: a spinner while sending, the tappable failure
			// marker after a failure, and neither otherwise.
			if(message.getStatus()==MessageDto.STATUS_SENDING){
				holder.sendProgress.setVisibility(View.VISIBLE);
				holder.sendStatus.setVisibility(View.GONE);
			}else if(message.getStatus()==MessageDto.STATUS_FAILED){
				holder.sendStatus.setVisibility(View.VISIBLE);
				holder.sendProgress.setVisibility(View.GONE);
			}else{
				holder.sendStatus.setVisibility(View.GONE);
				holder.sendProgress.setVisibility(View.GONE);
			}
		} else {//from
			holder.from_layout.setVisibility(View.VISIBLE);
			holder.to_layout.setVisibility(View.GONE);
			holder.layout_wap.setVisibility(View.GONE);
			// The sender id must parse as a long. A sender not in the local database gives null,
			// which falls back to the default avatar and no nickname.
			UserDto user=getUserInfo(Long.parseLong(message.getFromuser()));
			if(user!=null&&!TextUtils.isEmpty(user.getFace())) {
				setCacheImageWithoutDef(holder.head_from, user.getFace() , 4);
			}else{
				holder.head_from.setImageResource(R.drawable.header_user_default);
			}
			holder.head_from.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context, IMUserInfoActivity.class);
					i.putExtra("intent_fopenid", message.getFromuser());
					context.startActivity(i);
				}
			});
			// The nickname shows only for group chats with a known sender; otherwise it is hidden,
			// so a reused row does not keep an old name.
			if(isGroup&&user!=null) {
				holder.tv_fromnickname.setVisibility(View.VISIBLE);
				holder.tv_fromnickname.setText(user.getShowName());
			}else{
				holder.tv_fromnickname.setVisibility(View.GONE);
			}
			if (message.getType() == MessageDto.TYPE_TEXT) {
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.message_from.setVisibility(View.VISIBLE);
				holder.img_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.GONE);
				holder.layout_h5_from.setVisibility(View.GONE);
				holder.message_from.setText(TextUtils.isEmpty(message.getMessage())?message.getMessage():SmileyParser.getInstance(context).strToSmiley(message.getMessage(), 1));
				holder.message_from.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (message.getType() == MessageDto.TYPE_IMAGE) {
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.img_from.setVisibility(View.VISIBLE);
				holder.message_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.GONE);
				holder.layout_h5_from.setVisibility(View.GONE);
				// Incoming images are shown only once the download tracked by IMManager has
				// finished, decoded from its local file. Until then a placeholder appears, and the
				// image only replaces it when the row is bound again.
				DFile dfile=IMManager.getIMManager().isDownLoaded(message);
				if(dfile!=null&&dfile.getType()==DFile.TYPE_FINISHED){
					setImageMessage(holder.img_from, dfile.getLocalFileUri());
				}else{
					holder.img_from.setImageResource(R.drawable.img_default_small);
				}
			} else if (message.getType() == MessageDto.TYPE_VOICE) {
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.message_from.setVisibility(View.VISIBLE);
				holder.img_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.GONE);
				holder.layout_h5_from.setVisibility(View.GONE);
				holder.message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
				// The duration is measured from the downloaded local file; before the download
				// finishes, a waiting text is shown instead.
				DFile dfile=IMManager.getIMManager().isDownLoaded(message);
				if(dfile!=null&&dfile.getType()==DFile.TYPE_FINISHED){
					holder.message_from.setText("  "+Math.round(MediaUtil.getInstance().getDuration(dfile.getLocalFileUri())/1000f)+"\"");
				}else{
					holder.message_from.setText("  downloaing");
				}
			} else if (message.getType() == MessageDto.TYPE_VCARD) {
				holder.layout_msg_from.setVisibility(View.GONE);
				holder.message_from.setVisibility(View.GONE);
				holder.img_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.VISIBLE);
				try {
					JSONObject jsonObject=new JSONObject(message.getMessage());
					if(jsonObject.has("pic")) {
						setCacheImage(holder.iv_vcard_pic_from, jsonObject.getString("pic"), R.drawable.im_head_bg, -1);
					}else{
						holder.iv_vcard_pic_from.setImageResource(R.drawable.im_head_bg);
					}
					if(jsonObject.has("name")) {
						holder.tv_vcard_name_from.setText(jsonObject.getString("name"));
					}else{
						holder.tv_vcard_name_from.setText("");
					}
					if(jsonObject.has("position")) {
						holder.tv_vcard_position_from.setText(jsonObject.getString("position"));
					}else{
						holder.tv_vcard_position_from.setText("");
					}
					if(jsonObject.has("desc")) {
						holder.tv_vcard_desc_from.setText(jsonObject.getString("desc"));
					}else{
						holder.tv_vcard_desc_from.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if(message.getType()==MessageDto.TYPE_H5){
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.img_from.setVisibility(View.GONE);
				holder.message_from.setVisibility(View.GONE);
				holder.layout_h5_from.setVisibility(View.VISIBLE);
				holder.layout_vcard_from.setVisibility(View.GONE);
				try {
					JSONObject jsonObject=new JSONObject(message.getMessage());
					if(jsonObject.has("image")) {
						setCacheImage(holder.iv_wap_from, jsonObject.getString("image"), R.drawable.img_default_small, -1);
					}else{
						holder.iv_wap_from.setImageResource(R.drawable.ic_share);
					}
					if(jsonObject.has("title")) {
						holder.tv_title_from.setText(jsonObject.getString("title"));
					}else{
						holder.tv_title_from.setText("");
					}
					if(jsonObject.has("desc")) {
						holder.tv_desc_from.setText(jsonObject.getString("desc"));
					}else{
						holder.tv_desc_from.setText("");
					}
				} catch (Exception e) {
					CorePreferences.ERROR("",e);
				}
			}
		}
		// A time header is shown for the first row, when the day differs from the previous
		// message's, or when more than 3 whole minutes separate them. With the previous message at
		// 10:00:00 and this one at 10:03:59, min is 3 and no header shows; at 10:04:00 it is 4 and
		// the header shows.
		if(position==0){
			// getStarttime is divided by 1000 for TimeUtil and by 60000 for the minute gap, so
			// start times are kept in milliseconds.
			holder.time.setText(TimeUtil.toDateWithFormat(message.getStarttime()/1000,"MM-dd HH:mm"));
			holder.time.setVisibility(View.VISIBLE);
		}else{
			MessageDto preMessage=getItem(position-1);
			long days=TimeUtil.getBetweenDays(message.getStarttime()/1000, preMessage.getStarttime()/1000);
			long min=(message.getStarttime()-preMessage.getStarttime())/60000l;
			if(days>0){
				holder.time.setText(TimeUtil.toDateWithFormat(message.getStarttime()/1000,"MM-dd HH:mm"));
				holder.time.setVisibility(View.VISIBLE);
			}else{
				if(min>3){//大于3分钟
					holder.time.setText(TimeUtil.toDateWithFormat(message.getStarttime()/1000,"MM-dd HH:mm"));
					holder.time.setVisibility(View.VISIBLE);
				}else{
					holder.time.setVisibility(View.GONE);
				}
				
			}
		}
		return convertView;
	}
	/**
	 * Decodes in two passes: the first only reads the image's size, which computeSampleSize turns
	 * into a downscale factor using imgH and imgW. The second pass decodes at that factor in
	 * RGB_565, which takes 2 bytes per pixel instead of 4.
	 */
	private void setImageMessage( ImageView view,String msg) {
		try {
			// The file path is the cache key; a cache hit skips reading the file and both decodes.
			Bitmap bitmap=mAil.getCachedBitMap(msg);
			if(bitmap==null){
				// The whole file is read into memory so both decode passes can work from the same
				// bytes.
				byte[] data=IOUtil.toByteArray(new FileInputStream(msg));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inSampleSize = mAil.computeSampleSize(opts,imgH, imgH*imgW,8);
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inJustDecodeBounds = false;
				bitmap=BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				mAil.putCacheBitmap(msg, bitmap);
			}
			view.setImageBitmap(bitmap);
		} catch (Exception e) {
			// A missing or unreadable file is printed, and the view keeps whatever image it had.
			e.printStackTrace();
		}
	}
	/**
	 * Checks the users list first, then the local IM database for the current account. Only users
	 * that are found get added, so an unknown sender is queried again on every bind.
	 */
	private UserDto getUserInfo(Long openid){
		for(UserDto user:users){
			if(user.getOpenid()==openid){
				return user;
			}
		}
		UserDto userDto=IMDBService.getDBService(mApp).getUserByOpenid(openid,meLong);
		if(userDto!=null)users.add(userDto);
		return userDto;
	}

	/**
	 * Offers Copy for text messages and Forward for link previews; other types get no menu.
	 */
	@Override
	public boolean onLongClick(View v) {
		final int visibleposition = (Integer)v.getTag();
		final MessageDto cmsg = getItem(visibleposition);
		if(cmsg.getType()==MessageDto.TYPE_TEXT){
			final String text=cmsg.getMessage();
			// The menu has a single item, so a which of 0 is the only choice that acts.
			ActivityUtil.showSingleChooseDialog(context, new String[]{"复制"}, new ActivityUtil.ItemDialogOnChooseListener() {
				@Override
				public void onChoose(DialogInterface dialog, int which) {
					if(which==0){
						TextUtil.copy(context, text);
					}
				}
			});
		}else if(cmsg.getType()==MessageDto.TYPE_H5){
			final String text=cmsg.getMessage();
			try {
				// Forwarding needs all four of image, title, desc and url. If any is missing,
				// getString throws, the error is logged and no menu is shown.
				JSONObject jsonObject=new JSONObject(text);
				final String image=jsonObject.getString("image");
				final String title=jsonObject.getString("title");
				final String desc=jsonObject.getString("desc");
				final String url=jsonObject.getString("url");
				ActivityUtil.showSingleChooseDialog(context, new String[]{"转发"}, new ActivityUtil.ItemDialogOnChooseListener() {
					@Override
					public void onChoose(DialogInterface dialog, int which) {
						if(which==0){
							// Opens the chat picker with the link's four fields as extras.
							Intent i=new Intent(context, IMCreateChatActivity.class);
							i.putExtra("INTENT_SHARE_IMG", image);
							i.putExtra("INTENT_SHARE_TITLE", title);
							i.putExtra("INTENT_SHARE_DESC", desc);
							i.putExtra("INTENT_SHARE_URL",url);
							context.startActivity(i);
						}
					}
				});
			} catch (JSONException e) {
				CorePreferences.ERROR("",e);
			}
		}

		// Returning false leaves the long press unconsumed, so the view's normal click handling
		// can still follow it.
		return false;
	}
	

	@Override
	public void onClick(View v) {
		// The tag set in getView is the row position. The avatars have their own listeners and are
		// not routed here.
		int visibleposition = (Integer)v.getTag();
		final MessageDto cmsg = getItem(visibleposition);
		// Bubble taps act by type: text does nothing, images open full screen, voice plays, and
		// link previews open in the web view.
		if(v.getId()==R.id.layout_msg_to||v.getId()==R.id.layout_msg_from){
			if(cmsg.getType()==MessageDto.TYPE_TEXT){
				
			}else if(cmsg.getType()==MessageDto.TYPE_IMAGE){
				// Own images open from the local path in the body; received ones open only after
				// their download has finished, and otherwise the tap is ignored.
				if(cmsg.getFromuser().equals(me)){
					Intent i=new Intent(context,ImageFullScreenActivity.class);
					i.putExtra("data",cmsg.getMessage());
					context.startActivity(i);
				}else{
					DFile dfile=IMManager.getIMManager().isDownLoaded(cmsg);
					if(dfile!=null&&dfile.getType()==DFile.TYPE_FINISHED){
						Intent i=new Intent(context,ImageFullScreenActivity.class);
						i.putExtra("data",dfile.getLocalFileUri());
						context.startActivity(i);
					}
				}
			}else if(cmsg.getType()==MessageDto.TYPE_VOICE){
				if(cmsg.getFromuser().equals(me)){
					// The text view is looked up inside the tapped bubble, so it must be a
					// descendant of layout_msg_to.
					final TextView message_to = (TextView) v.findViewById(R.id.message_to);
					// The right-hand static icon (index 2 of getCompoundDrawables) is swapped for
					// the animation, which is started and replaced by the static icon again when
					// playback completes.
					message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.anim.voice_palying_anim, 0);
					AnimationDrawable ad= (AnimationDrawable) message_to.getCompoundDrawables()[2];
					ad.start();
					MediaUtil.getInstance().playVoice(cmsg.getMessage(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							message_to.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.chatting_voice_playing_f3, 0);
						}
					});
				}else{
					final TextView message_from = (TextView) v.findViewById(R.id.message_from) ;
					DFile dfile=IMManager.getIMManager().isDownLoaded(cmsg);
					if(dfile!=null&&dfile.getType()==DFile.TYPE_FINISHED){
						// Incoming voice uses the left drawable (index 0) and plays only once it
						// has been downloaded; otherwise the tap does nothing.
						message_from.setCompoundDrawablesWithIntrinsicBounds(R.anim.voice_palying_anim_left, 0, 0, 0);
						AnimationDrawable ad= (AnimationDrawable) message_from.getCompoundDrawables()[0];
						ad.start();
						MediaUtil.getInstance().playVoice(dfile.getLocalFileUri(), new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
							}
						});
					}
				}
			}else if(cmsg.getType()==MessageDto.TYPE_H5){
				try {
					// The body's url key is required; a missing key or bad JSON is logged and
					// nothing opens.
					JSONObject jsonObject=new JSONObject(cmsg.getMessage());
					String url=jsonObject.getString("url");
					Intent i=new Intent(context, CommonWebActivity.class);
					i.putExtra(CommonWebActivity.INTENT_URL, url);
					context.startActivity(i);
				} catch (final Exception e) {
					CorePreferences.ERROR("",e);
				}
			}
		}else if(v.getId()==R.id.layout_vcard_to||v.getId()==R.id.layout_vcard_from){
			// Contact cards open the profile of the user whose id is in the card's id key; without
			// that key the error is logged.
			try {
				JSONObject jsonObject=new JSONObject(cmsg.getMessage());
				Intent i=new Intent(context, IMUserInfoActivity.class);
				i.putExtra("intent_fopenid", jsonObject.getString("id"));
				context.startActivity(i);
			} catch (final Exception e) {
				CorePreferences.ERROR("",e);
			}
		}else if(v.getId()==R.id.sendStatus){
			// Passes the failed message to the handler given to the constructor as msg.obj; what
			// happens next is decided by that handler.
			Message message=new Message();
			message.obj=cmsg;
			sendHandler.sendMessage(message);
		}
	}
	/**
	 * Holds one row's looked-up child views and is stored as the row's tag. The from fields belong
	 * to incoming bubbles, the to fields to outgoing ones, and the wap fields to the article card.
	 */
	class ViewHolder {
		private TextView time;
		private TextView sysmsg;
		private View from_layout;
		private TextView tv_fromnickname;
		private TextView message_from;
		private ImageView img_from;
		private TextView message_to;
		private View layout_msg_from;
		private View layout_vcard_from;
		private ImageView iv_vcard_pic_from;
		private TextView tv_vcard_name_from;
		private TextView tv_vcard_position_from;
		private TextView tv_vcard_desc_from;
		private View layout_h5_from;
		private ImageView iv_wap_from;
		private TextView tv_title_from;
		private TextView tv_desc_from;

		private View to_layout;
		private View layout_wap;
		private View layout_wap1;
		private View layout_wap2;
		private View layout_wap3;
		private View layout_wap4;
		private ImageView iv_wap1;
		private ImageView iv_wap2;
		private ImageView iv_wap3;
		private ImageView iv_wap4;
		private TextView tv_wap1;
		private TextView tv_wap2;
		private TextView tv_wap3;
		private TextView tv_wap4;

		private ImageView img_to;
		private ImageView head_to;
		private ImageView head_from;
		private ProgressBar sendProgress;
		private View sendStatus;
		private View layout_msg_to;
		private View layout_vcard_to;
		private ImageView iv_vcard_pic_to;
		private TextView tv_vcard_name_to;
		private TextView tv_vcard_position_to;
		private TextView tv_vcard_desc_to;
		private View layout_h5_to;
		private ImageView iv_wap_to;
		private TextView tv_title_to;
		private TextView tv_desc_to;
	}

}
