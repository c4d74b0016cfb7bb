/*
 * A padded, centered LinearLayout that builds its own radar icon and white text in code and
 * switches background, icon, caption and a spinning animation to match a live status. Construction
 * leaves it in the offline state, and setLiveStatus can change it at any time afterwards. It reads
 * AppControl.ActiveActivity and BaseActivity.instance while being constructed, so both must be set
 * before the view is inflated.
 */
package com.galveto.sisfu.newui.objects;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppUtil;

public class NLiveLayout extends LinearLayout {

ImageView imgRadar;NTextView txtLive;Animation animRotation; NUser.LiveStatus liveStatus;

 /**
  * Only the two-argument constructor used by layout inflation is declared.
  */
 public NLiveLayout(Context aContext,AttributeSet aAttrs){super(aContext,aAttrs);init();}

 private void init(){
   animRotation=AnimationUtils.loadAnimation(AppControl.ActiveActivity,R.anim.clockwise_rotation_infinity);
   LayoutParams p=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   setLayoutParams(p);
   int mPadding= AppUtil.dp2px(8);
   setPadding(mPadding,mPadding,mPadding,mPadding);
   setGravity(Gravity.CENTER);imgRadar=new ImageView(BaseActivity.instance);
   LayoutParams  mParam=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   // Three dp of right margin separate the icon from the text, while the layout itself has eight
   // dp of padding on every side.
   mParam.setMargins(0,0, AppUtil.dp2px(3),0);
   imgRadar.setLayoutParams(mParam);txtLive=new NTextView(BaseActivity.instance);txtLive.setTextSize(16);txtLive.setTextColor(Color.WHITE);addView(imgRadar);addView(txtLive);
   setLiveStatus(NUser.LiveStatus.offline);}
 /**
  * Online and busy start the shared infinite rotation on the icon, and any other value, offline
  * included, cancels it and clears it from the icon so the icon stands still.
  */
 public void setLiveStatus(NUser.LiveStatus aStatus){
   this.liveStatus=aStatus;
   if(aStatus== NUser.LiveStatus.online){
     setBackgroundResource(R.drawable.live_online_bg);
     imgRadar.startAnimation(animRotation);imgRadar.setImageResource(R.mipmap.ic_live_online);
     txtLive.setText(getContext().getString(R.string.live_status_online));
   }else if(aStatus== NUser.LiveStatus.busy){setBackgroundResource(R.drawable.live_busy_bg);
     imgRadar.startAnimation(animRotation);imgRadar.setImageResource(R.mipmap.ic_live_busy);
     txtLive.setText(getContext().getString(R.string.live_status_busy));
   }else{
     setBackgroundResource(R.drawable.live_offline_bg);
     animRotation.cancel();imgRadar.clearAnimation();imgRadar.setImageResource(R.mipmap.ic_live_offline);
     txtLive.setText(getContext().getString(R.string.live_status_offline));}}}
